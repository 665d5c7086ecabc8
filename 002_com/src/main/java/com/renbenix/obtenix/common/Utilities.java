/*
 * Holds process-wide static settings and small helpers: server settings loaded by init, a click
 * debounce timer and a toast shortcut.
 */
package com.renbenix.obtenix.common;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.face2face.home.R;
import com.renbenix.plugin.substitute.common.PlugInC2SApi;
import com.renbenix.plugincommon.CommonDefine;
import com.renbenix.obtenix.MyApplication;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Utilities {
	// 在线公网环境
	public static final String SERVER_BUSINESS = "http://app.service.example:28057";
	public static final String SERVER_TEST = "http://203.0.113.10:28057";

	private static String ipAddress = null;
	private static Lock lock = new ReentrantLock();
	private static Lock filelock = new ReentrantLock();
	// 上次点击绘制按钮的时间
	private static long lastClickTime = 0;
	public static final String COOKIE = "Cookie";
	public static final String JSESSION = "JSESSIONID=";
	public static int callback = 0;

	/**
	 * 设置要连接的服务器地址相关信息
	 * 
	 * @param ip
	 */
	public static void setIPAddress(String ip) {
		ipAddress = ip;
	}

	public static String getIPAddress() {
		return ipAddress;
	}

	/*
	 * 本次双击间隔控制500ms
	 */
	public static boolean isFastDoubleClick() {
		// The timestamp is updated only for accepted clicks. Clicks at 0, 300 and 600 ms give
		// false, true, false: both 300 and 600 are measured from 0.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	static Toast mToast = null;
	static Handler toastHandler = null;

	public static void showToast(String string, Context pt) {
		// The Context argument is unused. The text goes through the application's showMsg and is
		// dropped when the application is not yet set.
		if (MyApplication.application == null)
			return;

		MyApplication.application.showMsg(string);

	}

	public <T> String Login(T t) {

		return "";

	}

	/**
	 * Must run after MyApplication.application is set, because it copies three string resources
	 * into static fields of this class, CommonDefine and PlugInC2SApi.
	 */
	public static void init() {

		
			ipAddress = MyApplication.application
					.getString(R.string.MAIN_SERVER);

			CommonDefine.MASTERSERVER_IP = MyApplication.application
					.getString(R.string.MASTSERVER_IP);
			PlugInC2SApi.PUSH_MSG_ANDROID = MyApplication.application
					.getString(R.string.VELLADEX_SERVER);

	}
}
