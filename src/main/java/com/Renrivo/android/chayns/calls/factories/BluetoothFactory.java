/*
 * Declares the Bluetooth operations the host provides: checking and enabling the adapter,
 * scanning, pairing, connecting to a service characteristic, writing data, and BLE Wi-Fi scanning
 * and joining. Only isBluetoothEnabled returns a value directly. Every other method returns void,
 * and all but the two stop methods report their outcome through a Callback argument.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.data.Callback;

public interface BluetoothFactory {
    boolean isBluetoothEnabled();

    void enabledBluetooth(Callback<Boolean> bluetoothEnabledCallback);

    void getConnectedBluetoothDevice(Callback<Object> callback);

    void startBluetoothConnectionListener(boolean deviceLost, Callback<Object> callback);

    void pairBluetoothDevice(String deviceMAC, Callback<Boolean> bluetoothDevicePairingCallback);

    void connectBluetoothDevice(String deviceMAC, String serviceUUID,String characteristicUUID, Callback<Boolean> deviceConnectedCallback);

    void disconnectBluetoothDevice(Callback<Boolean> deviceDisconnectedCallback);

    void unpairBluetoothDevice(String deviceMAC, Callback<Boolean> callback);

    void writeToBluetoothDevice(String data, Callback<Object> callback);

    /**
     * The start flag chooses between starting and stopping the scan in this one method.
     */
    void bleScanDevices(boolean start, String macFilter, Callback<Integer> callback);

    void scanForBluetoothDevices(Callback<Object> bluetoothScanResultCallback);

    void stopBluetoothScan();

    void bleWifiScan(Callback<Object> callback);

    void bleConnectWifi(String ssid, int security, String key, String username, String password, Callback<Integer> callback);

    void stopBleWifiScan();

}
