/*
 * Stores the device rotation from the notification as the TurnScreen preference string.
 */
package com.renbenix.plugin.substitute.notification;

import android.util.Log;

import com.renbenix.plugin.substitute.entity.TurnScreenNotification;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

public class TurnScreenProcessor implements NotificationProcessItf {
    @Override
    public void process(String notificationMsg) {
        TurnScreenNotification notification=JsonUtils.jsonToBean(notificationMsg, TurnScreenNotification.class);
        Log.e("sub", "TurnScreen=" + notification.getDev_rotation());
        // The match is exact and case-sensitive: "positive" stores "0", and every other value,
        // such as "Positive", stores "1".
        if (notification.getDev_rotation().equals("positive")) {
            PreferenceUtil.getInstance().setString("TurnScreen", "0");
        } else {
            PreferenceUtil.getInstance().setString("TurnScreen", "1");
        }


    }
}
