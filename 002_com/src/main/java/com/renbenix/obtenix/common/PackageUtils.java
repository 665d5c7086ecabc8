package com.renbenix.obtenix.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 启用/禁用本应用的组件（如开机广播接收器）。
 */
public class PackageUtils {
	public static void setComponentDefault(Context context, String className) {
		setState(context, className, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
	}

	public static void setComponentDisable(Context context, String className) {
		setState(context, className, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	private static void setState(Context context, String className, int state) {
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, className), state,
				PackageManager.DONT_KILL_APP);
	}
}
