package com.obtenix.qmsdk.mqtt;

import android.util.Log;

import org.eclipse.paho.android.service.MqttTraceHandler;

/**
 * MQTT 服务的跟踪输出, 写到 logcat.
 */
public class MqttTraceCallback implements MqttTraceHandler {
    private static final String TAG = "mqtt";

    @Override
    public void traceDebug(String tag, String message) {
        Log.d(TAG, tag + ":" + message);
    }

    @Override
    public void traceError(String tag, String message) {
        Log.e(TAG, tag + ":" + message);
    }

    @Override
    public void traceException(String tag, String message, Exception e) {
        Log.e(TAG, tag + ":" + message, e);
    }
}
