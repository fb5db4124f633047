/*
 * Starts or stops a scan through the call interface's bleWifiScan and stopBleWifiScan, depending
 * on the enabled flag. While scanning, each value the call interface passes back goes to the named
 * JavaScript callback. It is wrapped either as an access point description or as a scan status
 * code. ScanStatus gives the numeric codes for scanning and finished.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.BleAccessPoint;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BleWifiScanCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // When enabled is false, including its default when never set, the scan is stopped instead
        // of started, and nothing is sent to the callback.
        if (enabled) {
            _requestHandler.getCallInterface().bleWifiScan(new Callback<Object>() {

                @Override
                public void callback(Object value) {
                    // An access point becomes an SSID, level, security and connected response; any
                    // other value is cast to Integer and sent as a scan status.
                    if (value instanceof BleAccessPoint)
                        injectJavascript(_requestHandler, callback, new BleWifiScanCallResponse((BleAccessPoint) value));
                    else
                        injectJavascript(_requestHandler, callback, new BleWifiScanStatusCallResponse((Integer)value));
                }
            });
        } else {
            _requestHandler.getCallInterface().stopBleWifiScan();
        }
    }

    private class BleWifiScanStatusCallResponse {
        private int wifiScanStatus;

        public BleWifiScanStatusCallResponse(int _status) {
            this.wifiScanStatus = _status;
        }
    }

    private class BleWifiScanCallResponse {
        private String SSID;
        private int level;
        private boolean connected;
        private int security;

        public BleWifiScanCallResponse(BleAccessPoint _accessPoint) {
            SSID = _accessPoint.getSSID();
            level = _accessPoint.getLevel();
            security = _accessPoint.getSecurity();
            connected = _accessPoint.isConnected();
        }
    }

    public enum ScanStatus {
        SCANNING(0),
        FINISHED(1);
        private int value;

        private ScanStatus(int _value) {
            this.value = _value;
        }

        public int getValue() {
            return value;
        }
    }
}
