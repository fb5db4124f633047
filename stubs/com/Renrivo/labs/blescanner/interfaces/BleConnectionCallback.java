/*
 * Stand-in for the BLE scanner library com.Renrivo.labs.blescanner, which no registry serves: a
 * small working replacement on Android's Bluetooth LE API, with only the members the app calls.
 */
package com.Renrivo.labs.blescanner.interfaces;

import android.bluetooth.BluetoothGattCharacteristic;

import com.Renrivo.labs.blescanner.BleDevice;
import com.Renrivo.labs.blescanner.enums.BleErrorInfo;
import com.Renrivo.labs.blescanner.enums.BleErrorType;

public interface BleConnectionCallback {
    void onConnecting(BleDevice bleDevice);

    void onConnected(BleDevice bleDevice);

    void onDisconnecting(BleDevice bleDevice);

    void onDisconnected(BleDevice bleDevice);

    /**
     * A value that the device notified on one of the scan filter's read characteristics.
     */
    void onReadData(BleDevice bleDevice, BluetoothGattCharacteristic characteristic, String readData);

    void onBleError(BleErrorType bleErrorType, BleErrorInfo bleErrorInfo, Exception e);
}
