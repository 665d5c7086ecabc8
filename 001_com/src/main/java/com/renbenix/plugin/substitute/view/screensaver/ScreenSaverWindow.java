package com.renbenix.plugin.substitute.view.screensaver;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.renbenix.util.WakeLockMgr;

/**
 * 屏保计时用的悬浮窗：1 像素透明窗口，监听屏幕上任何地方(包括其他应用)的触摸，
 * 每次触摸重新计时 5 分钟后黑屏(WakeLockMgr.showScreen)。黑屏界面或退到后台时撤掉。
 */
public class ScreenSaverWindow {
	private static final int IDLE_MILLIS = 5 * 60 * 1000;

	private static Context appContext;
	private static View window;
	private static WindowManager.LayoutParams params;
	private static boolean showing;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static void prepare(Context context) {
		init(context);
		if (window != null) {
			return;
		}
		window = new View(appContext);
		window.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					WakeLockMgr.getInst(appContext).showScreen(IDLE_MILLIS);
				}
				return false;
			}
		});
		params = new WindowManager.LayoutParams(1, 1,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.START | Gravity.TOP;
	}

	public static boolean isShowing() {
		return showing;
	}

	public static void show(Context context) {
		prepare(context);
		if (showing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(appContext)) {
			return;
		}
		windowManager().addView(window, params);
		showing = true;
	}

	public static void dismiss(Context context) {
		if (showing) {
			windowManager().removeView(window);
			showing = false;
		}
	}

	private static WindowManager windowManager() {
		return (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
	}
}
