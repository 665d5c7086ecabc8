package com.renbenix.plugin.substitute.view.screen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

/**
 * 黑屏时保持屏幕常亮：一个 1 像素的透明悬浮窗(FLAG_KEEP_SCREEN_ON)，屏幕亮度降到 0 后系统也不会灭屏。
 * 只需装一次，装上后一直保留。
 */
public class ScreenKeeper {
	private static View keeper;
	private static WindowManager.LayoutParams params;
	private static boolean shown;

	/**
	 * 还没装上时才需要；没有悬浮窗权限时 show 不做事。
	 */
	public static boolean isNeeded() {
		return !shown;
	}

	public static void prepare(Context context) {
		if (keeper != null) {
			return;
		}
		keeper = new View(context.getApplicationContext());
		params = new WindowManager.LayoutParams(1, 1,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
	}

	public static void show(Context context) {
		if (shown || keeper == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
			return;
		}
		((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).addView(keeper, params);
		shown = true;
	}
}
