package com.renbenix.plugin.substitute.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.renbenix.plugin.substitute.common.DeviceLEDUtils;

/**
 * Adaptive LED mode: light sensor readings switch the device LED on in the dark and off in light.
 */
public class ProximityLedController implements SensorEventListener {
    private static final float DARK_LUX = 10f;
    private Boolean ledOn;

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean dark = event.values[0] < DARK_LUX;
        if (ledOn == null || ledOn != dark) {
            ledOn = dark;
            if (dark) {
                DeviceLEDUtils.openLED();
            } else {
                DeviceLEDUtils.closeLED();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
