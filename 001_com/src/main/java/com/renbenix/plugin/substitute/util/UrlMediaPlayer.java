package com.renbenix.plugin.substitute.util;

import android.media.MediaPlayer;

/**
 * Plays one sound (local file or URL) at a time; a new play stops the previous one.
 */
public class UrlMediaPlayer {
    private MediaPlayer player;
    private String currentUrl;

    public void play(String url) {
        stopPlayback();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        currentUrl = url;
        try {
            mp.setDataSource(url);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    p.start();
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    if (p == player) {
                        stopPlayback();
                    }
                }
            });
            mp.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayback();
        }
    }

    /** Stops if the sound playing is the file named by url (its last path segment); "" stops any. */
    public void stopByUrl(String url) {
        if (currentUrl != null && currentUrl.endsWith(url.substring(url.lastIndexOf('/') + 1))) {
            stopPlayback();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
            currentUrl = null;
        }
    }

    public void release() {
        stopPlayback();
    }
}
