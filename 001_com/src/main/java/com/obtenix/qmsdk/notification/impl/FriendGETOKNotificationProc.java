package com.obtenix.qmsdk.notification.impl;

import com.renbenix.common.c2c.GetFriendNotification;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;

/**
 * 远端联系人列表的应答(1031, 对 1030 请求): 列表存入全局 "getfriendlst",
 * 原始JSON交给 QMCoreApi.getFriends/getFriendsByGid 登记的回调(只用一次).
 */
public class FriendGETOKNotificationProc implements NotificationProcessItf {
	private static ResultCallback pending;

	public static synchronized void setPending(ResultCallback callback) {
		pending = callback;
	}

	@Override
	public void process(String msg) {
		GetFriendNotification response = JsonUtils.jsonToBean(msg, GetFriendNotification.class);
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("getfriendlst", response.getFriendInfoList());
		ResultCallback callback;
		synchronized (FriendGETOKNotificationProc.class) {
			callback = pending;
			pending = null;
		}
		if (callback != null) {
			callback.sendMessage(callback.obtainMessage(1, msg));
		}
	}
}
