/*
 * Stand-in for the BLE scanner library com.Renrivo.labs.blescanner, which no registry serves: a
 * small working replacement on Android's Bluetooth LE API, with only the members the app calls.
 */
package com.Renrivo.labs.blescanner.interfaces;

import com.Renrivo.labs.blescanner.BleScanSettings;
import com.Renrivo.labs.blescanner.enums.ServiceState;

public interface GetServiceStateCallback {
    void onGetServiceState(ServiceState serviceState, BleScanSettings lastUsedScanConfig);

    void onBindError(Exception bindError);
}
