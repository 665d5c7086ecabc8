/*
 * Shared base for the image senders: it starts the gallery or the camera, crops into a set file,
 * decodes images and holds the state that subclasses pass between steps. Request codes 0 (gallery
 * pick), 1 (camera capture) and 2 (crop) are started here and handled in each subclass's
 * handleActivityResult. sendCallback links the connectivity check that subclasses send to their
 * own send. send then reads the bitmap, filePath, token and photoUrl fields set in the earlier
 * steps.
 */
package com.renbenix.plugin.substitute.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.face2face.R;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class PhotoSelector {

    /**
     * Starts each picker, camera and crop activity, so their results return to this activity.
     */
    protected Activity               activity;
    protected String                 token;
    /**
     * tempUri is the crop input, either the camera's file or a picked gallery image; outputUri is
     * where the crop writes, and it points at captureFile.
     */
    protected Uri                    outputUri, tempUri;
    protected File                   captureFile;
    protected String                 photoUrl;

    public PhotoSelector(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks the crop activity for a square frame and a 320 by 320 output saved as JPEG to
     * outputUri. With return-data false, the result is read back from that file, not from the
     * result intent.
     */
    private void putCropExtras(Intent intent) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);// 输出图片大小
        intent.putExtra("outputY", 320);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // outputUri is set by startPickOrCapture, so that method has to run before startCrop.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    }

    /**
     * Uses the implicit crop action; request code 2 tells handleActivityResult that the crop
     * result has arrived.
     */
    protected void startCrop() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(tempUri, "image/*");
        putCropExtras(intent);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Returns null when the URI cannot be opened, and the stream is closed on every path.
     */
    protected Bitmap loadBitmap(Uri uri) {
        InputStream in = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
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

    /**
     * A value of 0 opens the gallery with request code 0; any other value opens the camera with
     * request code 1, which writes to tempUri.
     */
    protected void startPickOrCapture(int pickorcapture) {
        try {
            File dir;
            // Uses external storage when it is mounted and the app's private files directory
            // otherwise, under the same relative temp path.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                dir = new File(Environment.getExternalStorageDirectory(), "/" + CommonUtils.getAppParentFileName()
                        + "/temp");
            } else {
                dir = new File(activity.getFilesDir().getAbsolutePath(),
                        "/" + CommonUtils.getAppParentFileName() + "/temp");
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("");
            String dateStr = dateFormat.format(new Date());
            String photoFileName = dateStr + ".jpg";
            // captureFile, and the outputUri built from it, are reset on each call. tempUri always
            // points at tmp.jpg in the same directory, so a new capture overwrites the previous
            // one.
            captureFile = new File(dir, photoFileName);
            outputUri = Uri.fromFile(captureFile);
            tempUri = Uri.fromFile(new File(dir, "tmp.jpg"));
            if (pickorcapture == 0) {
                CommonUtils.hideAppBackBtn();
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 0);
            } else {
                Intent capture = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                capture.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                activity.startActivityForResult(capture, 1);
            }
        } catch (Exception e) {
            // Any failure while preparing the directory or starting the activity is printed and
            // nothing is started.
            e.printStackTrace();
        }
    }

    public void setToken(String token) {
        this.token = token;
    }

    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void openPicker(String token);

    /**
     * Success of the connectivity check calls the subclass's send with the state already prepared;
     * an error pops the progress screen and shows the send-failure toast.
     */
    ResultCallback sendCallback = new ResultCallback() {

                                    @Override
                                    public void onError(int errorcode) {
                                        FragmentSwitcher.popFragment();
                                        HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.send_photo_error));
                                        HostInterfaceManager.getHostApplicationItf().addlog(
                                                ResourceStrings.getString(R.string.send_photo_error));
                                    }

                                    @Override
                                    public void processMessage(String ret) {
                                        Log.e("sub", "" + bitmap);
                                        send();
                                    }
                                };

    /**
     * Decoded image waiting to be sent; subclasses fill it before the check, and MediaSender
     * recycles it after each upload.
     */
    Bitmap bitmap;
    /**
     * Path of the file in flight, set by MediaSender.prepareAndSend.
     */
    String filePath;
    public abstract void send();

    public abstract void dismiss();
}
