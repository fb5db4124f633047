/*
 * Stand-in for the BLE scanner library com.Renrivo.labs.blescanner, which no registry serves: a
 * small working replacement on Android's Bluetooth LE API, with only the members the app calls.
 */
package com.Renrivo.labs.blescanner.enums;

import android.content.Intent;

/**
 * The broadcasts of the scanner; each is an intent whose action is getIntentName().
 */
public enum BleIntentType {
    SCAN_STARTED,
    SCAN_PERIOD,
    SCAN_STOPPED,
    DEVICE_FOUND,
    BLUETOOTH_TURNED_ON,
    BLUETOOTH_TURNED_OFF,
    SCAN_ERROR,
    SERVICE_BOUNDED,
    SERVICE_ALREADY_BOUNDED,
    SERVICE_BOUNDED_ERROR,
    SERVICE_STARTED,
    SERVICE_ALREADY_STARTED,
    SERVICE_STARTED_FAILED,
    SERVICE_STOPPED,
    SERVICE_STOPPED_FAILED;

    public String getIntentName() {
        return "com.Renrivo.labs.blescanner." + name();
    }

    public static BleIntentType parse(Intent intent) {
        for (BleIntentType bleIntentType : values()) {
            if (bleIntentType.getIntentName().equals(intent.getAction())) {
                return bleIntentType;
            }
        }
        return null;
    }
}
