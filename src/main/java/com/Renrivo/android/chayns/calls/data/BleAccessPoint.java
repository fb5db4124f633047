/*
 * Holds one access point's SSID, signal level, capability text and a mutable connected flag.
 * Security is worked out from the capability text by case-insensitive substring tests, so null
 * capabilities count as open. getSecurity turns the matches into the nested enum's integer codes.
 */
package com.Renrivo.android.chayns.calls.data;

public class BleAccessPoint {
  private static final String WPA2EAP = "WPA2-EAP";
  private static final String WPA2 = "WPA2";
  private static final String WPA = "WPA";
  private static final String WEP = "WEP";

  private String capabilities;
  private String SSID;
  private int level;

  boolean connected;

  public BleAccessPoint(String SSID, String capabilities, int level, boolean connected){
    this.SSID = SSID;
    this.capabilities = capabilities;
    this.level = level;
    this.connected = connected;
  }

  private String getCapabilities(){
    return capabilities;
  }

  public String getSSID(){
    return SSID;
  }

  /**
   * Checking WPA also covers WPA2-EAP, since any text containing "wpa2-eap" also contains "wpa".
   */
  public boolean isFree(){
    return !isWEP() && !isWPA() && !isWPA2();
  }

  public int getLevel(){
    return level;
  }

  private boolean isWPA(){
    return (getCapabilities() != null && getCapabilities().toLowerCase().contains(WPA.toLowerCase()));
  }

  private boolean isWPA2(){
    return (getCapabilities() != null && getCapabilities().toLowerCase().contains(WPA2.toLowerCase()));
  }

  private boolean isWEP(){
    return (getCapabilities() != null && getCapabilities().toLowerCase().contains(WEP.toLowerCase()));
  }

  private boolean isWPA2EAP(){
    return (getCapabilities() != null && getCapabilities().toLowerCase().contains(WPA2EAP.toLowerCase()));
  }

  /**
   * The checks run in order and each later match overwrites the earlier one, so the most specific
   * match wins: "[WPA2-PSK-CCMP]" matches WPA, then WPA2, and returns 2, while "WPA2-EAP" also
   * matches WPA2EAP and returns 4.
   */
  public int getSecurity(){
    int retVal = security.FREE.getValue();
    if(isWEP()){retVal = security.WEP.getValue();}
    if(isWPA()){retVal = security.WPA.getValue();}
    if(isWPA2()){retVal = security.WPA2.getValue();}
    if(isWPA2EAP()){retVal = security.WPA2EAP.getValue();}
    return retVal;
  }

  public void setConnected(boolean _connected){
    connected = _connected;
  }

  public boolean isConnected(){
    return connected;
  }

  public enum security {
    FREE(0), WPA(1), WPA2(2), WEP(3), WPA2EAP(4);

    private int value;

    security(int _value)
    {
      value = _value;
    }

    public int getValue()
    {
      return value;
    }
  }

}
