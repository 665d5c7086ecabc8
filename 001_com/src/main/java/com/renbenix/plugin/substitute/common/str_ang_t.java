package com.renbenix.plugin.substitute.common;

/**
 * Camera angle adjustment: signed x and y angles as ASCII (e.g. "+015") and the command byte.
 */
public class str_ang_t {
    public byte[] dx;
    public byte[] dy;
    public byte cmd;
}
