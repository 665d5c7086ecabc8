package com.renbenix.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * 录屏服务: 把 MediaProjection 的屏幕内容经 VirtualDisplay 交给 MediaRecorder, 录成 H.264 的 mp4 文件(无声音).
 */
@TargetApi(21)
public class RecordService extends Service {
	private MediaProjection mediaProjection;
	private MediaRecorder mediaRecorder;
	private VirtualDisplay virtualDisplay;
	private boolean running;
	private int width;
	private int height;
	private int dpi;
	private String path;

	public class RecordBinder extends Binder {
		public RecordService getRecordService() {
			return RecordService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new RecordBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopRecord();
		super.onDestroy();
	}

	public void setMediaProject(MediaProjection projection) {
		mediaProjection = projection;
	}

	public boolean isRunning() {
		return running;
	}

	public void setConfig(int width, int height, int dpi, String path) {
		this.width = width;
		this.height = height;
		this.dpi = dpi;
		this.path = path;
	}

	public boolean startRecord() {
		if (mediaProjection == null || running) {
			return false;
		}
		try {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setOutputFile(path);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setVideoSize(width, height);
			mediaRecorder.setVideoEncodingBitRate(width * height * 3);
			mediaRecorder.setVideoFrameRate(15);
			mediaRecorder.prepare();
			virtualDisplay = mediaProjection.createVirtualDisplay("RecordService", width, height, dpi,
					DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
			mediaRecorder.start();
			running = true;
			return true;
		} catch (Exception e) {
			Log.e("RecordService", "startRecord:" + e.getMessage());
			release();
			return false;
		}
	}

	public boolean stopRecord() {
		if (!running) {
			return false;
		}
		running = false;
		try {
			mediaRecorder.stop();
		} catch (Exception e) {
			Log.e("RecordService", "stopRecord:" + e.getMessage());
		}
		release();
		return true;
	}

	private void release() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (virtualDisplay != null) {
			virtualDisplay.release();
			virtualDisplay = null;
		}
		if (mediaProjection != null) {
			mediaProjection.stop();
			mediaProjection = null;
		}
	}
}
