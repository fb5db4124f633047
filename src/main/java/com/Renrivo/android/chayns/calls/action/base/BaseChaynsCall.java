/*
 * Base of every page call that SlitteActivity.jsonCall builds from JSON and then runs on the UI
 * thread.
 */
package com.Renrivo.android.chayns.calls.action.base;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.google.gson.Gson;

public abstract class BaseChaynsCall {

    public abstract void call(BaseCallsInterface _requestHandler);

    /**
     * Hands the response to the page's callback function as JSON.
     */
    protected void injectJavascript(BaseCallsInterface _requestHandler, String _callback, Object _response) {
        // With callback "onBle" and a response whose only field is bleStatus 1, the page runs
        // onBle({"bleStatus":1});.
        _requestHandler.executeJavascript(_callback + "(" + new Gson().toJson(_response) + ");");
    }
}
