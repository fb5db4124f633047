/*
 * Stand-in for the BLE scanner library com.Renrivo.labs.blescanner, which no registry serves: a
 * small working replacement on Android's Bluetooth LE API, with only the members the app calls.
 */
package com.Renrivo.labs.blescanner;

import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;

/**
 * A device to look for by its service, and the characteristics to read from it once connected.
 */
public class BleScanFilter {
    final ParcelUuid serviceUuid;
    final List<ParcelUuid> readCharacterUuidList;

    private BleScanFilter(Builder builder) {
        serviceUuid = builder.serviceUuid;
        readCharacterUuidList = builder.readCharacterUuidList;
    }

    public static class Builder {
        private ParcelUuid serviceUuid;
        private List<ParcelUuid> readCharacterUuidList = new ArrayList<ParcelUuid>();

        public Builder setServiceUuid(ParcelUuid serviceUuid) {
            this.serviceUuid = serviceUuid;
            return this;
        }

        public Builder setReadCharacterUuidList(List<ParcelUuid> readCharacterUuidList) {
            this.readCharacterUuidList = readCharacterUuidList;
            return this;
        }

        public BleScanFilter build() {
            return new BleScanFilter(this);
        }
    }
}
