package com.renbenix.plugin.substitute.common;

import java.util.Arrays;

/**
 * Builds the command frames sent to the device firmware: '$', the command code, the body padded
 * with '=' and the XOR of code and body as two hex digits. Each command code is one below the
 * code of its reply (serial '0' -> '1', angle '2' -> '3', power '4' -> '5').
 */
public class InteractionWithFirmware {
    private static final byte ASK_SERIAL = '0';
    private static final byte ADJUST_ANGLE = '2';
    private static final byte POWER = '4';
    private static final byte YX_POWER = '6';
    private static final int ANGLE_WIDTH = 4;

    public static byte[] makeAskSerialCmd() {
        return frame(ASK_SERIAL, new byte[0]);
    }

    /** Body: serial number, x angle, y angle (4 characters each) and the command byte. */
    public static byte[] makeAdjAngCmd(str_ang_t adj, byte[] sn) {
        byte[] body = new byte[sn.length + 2 * ANGLE_WIDTH + 1];
        Arrays.fill(body, (byte) '=');
        System.arraycopy(sn, 0, body, 0, sn.length);
        copy(adj.dx, body, sn.length);
        copy(adj.dy, body, sn.length + ANGLE_WIDTH);
        body[body.length - 1] = adj.cmd;
        return frame(ADJUST_ANGLE, body);
    }

    public static byte[] makePowerCmd(int powerType, byte[] sn) {
        return frame(POWER, powerBody(powerType, sn));
    }

    public static byte[] makeYXPowerCmd(int powerType, byte[] sn) {
        return frame(YX_POWER, powerBody(powerType, sn));
    }

    private static byte[] powerBody(int powerType, byte[] sn) {
        byte[] body = Arrays.copyOf(sn, sn.length + 1);
        body[sn.length] = (byte) ('0' + powerType);
        return body;
    }

    private static void copy(byte[] value, byte[] body, int offset) {
        if (value != null) {
            System.arraycopy(value, 0, body, offset, Math.min(value.length, ANGLE_WIDTH));
        }
    }

    private static byte[] frame(byte code, byte[] data) {
        str_fm_t fm = new str_fm_t();
        fm.head = code;
        Arrays.fill(fm.body, (byte) '=');
        System.arraycopy(data, 0, fm.body, 0, Math.min(data.length, fm.body.length));
        byte[] content = fm.toByteArray();
        int check = 0;
        for (byte b : content) {
            check ^= b;
        }
        byte[] out = new byte[content.length + 3];
        out[0] = '$';
        System.arraycopy(content, 0, out, 1, content.length);
        String hex = String.format("%02X", check & 0xff);
        out[out.length - 2] = (byte) hex.charAt(0);
        out[out.length - 1] = (byte) hex.charAt(1);
        return out;
    }
}
