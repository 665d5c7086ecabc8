/*
 * Finishes the given activity when a dialog button is clicked, when the dialog is cancelled, or
 * when it is run as a Runnable, as InactivityTimer does after its timeout.
 */
package com.renbenix.plugin.substitute.scan;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, Runnable {

	private final Activity activity;

	public FinishListener(Activity activityToFinish) {
		activity = activityToFinish;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		run();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		run();
	}

	@Override
	public void run() {
		activity.finish();
	}

}
