package com.renbenix.plugin.substitute.entity;

/**
 * Reply of a QR-code bind: the service code of the provider.
 */
public class QRBindResult {
    private int service_code;

    public int getService_code() {
        return service_code;
    }
}
