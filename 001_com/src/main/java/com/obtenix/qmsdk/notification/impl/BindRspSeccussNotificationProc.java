package com.obtenix.qmsdk.notification.impl;

import android.content.Context;

import com.face2face.R;
import com.renbenix.plugin.substitute.common.HostMethodUtils;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;

/**
 * 绑定请求(1007)被设备接受(1009): 提示绑定成功; 失败(1010)由 BindFailProcessor 提示.
 */
public class BindRspSeccussNotificationProc implements NotificationProcessItf {
	@Override
	public void process(String msg) {
		Context ctx = HostInterfaceManager.getHostApplicationItf().getApplication();
		HostInterfaceManager.getHostApplicationItf().toast(ctx.getString(R.string.bind_for)
				+ HostMethodUtils.get_app_name() + ctx.getString(R.string.success));
	}
}
