/*
 * Shows or hides the no-video indicator on the current call fragment, call_in or call_out, using
 * the flag from the parsed notification. With any other screen current, the notification has no
 * effect.
 */
package com.renbenix.plugin.substitute.notification;

import android.util.Log;

import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.CallFragment;
import com.renbenix.plugin.substitute.entity.ChangeYuYinNotification;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;

public class ChangeVoiceProcessor implements NotificationProcessItf {
    @Override
    public void process(String notificationMsg) {
        Log.e("sub","ChangeYuYinNotificationProc="+notificationMsg);
        ChangeYuYinNotification notification = JsonUtils.jsonToBean(notificationMsg, ChangeYuYinNotification.class);

        // Both checks test the same tag against different values, so at most one fragment is
        // updated.
        if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals("call_in")) {
            CallFragment myCallFragment = (CallFragment) FragmentController.getInstance().getFragmentByTag("call_in");
            myCallFragment.setNoVideoVisible(notification.isFlag());
        }
        if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals("call_out")) {
            CallFragment CallFragment = (CallFragment) FragmentController.getInstance().getFragmentByTag("call_out");
            CallFragment.setNoVideoVisible(notification.isFlag());
        }

    }
}
