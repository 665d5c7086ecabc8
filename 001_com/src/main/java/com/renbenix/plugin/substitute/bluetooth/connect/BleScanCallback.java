package com.renbenix.plugin.substitute.bluetooth.connect;

import android.content.Intent;

/**
 * Results of a BluetoothLink scan: each device found (BluetoothDevice.EXTRA_DEVICE in the intent)
 * and the end of the scan period.
 */
public interface BleScanCallback {
    void onDeviceFound(Intent intent);

    void onSearchFinished();
}
