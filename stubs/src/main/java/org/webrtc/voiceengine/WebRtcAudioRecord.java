// Stand-in for WebRTC's legacy voiceengine WebRtcAudioRecord: only the recorded-samples callback types.
package org.webrtc.voiceengine;

import org.webrtc.audio.JavaAudioDeviceModule;

public class WebRtcAudioRecord {
    public interface WebRtcAudioRecordSamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    public static class AudioSamples extends JavaAudioDeviceModule.AudioSamples {
        public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
            super(audioFormat, channelCount, sampleRate, data);
        }
    }
}
