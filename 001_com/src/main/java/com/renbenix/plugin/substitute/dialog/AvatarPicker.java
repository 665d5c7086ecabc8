/*
 * Lets the user take a picture from the album or the camera, crops it to a square and uploads it.
 * showChooser offers the two sources, and launchImageSource prepares the files and starts the
 * picker (request 0) or the camera (request 1). onActivityResult sends either result into the crop
 * activity, which reuses request 0 and writes to photoFile. When request 0 returns and photoFile
 * exists, the bitmap is decoded, a loading fragment is shown, and a connection test starts the
 * upload callback chain. The host activity must forward its onActivityResult calls here for any of
 * this to go on.
 */
package com.renbenix.plugin.substitute.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.c2s.UploadFileResult;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.fragment.ExecuteSpecialOrderFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AvatarPicker implements
		View.OnClickListener {
	private Activity activity;

	private File photoFile;

	private Uri photoUri, tempUri;

	private PopupWindow popup;

	/**
	 * Order matters: index 0 is the album and index 1 the camera, matching the which value handled
	 * in showChooser.
	 */
	private final String[] options = new String[] { ResourceStrings.getString(R.string.photo_album_),
					ResourceStrings.getString(R.string.take_photo)
	 };
	//原图
	Bitmap avatarBitmap;
	/**
	 * Set from the URL in the upload response and handed to ExecuteSpecialOrderFragment when that
	 * screen is current.
	 */
	private String portraitUrl;
	public AvatarPicker(Activity ac) {
		this.activity = ac;
	}

	/**
	 * First link of the upload chain: the reply to the connection test is ignored and only starts
	 * the real upload of avatarBitmap to the portrait endpoint.
	 */
	ResultCallback connectCallback = new ResultCallback() {
		@Override
		public void onError(int errorcode) {
			// Both failure paths pop the loading fragment shown before the connection test, then
			// toast and log the same message.
			FragmentSwitcher.popFragment();
			HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.send_photo_error));
			HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.send_photo_error));
		}

		@Override
		public void processMessage(String message) {
			//上链接成功后,上传图片
			HostInterfaceManager.getHostNetItf().c2s_uploadFile(avatarBitmap, uploadCallback,"/app/user/uploadportrait");
		}
	};

	ResultCallback uploadCallback = new ResultCallback() {
		@Override
		public void onError(int errorcode) {
			FragmentSwitcher.popFragment();
			HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.send_photo_error));
			HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.send_photo_error));
		}

		@Override
		public void processMessage(String message) {
			FragmentSwitcher.popFragment();
			// The loading fragment is popped before parsing, so it closes even if the response
			// cannot be turned into an UploadFileResult.
			UploadFileResult result=JsonUtils.jsonToBean(message, UploadFileResult.class);
			HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.upload_photo_success));
			portraitUrl=result.getUrl();
			// The URL is delivered only if ExecuteSpecialOrderFragment is the current tag;
			// otherwise it is kept only in portraitUrl.
			if(FragmentController.getInstance().currentTag!=null && FragmentController.getInstance().currentTag.equals(ExecuteSpecialOrderFragment.class.getName()))
			{
				((ExecuteSpecialOrderFragment)FragmentController.getInstance().getFragmentByTag(ExecuteSpecialOrderFragment.class.getName())).addImage(portraitUrl);
			}
		}
	};
	private void startCrop() {
		Intent intent;
			// The crop input is tempUri, which holds either the camera shot or the Uri picked from
			// the album.
			intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(tempUri, "image/*");
			applyCropExtras(intent);
		// Reusing request code 0 lets onActivityResult treat this return as the crop finishing,
		// because the crop output creates photoFile.
		activity.startActivityForResult(intent, 0);

	}

	private Bitmap decodeUri(Uri uri) {
		InputStream in = null;
		try {
			in = activity.getContentResolver().openInputStream(uri);
			// decodeStream returns null for data it cannot decode, and a missing file also gives
			// null; the stream is closed in finally either way.
			return BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	private void launchImageSource(int btnIndex) {
		try {
			File dir = null;
            // Files go under the app's folder name plus temp, on external storage when it is
            // mounted and in the private files directory otherwise; mkdirs also creates missing
            // parents.
            boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sdcard是否存在
			if (sdcardExist) {
				dir = new File(Environment.getExternalStorageDirectory(),
						"/"+CommonUtils.getAppParentFileName()+"/temp");

				if (!dir.exists()) {
					dir.mkdirs();
				}
			} else {
				dir = new File(activity.getFilesDir().getAbsolutePath(), "/"+CommonUtils.getAppParentFileName()+"/temp");
				if (!dir.exists()) {
					dir.mkdirs();
				}
			}
			// A name built from the time to the second gives a new crop target on each launch, so
			// photoFile does not exist until the crop writes it.
			String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()) + ".jpg";
			photoFile = new File(dir, fileName);
			photoUri = Uri.fromFile(photoFile);
			// tmp.jpg is shared by every camera shot and overwritten each time.
			tempUri = Uri.fromFile(new File(dir,"tmp.jpg"));
			Intent intent = null;
			if (btnIndex == 0) {
				intent = createPickIntent();
				activity.startActivityForResult(intent, 0);
			}

			else {
				Uri imageCaptureUri = tempUri;
				intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// "output" tells the camera to write the full image to tempUri, which is why case
				// 1 does not read the result intent's data.
				intent.putExtra("output", imageCaptureUri);
				activity.startActivityForResult(intent, 1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void applyCropExtras(Intent intent) {
		// Asks for a 1:1 crop scaled to 320 by 320 pixels and written as JPEG to photoUri; with
		// return-data false the image is not returned in the intent.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output", photoUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}
	public Intent createPickIntent() {
		final Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * For request 0, an existing photoFile means the crop has finished, so the upload starts.
	 * Otherwise this is an album pick, and the picked Uri becomes the crop input. resultCode is
	 * examined only for the camera request.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 0:
			/* 取得相片后返回 */
			try {
				if ((photoUri != null) && (photoFile.exists()))
				{
					//开始上传文件，上传前先连网测试网络
					avatarBitmap = decodeUri(photoUri);
					FragmentSwitcher.showFragment("");
					HostInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect", null, null, connectCallback);
				}
				else {
					tempUri = data.getData();
					startCrop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:

			/* 用相机取得后返回 */
			try {
				// A cancelled or failed camera shot stops here and nothing is cropped.
				if (resultCode != Activity.RESULT_OK) {
					break;
				}
				startCrop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	AlertDialog dialog;
	public void showChooser() {
		// The app back button stays hidden while the dialog is up; the cancel button and the
		// dismiss listener both restore it and hide the system bottom bar again.
		CommonUtils.hideAppBackBtn();
		dialog = new AlertDialog.Builder(activity)
				.setTitle(ResourceStrings.getString(R.string.set_icon))
				.setItems(options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						switch (which)
						{
							case 0:
								launchImageSource(0);
								break;
							case 1:
								launchImageSource(1);
								break;
							default:break;
						}
					}
				}).setNegativeButton(ResourceStrings.getString(R.string.cancel_), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CommonUtils.showAppBackBtn();
						CommonUtils.hideBottomUIMenu();
					}
				}).show();
		CommonUtils.hideDialogUIMenu(dialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				CommonUtils.showAppBackBtn();
				CommonUtils.hideBottomUIMenu();
			}
		});
	}

	@Override
	public void onClick(View v) {
			switch (v.getId())
			{
				case R.id.btn_share:
					popup.dismiss();
					FragmentSwitcher.showFragment("");
					// The share button skips picking and restarts the upload chain with whatever
					// avatarBitmap holds at that moment.
					HostInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect", null, null, connectCallback);
					break;
				case R.id.btn_cancel:
					popup.dismiss();
					CommonUtils.showAppBackBtn();
					CommonUtils.hideBottomUIMenu();
					break;
				default:break;
			}

	}
}
