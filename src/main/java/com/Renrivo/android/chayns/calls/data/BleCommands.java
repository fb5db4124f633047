/*
 * Lists fixed integer command codes for Wi-Fi scan, connect, status, result and BLE disconnect
 * steps, numbered 1 through 6.
 */
package com.Renrivo.android.chayns.calls.data;

public enum BleCommands {
  SCAN_WIFI(1),
  CONNECT_WIFI(2),
  SCAN_WIFI_STATUS(3),
  SCAN_WIFI_RESULT(4),
  CONNECT_WIFI_STATUS(5),
  DISCONNECT_BLE(6);

  private int value;

  BleCommands(int _value) {
    value = _value;
  }

  public int getValue() {
    return value;
  }
}
