/*
 * Gson fills this call from the page's JSON, and call() passes its fields to bleScanDevices. Each
 * status that arrives later, whether from the scan or the server side, is wrapped as {"bleStatus":
 * n} and injected into the page's named callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BleScanCall extends BaseChaynsCall {

    /**
     * Required, so a request without it is refused rather than read as false, which would stop the
     * scan.
     */
    @JSONRequired
    private boolean start;
    /**
     * The setup key of the device to look for.
     */
    private String macFilter;
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The same listener may fire several times; the tests see statuses 1 on connect, 2 on
        // disconnect and 3 on stop, each as a new page call.
        _requestHandler.getCallInterface().bleScanDevices(start, macFilter, new Callback<Integer>() {
            @Override
            public void callback(Integer status) {
                injectJavascript(_requestHandler, callback, new BleScanCallResponse(status));
            }
        });
    }

    /**
     * Gson writes only bleStatus, so the page gets e.g. {"bleStatus":2}.
     */
    private class BleScanCallResponse {
        private int bleStatus;

        public BleScanCallResponse(int _status) {
            this.bleStatus = _status;
        }
    }
}
