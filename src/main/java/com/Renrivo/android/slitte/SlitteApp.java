/*
 * Keeps the application context in a static field for code without a Context, and stores the BLE
 * setup key in private preferences. bleServiceUuid turns the stored key into the service UUID that
 * the advertiser, the server and the tests all use. The static helpers work only after onCreate
 * has set appContext.
 */
package com.Renrivo.android.slitte;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class SlitteApp extends Application {
    private final static String TAG = SlitteApp.class.getSimpleName();
    private static final String PREFERENCES = "slitte";
    private static final String BLE_SETUP_KEY = "bleSetupKey";
    /**
     * Null until onCreate runs; getPreferences would fail before that.
     */
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * An interruption ends the sleep early and is only logged; the caller cannot tell.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Log.d(TAG, "sleep interrupted", e);
        }
    }

    private static SharedPreferences getPreferences() {
        return appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Stores the setup key of the device that the app is to find.
     */
    public static void setBleSetupKey(String setupKey) {
        // apply makes the new value visible to getString at once and writes it to disk in the
        // background; a null key removes the entry.
        getPreferences().edit().putString(BLE_SETUP_KEY, setupKey).apply();
    }

    /**
     * The service UUID of the stored setup key, made as BleHandler makes it; null while no key is
     * stored.
     */
    public static String bleServiceUuid() {
        String setupKey = getPreferences().getString(BLE_SETUP_KEY, null);
        if (setupKey == null) {
            return null;
        }
        // A name-based UUID from the key's bytes, so the same key always gives the same UUID; the
        // tests compute "setup-key-42" the same way.
        return UUID.nameUUIDFromBytes(setupKey.getBytes()).toString();
    }
}
