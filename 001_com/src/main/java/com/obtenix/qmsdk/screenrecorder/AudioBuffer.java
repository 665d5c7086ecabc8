/*
 * Buffers WebRTC audio samples in a static queue for a reader to pull. Both callback forms end in
 * the same handler, which enqueues a copy of each chunk only while recording is on. read takes one
 * chunk per call, waiting up to 10 ms. startRecord and stopRecord clear the queue so chunks from a
 * past session never reach a reader.
 */
package com.obtenix.qmsdk.screenrecorder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.webrtc.Logging;
import org.webrtc.audio.JavaAudioDeviceModule;
import org.webrtc.voiceengine.WebRtcAudioRecord;

public class AudioBuffer implements JavaAudioDeviceModule.SamplesReadyCallback, WebRtcAudioRecord.WebRtcAudioRecordSamplesReadyCallback{
    private static final String TAG = "AudioBuffer";
    /**
     * Unbounded, so put never blocks; each element is one callback's samples, kept whole.
     */
    private static LinkedBlockingQueue<byte[]> list = new LinkedBlockingQueue<byte[]>();
    /**
     * Volatile so a change made on one thread is seen by callback and reader threads.
     */
    private static volatile boolean bStartRecording = false;
    // Returns bytes copied, -100 when not recording, -3 when no data, -102 when the buffer is too small
    public static int read(byte[] sampleBuf, int off, int len){
        if(bStartRecording == false)
            return -100;
        byte[] dataBuf = null;
        try {
            dataBuf = list.poll(10, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(dataBuf == null) {
            return -3;
        }
        // A chunk is copied whole or not at all: a 1920-byte chunk with len 1024 gives -102.
        if(len < dataBuf.length){
            Logging.e(TAG, "buffer size < dataBuf.length");
            return -102;
        }
        System.arraycopy(dataBuf, 0, sampleBuf, off, dataBuf.length);
        return dataBuf.length;
    }
    public static void startRecord(){
        list.clear();
        bStartRecording = true;
    }

    public static void stopRecord(){
        list.clear();
        bStartRecording = false;
    }
    @Override
    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
        if(bStartRecording) {
            Logging.w(TAG, "read data:" + audioSamples.getData().length);
            // Copied so queued bytes stay independent of the callback's array.
            byte[] buffer = new byte[audioSamples.getData().length];
            System.arraycopy(audioSamples.getData(), 0, buffer, 0, audioSamples.getData().length);
            try {
                list.put(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onWebRtcAudioRecordSamplesReady(WebRtcAudioRecord.AudioSamples audioSamples) {
        // Rewraps the older callback's samples so both paths share one enqueue logic.
        onWebRtcAudioRecordSamplesReady(new JavaAudioDeviceModule.AudioSamples(audioSamples.getAudioFormat(), audioSamples.getChannelCount(), audioSamples.getSampleRate(), audioSamples.getData()));
    }
}
