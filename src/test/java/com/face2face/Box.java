package com.face2face;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The Bluetooth box as the app meets it through Robolectric's Bluetooth shadows: it advertises under the MAC
 * its serial gives ("97:13:" and the serial's first 8 characters, the second turned into 9), accepts the GATT
 * connection with a notify and a write characteristic, records the command frames the app writes and notifies
 * frames of its own. A frame is '$', the head byte, a 32-byte body padded with '=' and the XOR of head and body
 * as two hex digits.
 */
final class Box {
    static final int BODY = 32;
    final String serial, mac;
    final BluetoothDevice device;
    final List<byte[]> commands = new CopyOnWriteArrayList<>();
    private final BluetoothGattCharacteristic notify, write;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile BluetoothGatt gatt;
    private BluetoothGattCallback app;

    /** Switches the device's Bluetooth (LE) on. */
    static void adapterOn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    Box(String serial) {
        this.serial = serial;
        StringBuilder m = new StringBuilder("97:13:").append(serial.charAt(0)).append('9');
        for (int i = 2; i < 8; i += 2) m.append(':').append(serial, i, i + 2);
        mac = m.toString();
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        write = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName("box");
        shadowOf(device).setGattConnectionInterceptor(g -> {
            ShadowBluetoothGatt s = shadowOf(g);
            s.addDiscoverableService(service);
            s.allowCharacteristicNotification(notify);
            app = s.getGattCallback();
            s.setGattCallback(new Recorder());
            gatt = g;
            main.post(() -> {
                // the Bluetooth stack lists the box among the connected GATT devices
                BluetoothManager bm = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
                shadowOf(bm).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
                s.notifyConnection(mac);
            });
        });
    }

    /** Goes out of range: the GATT connection drops. */
    void outOfRange() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    /** Shows up in the app's running LE scans. */
    void advertise() {
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            cb.onLeScan(device, -50, new byte[0]);
        }
    }

    boolean connected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The command frames received with the given head, oldest first. */
    List<byte[]> received(char head) {
        List<byte[]> out = new CopyOnWriteArrayList<>();
        for (byte[] c : commands) if (c.length > 1 && c[0] == '$' && c[1] == head) out.add(c);
        return out;
    }

    /** A frame's body as text, '=' padding cut off. */
    static String body(byte[] frame) {
        return new String(frame, 2, Math.min(BODY, frame.length - 4), StandardCharsets.ISO_8859_1).replaceAll("=+$", "");
    }

    /** Notifies a frame to the app. */
    void send(char head, byte[] data) {
        notify.setValue(frame(head, data));
        main.post(() -> app.onCharacteristicChanged(gatt, notify));
    }

    /** The serial answer: 12 characters, two spare bytes and the firmware version (here 4.60). */
    void sendSerial() {
        byte[] body = Arrays.copyOf(serial.getBytes(StandardCharsets.US_ASCII), 16);
        body[14] = 4;
        body[15] = 60;
        send('1', body);
    }

    static byte[] frame(char head, byte[] data) {
        byte[] f = new byte[BODY + 4];
        Arrays.fill(f, (byte) '=');
        f[0] = '$';
        f[1] = (byte) head;
        System.arraycopy(data, 0, f, 2, Math.min(data.length, BODY));
        int x = 0;
        for (int i = 1; i < BODY + 2; i++) x ^= f[i];
        byte[] hex = String.format("%02X", x & 0xff).getBytes(StandardCharsets.US_ASCII);
        f[BODY + 2] = hex[0];
        f[BODY + 3] = hex[1];
        return f;
    }

    /** Sits between the GATT and the app's callback, keeping each value written to the write characteristic. */
    private final class Recorder extends BluetoothGattCallback {
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (c.getUuid().equals(write.getUuid())) commands.add(c.getValue().clone());
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }
    }
}
