// Stand-in for the DL plug-in framework's log helper (dynamic-load-apk): hands on to android.util.Log.
package com.ryg.utils;

import android.util.Log;

public class LOG {
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
