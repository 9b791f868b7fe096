/*
 * Wraps the platform LE scanner. startBleScan looks up the adapter, reports NO_ADAPTER or
 * BLUETOOTH_OFF to the callback when either is missing, and otherwise starts a scan whose results
 * pass through mScanCallback to onBleScan. mScanner holds the running scanner, and both
 * stopBleScan and a scan failure clear it.
 */
package com.melvoto.mobbi.BLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.util.List;

/**
 * Scans for BLE devices through the platform's scanner and hands each result to the callback.
 */
public class BleScanner {

    private final Context mContext;
    private final SimpleScanCallback mCallback;
    private BluetoothLeScanner mScanner = null;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // getScanRecord can return null, so the callback gets null bytes in that case instead
            // of a thrown exception.
            byte[] scanRecord = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            mCallback.onBleScan(result.getDevice(), result.getRssi(), scanRecord);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                // Batched results go one by one through the single-result path, so the callback
                // sees the same call in both cases.
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Clearing it here means a later stopBleScan will not call stopScan for a scan that
            // already failed.
            mScanner = null;
            mCallback.onBleScanFailed(BleScanState.SCAN_FAILED);
        }
    };

    public BleScanner(Context context, SimpleScanCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void startBleScan() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = (manager == null) ? null : manager.getAdapter();
        if (adapter == null) {
            mCallback.onBleScanFailed(BleScanState.NO_ADAPTER);
            return;
        }
        // The LE scanner is null while Bluetooth is off.
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            mCallback.onBleScanFailed(BleScanState.BLUETOOTH_OFF);
            return;
        }
        // Kept so that stopBleScan can call stopScan on the same scanner with the same callback
        // object that startScan was given.
        mScanner = scanner;
        mScanner.startScan(mScanCallback);
    }

    public void stopBleScan() {
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
            mScanner = null;
        }
    }
}
