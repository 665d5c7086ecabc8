/*
 * Runs the periodic exception check. If the stored someone count has not exceeded the configured
 * exception-times threshold, it sends an SMS through the host command /app/user/sendsms to the
 * current user's own number. The message text is two resource strings around the user's name in
 * parentheses. The count is then reset and message 0 is reposted for 86,400,000 ms later, so one
 * message keeps the daily cycle running until RemoteSettingManager removes it.
 */
package com.renbenix.plugin.substitute.remote;

import android.os.Handler;
import android.os.Message;

import com.face2face.R;
import com.renbenix.common.c2s.SMSInfo;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;

public class ExceptionSmsHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		// The comparison is inclusive: count 2 with threshold 2 sends, while count 3 with
		// threshold 2 does not.
		if(PreferenceUtil.getInstance().getSomneoneCount()<=PreferenceUtil.getInstance().getExceptionTimesNum()){
		
			// The callback only reports the outcome by toast and log; the send is not retried
			// either way.
			ResultCallback  callback=new ResultCallback() {
				
				@Override
				public void processMessage(String result) {
						
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.msg_send_success));
					HostInterfaceManager.getHostApplicationItf().addlog("send sms success ");
				}
				
				@Override
				public void onError(int errorCode) {
					HostInterfaceManager.getHostApplicationItf().addlog("send sms error code:"+errorCode);
				}
			};
			
			HostInterfaceManager.getHostApplicationItf().addlog("exception activi");
			SMSInfo bean=new SMSInfo();
			bean.setContent(ResourceStrings.getString(R.string.your_obtenix)
					+"("+HostInterfaceManager.getHostApplicationItf().get_me().getUser_name()+")"
					+ResourceStrings.getString(R.string.suffix_bj_sms));
			bean.setPhonenum(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
			HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/sendsms", "smsinfo", bean, callback);
		}
		// The reset happens whether or not an SMS was sent, so each 24-hour window counts from
		// zero.
		PreferenceUtil.getInstance().setSomneoneCount(0);
		// 24小时后再次检查
		this.sendEmptyMessageDelayed(0,86400000L);
	
	}
}
