/*
 * Handles a new-message notification by waking the screen in some host apps and then asking the
 * server to pull messages. The reply, or the error code, is forwarded to the conversation listener
 * when one is set.
 */
package com.obtenix.qmsdk.notification.impl;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.WakeLockMgr;
import com.obtenix.qmsdk.QMCoreApi;

/**
 * 新消息通知处理
 */
public class NewMessageNotificationProc implements NotificationProcessItf {

	@Override
	public void process(String msg) {
		com.renbenix.common.Notification notification = JsonUtils.jsonToBean(msg, com.renbenix.common.Notification.class);
		// The screen is shown only when the host package name ends with .device, .home or .sub and
		// the sender uid differs from the current user's id.
		if ((HostInterfaceManager.getHostApplicationItf().getApplication().getPackageName().endsWith(".device")
				||HostInterfaceManager.getHostApplicationItf().getApplication().getPackageName().endsWith(".home")
				||HostInterfaceManager.getHostApplicationItf().getApplication().getPackageName().endsWith(".sub"))
				&&notification!=null&&notification.getSenderUid()!=HostInterfaceManager.getHostApplicationItf().get_me().getId()) {
			WakeLockMgr.getInst(HostInterfaceManager.getHostApplicationItf().getApplication()).showScreen(0);
		}
		
		// The listener is read again inside each callback, so a listener cleared before the reply
		// arrives is skipped. Errors are logged even without a listener.
		ResultCallback callback = new ResultCallback() {
			@Override
			public void processMessage(String retJson) {
				if(QMCoreApi.getConversationListener()!=null)
					QMCoreApi.getConversationListener().getMessage(retJson);
			}
			
			@Override
			public void onError(int errorCode) {
				if(QMCoreApi.getConversationListener()!=null)
					QMCoreApi.getConversationListener().getMessageError(errorCode);
				HostInterfaceManager.getHostApplicationItf().addlog("pull msg error:"+errorCode);
			}
		};
		// The request carries no parameters; nothing from the notification is sent with it.
		HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/pullmsg", null, null, callback);
	}

}
