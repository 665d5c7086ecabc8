/*
 * Parses a user-option-change notification and overwrites the host's current-user option with the
 * notification's value.
 */
package com.renbenix.plugin.substitute.notification;

import com.renbenix.plugin.substitute.entity.UserOptionChangeNotification;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;

public class UserOptionChangeProcessor implements NotificationProcessItf {
    @Override
    public void process(final String msg) {
        UserOptionChangeNotification note = JsonUtils.jsonToBean(msg, UserOptionChangeNotification.class);
        HostInterfaceManager.getHostApplicationItf().get_me().setOption(note.getOption());
    }

}
