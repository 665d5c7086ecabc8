/*
 * Registers sensor listeners with the host application's SensorManager. It keeps one listener per
 * listener class in a static map keyed by class name, so registering a new instance replaces the
 * earlier one. unRegSensor removes a listener by its class.
 */
package com.renbenix.plugin.substitute.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.renbenix.plugincommon.HostInterfaceManager;

import java.util.HashMap;

public class PhoneSensorManager {
    /**
     * Keyed by getClass().getName(), so two instances of one class share a single entry.
     */
    private static HashMap<String, SensorEventListener> mSensorListenerMap = new HashMap<>();
    public static void regSensor(SensorEventListener listener, int type, int SAMPLING_PERIOD_US) {
        if(listener == null){
            return;
        }

        // The earlier listener of the same class is detached from every sensor it was registered for.
        SensorEventListener oldListener = mSensorListenerMap.remove(listener.getClass().getName());

        Context context = HostInterfaceManager.getHostApplicationItf().getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if(oldListener != null){
            sensorManager.unregisterListener(oldListener);
        }
        // getDefaultSensor returns null when the device has no sensor of this type.
        Sensor sensor = sensorManager.getDefaultSensor(type);
        sensorManager.registerListener(listener, sensor, SAMPLING_PERIOD_US);
        mSensorListenerMap.put(listener.getClass().getName(), listener);
    }

    /**
     * Unregisters only from the default sensor of the given type, so type should match the one
     * passed to regSensor. The map entry is removed either way, and nothing happens for a null or
     * unknown class.
     */
    public static void unRegSensor(Class listenerClass, int type) {
        if(listenerClass != null && mSensorListenerMap.get(listenerClass.getName()) != null){
            Context context = HostInterfaceManager.getHostApplicationItf().getApplication();
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(type);
            sensorManager.unregisterListener(mSensorListenerMap.get(listenerClass.getName()), sensor);
            mSensorListenerMap.remove(listenerClass.getName());
        }
    }

}
