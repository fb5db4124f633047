/*
 * Stand-in for the BLE scanner library com.Renrivo.labs.blescanner, which no registry serves: a
 * small working replacement on Android's Bluetooth LE API, with only the members the app calls.
 */
package com.Renrivo.labs.blescanner;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;

/**
 * A found device and the service UUIDs it advertised.
 */
public class BleDevice {
    private static final String EXTRA_DEVICE = "com.Renrivo.labs.blescanner.extra.DEVICE";
    private static final String EXTRA_SERVICE_UUIDS = "com.Renrivo.labs.blescanner.extra.SERVICE_UUIDS";

    final BluetoothDevice device;
    private final List<ParcelUuid> serviceUuids;

    BleDevice(BluetoothDevice device, List<ParcelUuid> serviceUuids) {
        this.device = device;
        this.serviceUuids = serviceUuids != null ? serviceUuids : new ArrayList<ParcelUuid>();
    }

    /**
     * The device that a DEVICE_FOUND broadcast carries; null for other broadcasts.
     */
    public static BleDevice parse(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(EXTRA_DEVICE);
        if (device == null) {
            return null;
        }
        return new BleDevice(device, intent.<ParcelUuid>getParcelableArrayListExtra(EXTRA_SERVICE_UUIDS));
    }

    Intent putInto(Intent intent) {
        return intent.putExtra(EXTRA_DEVICE, device)
                .putParcelableArrayListExtra(EXTRA_SERVICE_UUIDS, new ArrayList<ParcelUuid>(serviceUuids));
    }

    public boolean hasServiceUuid(ParcelUuid serviceUuid) {
        return serviceUuids.contains(serviceUuid);
    }

    @Override
    public String toString() {
        return "BleDevice{address=" + device.getAddress() + ", serviceUuids=" + serviceUuids + "}";
    }
}
