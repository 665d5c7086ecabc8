/*
 * Parses the JSON payload into a RemoteEcpNotification, pops a fragment through FragmentSwitcher,
 * and then gives the notification to one of two fragments. The choice depends on the current tag
 * that FragmentController reports. When neither tag matches, the notification is dropped.
 */
package com.renbenix.plugin.substitute.notification;

import com.renbenix.base.FragmentController;
import com.renbenix.common.RemoteEcpNotification;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.fragment.RemoteSettingFragment;
import com.renbenix.plugin.substitute.fragment.RemoteTimerListFragment;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;

public class EcpNotificationDispatcher implements NotificationProcessItf {

    @Override
    public void process(String data){
        RemoteEcpNotification notification = JsonUtils.jsonToBean(data,RemoteEcpNotification.class);
        // The tag is read only after this pop, so dispatch targets whatever tag the controller
        // reports once the pop has run.
        FragmentSwitcher.popFragment();
        if (FragmentController.getInstance().currentTag != null) {
            if (FragmentController.getInstance().currentTag.equals(RemoteSettingFragment.class.getName())){
                    // The cast relies on the fragment registered under this class-name tag being
                    // of that class.
                    RemoteSettingFragment remoteSettingFragment = (RemoteSettingFragment)FragmentController.getInstance().getFragmentByTag(RemoteSettingFragment.class.getName());
                    remoteSettingFragment.applyRemoteSetting(notification);
            }else if(FragmentController.getInstance().currentTag.equals(RemoteTimerListFragment.class.getName())){
                RemoteTimerListFragment remoteTimerListFragment = (RemoteTimerListFragment)FragmentController.getInstance().getFragmentByTag(RemoteTimerListFragment.class.getName());
                remoteTimerListFragment.refresh(notification);
            }
        }
    }


}
