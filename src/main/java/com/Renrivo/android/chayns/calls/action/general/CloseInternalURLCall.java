/*
 * Holds the data type that closeCurrentView takes; it has no fields or logic.
 */
package com.Renrivo.android.chayns.calls.action.general;

public class CloseInternalURLCall {

    public static class CloseInternalURLCallData {
    }
}
