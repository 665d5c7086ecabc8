/*
 * Receives a shared-photo notification and downloads the photo it points to. A progress fragment
 * is shown, and a connectivity request is sent. Its success callback fetches the bitmap from the
 * notification's file URL and hands the result to a Handler. The Handler saves the image,
 * refreshes the album if it is on screen, optionally plays a sound and toasts. Both the Handler
 * and the error callback pop the progress fragment again.
 */
package com.renbenix.plugin.substitute.notification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.ShareFileNotification;
import com.renbenix.plugin.substitute.fragment.sub.SubAlbumFragment;
import com.renbenix.plugin.substitute.util.BitmapFileSaver;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.FileDeliver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

public class SharedPhotoProcessor implements NotificationProcessItf {

    public void process(final String msg) {

        ShareFileNotification note = JsonUtils.jsonToBean(msg, ShareFileNotification.class);

        // The sender is looked up by uid cast to int. The name is the alias if it is non-empty;
        // otherwise the phone for user type 1; otherwise phone, the "of" string and user name
        // joined.
        FriendInfo fi = HostInterfaceManager.getHostApplicationItf().get_friendById((int) note.getUid());
        String name = null;
        if (fi.getFriend_alias_name() != null && !fi.getFriend_alias_name().isEmpty()) {
            name = fi.getFriend_alias_name();
        } else {
            if (note.getUser_type() == 1) {
                name = fi.getUser_tel();
            } else {
                name = fi.getUser_tel() +ResourceStrings.getString(R.string.of_) + fi.getUser_name();
            }
        }


        FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.receiving_sending_photo));
        // A Handler built with no arguments binds to the calling thread's Looper, so process must
        // run on a thread that has one. c2s_getBitmap delivers its result here.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // A message with no object counts as a failed download.
                if (msg.obj != null) {


                    FileDeliver fd =
                            (FileDeliver) msg.obj;

                    Bitmap bm = (Bitmap) fd.getFile();

                    BitmapFileSaver.saveBitmap(bm, fd.getUrl(), true);

                    // The album reloads its photos only when it is the current fragment.
                    if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(SubAlbumFragment.class.getName())) {
                        SubAlbumFragment subalbum = (SubAlbumFragment) FragmentController.getInstance().getFragmentByTag(SubAlbumFragment.class.getName());
                        subalbum.getPhotos();
                    }
                    if (PreferenceUtil.getInstance().getCallringring()) {
                        HostInterfaceManager.getHostApplicationItf().playTipSound();

                    }

                    // The toast follows one second later, without blocking the handler's thread.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.receive_a_new_photo));
                        }
                    }, 1000);

                } else {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.download_photo_fail));

                }
                // Pops the progress fragment shown before the request, on success and on failure
                // alike.
                FragmentSwitcher.popFragment();
                super.handleMessage(msg);
            }
        };

        ResultCallback rc = new ResultCallback() {

            // The testconnect reply is ignored. The download URL comes from the saved object, and
            // the bitmap is decoded as 32-bit ARGB.
            public void processMessage(String ret) {
                BitmapFactory.Options bfo = new BitmapFactory.Options();
                bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bfo.inPurgeable = true;
                bfo.inInputShareable = true;
                HostInterfaceManager.getHostNetItf().c2s_getBitmap((String) getSaveobj(), handler, bfo);

            }

            // The Handler never runs on this path, so the progress fragment is popped here.
            public void onError(int error) {
                FragmentSwitcher.popFragment();
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.download_photo_network_exception));
                HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.download_photo_network_exception_));

            }
        };

        // The URL must be stored before the request so the success callback can read it.
        rc.setSaveobj(note.getFile_url());
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect", null, null, rc);


    }


}
