// Stand-in for the DL plug-in framework's plug-in activity base (dynamic-load-apk). The object is never
// attached by Android: DLProxyActivity creates it and calls its lifecycle methods, and every Activity call
// it makes on itself acts on "that", the proxy that Android runs.
package com.ryg.dynamicload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

public class DLBasePluginActivity extends Activity {
	protected Activity that;

	public void attach(Activity proxyActivity) {
		that = proxyActivity;
	}

	// Lifecycle, called by the proxy.
	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onBackPressed() {
		that.finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	// Activity and Context calls act on the proxy.
	@Override
	public Window getWindow() {
		return that.getWindow();
	}

	@Override
	public void setContentView(int layoutResID) {
		that.setContentView(layoutResID);
	}

	@Override
	public <T extends View> T findViewById(int id) {
		return that.findViewById(id);
	}

	@Override
	public Intent getIntent() {
		return that.getIntent();
	}

	@Override
	public void setIntent(Intent newIntent) {
		that.setIntent(newIntent);
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		that.setRequestedOrientation(requestedOrientation);
	}

	@Override
	public void finish() {
		that.finish();
	}

	@Override
	public Resources getResources() {
		return that.getResources();
	}

	@Override
	public Object getSystemService(String name) {
		return that.getSystemService(name);
	}

	@Override
	public Context getApplicationContext() {
		return that.getApplicationContext();
	}
}
