package com.face2face;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * A USB flash disk on the device's port: a bulk-only mass-storage interface answering the SCSI commands a
 * driver sends (inquiry, test unit ready, read capacity, read 10, write 10), over a 4 MB image holding an MBR
 * and one FAT32 partition, formatted empty. Use with {@code @Config(shadows = UsbDisk.class)}.
 */
@Implements(UsbDeviceConnection.class)
public class UsbDisk extends ShadowUsbDeviceConnection {
    static final int SECTOR = 512, SECTORS = 8192, START = 64, RESERVED = 32, FAT = 64;
    static final byte[] image = new byte[SECTOR * SECTORS];
    private static final ByteBuffer toHost = ByteBuffer.allocate(0);
    private static ByteBuffer pending = toHost;
    private static byte[] cbw;
    private static long writeAt = -1;

    /** Formats the disk empty and puts it on the port, with the app allowed to use it. */
    static UsbDevice plugIn() {
        format();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        UsbInterface intf = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_MASS_STORAGE, 6, 80);
        intf.setEndpoints(new Parcelable[] {
            new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, SECTOR, 0),
            new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, SECTOR, 0)});
        UsbConfiguration conf = new UsbConfiguration(1, null, 0, 0);
        conf.setInterfaces(new Parcelable[] {intf});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x0781, 0x5567, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[] {conf}, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "";
                    }
                });
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    private static void format() {
        java.util.Arrays.fill(image, (byte) 0);
        ByteBuffer b = ByteBuffer.wrap(image).order(ByteOrder.LITTLE_ENDIAN);
        b.put(446 + 4, (byte) 0x0c).putInt(446 + 8, START).putInt(446 + 12, SECTORS - START).putShort(510, (short) 0xaa55);
        int p = START * SECTOR;
        b.putShort(p + 11, (short) SECTOR).put(p + 13, (byte) 1).putShort(p + 14, (short) RESERVED).put(p + 16, (byte) 2)
                .putInt(p + 32, SECTORS - START).putInt(p + 36, FAT).putInt(p + 44, 2).putShort(p + 48, (short) 1).putShort(p + 510, (short) 0xaa55);
        System.arraycopy("BACKUP DISKFAT32   ".getBytes(), 0, image, p + 71, 19);
        int info = p + SECTOR;
        b.putInt(info, 0x41615252).putInt(info + 484, 0x61417272).putInt(info + 488, -1).putInt(info + 492, 3).putInt(info + 508, 0xaa550000);
        for (int f = 0; f < 2; f++) {
            int fat = p + (RESERVED + f * FAT) * SECTOR;
            b.putInt(fat, 0x0ffffff8).putInt(fat + 4, 0x0fffffff).putInt(fat + 8, 0x0fffffff);
        }
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        if (buffer != null && length > 0) buffer[0] = 0;
        return length;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        synchronized (image) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                if (pending.hasRemaining()) {
                    int n = Math.min(length, pending.remaining());
                    pending.get(buffer, offset, n);
                    return n;
                }
                // the command's status (CSW): its tag, no residue, passed
                ByteBuffer csw = ByteBuffer.wrap(buffer, offset, 13).order(ByteOrder.LITTLE_ENDIAN);
                csw.putInt(0x53425355).put(cbw, 4, 4).putInt(0).put((byte) 0);
                return 13;
            }
            if (writeAt >= 0) {
                System.arraycopy(buffer, offset, image, (int) writeAt, length);
                writeAt += length;
                if (writeAt >= lba(cbw) * SECTOR + ByteBuffer.wrap(cbw).order(ByteOrder.LITTLE_ENDIAN).getInt(8)) writeAt = -1;
                return length;
            }
            cbw = java.util.Arrays.copyOfRange(buffer, offset, offset + length);
            command();
            return length;
        }
    }

    private static long lba(byte[] c) {
        return ByteBuffer.wrap(c).getInt(17) & 0xffffffffL;
    }

    private static void command() {
        int length = ByteBuffer.wrap(cbw).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
        ByteBuffer reply = ByteBuffer.allocate(Math.max(length, 0));
        switch (cbw[15]) {
            case 0x12: // inquiry: a direct-access block device
                reply.put(1, (byte) 0x80).put(4, (byte) 31);
                break;
            case 0x25: // read capacity: the last block and the block size
                reply.putInt(0, SECTORS - 1).putInt(4, SECTOR);
                break;
            case 0x28: // read 10
                reply.put(image, (int) lba(cbw) * SECTOR, length);
                break;
            case 0x2a: // write 10: the data follows
                writeAt = lba(cbw) * SECTOR;
                reply = ByteBuffer.allocate(0);
                break;
            default: // test unit ready and others: no data
                reply = ByteBuffer.allocate(0);
        }
        reply.clear();
        pending = reply;
    }
}
