/*
 * Runs a camera QR scanner that pays an order: a decoded code is sent in a pay request, and the
 * app then returns to a main screen. onResume opens the camera directly when the preview surface
 * already exists; otherwise it registers this class as the SurfaceHolder callback and opens the
 * camera in surfaceCreated. onPause quits the CaptureHandler and closes the camera driver. The
 * handler reports back through the ScanView methods, with decoded text arriving in handleDecode.
 * The order id comes from the "orderID" argument, and the order details come from JSON stored in
 * the host global map under "OrdertoPay". On success, "finishPay" is set to "1" and the navigation
 * stack is popped to a main fragment. On error, the status chooses a toast and the screen goes
 * back.
 */
package com.renbenix.plugin.substitute.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.camera.CameraManager;
import com.renbenix.plugin.substitute.common.PayOrderInfo;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.navigation.NavFragmentController;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.scan.CaptureHandler;
import com.renbenix.plugin.substitute.scan.InactivityTimer;
import com.renbenix.plugin.substitute.scan.ScanView;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.ViewfinderView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

import java.io.IOException;
import java.util.Vector;

public class QrPayFragment extends BaseFragment implements SurfaceHolder.Callback, ScanView {

	View rootView;
	private ViewfinderView viewfinderView;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed. onResume uses it to choose between
	 * opening the camera now and waiting for the surface callback.
	 */
	private boolean hasSurface;
	private Vector<com.google.zxing.BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * Read from the arguments in initView and parsed as a long when a code is decoded.
	 */
	private String orderId;
	/**
	 * Stays null when the global map holds no "OrdertoPay" entry.
	 */
	private OrderBasicInfoWeb orderInfo;

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	
	/**
	 * Created on the first successful camera open. onPause quits and clears it, so each reopen
	 * builds a fresh one.
	 */
	private CaptureHandler handler;
	/**
	 * Builds the player only while playBeep is set and no player exists. It loads the raw beep
	 * resource at volume 0.10. On IOException the player is dropped, so playBeepSoundAndVibrate
	 * skips the sound.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			getOwner().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.10f, 0.10f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Either exception from opening the driver shows a toast and returns before a handler exists,
	 * so no decoding starts.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			Toast.makeText(getOwner(), "Camera could not be opened", Toast.LENGTH_LONG).show();
			return;
		} catch (RuntimeException e) {
			Toast.makeText(getOwner(), "Camera could not be opened", Toast.LENGTH_LONG).show();
			return;
		}
		if (handler == null) {
			handler = new CaptureHandler(QrPayFragment.this, decodeFormats,
					characterSet);
		}
	}

	/**
	 * The vibration length in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L;

	@SuppressLint("MissingPermission")
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getOwner().getSystemService(
					Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	@Override
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * Leaves the scanner through the fragment controller's back navigation.
	 */
	@Override
	public void finish() {
		FragmentController.getInstance().chgFragment("back");
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public void handleDecode(com.google.zxing.Result rawResult, Bitmap barcode) {
		// A decode counts as activity, so the inactivity timer restarts.
		inactivityTimer.restartTimer();
		playBeepSoundAndVibrate();
		AlertDialog.Builder singleItem = new AlertDialog.Builder(
				getOwner());
		// The icon and title go on a dialog that is shown only in the unreadable-content branch
		// below.
		if (barcode == null) {
			singleItem.setIcon(null);
		} else {
			Drawable drawable = new BitmapDrawable(barcode);
			singleItem.setIcon(drawable);

		}

		singleItem.setTitle(ResourceStrings.getString(R.string.scan_finish));
		Log.e("sub", "bindQRInfo=" + rawResult.getText());
		if (rawResult.getText() != null) {
			final PayOrderInfo payinfo = new PayOrderInfo();
			// Long.valueOf throws NumberFormatException if orderId is null or not numeric. Pay way
			// 4 accompanies the scanned text.
			payinfo.setOrderID(Long.valueOf(orderId));
			payinfo.setPayWay(4);
			payinfo.setQRCodeContent(rawResult.getText());
			
			// When orderInfo is null, the first getter throws and the catch swallows it, leaving
			// the audio, image and text fields unset.
			try {
				payinfo.setOrder_audio_file(orderInfo
						.getOrder_audio_file());
				payinfo.setOrder_images_file(orderInfo
						.getOrder_images_file());
				payinfo.setOrder_text(orderInfo.getOrder_text());

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Changed amount, note and flag 1 are copied only when the order has a non-empty
			// change reason.
			if (orderInfo != null && (orderInfo.getChange_amount_reason() != null && !orderInfo.getChange_amount_reason().equals(""))) {
				payinfo.setChangedAmount(orderInfo.getChanged_amount());
				payinfo.setChangedNote(orderInfo.getChange_amount_reason());
				payinfo.setIsChanged(1);
			}
			
			// Both callbacks below pop what is shown here before they act.
			FragmentSwitcher.showFragment("");
			HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/payorder",
					"payInfo", payinfo, new ResultCallback() {

						@Override
						public void processMessage(String returnMessage) {
							Log.e("sub", "qr=" + returnMessage);
							FragmentSwitcher.popFragment();
							// Stored in the host global map so that other screens can see that a
							// payment completed.
							HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("finishPay", "1");
							// If the "ISOLDAPP" preference is "1", the stack is popped to
							// ServiceStaffFragment; otherwise it is popped to NewPhoneMain. The
							// cast requires the controller instance to be a NavFragmentController.
							if (PreferenceUtil.getInstance().getString("ISOLDAPP", "0")
									.equals("1")) {
								((NavFragmentController) FragmentController
										.getInstance()).popToTag(ServiceStaffFragment.class
										.getName());
							} else {
								((NavFragmentController) FragmentController
										.getInstance()).popToTag(NewPhoneMain.class
										.getName());
								
							}
							
							// After the pop, NewPhoneMain's tools are refreshed only if it is now
							// the current fragment.
							if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(NewPhoneMain.class.getName())) {
								((NewPhoneMain)FragmentController.getInstance().getFragmentByTag(NewPhoneMain.class.getName())).refreshTools();
							}
							Toast.makeText(QrPayFragment.this.getOwner(), ResourceStrings.getString(R.string.nfc_tip4), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(int status) {
							Log.e("sub", "qrerror=" + status);
							FragmentSwitcher.popFragment();
							// Status 16 maps to pay_fail_1, 24 to pay_fail_3, and any other status
							// to pay_fail_2. Every error then leaves the scanner.
							if (status == 16) {
								HostInterfaceManager
										.getHostApplicationItf()
										.toast(ResourceStrings.getString(R.string.pay_fail_1));
							} else if (status == 24) {
								HostInterfaceManager
										.getHostApplicationItf()
										.toast(ResourceStrings.getString(R.string.pay_fail_3));
							} else {
								HostInterfaceManager
										.getHostApplicationItf()
										.toast(ResourceStrings.getString(R.string.pay_fail_2));
							}

							QrPayFragment.this.finish();

						}

					});

		} else {
			// For null decoded text, the dialog explains the problem, and its button closes the
			// dialog and leaves the scanner.
			singleItem.setMessage(ResourceStrings.getString(R.string.qr_code_not_legal));
			singleItem.setNegativeButton(ResourceStrings.getString(R.string.ensure),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							QrPayFragment.this.finish();
						}

					});
			singleItem.create().show();
		}

	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_master_qrpay, container,
				false);
		// Initialises the camera manager with the application before onResume reaches
		// CameraManager.get().
		CameraManager.init(getOwner().getApplication());

		viewfinderView = (ViewfinderView) rootView
				.findViewById(R.id.viewfinder_view);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(getOwner());

		ImageView back = (ImageView) rootView.findViewById(R.id.iv_back);

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					FragmentController.getInstance().chgFragment("back");
			}
		});
		TextView backTitle = (TextView) V.f(rootView, R.id.tv_back);
		backTitle.setVisibility(View.VISIBLE);
		backTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment("back");
			}
		});
		// Requires fragment arguments carrying "orderID"; getArguments() returning null would
		// throw here.
		orderId = getArguments().getString("orderID");
		Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("OrdertoPay");
		if (obj != null) {
			orderInfo = (OrderBasicInfoWeb) JsonUtils.jsonToBean((String)obj, OrderBasicInfoWeb.class);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		// The timer is shut down before the base class destroys the fragment.
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Quitting the handler before closing the driver stops decoding before the camera is
		// released.
		if (handler != null) {
			handler.quit();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	public void onResume() {
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) rootView
				.findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists.
			// Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			// Push buffers were required for camera preview on old Android versions; newer
			// versions ignore this deprecated call.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = "ISO-8859-1";

		playBeep = false;
		AudioManager audioService = (AudioManager) getOwner()
				.getSystemService(Context.AUDIO_SERVICE);
		// A silent or vibrate ringer mode keeps the beep off.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps repeated surface callbacks from opening the camera a second time.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume will then wait for surfaceCreated instead of opening the camera
		// directly.
		hasSurface = false;

	}

	@Override
	public String getRealName() {
		return "QRPay";
	}

	@Override
	public void setResult(final int resultCode, final Intent data) {
		
	}
}
