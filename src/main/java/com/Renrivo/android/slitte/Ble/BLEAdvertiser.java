/*
 * Publishes a connectable BLE advertisement for the service UUID that SlitteApp derives from the
 * stored setup key. startAdvertising looks up the default adapter's advertiser on every call, so
 * it sees Bluetooth state changes, and stops any earlier advertisement before starting. One
 * callback object only logs the outcome, and it is shared by start and stop, since the platform
 * identifies an advertisement to stop by the callback that started it.
 */
package com.Renrivo.android.slitte.Ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.ParcelUuid;
import android.util.Log;

import com.Renrivo.android.slitte.SlitteApp;

public class BLEAdvertiser {
    private final static String TAG = BLEAdvertiser.class.getSimpleName();
    private BluetoothLeAdvertiser mAdvertiser;

    /**
     * Must stay the same instance for stopAdvertising to end what startAdvertising began.
     */
    private AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            Log.d(TAG, "Advertising started.");
        }

        @Override
        public void onStartFailure(int errorCode) {
            // The failure is only logged; nothing retries, and callers are not told.
            Log.e(TAG, "Advertising failed: " + errorCode);
        }
    };

    /**
     * Advertises the service of the stored setup key, connectable; does nothing without an
     * advertiser or a key. An earlier advertisement is stopped first, so that a new key is advertised.
     */
    public void startAdvertising() {
        stopAdvertising();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or no advertiser support, mAdvertiser is null and the method returns
        // early after logging.
        mAdvertiser = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeAdvertiser() : null;
        String serviceUuid = SlitteApp.bleServiceUuid();
        if (mAdvertiser == null || serviceUuid == null) {
            Log.e(TAG, "Unable to advertise.");
            return;
        }

        // Apart from being connectable, all settings are the platform defaults, so a central can
        // connect after seeing the advertisement.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setConnectable(true)
                .build();
        // The advertisement carries only the service UUID, the value a scanning device filters on.
        AdvertiseData data = new AdvertiseData.Builder()
                .addServiceUuid(ParcelUuid.fromString(serviceUuid))
                .build();
        mAdvertiser.startAdvertising(settings, data, mAdvertiseCallback);
    }

    /**
     * A no-op before the first start; mAdvertiser is kept afterwards, so a later start first stops
     * the old advertisement with the same callback.
     */
    public void stopAdvertising() {
        if (mAdvertiser != null) {
            mAdvertiser.stopAdvertising(mAdvertiseCallback);
        }
    }
}
