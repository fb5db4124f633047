/*
 * Joins the UI and Bluetooth action sets into the one type that SlitteActivity implements.
 */
package com.Renrivo.android.chayns.calls;

import com.Renrivo.android.chayns.calls.factories.BluetoothFactory;
import com.Renrivo.android.chayns.calls.factories.UiActionFactory;

public interface CallInterface extends UiActionFactory, BluetoothFactory {
}
