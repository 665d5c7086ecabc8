package com.renbenix.obtenix.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

/**
 * 双进程守护（运行在 :daemon 进程）。主进程绑定后告知包名；主进程意外结束（绑定断开）时，
 * 若多进程配置 renbenix.service 中 APPSTATUS 仍为 1（未正常退出），则重新打开该应用。
 */
public class DaemonService extends Service {
	private String packageName;

	private final StrongService.Stub binder = new StrongService.Stub() {
		@Override
		public void startService(String pkg) {
			packageName = pkg;
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		SharedPreferences sp = getSharedPreferences("renbenix.service", MODE_MULTI_PROCESS);
		if (packageName != null && sp.getInt("APPSTATUS", 0) == 1) {
			Intent it = getPackageManager().getLaunchIntentForPackage(packageName);
			if (it != null) {
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			}
		}
		return true;
	}
}
