/*
 * Runs a Looper thread that hosts a DecodeHandler, building its decode hints from the requested
 * formats, an optional character set and the result point callback. Other threads call getHandler,
 * which blocks until run has created the handler on this thread.
 */
package com.renbenix.plugin.substitute.scan;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {


	CaptureHandler captureActivity;
	private Handler handler;
	private final Hashtable<DecodeHintType, Object> hints;
	private final CountDownLatch latch;
	
	DecodeThread(CaptureHandler captureActivity, Vector<BarcodeFormat> decodeFormats, String characterSet, ResultPointCallback resultPointCallback) {
		this.captureActivity = captureActivity;
		latch = new CountDownLatch(1);

		hints = new Hashtable<DecodeHintType, Object>(3);

		// With no formats given, decoding covers 11 formats: the nine one-dimensional ones plus QR
		// Code and Data Matrix.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(BarcodeFormats.ONE_D_FORMATS);
			decodeFormats.addAll(BarcodeFormats.QR_FORMATS);

			decodeFormats.addAll(BarcodeFormats.DATA_MATRIX_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}

		// Hashtable rejects null values, so resultPointCallback must not be null.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);		
	}
	
	/**
	 * Returns null if interrupted before run reaches countDown.
	 */
	Handler getHandler() {
		try {
			latch.await();
		} catch (InterruptedException ie) {
		}
		return handler;
	}

	@Override
	public void run() {
        // prepare must run before the DecodeHandler is created so that it binds to this thread's
        // Looper. loop then blocks until that handler quits it on a quit message.
        Looper.prepare();
        handler = new DecodeHandler(captureActivity, hints);
        latch.countDown();
        Looper.loop();
	}

}
