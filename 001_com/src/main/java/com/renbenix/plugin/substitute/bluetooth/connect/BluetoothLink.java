package com.renbenix.plugin.substitute.bluetooth.connect;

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
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * BLE link to the device: scanning, one GATT connection, a notify characteristic for reading and
 * a write characteristic for commands. Listener calls run on the main thread.
 * Connection states: 0 no attempt yet, 2 adapter being switched on, 3 connected, 4 not connected.
 */
public class BluetoothLink {

    /** Connection progress and result. */
    public interface BleStateListener {
        void onDeviceConnected(String addr, String deviceName);

        void onDevicePairSuccess();

        void onDeviceDisconnected(String addr);

        void onDeviceConnectionFailed(String addr);

        void onDevicePairing();

        void onDevicePairFailed(String addr);
    }

    /** Data notified by the device. */
    public interface BleReadListener {
        void onDataRead(byte[] data, String deviceAddr);
    }

    /** Scan mode that connects to the saved address as soon as it is seen. */
    private static final int MODE_CONNECT_SAVED = 3;
    private static final long SCAN_PERIOD = 10000;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BleStateListener stateListener;
    private BleReadListener readListener;
    private BleScanCallback scanCallback;
    private volatile int connectionState = 0;
    private int mode = 0;
    private boolean scanning = false;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;

    public BluetoothLink(Context context) {
        this.context = context;
    }

    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBleSupported() {
        return adapter() != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isSupported() {
        return isBleSupported();
    }

    public boolean isBluetoothEnabled() {
        return adapter() != null && adapter().isEnabled();
    }

    public boolean isEnabled() {
        return isBluetoothEnabled();
    }

    public void enableBluetooth() {
        adapter().enable();
    }

    public void disableBluetooth() {
        adapter().disable();
    }

    /** Starts with no connection attempt made yet (state 0). */
    public void initialize() {
        closeGatt();
        connectionState = 0;
    }

    public void setStateListener(BleStateListener listener) {
        stateListener = listener;
    }

    public void setReadListener(BleReadListener listener) {
        readListener = listener;
    }

    public void setScanCallback(BleScanCallback callback) {
        scanCallback = callback;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public int getState() {
        return connectionState;
    }

    public void setConnectionState(int state) {
        connectionState = state;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBrightScreenWay(int way) {
        PreferenceUtil.getInstance().setString("BrightscreenWay", String.valueOf(way));
    }

    // ---- scanning ----

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (mode == MODE_CONNECT_SAVED && device.getAddress().equalsIgnoreCase(PreferenceUtil.getInstance().getBluetoothMac())) {
                        mode = 0;
                        stopScan();
                        connect(device.getAddress());
                    }
                    if (scanCallback != null) {
                        scanCallback.onDeviceFound(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
                    }
                }
            });
        }
    };

    private final Runnable scanEnd = new Runnable() {
        @Override
        public void run() {
            stopScan();
            if (scanCallback != null) {
                scanCallback.onSearchFinished();
            }
        }
    };

    public void startScan() {
        if (!isBluetoothEnabled()) {
            return;
        }
        stopScan();
        scanning = adapter().startLeScan(leScanCallback);
        if (scanning) {
            main.postDelayed(scanEnd, SCAN_PERIOD);
        }
    }

    public void startScan(int mode) {
        this.mode = mode;
        startScan();
    }

    public void stopScan() {
        main.removeCallbacks(scanEnd);
        if (scanning) {
            scanning = false;
            adapter().stopLeScan(leScanCallback);
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    /** Runs the search that was put off while a connection attempt was under way. */
    public void runPendingAdjust() {
        startScan();
    }

    // ---- connection ----

    /** Connects to the address given under IntentKeys.deviceAddressKey. */
    public void connect(Intent intent) {
        connect(intent.getStringExtra(IntentKeys.deviceAddressKey));
    }

    private void connect(String address) {
        closeGatt();
        if (address == null || address.isEmpty() || !isBluetoothEnabled()) {
            connectionState = 4;
            return;
        }
        notifyState(new Runnable() {
            @Override
            public void run() {
                stateListener.onDevicePairing();
            }
        });
        gatt = adapter().getRemoteDevice(address).connectGatt(context, false, gattCallback);
    }

    /** Connects again to the saved device. */
    public void reconnect() {
        connect(PreferenceUtil.getInstance().getBluetoothMac());
    }

    /** Starts over with no connection. */
    public void createConnection() {
        closeGatt();
        connectionState = 4;
    }

    /** Marks the link not connected when the system no longer holds the GATT connection. */
    public void checkConnection() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (gatt == null || manager.getConnectionState(gatt.getDevice(), BluetoothProfile.GATT) != BluetoothProfile.STATE_CONNECTED) {
            connectionState = 4;
        }
    }

    /** Ends the connection; onDeviceDisconnected follows when one was open. */
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        } else {
            connectionState = 4;
        }
    }

    public void release() {
        stopScan();
        closeGatt();
    }

    private void closeGatt() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        writeChar = null;
    }

    public boolean writeData(String data, boolean withResponse) {
        BluetoothGattCharacteristic ch = writeChar;
        BluetoothGatt g = gatt;
        if (g == null || ch == null) {
            return false;
        }
        ch.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        ch.setValue(data.getBytes(StandardCharsets.ISO_8859_1));
        return g.writeCharacteristic(ch);
    }

    /** Tells the connection handler of the screens (BluetoothConnHandler): 0 connected, 13 connection lost. */
    private static void connEvent(int what) {
        Object handler = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BluetoothConHandler");
        if (handler != null) {
            ((Handler) handler).sendEmptyMessage(what);
        }
    }

    private void notifyState(Runnable call) {
        if (stateListener != null) {
            main.post(call);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            final String addr = g.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                g.discoverServices();
                return;
            }
            if (newState != BluetoothProfile.STATE_DISCONNECTED) {
                return;
            }
            final boolean wasConnected = connectionState == 3;
            connectionState = 4;
            if (g == gatt) {
                closeGatt();
            } else {
                g.close();
            }
            if (wasConnected) {
                connEvent(13);
            }
            notifyState(new Runnable() {
                @Override
                public void run() {
                    if (wasConnected) {
                        stateListener.onDeviceDisconnected(addr);
                    } else {
                        stateListener.onDeviceConnectionFailed(addr);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            final BluetoothDevice device = g.getDevice();
            BluetoothGattCharacteristic notifyChar = null, write = null;
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                    int p = ch.getProperties();
                    if (notifyChar == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notifyChar = ch;
                    }
                    if (write == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        write = ch;
                    }
                }
            }
            if (status != BluetoothGatt.GATT_SUCCESS || notifyChar == null || write == null) {
                g.disconnect();
                notifyState(new Runnable() {
                    @Override
                    public void run() {
                        stateListener.onDevicePairFailed(device.getAddress());
                    }
                });
                return;
            }
            g.setCharacteristicNotification(notifyChar, true);
            BluetoothGattDescriptor config = notifyChar.getDescriptor(CLIENT_CONFIG);
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(config);
            }
            writeChar = write;
            connectionState = 3;
            connEvent(0);
            notifyState(new Runnable() {
                @Override
                public void run() {
                    stateListener.onDevicePairSuccess();
                    stateListener.onDeviceConnected(device.getAddress(), device.getName());
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            final byte[] data = ch.getValue();
            final String addr = g.getDevice().getAddress();
            if (readListener != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        readListener.onDataRead(data, addr);
                    }
                });
            }
        }
    };
}
