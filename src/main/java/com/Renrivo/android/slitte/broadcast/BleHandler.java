/*
 * Connects to a BLE device whose advertised service UUID is derived from a QR setup key, then
 * sends it Wi-Fi scan and connect commands and turns its replies into callbacks. The constructor
 * registers this receiver for the scan service's broadcasts, and startScanning sets the target
 * UUID and starts a filtered background scan. onReceive connects to matching found devices through
 * connectionCallback, which tracks connection state and reports it as ble values to
 * scanBleCallback. scanWifi and connectToWifi write to the device stored by onConnected, so they
 * need a prior connection. The replies arrive in onReadData and go to scanWifiCallback or
 * connectWifiBleCallback.
 */
package com.Renrivo.android.slitte.broadcast;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.Renrivo.android.chayns.calls.data.BleAccessPoint;
import com.Renrivo.android.chayns.calls.data.BleCommands;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.labs.blescanner.BleDevice;
import com.Renrivo.labs.blescanner.BleScanFilter;
import com.Renrivo.labs.blescanner.BleScanSettings;
import com.Renrivo.labs.blescanner.BleServiceInterface;
import com.Renrivo.labs.blescanner.R;
import com.Renrivo.labs.blescanner.Util;
import com.Renrivo.labs.blescanner.enums.BleErrorInfo;
import com.Renrivo.labs.blescanner.enums.BleErrorType;
import com.Renrivo.labs.blescanner.enums.BleIntentType;
import com.Renrivo.labs.blescanner.enums.ServiceState;
import com.Renrivo.labs.blescanner.interfaces.BleConnectionCallback;
import com.Renrivo.labs.blescanner.interfaces.GetServiceStateCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BleHandler extends BroadcastReceiver {

    /**
     * Status codes handed to scanBleCallback as plain ints via getValue; bleStatus always holds
     * one of these values or its default.
     */
    public enum ble{
        SCANNING(0),
        CONNECTED(1),
        DISCONNECTED(2);

        private int value;
        ble(int value){
            this.value=value;
        }
        public int getValue(){
            return value;
        }
    }

    private static final String TAG = "BleHandler";
    private static final int SCAN_NOTIFICATION_ID = 1;
    private final ParcelUuid serviceUuidDoorLabs = ParcelUuid.fromString("00010203-0405-0607-0809-0a0b0cadaeaf");
    /**
     * Set from the QR key in startScanning and null until then; it serves both as the scan filter
     * and as the test for which found device to connect to.
     */
    ParcelUuid serviceUuidDface;
    /**
     * Stored by onConnected and used as the write target for every Wi-Fi command.
     */
    private BleDevice mBleDevice;
    private final Context contextApp;
    private Handler disconnectHandler = new Handler();
    private boolean mConnected;
    /**
     * Keeps startScanning from starting a second scan; cleared when the QR key changes.
     */
    private boolean bleScanStarted;
    private String receivedData;
    String deviceID = "AHSTYK";
    /**
     * Starts at 0, which equals SCANNING's value, before any callback has run.
     */
    public int bleStatus;

    /**
     * Both the Wi-Fi scan and the connect commands are written to this one characteristic.
     */
    private final ParcelUuid scanWifiCharacteristic= ParcelUuid.fromString("86c86302-fc10-1399-df43-fceb24618252");
    private final ParcelUuid receiveOpenDoorCharacteristic = ParcelUuid.fromString("34534534-fc10-1399-df43-fceb24618252");

    /**
     * The context is passed to the service interface before this receiver is registered for every
     * scan, Bluetooth and service action listed below.
     */
    public BleHandler(Context context) {
        contextApp = context;
        BleServiceInterface.setContext(contextApp);

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleIntentType.SCAN_STARTED.getIntentName());
        intentFilter.addAction(BleIntentType.SCAN_PERIOD.getIntentName());
        intentFilter.addAction(BleIntentType.SCAN_STOPPED.getIntentName());
        intentFilter.addAction(BleIntentType.DEVICE_FOUND.getIntentName());
        intentFilter.addAction(BleIntentType.BLUETOOTH_TURNED_ON.getIntentName());
        intentFilter.addAction(BleIntentType.BLUETOOTH_TURNED_OFF.getIntentName());
        intentFilter.addAction(BleIntentType.SCAN_ERROR.getIntentName());
        intentFilter.addAction(BleIntentType.SERVICE_BOUNDED.getIntentName());
        intentFilter.addAction(BleIntentType.SERVICE_ALREADY_BOUNDED.getIntentName());
        intentFilter.addAction(BleIntentType.SERVICE_BOUNDED_ERROR.getIntentName());
        intentFilter.addAction(BleIntentType.SERVICE_STARTED.getIntentName());
        intentFilter.addAction(BleIntentType.SERVICE_ALREADY_STARTED.getIntentName());
        intentFilter.addAction(BleIntentType.SERVICE_STARTED_FAILED.getIntentName());
        intentFilter.addAction(BleIntentType.SERVICE_STOPPED.getIntentName());
        intentFilter.addAction(BleIntentType.SERVICE_STOPPED_FAILED.getIntentName());
        BleServiceInterface.registerBleReceiver(this, intentFilter);
    }

    public void getServiceState() {
        BleServiceInterface.getServiceState(new GetServiceStateCallback() {

            @Override
            public void onGetServiceState(ServiceState serviceState, BleScanSettings lastUsedScanConfig) {
            }

            @Override
            public void onBindError(Exception bindError) {
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive, intent-action: " + intent.getAction());
        // Every broadcast, of any action, reports SCANNING unless connected; for example, after
        // onDisconnected sets 2, the next scan-period intent resets it to 0 and notifies again.
        if (scanBleCallback != null && bleStatus != ble.CONNECTED.getValue()) {
            bleStatus = ble.SCANNING.getValue();
            scanBleCallback.callback(bleStatus);
        }
        BleDevice bleDevice = BleDevice.parse(intent);
        BleIntentType bleIntentType = BleIntentType.parse(intent);

        // Only DEVICE_FOUND causes action, and a connection is requested only when the device
        // advertises the UUID chosen in startScanning.
        if (bleIntentType == BleIntentType.DEVICE_FOUND) {
            if(bleDevice.hasServiceUuid(serviceUuidDface)) {
                BleServiceInterface.connect(bleDevice, connectionCallback);
            }
        } else if (bleIntentType == BleIntentType.BLUETOOTH_TURNED_ON) {

        }
    }

    /**
     * Receives ble status ints from onReceive, startScanning and the connection callbacks.
     */
    Callback<Integer> scanBleCallback;
    /**
     * Receives both BleAccessPoint objects and Integer status codes, hence the Object type.
     */
    Callback<Object> scanWifiCallback;
    Callback<Integer> connectWifiBleCallback;

    public void setBleScanCallback(Callback<Integer> bleScanCallback){
        scanBleCallback = bleScanCallback;
    }

    /**
     * Only sends the command; results come back asynchronously through onReadData, with one
     * BleAccessPoint per result message and an Integer per status message.
     */
    public void scanWifi(Callback<Object> callback){
        scanWifiCallback = callback;
        BleServiceInterface.write(mBleDevice, scanWifiCharacteristic, String.valueOf(BleCommands.SCAN_WIFI.getValue()));
    }

    public void connectToWifi(String ssid, int security, String key, String username, String password, Callback<Integer> callback){
        connectWifiBleCallback = callback;
        String command = String.valueOf(BleCommands.CONNECT_WIFI.getValue());
        // The fields follow the command code in fixed order; for ssid "Home", security 2, key "k",
        // username "u" and password "p" the suffix is ",Home,2,k,u,p".
        command += "," + ssid + "," + security + "," + key + "," + username + "," + password;
        BleServiceInterface.write(mBleDevice, scanWifiCharacteristic, command);
    }

    public void startScanning(String qrSetupKey){

        //QRKey erzeugen mit md5 (QRKEY sagt, welche ID das Geraet hat)
        UUID tempQRKey = UUID.nameUUIDFromBytes(qrSetupKey.getBytes());
        // nameUUIDFromBytes yields a name-based MD5 UUID, so the same key always maps to the same
        // service UUID.
        ParcelUuid tempServiceUUID = ParcelUuid.fromString(tempQRKey.toString());

        //Check ob die QRKEYs gleich sind
        if(!tempServiceUUID.equals(serviceUuidDface)){
            // Reached on the first call as well, since equals(null) is false; the old connection
            // is dropped and the flag cleared, so a scan with the new filter starts below.
            serviceUuidDface = tempServiceUUID;
            bleScanStarted = false;
            BleServiceInterface.disconnect(connectionCallback);
        }//Check ob das Service verbunden ist
        else if(bleStatus == ble.CONNECTED.getValue()){
            // Same key and already connected: the caller gets CONNECTED at once and no scan is
            // started.
            scanBleCallback.callback(bleStatus);
            return;
        }

        // Same key, not connected and a scan already running: nothing further happens.
        if(!bleScanStarted) {
            final List<BleScanFilter> bleScanFilterList = new ArrayList<BleScanFilter>();
            // todo: check readcharacteristic
            final BleScanFilter bleDoorServerFilter = new BleScanFilter.Builder()
                    .setServiceUuid(serviceUuidDface)
                    .setReadCharacterUuidList(Arrays.asList(receiveOpenDoorCharacteristic))
                    .build();
            bleScanFilterList.add(bleDoorServerFilter);

            // A fixed notification ID makes each new start replace the earlier notification rather
            // than add another.
            NotificationManagerCompat.from(contextApp).notify(SCAN_NOTIFICATION_ID, new NotificationCompat.Builder(contextApp).setContentTitle("BLE-Service gestartet").setContentText("Geräte werden gesucht...").setSmallIcon(R.drawable.ic_launcher).build());
            // Scans run in 1 s periods with 5 s pauses between them, and a connection attempt is
            // given 10 s.
            final BleScanSettings bleScanSettings = new BleScanSettings.Builder()
                    .setScanFilterList(bleScanFilterList)
                    .setScanningPeriodMs(1000)
                    .setScanningPauseMsBetweenPeriods(5000)
                    .setTotalScanDurationMs(0)
                    .setConnectingTimeoutMs(10000)
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                    .setBackgroundService()
                    .build();

            BleServiceInterface.startScan(bleScanSettings);
            // Set only after startScan has been called, so a scan with the same key is not started
            // again.
            bleScanStarted = true;


        }
    }

    public void stopScan(){
        BleServiceInterface.stopScan();
    }

    public void destroy(){
        BleServiceInterface.destroyService();
    }

    /**
     * Shared by connect in onReceive and disconnect in startScanning, so all connection events for
     * this handler land here.
     */
    private final BleConnectionCallback connectionCallback = new BleConnectionCallback() {

        @Override
        public void onConnecting(BleDevice bleDevice) {
            Log.i(TAG, "onConnecting, bleDevice = " + bleDevice.toString());
        }

        @Override
        public void onConnected(BleDevice bleDevice) {
            Log.i(TAG, "onConnected, bleDevice = " + bleDevice.toString());
            mConnected = true;
            bleStatus = ble.CONNECTED.getValue();
            scanBleCallback.callback(bleStatus);
            // Kept after disconnect too; Wi-Fi commands keep using this device until another
            // connects.
            mBleDevice = bleDevice;

            if(bleDevice.hasServiceUuid(serviceUuidDface)){
                Util.getTestString(1024);
            }
        }

        @Override
        public void onDisconnecting(BleDevice bleDevice) {
            Log.i(TAG, "onDisconnecting: bleDevice = " + (bleDevice != null ? bleDevice.toString() : ""));
        }

        @Override
        public void onDisconnected(BleDevice bleDevice) {
            Log.i(TAG, "onDisconnected: bleDevice = " + (bleDevice != null ? bleDevice.toString() : ""));
            mConnected = false;
            // mBleDevice is not cleared here, only the flag and status.
            bleStatus = ble.DISCONNECTED.getValue();
            scanBleCallback.callback(bleStatus);
        }

        @Override
        public void onReadData(BleDevice bleDevice, BluetoothGattCharacteristic characteristic, String readData) {
            Log.i(TAG, "onReadData: bleDevice = " + (bleDevice != null ? bleDevice.toString() : "") + "readData: " + readData);


            if (readData == null) {
                return;
            }

            // Codes extrahieren
            String[] tmpReceiveData = readData.split(":");

            if(tmpReceiveData.length > 0) {
                try {
                    // A non-numeric type or numeric field throws NumberFormatException, which is
                    // caught below so the message is just logged and dropped; unknown types fall
                    // through with no effect.
                    int type = Integer.parseInt(tmpReceiveData[0].trim());

                    if (type == BleCommands.SCAN_WIFI_RESULT.getValue()) {
                        if (tmpReceiveData.length > 4) {
                            // Needs at least five fields; fields 1 and 2 pass through as text,
                            // field 3 is trimmed and parsed as int, and field 4 is true only for
                            // "true" in any case, so " true" with a leading space gives false.
                            BleAccessPoint bap = new BleAccessPoint(tmpReceiveData[1], tmpReceiveData[2], Integer.parseInt(tmpReceiveData[3].trim()), Boolean.parseBoolean(tmpReceiveData[4]));
                            Log.d(TAG, bap.toString());
                            if (scanWifiCallback != null) {
                                scanWifiCallback.callback(bap);
                            }
                        } else {
                            Log.w(TAG, "onReadData: incomplete scan result");
                        }
                    } else if (type == BleCommands.SCAN_WIFI_STATUS.getValue()) {
                        if (tmpReceiveData.length > 1) {
                            if (scanWifiCallback != null) {
                                // Field 1 is trimmed and forwarded as an Integer to the same
                                // callback that receives scan results.
                                scanWifiCallback.callback(Integer.parseInt(tmpReceiveData[1].trim()));
                            }
                        } else {
                            Log.w(TAG, "onReadData: incomplete scan status");
                        }
                    } else if (type == BleCommands.CONNECT_WIFI_STATUS.getValue()) {
                        if (tmpReceiveData.length > 1) {
                            if(connectWifiBleCallback != null){
                                // Connect status goes to the callback stored by connectToWifi,
                                // parsed the same way as the scan status.
                                connectWifiBleCallback.callback(Integer.parseInt(tmpReceiveData[1].trim()));
                            }
                        } else {
                            Log.w(TAG, "onReadData: incomplete connect status");
                        }
                    }
                } catch (NumberFormatException e) {
                    Log.w(TAG, "onReadData: invalid data", e);
                }
            }

        }

        @Override
        public void onBleError(BleErrorType bleErrorType, BleErrorInfo bleErrorInfo, Exception e) {
            // Errors are only logged; connection state and status are left unchanged.
            Log.e(TAG, "onBleError: type = " + (bleErrorType != null ? bleErrorType.toString() : "") + ", info = " + (bleErrorInfo != null ? bleErrorInfo.toString() : "") + ", e = " + (e != null ? e.getMessage() : ""));
        }

    };

    /**
     * Reflects the most recent onConnected or onDisconnected call, false before either.
     */
    public boolean isConnected(){
        return mConnected;
    }

}
