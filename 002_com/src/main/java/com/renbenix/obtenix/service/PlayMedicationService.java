package com.renbenix.obtenix.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.face2face.home.R;
import com.renbenix.util.PreferenceUtil;

/**
 * 用药提醒提示音：每次启动播放一遍，播完自行停止；退出应用时被 stopService 打断。
 */
public class PlayMedicationService extends Service {
	private MediaPlayer player;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		release();
		player = new MediaPlayer();
		try {
			player.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.tip));
			if (PreferenceUtil.getInstance().getBoolean("SpeakerphoneOn", false))
				player.setAudioStreamType(AudioManager.STREAM_RING);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopSelf();
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
