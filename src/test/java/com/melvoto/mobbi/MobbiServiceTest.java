package com.melvoto.mobbi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.compat.Compatibility;
import android.preference.PreferenceManager;

import com.melvoto.mobbi.BLE.BleScanState;
import com.melvoto.mobbi.BLE.BleScanner;
import com.melvoto.mobbi.BLE.SimpleScanCallback;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MobbiServiceTest extends AppTest {

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * The first scan callback registered with the LE scanner; a scan must already have started or
     * the iterator has no element.
     */
    private ScanCallback scanCallback() {
        return shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
    }

    private void seen(String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // A result with RSSI -60 and no scan record, as if the device had just been seen.
        scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -60, 0));
        idle();
    }

    @Test
    public void aListedDeviceIsReportedAndAnUnlistedOneIsNot() {
        // The phone gives an app that targets SDK 25 whole device addresses; Robolectric turns on
        // every platform change, so the one that hides them (since SDK 34) is turned off here.
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                return changeId != 265103382L;
            }
        });
        logIn();
        shadowOf(adapter).setEnabled(true);
        Robolectric.buildService(MobbiService.class).create().startCommand(0, 1);
        idle();

        // After the service's start-up and idle(), the default preferences hold the one allowed
        // address.
        assertEquals(Collections.singleton("AA:BB:CC:DD:EE:01"),
                PreferenceManager.getDefaultSharedPreferences(app).getStringSet("allowedDevicesBLE", null));
        seen("11:22:33:44:55:66");
        // An address not on the list sends nothing.
        assertEquals(0, server.calls("sendBLEInfo").size());
        seen("AA:BB:CC:DD:EE:01");
        assertEquals(1, server.calls("sendBLEInfo").size());
        // The report carries the seen address as bleObj.deviceID.
        assertEquals("AA:BB:CC:DD:EE:01", server.calls("sendBLEInfo").get(0).optJSONObject("bleObj").optString("deviceID"));
        // Removes the delegate so later tests get Robolectric's default again.
        Compatibility.clearBehaviorChangeDelegate();
    }

    @Test
    public void scanFailuresSayWhy() {
        final List<BleScanState> states = new ArrayList<>();
        BleScanner scanner = new BleScanner(app, new SimpleScanCallback() {
            @Override
            public void onBleScan(BluetoothDevice d, int rssi, byte[] scanRecord) {
            }

            @Override
            public void onBleScanFailed(BleScanState failState) {
                states.add(failState);
            }
        });
        shadowOf(adapter).setEnabled(false);
        // With Bluetooth off, the attempt reports BLUETOOTH_OFF.
        scanner.startBleScan();
        shadowOf(adapter).setEnabled(true);
        scanner.startBleScan();
        // An internal error from the platform scan is reported as SCAN_FAILED.
        scanCallback().onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);

        assertEquals(Arrays.asList(BleScanState.BLUETOOTH_OFF, BleScanState.SCAN_FAILED), states);
    }
}
