/*
 * Handles a call heartbeat by resetting the sender's heartbeat count to zero and recording any
 * device status or rotation it carries as that sender's state.
 */
package com.obtenix.qmsdk.notification.impl;

import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.obtenix.qmsdk.common.CallHeartNotification;

public class StuckHeartBeat implements NotificationProcessItf {

	@Override
	public void process(String msg) {
		CallHeartNotification notification = JsonUtils.jsonToBean(msg, CallHeartNotification.class);
		// Does nothing when the JSON does not parse or CallUtils has no instance.
		if (notification != null && CallUtils.getInst()!=null) {
			CallUtils.setiHeartNum(notification.getSenderUid(), 0);
			// Each non-null field goes to setDev_state in turn, status first and rotation second.
			if (notification.getDev_status()!=null) {
				CallUtils.getInst().setDev_state(notification.getSenderUid(), notification.getDev_status());
			}
			if (notification.getDev_rotation()!=null) {
				CallUtils.getInst().setDev_state(notification.getSenderUid(), notification.getDev_rotation());
			}
		}
		
	}

}
