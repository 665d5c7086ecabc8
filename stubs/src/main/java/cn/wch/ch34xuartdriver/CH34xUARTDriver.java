package cn.wch.ch34xuartdriver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * Stand-in for the WCH CH34x USB-serial driver, over UsbManager: opens the first attached USB
 * device, sets the line through the chip's vendor requests and reads with a queued UsbRequest.
 */
public class CH34xUARTDriver {
    private static final int TIMEOUT = 500;

    public UsbDeviceConnection mDeviceConnection;
    private final UsbManager manager;
    private final Context context;
    private final String permissionAction;
    private UsbInterface usbInterface;
    private UsbEndpoint in, out;
    private UsbRequest request;

    public CH34xUARTDriver(UsbManager manager, Context context, String permissionAction) {
        this.manager = manager;
        this.context = context;
        this.permissionAction = permissionAction;
    }

    public boolean UsbFeatureSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    public boolean isConnected() {
        return mDeviceConnection != null;
    }

    private UsbDevice firstDevice() {
        Iterator<UsbDevice> it = manager.getDeviceList().values().iterator();
        return it.hasNext() ? it.next() : null;
    }

    /** 0 when there is nothing to ask for; -2 after asking the user for permission. */
    public int ResumeUsbPermission() {
        UsbDevice device = firstDevice();
        if (device == null || manager.hasPermission(device)) return 0;
        manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, new Intent(permissionAction), 0));
        return -2;
    }

    /** 0 when the first device is open, -1 when it cannot be opened, -2 when there is none. */
    public int ResumeUsbList() {
        UsbDevice device = firstDevice();
        if (device == null || device.getInterfaceCount() == 0) return -2;
        UsbDeviceConnection connection = manager.openDevice(device);
        if (connection == null) return -1;
        usbInterface = device.getInterface(0);
        mDeviceConnection = connection;
        return 0;
    }

    public boolean UartInit() {
        if (!mDeviceConnection.claimInterface(usbInterface, true)) return false;
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = usbInterface.getEndpoint(i);
            if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) in = ep;
            else out = ep;
        }
        if (in == null || out == null) return false;
        request = new UsbRequest();
        return request.initialize(mDeviceConnection, in);
    }

    public boolean SetConfig(int baudRate, byte dataBit, byte stopBit, byte parity, byte flowControl) {
        if (mDeviceConnection == null) return false;
        long factor = 1532620800L / baudRate;
        int divisor = 3;
        while (factor > 0xfff0 && divisor > 0) {
            factor >>= 3;
            divisor--;
        }
        factor = 0x10000 - factor;
        int lcr = 0xc0 | (dataBit - 5) | (stopBit == 2 ? 0x04 : 0) | (parity != 0 ? 0x08 | (parity - 1) << 4 : 0);
        return write(0x1312, (int) (factor & 0xff00) | 0x80 | divisor) && write(0x2518, lcr);
    }

    private boolean write(int reg, int value) {
        return mDeviceConnection.controlTransfer(0x40, 0x9a, reg, value, null, 0, TIMEOUT) >= 0;
    }

    /** Waits for the next packet from the chip; returns the bytes read, 0 when closed. */
    public int ReadData(byte[] data, int length) {
        UsbDeviceConnection c = mDeviceConnection;
        if (c == null || request == null) return 0;
        ByteBuffer buffer = ByteBuffer.wrap(data, 0, Math.min(length, in.getMaxPacketSize()));
        if (!request.queue(buffer) || c.requestWait() != request) return 0;
        return buffer.position();
    }

    public void CloseDevice() {
        if (mDeviceConnection != null) {
            if (request != null) request.close();
            if (usbInterface != null) mDeviceConnection.releaseInterface(usbInterface);
            mDeviceConnection.close();
        }
        mDeviceConnection = null;
        usbInterface = null;
        request = null;
        in = out = null;
    }
}
