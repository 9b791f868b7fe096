/*
 * Background service that scans for Bluetooth LE devices and reports sightings of approved ones to
 * the server. Each start loads the cached approved-device set from shared preferences and reads
 * the login info. It then asks the server for the current list with getBLEDevices and restarts the
 * scan; the response replaces the set and writes it back. A scan result whose device string is in
 * the set is posted with its signal strength via sendBLEInfo. sharedPref and li are set only in
 * onStartCommand.
 */
package com.melvoto.mobbi;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.melvoto.mobbi.BLE.BleScanState;
import com.melvoto.mobbi.BLE.BleScanner;
import com.melvoto.mobbi.BLE.SimpleScanCallback;
import com.melvoto.mobbi.containers.LoginInfo;
import com.melvoto.mobbi.containers.WebApiResult;
import com.melvoto.mobbi.db.DBManager;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class MobbiService extends Service implements SimpleScanCallback {

    BleScanner mBleScanner;
    HashSet<String> mAllowedDevices;
    SharedPreferences sharedPref;
    LoginInfo li;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // Stops any running scan before starting again, so only one scan is active. Returning null
        // means no client can bind.
        if (mBleScanner != null) {
            mBleScanner.stopBleScan(); // to be sure
        }
        else {
            mBleScanner = new BleScanner(this, this);
        }

        mBleScanner.startBleScan();

        return null;
    }

    /**
     * Response handler for the getBLEDevices request: preProcessJSON builds the new set, then
     * getJsonResponse persists it.
     */
    DownloadResponse dr = new DownloadResponse() {
        @Override
        public void getJsonResponse(WebApiResult results) {
            saveAllowedDevices();
        }

        @Override
        public void preProcessJSON(WebApiResult results) {
            try {
                // If "devices" is absent, getJSONArray throws before the set is replaced, so the
                // previous one stays.
                JSONArray res = results.root.getJSONArray("devices");
                mAllowedDevices = new HashSet<>();
                if (res != null) {
                    for (int i=0; i < res.length(); i++) {
                        mAllowedDevices.add(res.getString(i));
                    }
                }
            }
            catch (JSONException err) {
                 err.printStackTrace();
            }
        }

        // On an error or a cancel, the previous set, whether cached or loaded, stays in use.
        @Override
        public void onError(WebApiResult results) {

        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Null until a device list has been saved once; scan results are ignored while it is null.
        mAllowedDevices = (HashSet<String>) sharedPref.getStringSet("allowedDevicesBLE", null);

        DBManager dbm = new DBManager(this);
        li = dbm.getLoginInfo();

        // Without login info there is no guid, so neither the request nor the scan is started.
        if (li == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String msgPostData = "methods=[\"getBLEDevices\"]&parameters={\"guid\":\"" + li.guid + "\"}";

        ConnectionTask msgTask = new ConnectionTask(dr);
        msgTask.execute(msgPostData);

        try {
            if (mBleScanner != null) {
                mBleScanner.stopBleScan();
            } else {
                mBleScanner = new BleScanner(this, this);
            }

            mBleScanner.startBleScan();
        } catch (Exception err) {}

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onBleScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        try {
            String dev = device.toString();
            // BluetoothDevice.toString returns the hardware address, so the server's list must
            // hold addresses in that same format.
            if (mAllowedDevices != null && mAllowedDevices.contains(dev)) {
                String msgPostData = "methods=[\"sendBLEInfo\"]&parameters={\"guid\":\"" + li.guid + "\", \"bleObj\": { \"rssi\": \"" + rssi
                        + "\" ,\"deviceID\": \"" + dev + "\"}}";
                // A null handler means the server's reply to this report is not processed.
                ConnectionTask msgTask = new ConnectionTask(null);
                msgTask.execute(msgPostData);
            }
        }
        catch (Exception err) {}
    }

    /**
     * Runs after a successful response and relies on sharedPref having been set in onStartCommand.
     */
    void saveAllowedDevices() {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putStringSet("allowedDevicesBLE", mAllowedDevices);
        editor.apply();
    }

    @Override
    public void onDestroy() {

        // Stops scanning so no results arrive after the service is gone.
        if (mBleScanner != null) {
            mBleScanner.stopBleScan();
        }

        super.onDestroy();
    }

    @Override
    public void onBleScanFailed(BleScanState scanState) {

    }
}
