package com.renbenix.plugin.substitute.common;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.renbenix.plugincommon.HostInterfaceManager;

/**
 * Switches the device's LED light: the flash of each camera that has one, in torch mode.
 */
public class DeviceLEDUtils {

    public static void openLED() {
        setLED(true);
    }

    public static void closeLED() {
        setLED(false);
    }

    private static void setLED(boolean on) {
        CameraManager cm = (CameraManager) HostInterfaceManager.getHostApplicationItf().getApplication()
                .getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cm.getCameraIdList()) {
                Boolean flash = cm.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (flash != null && flash) {
                    cm.setTorchMode(id, on);
                }
            }
        } catch (Exception e) {
            HostInterfaceManager.getHostApplicationItf().addlog("LED:" + e.getMessage());
        }
    }
}
