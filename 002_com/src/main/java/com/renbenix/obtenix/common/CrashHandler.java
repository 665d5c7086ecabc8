/*
 * Records crash details and restarts the app after an uncaught exception. The constructor keeps
 * the default handler that was in place at that moment. uncaughtException first updates crash
 * counters in PreferenceUtil when the is_new_plugin flag is set, then logs the stack through
 * handleException and asks the application to restart. The counters persist across restarts, so
 * counted crashes add up until the current plugin version is recorded as failing.
 */
package com.renbenix.obtenix.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.face2face.home.R;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.obtenix.MyApplication;

import java.util.List;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/** Debug Log Tag */
	public static final String TAG = "CrashHandler";

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	MyApplication application;

	public CrashHandler(MyApplication application) {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.application = application;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		if (MyApplication.application != null) {
			// 插件新装上后十分钟内出异常
			if (PreferenceUtil.getInstance().getBoolean("is_new_plugin", false)) {
				// Only crashes within 600,000 ms (ten minutes) of the start time reported by the
				// application count toward the plugin failure tally.
				if (System.currentTimeMillis()
						- MyApplication.application.getStartTime() < 10 * 60 * 1000) {
					PreferenceUtil.getInstance().setBoolean(
							"exception_in_10m", true);
					MyApplication.application
							.addLog("exception_in_10m true");
					PreferenceUtil.getInstance().setString("plugin_ver", "");

					String exception_times = PreferenceUtil.getInstance()
							.getString("exception_times", "0");
					// The tally is stored as a string, so a stored "3" becomes 4 here and exceeds
					// 3. The fourth counted crash therefore records the plugin version and resets
					// the tally to "0".
					int counts = Integer.parseInt(exception_times);
					counts++;
					if (counts > 3) {
						// 如果累计出了超过3次异常，则就认为插件是有问题的
						MyApplication.application.addLog("exception_plugin_ver:"
								+ MyApplication.application.getGlobalMap()
										.get("plugin_verion").toString());
						PreferenceUtil.getInstance().setString(
								"exception_plugin_ver",
								MyApplication.application.getGlobalMap()
										.get("plugin_verion").toString());
						PreferenceUtil.getInstance().setString(
								"exception_times", "0");
					} else {
						exception_times = Integer.toString(counts);
						PreferenceUtil.getInstance().setString(
								"exception_times", exception_times);
					}
				}
			} else {
				MyApplication.application
						.addLog("exception but not new plugin");
			}
		}
		// handleException returns true whenever it completes, so control normally goes to the
		// restart branch; the saved default handler runs only if it returned false.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// 如果我们自己处理了异常，则重启程序
			application.reStartForce(1000);
		}
	}

	/**
	 * 自定义错误处理,记录错误信息.
	 * 
	 * @param ex
	 * @return true
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			application.addLog("uncaughtException" + " ex:" + ex);
			return true;
		}
		Log.w("uncaughtException".toString(), "详细信息：");
		StackTraceElement[] stackArray;
		// Logs the message and each frame of ex, then either the cause's frames or, when there is
		// no cause, the full formatted stack trace.
		application.addLog("handleException:" + ex.getMessage());
		ex.printStackTrace();
		stackArray = ex.getStackTrace();
		for (StackTraceElement e : stackArray) {
			application.addLog(e.toString());
		}
		Throwable t = ex.getCause();
		if (t != null) {
			stackArray = t.getStackTrace();
			for (StackTraceElement e : stackArray) {
				application.addLog(e.toString());
			}
		} else {
			application.addLog(Log.getStackTraceString(ex));
		}

		// The toast and final log run on a separate thread so the crashing thread is not held up.
		// A failure there is logged once, and any error while logging is ignored.
		new Thread() {
			@Override
			public void run() {

				try {
					Utilities.showToast(application.getString(R.string.exception_toast),application);
					application.addLog("EXCEPTION!!!RESTART!!!");
				} catch (Exception e) {
					try {
						application.addLog("handleException again:"
								+ e.getMessage());
					} catch (Exception e2) {

					}
				}
			}
		}.start();

		return true;
	}

	@SuppressWarnings("deprecation")
	public static boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks only the most recent task: true when its top activity belongs to another package,
		// false when it belongs to this package or the list is empty.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

}
