/*
 * Lets the user replace their own avatar: a dialog offers the gallery or the camera, and the
 * chosen image is cropped, checked for connectivity, uploaded and then written into the current
 * user's profile. Control runs from openPicker to startPickOrCapture in PhotoSelector, then to
 * handleActivityResult, where request codes 0 or 1 lead to the crop and code 2 handles the crop
 * result. From there it passes through the inherited sendCallback, send, uploadCallback and
 * updateUserInfo. The bitmap, URI, capture file and photoUrl fields shared with PhotoSelector
 * carry the image between these steps. Each failure after the wait screen appears pops that screen
 * again.
 */
package com.renbenix.plugin.substitute.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import com.face2face.R;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2s.UploadFileResult;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;

public class AvatarSelector extends PhotoSelector {

    /**
     * The order matters: index 0 (album) and index 1 (camera) must line up with the cases in the
     * dialog click handler, which passes the same value on to startPickOrCapture.
     */
    private final String[] reportOptions = { ResourceStrings.getString(R.string.photo_album_), ResourceStrings.getString(R.string.take_photo) };

    /**
     * The view that is reloaded with the new avatar once the profile update succeeds.
     */
    private ImageView      avatarView;

    public AvatarSelector(Activity activity, ImageView avatarView) {
        super(activity);
        this.avatarView = avatarView;
    }

    /**
     * Second network step after the connectivity check: it receives the upload response as JSON,
     * keeps its URL in photoUrl and then sends the profile update.
     */
    ResultCallback uploadCallback = new ResultCallback() {

                                      @Override
                                      public void onError(int errorcode) {
                                          // Removes the wait fragment shown when the crop result
                                          // arrived, so the screen is not left blocked after a
                                          // failed upload.
                                          FragmentSwitcher.popFragment();
                                          HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.send_photo_error));
                                          HostInterfaceManager.getHostApplicationItf().addlog(
                                                  ResourceStrings.getString(R.string.send_photo_error));
                                      }

                                      @Override
                                      public void processMessage(String ret) {
                                          // The response is parsed into UploadFileResult, and its
                                          // URL becomes the new avatar address that updateUserInfo
                                          // stores.
                                          UploadFileResult result = JsonUtils.jsonToBean(ret, UploadFileResult.class);
                                          HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.upload_photo_success));
                                          photoUrl = result.getUrl();
                                          updateUserInfo();
                                      }
                                  };

    /**
     * Sends the current user's info, with the uploaded photo URL set, to the update command. The
     * wait fragment is popped on error, on success, and when there is no current user.
     */
    private void updateUserInfo() {
        ResultCallback callback = new ResultCallback() {

                                    @Override
                                    public void onError(int errorcode) {
                                        FragmentSwitcher.popFragment();
                                    }

                                    @Override
                                    public void processMessage(String ret) {
                                        // Sets the URL on the live user object again after the
                                        // server accepted it, then reloads the avatar view from
                                        // that same object.
                                        if (photoUrl != null) {
                                            HostInterfaceManager.getHostApplicationItf().get_me().setUser_photo(photoUrl);
                                        }
                                        HostInterfaceManager.getHostApplicationItf().addlog(
                                                ResourceStrings.getString(R.string.update_own_info_success));
                                        AvatarImageLoader.loadUserPhoto(avatarView,
                                                HostInterfaceManager.getHostApplicationItf().get_me());
                                        FragmentSwitcher.popFragment();
                                    }
                                };
        // The photo is set before the command so the info that is sent already carries the new
        // URL; a null photoUrl keeps the old photo.
        UserInfo info = HostInterfaceManager.getHostApplicationItf().get_me();
        if (info != null) {
            if (photoUrl != null) {
                info.setUser_photo(photoUrl);
            }
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/update", "userinfo", info, callback);
        } else {
            FragmentSwitcher.popFragment();
        }
    }

    @Override
    public void send() {
        // Runs from the inherited sendCallback once the connectivity check succeeds; the cropped
        // bitmap goes up as a portrait file, and uploadCallback handles the reply.
        HostInterfaceManager.getHostNetItf().c2s_uploadFile(bitmap, uploadCallback, "/app/user/uploadportrait");
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picker, camera or crop results are ignored, and the selector state
        // stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            try {
                switch (requestCode) {
                    // Gallery result: the picked image URI replaces tempUri, so the crop step
                    // reads it instead of the camera file.
                    case 0:
                        try {
                            tempUri = data.getData();
                            startCrop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Camera result: the camera was told to write to tempUri in
                    // startPickOrCapture, so the crop can start at once.
                    case 1:
                        try {
                            startCrop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Crop result: the crop was asked to write a 320 by 320 JPEG to outputUri,
                    // which is backed by captureFile. Only when that file exists is it decoded,
                    // the wait screen shown and the connectivity check sent; success of that check
                    // leads to send.
                    case 2:
                        if (outputUri != null && captureFile.exists()) {
                            bitmap = loadBitmap(outputUri);
                            FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.update_icon_wait));
                            HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.update_icon_wait));
                            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect", null, null, sendCallback);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Kept so that dismiss can close the chooser from outside.
     */
    AlertDialog dialog;
    @Override
    public void openPicker(String token) {
        // The host back button is hidden while the chooser is open; the cancel button and the
        // dismiss listener restore it.
        CommonUtils.hideAppBackBtn();
        dialog = new AlertDialog.Builder(activity).setTitle(ResourceStrings.getString(R.string.set_icon)).setItems(
                reportOptions, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen index is passed on unchanged, so 0 picks from the gallery and
                        // 1 opens the camera.
                        switch (which) {
                            case 0:
                                startPickOrCapture(0);
                                break;
                            case 1:
                                startPickOrCapture(1);
                                break;
                        }
                    }

                }).setNegativeButton(ResourceStrings.getString(R.string.cancel_), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                CommonUtils.showAppBackBtn();
                CommonUtils.hideBottomUIMenu();
            }
        }).show();
        CommonUtils.hideDialogUIMenu(dialog);

        // Attached after show. Choosing a list item also dismisses the dialog, so this listener
        // restores the back button and hides the bottom menu on that path as well as on cancel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                CommonUtils.showAppBackBtn();
                CommonUtils.hideBottomUIMenu();
            }
        });
    }

    /**
     * Does nothing when the chooser was never opened or is already closed.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
