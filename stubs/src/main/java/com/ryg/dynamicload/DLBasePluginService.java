// Stand-in for the DL plug-in framework's plug-in service base (dynamic-load-apk). DLProxyService creates it
// and forwards its calls; "that" is the proxy service that Android runs.
package com.ryg.dynamicload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DLBasePluginService extends Service {
	protected Service that;

	public void attach(Service proxyService) {
		that = proxyService;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
	}
}
