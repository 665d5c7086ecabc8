package com.renbenix.plugin.substitute.common;

import com.renbenix.plugin.substitute.bluetooth.connect.FirmwareCommands;

/**
 * Switches the device's fill light through the firmware power command.
 */
public class DeviceLEDUtils {

    public static void openLED() {
        FirmwareCommands.sendPower(1);
    }

    public static void closeLED() {
        FirmwareCommands.sendPower(0);
    }
}
