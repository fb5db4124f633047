/*
 * Stand-in for the BLE scanner library com.Renrivo.labs.blescanner, which no registry serves: a
 * small working replacement on Android's Bluetooth LE API, with only the members the app calls.
 */
package com.Renrivo.labs.blescanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.Renrivo.labs.blescanner.enums.BleErrorInfo;
import com.Renrivo.labs.blescanner.enums.BleErrorType;
import com.Renrivo.labs.blescanner.enums.BleIntentType;
import com.Renrivo.labs.blescanner.enums.ServiceState;
import com.Renrivo.labs.blescanner.interfaces.BleConnectionCallback;
import com.Renrivo.labs.blescanner.interfaces.GetServiceStateCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Scans in periods for the devices of the scan filters and broadcasts what happens to the
 * receivers registered here; connects to one device at a time, subscribes to the filters' read
 * characteristics and writes to its characteristics.
 */
public final class BleServiceInterface {
    private static final String TAG = "BleServiceInterface";
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static Context context;
    private static Handler handler;
    private static final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<BroadcastReceiver, IntentFilter>();
    private static BleScanSettings scanSettings;
    private static BluetoothLeScanner scanner;
    private static boolean scanning;
    private static BluetoothGatt gatt;
    private static BleDevice gattDevice;
    private static boolean connected;
    private static BleConnectionCallback connectionCallback;

    private BleServiceInterface() {
    }

    public static void setContext(Context _context) {
        context = _context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
    }

    public static void registerBleReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        receivers.put(receiver, intentFilter);
    }

    private static void broadcast(Intent intent) {
        for (Map.Entry<BroadcastReceiver, IntentFilter> receiver : new ArrayList<Map.Entry<BroadcastReceiver, IntentFilter>>(receivers.entrySet())) {
            if (receiver.getValue().matchAction(intent.getAction())) {
                receiver.getKey().onReceive(context, intent);
            }
        }
    }

    private static void broadcast(BleIntentType bleIntentType) {
        broadcast(new Intent(bleIntentType.getIntentName()));
    }

    public static void getServiceState(GetServiceStateCallback callback) {
        callback.onGetServiceState(scanning ? ServiceState.STARTED : ServiceState.STOPPED, scanSettings);
    }

    public static void startScan(BleScanSettings bleScanSettings) {
        stopPeriods();
        scanSettings = bleScanSettings;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        scanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            broadcast(BleIntentType.SCAN_ERROR);
            return;
        }
        scanning = true;
        startPeriod();
        broadcast(BleIntentType.SCAN_STARTED);
        if (scanSettings.totalScanDurationMs > 0) {
            handler.postDelayed(stopScanRunnable, scanSettings.totalScanDurationMs);
        }
    }

    private static void startPeriod() {
        List<ScanFilter> scanFilters = new ArrayList<ScanFilter>();
        for (BleScanFilter bleScanFilter : scanSettings.scanFilterList) {
            scanFilters.add(new ScanFilter.Builder().setServiceUuid(bleScanFilter.serviceUuid).build());
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(scanSettings.scanMode)
                .setMatchMode(scanSettings.matchMode)
                .build();
        scanner.startScan(scanFilters, settings, scanCallback);
        if (scanSettings.scanningPeriodMs > 0) {
            handler.postDelayed(pauseRunnable, scanSettings.scanningPeriodMs);
        }
    }

    private static final Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            scanner.stopScan(scanCallback);
            handler.postDelayed(nextPeriodRunnable, scanSettings.scanningPauseMsBetweenPeriods);
        }
    };

    private static final Runnable nextPeriodRunnable = new Runnable() {
        @Override
        public void run() {
            startPeriod();
            broadcast(BleIntentType.SCAN_PERIOD);
        }
    };

    private static final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private static void stopPeriods() {
        if (scanning) {
            handler.removeCallbacks(pauseRunnable);
            handler.removeCallbacks(nextPeriodRunnable);
            handler.removeCallbacks(stopScanRunnable);
            scanner.stopScan(scanCallback);
            scanning = false;
        }
    }

    public static void stopScan() {
        if (scanning) {
            stopPeriods();
            broadcast(BleIntentType.SCAN_STOPPED);
        }
    }

    private static final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            List<ParcelUuid> serviceUuids = result.getScanRecord() != null ? result.getScanRecord().getServiceUuids() : null;
            BleDevice bleDevice = new BleDevice(result.getDevice(), serviceUuids);
            broadcast(bleDevice.putInto(new Intent(BleIntentType.DEVICE_FOUND.getIntentName())));
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "onScanFailed: " + errorCode);
            broadcast(BleIntentType.SCAN_ERROR);
        }
    };

    /**
     * Connects to the device unless a device is connected or being connected already.
     */
    public static void connect(BleDevice bleDevice, BleConnectionCallback callback) {
        if (gatt != null) {
            return;
        }
        connectionCallback = callback;
        gattDevice = bleDevice;
        connected = false;
        callback.onConnecting(bleDevice);
        gatt = bleDevice.device.connectGatt(context, false, gattCallback);
        if (gatt == null) {
            callback.onBleError(BleErrorType.CONNECTION, BleErrorInfo.GATT_FAILURE, null);
            return;
        }
        if (scanSettings != null && scanSettings.connectingTimeoutMs > 0) {
            handler.postDelayed(connectingTimeoutRunnable, scanSettings.connectingTimeoutMs);
        }
    }

    private static final Runnable connectingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (gatt != null && !connected) {
                closeGatt();
                connectionCallback.onBleError(BleErrorType.CONNECTION, BleErrorInfo.CONNECTING_TIMEOUT, null);
            }
        }
    };

    private static void closeGatt() {
        handler.removeCallbacks(connectingTimeoutRunnable);
        BluetoothGatt closing = gatt;
        gatt = null;
        connected = false;
        closing.disconnect();
        closing.close();
    }

    public static void disconnect(BleConnectionCallback callback) {
        if (gatt == null) {
            return;
        }
        callback.onDisconnecting(gattDevice);
        closeGatt();
        callback.onDisconnected(gattDevice);
    }

    private static final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt changed, int status, int newState) {
            if (changed != gatt) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                connectionCallback.onBleError(BleErrorType.CONNECTION, BleErrorInfo.GATT_FAILURE, null);
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                handler.removeCallbacks(connectingTimeoutRunnable);
                connected = true;
                connectionCallback.onConnected(gattDevice);
                changed.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                closeGatt();
                connectionCallback.onDisconnected(gattDevice);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt discovered, int status) {
            List<ParcelUuid> readCharacteristics = new ArrayList<ParcelUuid>();
            for (BleScanFilter bleScanFilter : scanSettings.scanFilterList) {
                readCharacteristics.addAll(bleScanFilter.readCharacterUuidList);
            }
            for (BluetoothGattService service : discovered.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (readCharacteristics.contains(new ParcelUuid(characteristic.getUuid()))) {
                        discovered.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            discovered.writeDescriptor(descriptor);
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt changed, BluetoothGattCharacteristic characteristic) {
            connectionCallback.onReadData(gattDevice, characteristic, new String(characteristic.getValue()));
        }
    };

    /**
     * Writes the data to the characteristic of the connected device.
     */
    public static void write(BleDevice bleDevice, ParcelUuid characteristicUuid, String data) {
        if (gatt == null || !connected || bleDevice == null || !bleDevice.device.equals(gattDevice.device)) {
            writeError(BleErrorInfo.NOT_CONNECTED);
            return;
        }
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid.getUuid());
            if (characteristic != null) {
                characteristic.setValue(data.getBytes());
                gatt.writeCharacteristic(characteristic);
                return;
            }
        }
        writeError(BleErrorInfo.CHARACTERISTIC_NOT_FOUND);
    }

    private static void writeError(BleErrorInfo bleErrorInfo) {
        Log.e(TAG, "write: " + bleErrorInfo);
        if (connectionCallback != null) {
            connectionCallback.onBleError(BleErrorType.WRITE, bleErrorInfo, null);
        }
    }

    /**
     * Stops scanning, drops the connection and, after SERVICE_STOPPED, the registered receivers.
     */
    public static void destroyService() {
        stopScan();
        if (gatt != null) {
            closeGatt();
        }
        broadcast(BleIntentType.SERVICE_STOPPED);
        receivers.clear();
    }
}
