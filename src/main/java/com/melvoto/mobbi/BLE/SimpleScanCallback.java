/*
 * Callback contract for reporting each BLE scan result or a scan failure.
 */
package com.melvoto.mobbi.BLE;

import android.bluetooth.BluetoothDevice;

public interface SimpleScanCallback {
    void onBleScan(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onBleScanFailed(BleScanState failState);
}
