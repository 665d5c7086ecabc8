package com.renbenix.obtenix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbenix.obtenix.ui.LogoActivity;

/**
 * 开机自启：收到开机广播后打开启动页。手机模式正常退出时此组件被禁用。
 */
public class BootUpReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Intent it = new Intent(context, LogoActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		}
	}
}
