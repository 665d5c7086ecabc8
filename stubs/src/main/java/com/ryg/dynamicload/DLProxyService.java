// Stand-in for the DL plug-in framework's proxy service (dynamic-load-apk). One class loader here: it creates
// the plug-in service named by the intent extra "extra.class" (default: the plug-in's InitPluginService) on
// the first start or bind, sets its "that" to this proxy and forwards start, bind and destroy.
package com.ryg.dynamicload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DLProxyService extends Service {
	private static final String DEFAULT_CLASS = "com.renbenix.plugin.substitute.InitPluginService";

	private DLBasePluginService mPluginService;

	private DLBasePluginService plugin(Intent intent) {
		if (mPluginService == null) {
			String cls = intent != null ? intent.getStringExtra(DLProxyActivity.EXTRA_CLASS) : null;
			try {
				mPluginService = (DLBasePluginService) Class.forName(cls != null ? cls : DEFAULT_CLASS).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("cannot create " + cls, e);
			}
			mPluginService.attach(this);
			mPluginService.onCreate();
		}
		return mPluginService;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return plugin(intent).onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return plugin(intent).onBind(intent);
	}

	@Override
	public void onDestroy() {
		if (mPluginService != null)
			mPluginService.onDestroy();
		super.onDestroy();
	}
}
