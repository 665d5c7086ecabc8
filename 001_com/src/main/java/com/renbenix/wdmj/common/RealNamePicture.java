package com.renbenix.wdmj.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * ID card photo for the real-name certification: taken from the album or the camera into an
 * ImageView, and saved as a JPEG file for the upload.
 */
public class RealNamePicture {
    private static final int PICK = 3101;
    private static final int CAPTURE = 3102;
    private final Activity activity;
    private final ImageView imageView;
    private final File captureFile;

    public RealNamePicture(Activity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
        // the camera app writes the photo, so it goes to the app's folder on the shared storage
        File dir = activity.getExternalCacheDir();
        captureFile = new File(dir != null ? dir : activity.getCacheDir(), "realname_capture.jpg");
    }

    public void showDialog() {
        new AlertDialog.Builder(activity).setItems(new String[]{"从相册选择", "拍照"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(pick, PICK);
                } else {
                    Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                    activity.startActivityForResult(capture, CAPTURE);
                }
            }
        }).show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) throws Exception {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri;
        if (requestCode == PICK && data != null) {
            uri = data.getData();
        } else if (requestCode == CAPTURE) {
            uri = Uri.fromFile(captureFile);
        } else {
            return;
        }
        InputStream in = activity.getContentResolver().openInputStream(uri);
        try {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } finally {
            in.close();
        }
    }

    /** The file to upload, or null if it could not be written. */
    public File saveBitmapFile(Bitmap bitmap) {
        File file = new File(activity.getCacheDir(), "realname.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
