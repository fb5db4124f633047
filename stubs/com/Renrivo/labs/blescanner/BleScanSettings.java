/*
 * Stand-in for the BLE scanner library com.Renrivo.labs.blescanner, which no registry serves: a
 * small working replacement on Android's Bluetooth LE API, with only the members the app calls.
 */
package com.Renrivo.labs.blescanner;

import java.util.ArrayList;
import java.util.List;

/**
 * How to scan: filters, scan periods with pauses between them, the total duration (0: until
 * stopped), the connecting timeout and Android's scan and match modes.
 */
public class BleScanSettings {
    final List<BleScanFilter> scanFilterList;
    final int scanningPeriodMs;
    final int scanningPauseMsBetweenPeriods;
    final int totalScanDurationMs;
    final int connectingTimeoutMs;
    final int scanMode;
    final int matchMode;

    private BleScanSettings(Builder builder) {
        scanFilterList = builder.scanFilterList;
        scanningPeriodMs = builder.scanningPeriodMs;
        scanningPauseMsBetweenPeriods = builder.scanningPauseMsBetweenPeriods;
        totalScanDurationMs = builder.totalScanDurationMs;
        connectingTimeoutMs = builder.connectingTimeoutMs;
        scanMode = builder.scanMode;
        matchMode = builder.matchMode;
    }

    public static class Builder {
        private List<BleScanFilter> scanFilterList = new ArrayList<BleScanFilter>();
        private int scanningPeriodMs;
        private int scanningPauseMsBetweenPeriods;
        private int totalScanDurationMs;
        private int connectingTimeoutMs;
        private int scanMode;
        private int matchMode = 1;

        public Builder setScanFilterList(List<BleScanFilter> scanFilterList) {
            this.scanFilterList = scanFilterList;
            return this;
        }

        public Builder setScanningPeriodMs(int scanningPeriodMs) {
            this.scanningPeriodMs = scanningPeriodMs;
            return this;
        }

        public Builder setScanningPauseMsBetweenPeriods(int scanningPauseMsBetweenPeriods) {
            this.scanningPauseMsBetweenPeriods = scanningPauseMsBetweenPeriods;
            return this;
        }

        public Builder setTotalScanDurationMs(int totalScanDurationMs) {
            this.totalScanDurationMs = totalScanDurationMs;
            return this;
        }

        public Builder setConnectingTimeoutMs(int connectingTimeoutMs) {
            this.connectingTimeoutMs = connectingTimeoutMs;
            return this;
        }

        public Builder setScanMode(int scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        public Builder setMatchMode(int matchMode) {
            this.matchMode = matchMode;
            return this;
        }

        /**
         * Here the scan always runs in the app's own process.
         */
        public Builder setBackgroundService() {
            return this;
        }

        public BleScanSettings build() {
            return new BleScanSettings(this);
        }
    }
}
