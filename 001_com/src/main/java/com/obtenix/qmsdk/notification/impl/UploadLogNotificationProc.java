package com.obtenix.qmsdk.notification.impl;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;

/**
 * 服务器要求上传日志(3000): 由宿主上传本机日志.
 */
public class UploadLogNotificationProc implements NotificationProcessItf {
	@Override
	public void process(String msg) {
		HostInterfaceManager.getHostApplicationItf().uploadLog();
	}
}
