/*
 * Asks the call interface to join a Wi-Fi network by SSID, with optional security, key and
 * credentials. It reports the integer status it gets back by injecting a response object into the
 * named JavaScript callback. WifiStatus maps status names to numeric codes.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BleWifiConnectCall extends BaseChaynsCall {

    @JSONRequired
    private String ssid;
    private int security;
    private String key;
    private String username;
    private String password;
    @JSONRequired
    private String callback;


    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // With a null SSID the method returns without ever invoking the callback.
        if (ssid != null) {
            // externen Aufruf steuern
            _requestHandler.getCallInterface().bleConnectWifi(ssid, security, key, username, password, new Callback<Integer>() {
                @Override
                public void callback(Integer status) {
                    injectJavascript(_requestHandler, callback, new BleConnectWifiCallResponse(status));
                }
            });
        }
    }

    private class BleConnectWifiCallResponse {
        private int connectWifiStatus;

        public BleConnectWifiCallResponse(int _status) {
            this.connectWifiStatus = _status;
        }
    }

    /**
     * Declaration order differs from the numbers: CONNECTED is declared third (ordinal 2) but has
     * value 5. Use getValue, not ordinal.
     */
    public enum WifiStatus {
        SCANNING(1),
        CONNECTING(2),
        CONNECTED(5),
        AUTHENTICATING(3),
        OBTAINING_IPADDR(4),
        DISCONNECTED(8);
        private int value;

        private WifiStatus(int _value) {
            this.value = _value;
        }

        public int getValue() {
            return value;
        }
    }
}
