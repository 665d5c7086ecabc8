package com.renbenix.obtenix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.ui.substitute.SubstituteStart;

/**
 * 设备模式的常驻服务（START_STICKY）。系统在新进程里重建它时插件环境尚未启动，
 * 此时打开启动页，让整个应用重新运行起来。
 */
public class MainService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (SubstituteStart.mContext == null) {
			MyApplication.application.addLog("MainService restarts the app");
			startActivity(MyApplication.application.getStartIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
