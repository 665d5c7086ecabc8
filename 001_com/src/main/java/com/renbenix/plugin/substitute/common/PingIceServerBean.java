/*
 * Pairs an IceServer with an int time value; toString prints the server's URI and the time.
 */
package com.renbenix.plugin.substitute.common;

import com.renbenix.common.IceServer;

public class PingIceServerBean {
    private IceServer iceServer;
    private int time;

    public IceServer getIceServer() {
        return iceServer;
    }

    public int getTime() {
        return time;
    }

    public void setIceServer(IceServer iceServer) {
        this.iceServer = iceServer;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Calls iceServer.getUri(), so toString throws NullPointerException while iceServer is
        // unset.
        return "PingIceServerBean{" +
                "iceServer=" + iceServer.getUri() +
                ", time=" + time +
                '}';
    }
}
