package com.renbenix.plugin.substitute.common;

/**
 * One firmware frame: a head byte (the command or reply code) and a fixed-size body padded with
 * '='. On the Bluetooth and "usbdev" links a frame is '$', head, body and the XOR of head and body
 * as two hex digits; the serial receiver's frames reach the reader as head and body only.
 */
public class str_fm_t {
    public static final int BODY_SIZE = 32;

    public byte head;
    public byte[] body = new byte[BODY_SIZE];

    public byte[] toByteArray() {
        byte[] out = new byte[1 + body.length];
        out[0] = head;
        System.arraycopy(body, 0, out, 1, body.length);
        return out;
    }

    /** Reads head and body from bytes, skipping a leading '$'; missing body bytes stay 0. */
    public static str_fm_t parse(byte[] bytes) {
        str_fm_t frame = new str_fm_t();
        int start = bytes.length > 0 && bytes[0] == '$' ? 1 : 0;
        if (bytes.length > start) {
            frame.head = bytes[start];
            System.arraycopy(bytes, start + 1, frame.body, 0, Math.min(BODY_SIZE, bytes.length - start - 1));
        }
        return frame;
    }
}
