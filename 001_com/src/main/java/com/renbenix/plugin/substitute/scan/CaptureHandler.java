package com.renbenix.plugin.substitute.scan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.face2face.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.renbenix.plugin.substitute.camera.CameraManager;

import java.util.Vector;

/**
 * 扫码界面的消息循环：启动预览和解码线程，解码失败取下一帧，成功后交给 ScanView.handleDecode。
 */
public final class CaptureHandler extends Handler {
	private enum State { PREVIEW, SUCCESS, DONE }

	private final ScanView scanView;
	private final DecodeThread decodeThread;
	private State state;

	public CaptureHandler(final ScanView scanView, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.scanView = scanView;
		decodeThread = new DecodeThread(this, decodeFormats, characterSet, new ResultPointCallback() {
			@Override
			public void foundPossibleResultPoint(ResultPoint point) {
				scanView.getViewfinderView().addPossibleResultPoint(point);
			}
		});
		decodeThread.start();
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			Bundle bundle = message.getData();
			Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable("barcode_bitmap");
			scanView.handleDecode((Result) message.obj, barcode);
		} else if (message.what == R.id.decode_failed) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}

	/**
	 * 停止预览并让解码线程退出，不等待。
	 */
	public void quit() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	/**
	 * 同 quit，但最多等解码线程 0.5 秒结束。
	 */
	public void quitSynchronously() {
		quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
		}
	}

	public void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			scanView.drawViewfinder();
		}
	}
}
