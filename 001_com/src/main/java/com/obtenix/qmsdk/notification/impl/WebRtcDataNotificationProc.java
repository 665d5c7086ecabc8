package com.obtenix.qmsdk.notification.impl;

import com.renbenix.common.WebRtcIIExpNotification;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;
import com.obtenix.qmsdk.apprtc.CallUtils;

/**
 * 通话中的控制数据(1011, 由 QMCoreApi.controlDevice 发出): msg 形如 "Rotate;x;y", 交给 CallUtils.onDataMes.
 */
public class WebRtcDataNotificationProc implements NotificationProcessItf {
	@Override
	public void process(String msg) {
		WebRtcIIExpNotification notification = JsonUtils.jsonToBean(msg, WebRtcIIExpNotification.class);
		if (notification.getMsg() != null && CallUtils.getInst().isInVideoCall()) {
			CallUtils.getInst().onDataMes(notification.getMsg());
		}
	}
}
