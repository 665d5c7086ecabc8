package com.obtenix.qmsdk.notification.impl;

import com.renbenix.plugincommon.NotificationProcessItf;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.monitoringcall.MonitoringCall;

/**
 * 对方忙(1005): 交给监控通话或通话界面的 onBusy, 参数为收到的通知JSON.
 */
public class CallBusyNotificationProc implements NotificationProcessItf {
	@Override
	public void process(String msg) {
		if (CallUtils.getInst().isMonitoringCall()) {
			MonitoringCall monitoringCall = MonitoringCall.getInstance();
			if (monitoringCall != null) {
				monitoringCall.getBusy(msg);
			}
		} else {
			App.getInst().getCallBack().onBusy(msg);
			App.getInst().getXJBCallBack().onBusy(msg);
		}
	}
}
