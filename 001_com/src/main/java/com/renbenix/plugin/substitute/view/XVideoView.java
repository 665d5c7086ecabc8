package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 会通知开始/暂停的 VideoView。
 */
public class XVideoView extends VideoView {
	private PlayStateListener playListener;

	public interface PlayStateListener {
		void onStart();

		void onPause();
	}

	public XVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlayListener(PlayStateListener listener) {
		playListener = listener;
	}

	@Override
	public void start() {
		super.start();
		if (playListener != null) {
			playListener.onStart();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (playListener != null) {
			playListener.onPause();
		}
	}
}
