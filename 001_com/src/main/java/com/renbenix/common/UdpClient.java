package com.renbenix.common;

/**
 * Connect packet of the velladex UDP channel: the client id, sent as JSON.
 */
public class UdpClient {
    private int clientid;

    public void setClientid(int clientid) {
        this.clientid = clientid;
    }
}
