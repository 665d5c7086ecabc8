// Replacement for the call audio manager used by the calling code, over Android's AudioManager: while started
// it puts audio in communication mode, routes it to a wired headset when one is plugged in, else to the speaker
// (or the earpiece when the speaker is switched off), and reports each routing change with the devices
// available.
package call.audio.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import java.util.EnumSet;
import java.util.Set;

public class CallAudioManager {
    public enum AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET, EARPIECE
    }

    public interface AudioDeviceListener {
        void onAudioDeviceChanged(AudioDevice selectedDevice, Set<AudioDevice> availableDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioDeviceListener listener;
    private boolean started;
    private boolean speakerWanted = true;
    private int savedMode;
    private boolean savedSpeakerOn;
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            updateRoute();
        }
    };

    private CallAudioManager(Context context) {
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static CallAudioManager create(Context context) {
        return new CallAudioManager(context);
    }

    public void start(AudioDeviceListener listener) {
        if (started) {
            return;
        }
        started = true;
        this.listener = listener;
        savedMode = audioManager.getMode();
        savedSpeakerOn = audioManager.isSpeakerphoneOn();
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        updateRoute();
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        context.unregisterReceiver(headsetReceiver);
        audioManager.setSpeakerphoneOn(savedSpeakerOn);
        audioManager.setMode(savedMode);
        audioManager.abandonAudioFocus(null);
        listener = null;
    }

    public void setSpeakerphoneOn(boolean on) {
        speakerWanted = on;
        if (started) {
            updateRoute();
        }
    }

    private void updateRoute() {
        Set<AudioDevice> available = EnumSet.of(AudioDevice.SPEAKER_PHONE);
        boolean headset = audioManager.isWiredHeadsetOn();
        if (headset) {
            available.add(AudioDevice.WIRED_HEADSET);
        } else if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            available.add(AudioDevice.EARPIECE);
        }
        AudioDevice selected = headset ? AudioDevice.WIRED_HEADSET
                : speakerWanted || !available.contains(AudioDevice.EARPIECE) ? AudioDevice.SPEAKER_PHONE : AudioDevice.EARPIECE;
        audioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
        if (listener != null) {
            listener.onAudioDeviceChanged(selected, available);
        }
    }
}
