/*
 * Fetches the medication reminder text from the server and saves the raw response under the
 * "medication_remind" preference, ignoring the incoming payload. On error it only pops the current
 * fragment.
 */
package com.renbenix.plugin.substitute.notification;

import android.util.Log;

import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;

/**
 * @ClassName: MedicationRemindHandler
 * @Description: 获取用药提示语
 */
public class MedicationRemindHandler implements NotificationProcessItf {
    @Override
    public void process(String s) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                Log.e("sub","medication_remind="+s);
                // The response is stored unparsed and overwrites the previous value, so readers
                // get exactly the server's text.
                PreferenceUtil.getInstance().setString("medication_remind",s);
            }

            @Override
            public void onError(int i) {
                FragmentSwitcher.popFragment();
            }
        };
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getMedication", null,
                null, callback);
    }
}
