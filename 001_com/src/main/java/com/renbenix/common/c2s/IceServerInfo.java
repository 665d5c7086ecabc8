package com.renbenix.common.c2s;

import com.renbenix.common.IceServer;
import java.util.LinkedList;

/**
 * List of ICE servers (reply of /app/user/retrieveiceserver and call set-up).
 */
public class IceServerInfo {
    private LinkedList<IceServer> iceServers;

    public LinkedList<IceServer> getIceServers() {
        return iceServers;
    }

    public void setIceServers(LinkedList<IceServer> iceServers) {
        this.iceServers = iceServers;
    }
}
