package com.renbenix.plugin.substitute.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.renbenix.plugin.substitute.common.MessageReadCommon;
import com.renbenix.plugincommon.HostInterfaceManager;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Bulk USB link to the device board ("usbdev"): every transfer read is one firmware frame for
 * MessageReadCommon; write sends a command frame.
 */
public class UsbConnectManager {
    private static UsbConnectManager instance;
    private volatile UsbDeviceConnection connection;
    private UsbEndpoint out;

    public static synchronized UsbConnectManager getInstance() {
        if (instance == null) {
            instance = new UsbConnectManager();
        }
        return instance;
    }

    /** Opens the first permitted attached device that has a bulk in and a bulk out endpoint. */
    public synchronized void openUsb() {
        close();
        UsbManager manager = (UsbManager) HostInterfaceManager.getHostApplicationItf().getApplication()
                .getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (!manager.hasPermission(device)) {
                continue;
            }
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface intf = device.getInterface(i);
                UsbEndpoint bulkIn = null, bulkOut = null;
                for (int e = 0; e < intf.getEndpointCount(); e++) {
                    UsbEndpoint ep = intf.getEndpoint(e);
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                            bulkIn = ep;
                        } else {
                            bulkOut = ep;
                        }
                    }
                }
                if (bulkIn == null || bulkOut == null) {
                    continue;
                }
                UsbDeviceConnection conn = manager.openDevice(device);
                if (conn != null && conn.claimInterface(intf, true)) {
                    connection = conn;
                    out = bulkOut;
                    log("opened " + device.getDeviceName());
                    startReading(conn, bulkIn);
                    return;
                }
                if (conn != null) {
                    conn.close();
                }
            }
        }
        log("no usb device");
    }

    public synchronized void reconnect() {
        openUsb();
    }

    public synchronized void write(byte[] data) {
        if (connection != null && data != null) {
            connection.bulkTransfer(out, data, data.length, 1000);
        }
    }

    private void close() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    /** Reads with a queued UsbRequest of one packet: each completed transfer is one frame. */
    private void startReading(final UsbDeviceConnection conn, final UsbEndpoint endpoint) {
        final UsbRequest request = new UsbRequest();
        if (!request.initialize(conn, endpoint)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(endpoint.getMaxPacketSize());
                while (conn == connection && request.queue(buffer) && conn.requestWait() == request) {
                    if (buffer.position() > 0) {
                        MessageReadCommon.getInst().readMsg(Arrays.copyOf(buffer.array(), buffer.position()), 1);
                    }
                    buffer.clear();
                }
                request.close();
            }
        }).start();
    }

    private void log(String s) {
        HostInterfaceManager.getHostApplicationItf().addlog("usbdev:" + s);
    }
}
