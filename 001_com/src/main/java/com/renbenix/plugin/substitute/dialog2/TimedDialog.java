/*
 * Pairs a public Dialog field with a dismissal handler. The constructor builds a handler that, on
 * message 1, dismisses the dialog if one is set and then posts message 4 to dismissHandler.
 * dismissHandler returns at once when cancelled is true.
 */
package com.renbenix.plugin.substitute.dialog2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
public class TimedDialog {
	
	public Dialog dialog;
	
	private boolean cancelled = false;
	
	public Handler dismissHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (cancelled) {return;}
		}
	};
	
	public TimedDialog(Context context, DialogCallback callback, Handler dialogHandler) {
		
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 1 only has an effect once the dialog field has been assigned; otherwise
				// it is ignored.
				if (msg.what == 1) {
					if (dialog != null) {
						dialog.dismiss();
						dismissHandler.sendEmptyMessage(4);
					}
				}
			}
		};
	}
	
	public void close() {
	}
	
}
