package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * 按住录音的按钮：按下开始录到 setSavePath 指定的文件(AAC)，松开结束；
 * 录够 1 秒交给 OnFinishedRecordListener(路径, 秒数)，否则丢弃。
 */
public class RecordButton extends Button {
	private static final int MIN_SECONDS = 1;

	private String savePath;
	private OnFinishedRecordListener listener;
	private MediaRecorder recorder;
	private long startTime;

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath, int audioTime);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("按住 说话");
	}

	public void setSavePath(String path) {
		savePath = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRecording();
				break;
			case MotionEvent.ACTION_UP:
				finishRecording(false);
				break;
			case MotionEvent.ACTION_CANCEL:
				finishRecording(true);
				break;
		}
		return true;
	}

	private void startRecording() {
		if (savePath == null || recorder != null) {
			return;
		}
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(savePath);
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			return;
		}
		startTime = SystemClock.uptimeMillis();
		setText("松开 结束");
	}

	private void finishRecording(boolean cancel) {
		if (recorder == null) {
			return;
		}
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			ok = false;
		}
		recorder.release();
		recorder = null;
		setText("按住 说话");
		int seconds = (int) ((SystemClock.uptimeMillis() - startTime) / 1000);
		if (!ok || cancel || seconds < MIN_SECONDS) {
			new File(savePath).delete();
			if (!cancel) {
				Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if (listener != null) {
			listener.onFinishedRecord(savePath, seconds);
		}
	}
}
