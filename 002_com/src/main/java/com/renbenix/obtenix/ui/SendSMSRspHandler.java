/*
 * Result callback for an SMS send: success shows a toast on the current activity and logs; an
 * error only logs its code.
 */
package com.renbenix.obtenix.ui;

import android.app.Activity;

import com.face2face.home.R;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.common.Utilities;

public class SendSMSRspHandler extends ResultCallback {

    public SendSMSRspHandler() {

    }

    @Override
    public void processMessage(String sender) {
        // getCurrent may return null when no activity is current; the toast is then skipped but
        // the log line is still written.
        Activity currentActivity = MyApplication.application.getCurrent();
        if (currentActivity != null) {
            Utilities.showToast(MyApplication.application.getString(R.string.send_sms_ok), currentActivity);
        }
        MyApplication.application.addLog("send sms success ");
    }


    @Override
    public void onError(int i) {
        MyApplication.application.addLog("send sms error code:" + i);
    }
}
