package com.renbenix.plugin.substitute.scan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.face2face.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.renbenix.plugincommon.PlanarYUVItf;
import com.renbenix.plugin.substitute.camera.CameraManager;

import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

final class DecodeHandler extends Handler {
	private static final String TAG = DecodeHandler.class.getSimpleName();

	private final MultiFormatReader reader;
	private final Handler callbackHandler;

	/**
	 * DecodeHandler constructor.
	 *
	 * @param callbackHandler Handler to send message back to when we're done decoding.
	 * @param hints Hints to pass to the decoder.
	 */
	DecodeHandler(Handler callbackHandler, Hashtable<DecodeHintType, Object> hints) {
		this.callbackHandler = callbackHandler;
		reader = new MultiFormatReader();
		reader.setHints(hints);
	}

	/**
	 * The normal entry point for the DecodeHandler's event loop.
	 * 
	 * DECODE - the data is in the 'obj' property. The 'arg1' and 'arg2' properties will have the requested width and height, respectively (in pixels).
	 * QUIT - stop running the event loop.
	 */
	@Override
	public void handleMessage(Message message) {
		int what = message.what;
		if (what == R.id.decode) {
			decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
		} else if (what == R.id.quit) {
			Looper.myLooper().quit(); // "Request that the loop be quit"
		}
	}

	/**
	 * Decode the data passed from barcode scanner.
	 *
	 * @param data
	 * 스캐너에서 보낸 데이터를 해석한다.
	 * @param width The width of the data.
	 * 데이터의 너비
	 * @param height The height of the data.
	 * 데이터의 높이
	 */
	private void decodeFrame(byte[] data, int width, int height) {
		// Rotate the frame by 90 degrees
		byte[] rotatedData = new byte[data.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++)
				rotatedData[x * height + height - y - 1] = data[x + y * width];
		}

		// The rotated frame has width and height swapped.
		int tmp = width;
		width = height;
		height = tmp;

		long start = System.currentTimeMillis();
		Result rawResult = null;
		LuminanceSource source = CameraManager.getInstance().buildLuminanceSource(rotatedData, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			rawResult = reader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// continue
		} finally {
			reader.reset();
		}
 
		if (rawResult != null) {
			long end = System.currentTimeMillis();
			Log.d(TAG, "Found barcode (" + (end - start) + " ms):\n" + rawResult.toString());
			Message message = Message.obtain(callbackHandler, R.id.decode_succeeded, rawResult);
			Bundle bundle = new Bundle();
			bundle.putParcelable("barcode_bitmap", ((PlanarYUVItf) source).renderCroppedGreyscaleBitmap());
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message message = Message.obtain(callbackHandler, R.id.decode_failed);
			message.sendToTarget();
		}
	}

}
