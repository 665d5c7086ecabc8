/*
 * Builds firmware command bytes through InteractionWithFirmware and sends them with writeCommand,
 * which also writes them to USB when the Bluetooth connection state is 7 and then tries the shared
 * BluetoothLink. The angle and power commands embed the device serial saved in preferences and
 * return false when none is stored.
 */
package com.renbenix.plugin.substitute.bluetooth.connect;

import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.InteractionWithFirmware;
import com.renbenix.plugin.substitute.common.str_ang_t;
import com.renbenix.plugin.substitute.usb.UsbConnectManager;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;

import java.io.UnsupportedEncodingException;

public class FirmwareCommands {


    /**
     * Flips the sign of xAngle once for each of two conditions, the SN scope check and
     * "TurnScreen" set to "1"; when both hold they cancel, so "-5" becomes "+5" and then "-5"
     * again.
     */
    public static boolean sendAdjustAngle(String xAngle, String yAngle, byte angCmd) {

        byte[] btxAngle = null, btyAngle = null;
        try {

            if (CommonUtils.inSNScope()) {
                if (xAngle.contains("-")) {
                    xAngle = xAngle.replace("-", "+");
                } else if (xAngle.contains("+")) {
                    xAngle = xAngle.replace("+", "-");
                }

            }
            String setAng = PreferenceUtil.getInstance().getString("TurnScreen", "0");
            if (setAng.equals("1")) {
                if (xAngle.contains("-")) {
                    xAngle = xAngle.replace("-", "+");
                } else if (xAngle.contains("+")) {
                    xAngle = xAngle.replace("+", "-");
                }

            }


            // Both angles are sent as ASCII bytes; an encoding exception is only printed, leaving
            // that field null.
            btxAngle = xAngle.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            btyAngle = yAngle.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        str_ang_t adj = new str_ang_t();

        adj.dx = btxAngle;
        adj.dy = btyAngle;
        adj.cmd = angCmd;

        String deviceSerailNo;
        deviceSerailNo = PreferenceUtil.getInstance().getDevSN();

        if (deviceSerailNo == null || deviceSerailNo.equals("")) {
            return false;
        }


        if (adj.equals("")) {
            return false;
        }


        // The serial is encoded with the platform default charset; the log shows xAngle after any
        // sign flips.
        byte[] adjCmd = InteractionWithFirmware.makeAdjAngCmd(adj, deviceSerailNo.getBytes());
        HostInterfaceManager.getHostApplicationItf().addlog("adjAng:" + deviceSerailNo + ":" + xAngle + ":" + yAngle);

        if (writeCommand(adjCmd)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 询问序列号指令
     */
    public static boolean sendAskSerial() {


        // Unlike the angle and power commands it takes no serial, so it works with none saved.
        byte[] askSerialCmd = InteractionWithFirmware.makeAskSerialCmd();

        if (writeCommand(askSerialCmd)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean sendPower(int powerType) {


        String deviceSerailNo;
        deviceSerailNo = PreferenceUtil.getInstance().getDevSN();

        if (deviceSerailNo == null || deviceSerailNo.equals("")) {
            return false;
        }

        byte[] powerCmd = InteractionWithFirmware.makePowerCmd(powerType,
                deviceSerailNo.getBytes());

        if (writeCommand(powerCmd)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean sendYXPower(int powerType) {


        String deviceSerailNo;
        deviceSerailNo = PreferenceUtil.getInstance().getDevSN();

        if (deviceSerailNo == null || deviceSerailNo.equals("")) {
            return false;
        }

        byte[] powerCmd = InteractionWithFirmware.makeYXPowerCmd(powerType,
                deviceSerailNo.getBytes());

        if (writeCommand(powerCmd)) {
            // "YXPower" is saved only when writeCommand reports true, which includes the cases
            // where BLE is unsupported or "noble" is "1".
            PreferenceUtil.getInstance().setString("YXPower", "" + powerType);
            HostInterfaceManager.getHostApplicationItf().addlog("YXPower" + powerType);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 发送固定指令
     */
    public static boolean sendFixedCommand() {
        // A fixed command with no serial, sent through the same write path.
        return writeCommand("$bT^E=================A3".getBytes());
    }


    /**
     * Returns true without a BLE write when BLE is unsupported or "noble" is "1", and false for a
     * null array or when writeBlocked is set; the USB copy for state 7 is written before any of
     * these checks.
     */
    public static boolean writeCommand(byte[] data) {

        if (BluetoothConnectManager.getInstance().getConnectionState() == 7) {
            UsbConnectManager.getInstance().write(data);
        }


        if (!BluetoothConnectManager.getInstance().bluetoothLink.isBleSupported()) {
            return true;
        }

        if (PreferenceUtil.getInstance().getString("noble", "").equals("1")) {
            return true;
        }


        if (data == null) {

            return false;
        }

        if (BluetoothConnectManager.getInstance().writeBlocked) {
            return false;
        }
        boolean isOK = false;
        try {


            // The bytes become a String in the platform default charset before writeData.
            isOK = BluetoothConnectManager.getInstance().bluetoothLink.writeData(new String(data), true);

            if (!isOK) {

                // A failed write while the state is 3 moves it to 4; other states are left
                // unchanged.
                if (BluetoothConnectManager.getInstance().getConnectionState() != 4) {
                    if (BluetoothConnectManager.getInstance().getConnectionState() == 3) {
                        BluetoothConnectManager.getInstance().bluetoothLink.setConnectionState(4);
                    }
                }
            }
        } catch (Exception ex) {
            // Exceptions are only logged, and false is returned.
            HostInterfaceManager.getHostApplicationItf().addlog("writeData error:" + ex.getMessage());
        }
        return isOK;
    }
}
