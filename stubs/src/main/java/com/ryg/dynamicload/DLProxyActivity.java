// Stand-in for the DL plug-in framework's proxy activity (dynamic-load-apk). Host and plug-in share one
// class loader and one resource table here, so no APK is loaded: the proxy creates the plug-in activity
// named by the intent extra "extra.class" (default: the plug-in's MainActivity), sets its "that" to this
// proxy and forwards the lifecycle, keys, results and new intents to it.
package com.ryg.dynamicload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public class DLProxyActivity extends Activity {
	public static final String EXTRA_PACKAGE = "extra.package";
	public static final String EXTRA_CLASS = "extra.class";
	private static final String DEFAULT_CLASS = "com.renbenix.plugin.substitute.activity.MainActivity";

	protected DLBasePluginActivity mPluginActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String cls = getIntent().getStringExtra(EXTRA_CLASS);
		try {
			mPluginActivity = (DLBasePluginActivity) Class.forName(cls != null ? cls : DEFAULT_CLASS).newInstance();
		} catch (Exception e) {
			Log.e("DLProxyActivity", "cannot create " + cls, e);
			finish();
			return;
		}
		mPluginActivity.attach(this);
		mPluginActivity.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mPluginActivity != null)
			mPluginActivity.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mPluginActivity != null)
			mPluginActivity.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPluginActivity != null)
			mPluginActivity.onResume();
	}

	@Override
	protected void onPause() {
		if (mPluginActivity != null)
			mPluginActivity.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (mPluginActivity != null)
			mPluginActivity.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mPluginActivity != null)
			mPluginActivity.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mPluginActivity != null)
			mPluginActivity.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mPluginActivity != null)
			mPluginActivity.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mPluginActivity != null ? mPluginActivity.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mPluginActivity != null ? mPluginActivity.onKeyUp(keyCode, event) : super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (mPluginActivity != null)
			mPluginActivity.onBackPressed();
		else
			super.onBackPressed();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mPluginActivity != null)
			mPluginActivity.onWindowFocusChanged(hasFocus);
	}
}
