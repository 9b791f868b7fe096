package com.melvoto.mobbi.BLE;

/**
 * Why a BLE scan could not run.
 */
public enum BleScanState {
    NO_ADAPTER,
    BLUETOOTH_OFF,
    SCAN_FAILED
}
