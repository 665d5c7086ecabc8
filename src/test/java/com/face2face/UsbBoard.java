package com.face2face;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * A board on the device's USB port (a CH34x serial chip or the "usbdev" board: one interface with a bulk in and a
 * bulk out endpoint), played through Robolectric's UsbManager shadow: plugged in, the app's connection to it
 * kept, data written to the app and the app's writes read back. Use with {@code @Config(shadows = UsbBoard.class)}.
 */
@Implements(UsbManager.class)
public class UsbBoard extends ShadowUsbManager {
    static final int PACKET = 64;
    static volatile UsbDeviceConnection cable;

    @Implementation
    @Override
    protected UsbDeviceConnection openDevice(UsbDevice device) {
        return cable = super.openDevice(device);
    }

    /** Puts the board on the port (the device supports USB host); with broadcast, Android announces it. */
    static UsbDevice plugIn(boolean broadcast) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        UsbInterface intf = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        intf.setEndpoints(new Parcelable[] {
            new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET, 0),
            new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET, 0)});
        UsbConfiguration conf = new UsbConfiguration(1, null, 0, 0);
        conf.setInterfaces(new Parcelable[] {intf});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1a86, 0x7523, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[] {conf}, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "";
                    }
                });
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        if (broadcast) app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        return device;
    }

    /** Sends bytes to the app as one packet, padded with zeros. */
    static void send(byte[] data) {
        shadowOf(cable).writeIncomingData(java.util.Arrays.copyOf(data, PACKET));
    }

    /** What the app has written to the board so far. */
    static byte[] written() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = shadowOf(cable).getOutgoingDataStream();
            while (in.available() > 0) out.write(in.read());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }
}
