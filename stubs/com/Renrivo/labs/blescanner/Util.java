/*
 * Stand-in for the BLE scanner library com.Renrivo.labs.blescanner, which no registry serves: a
 * small working replacement on Android's Bluetooth LE API, with only the members the app calls.
 */
package com.Renrivo.labs.blescanner;

public final class Util {

    private Util() {
    }

    /**
     * A string of the given length, made of the digits 0 to 9 over and over.
     */
    public static String getTestString(int length) {
        StringBuilder testString = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            testString.append((char) ('0' + i % 10));
        }
        return testString.toString();
    }
}
