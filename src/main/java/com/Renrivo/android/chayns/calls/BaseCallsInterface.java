/*
 * Lets a call reach the app's actions and run script back in the page.
 */
package com.Renrivo.android.chayns.calls;

/**
 * What a call needs from the page that sent it: the app's actions and a way back into the page.
 */
public interface BaseCallsInterface {
    CallInterface getCallInterface();

    void executeJavascript(String script);
}
