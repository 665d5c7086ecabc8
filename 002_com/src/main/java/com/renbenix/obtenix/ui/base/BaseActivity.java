/*
 * Base for this app's activities: onCreate installs the layout from setLayout and then calls init,
 * and the class holds one optional progress dialog. When the application status is 1 and the
 * activity is a LogoActivity, it finishes immediately and opens SafeDLProxyActivity in a new task,
 * skipping layout and init.
 */
package com.renbenix.obtenix.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.ui.LogoActivity;
import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;

public abstract class BaseActivity extends Activity {
    private ProgressDialog mProgressDialog;

    /**
     * Does nothing when no dialog is showing; the field is cleared after dismissing.
     */
    public void closeProgressDialog() {
        if (mProgressDialog == null) {
            return;
        }
        mProgressDialog.dismiss();
        mProgressDialog = null;
    }

    /**
     * Shows an indeterminate dialog that the user cannot cancel; closeProgressDialog removes it.
     */
    public void showProgressDialog(String msg) {
        mProgressDialog = ProgressDialog.show(this, null, msg, true, false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("main", "enter logo oncreate");
        // app status 1: already started
        if (MyApplication.application.getAppStatus() == 1 && this instanceof LogoActivity) {
            this.finish();
            Log.i("main", "LogoActivity" + " onCreate,but started already!");
            Intent intent = new Intent(getApplicationContext(), SafeDLProxyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
            return;
        }
        this.setContentView(setLayout());
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The returned layout id is set as content view before init runs.
     */
    protected abstract int setLayout();

    protected abstract void init();
}
