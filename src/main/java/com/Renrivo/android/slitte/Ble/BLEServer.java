/*
 * Hosts a GATT server through which the app talks to one peer device over a characteristic that
 * supports notify and write. It sends Wi-Fi scan and connect commands and receives their status
 * and results. initialize opens the server and adds the service. The peer's write to the
 * descriptor stores the device and characteristic in SlitteActivity, and sendCommand later
 * notifies that pair, splitting long text into prefixed packets. Replies arrive as write requests
 * of the form code@payload and go to the callback set by bleWifiScan or bleConnectWifi. Connection
 * changes and shutdown are reported as ble values to the scan callback and mirrored in
 * SlitteActivity.bleConnectionStatus.
 */
package com.Renrivo.android.slitte.Ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.Renrivo.android.chayns.calls.data.BleAccessPoint;
import com.Renrivo.android.chayns.calls.data.BleCommands;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.google.gson.Gson;

import java.util.List;
import java.util.UUID;

public class BLEServer {
    private final static String TAG = BLEServer.class.getSimpleName();
    BluetoothGattService service;

    /**
     * Each split packet carries this many characters of the prefixed text. Every packet after the
     * first also gets a one-character prefix.
     */
    private static final int PACKET_SIZE = 19;
    /**
     * Packet prefixes: 1 marks a whole message, 0 the first of several, 2 a middle one and 3 the
     * last.
     */
    private static final String PREFIX_START_END_PCK = "1";
    private static final String PREFIX_START_PCK = "0";
    private static final String PREFIX_END_PCK = "3";
    private static final String PREFIX_FOLLOWING_PCK = "2";

    // BleScan Stuff
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGattServer mBluetoothGattServer;
    private BluetoothManager mBluetoothManager;
    private Callback<Integer> scanBleCallback;
    public int bleStatus;

    /**
     * Status codes passed to the scan callback through getValue.
     */
    public enum ble {
        SCANNING(0),
        CONNECTED(1),
        DISCONNECTED(2),
        STOPPED(3),
        NO_LOCATION_PERMISSION(4);

        private int value;

        ble(int _value) {
            value = _value;
        }

        public int getValue() {
            return value;
        }
    }

    private WifiManager wifiManager;
    private List<ScanResult> results;
    private int wifiState;
    private Callback<Object> scanWifiCallback;
    private String connectedSsid;
    private Callback<Integer> connectWifiBleCallback;

    private int size = 0;

    public void setBleScanCallback(Callback<Integer> callback) {
        scanBleCallback = callback;
    }

    /**
     * Scan status integers and BleAccessPoint results both come back through this one callback,
     * which is why it is typed Object. They arrive later, as write requests.
     */
    public void bleWifiScan(Callback<Object> callback) {
        scanWifiCallback = callback;
        scanWifi();
    }

    /**
     * Only the latest callback is kept, so a second call before the peer answers replaces the
     * first.
     */
    public void bleConnectWifi(String ssid, int security, String key, String username, String password, Callback<Integer> callback) {
        connectWifiBleCallback = callback;
        connectToWifi(ssid, security, key, username, password);
    }

    /**
     * Fetches the BluetoothManager once and keeps it, but rereads the adapter on every call.
     * Returns false when either is unavailable, and the GATT server is then left as it was.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) SlitteApp.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        // Runs only after both lookups succeed, because opening the server needs
        // mBluetoothManager.
        addDefinedGattServerServices();

        return true;
    }

    /**
     * Does nothing when initialize never obtained a manager.
     */
    public void stopGattServer() {
        if (mBluetoothManager != null) {
            List<BluetoothDevice> connectedGattDevices = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
            if (connectedGattDevices != null && connectedGattDevices.size() > 0) {
                for (BluetoothDevice device : connectedGattDevices) {
                    // Every connected device gets the disconnect command as one whole-message
                    // packet, sent on the characteristic the activity recorded.
                    String tempString = PREFIX_START_END_PCK + BleCommands.DISCONNECT_BLE.getValue();
                    if (SlitteActivity.getInstance().bleCharacteristic != null) {
                        SlitteActivity.getInstance().bleCharacteristic.setValue(tempString.getBytes());
                        mBluetoothGattServer.notifyCharacteristicChanged(
                                device,
                                SlitteActivity.getInstance().bleCharacteristic,
                                false
                        );
                    }
                }
            }
            // Reported whenever a manager exists, even when no device was connected.
            if (scanBleCallback != null)
                scanBleCallback.callback(ble.STOPPED.getValue());
            SlitteActivity.getInstance().bleConnectionStatus = ble.STOPPED.getValue();
            if (mBluetoothGattServer != null)
                mBluetoothGattServer.close();
        }
    }

    public void addDefinedGattServerServices() {
        // Requires API 18 and a configured service UUID; otherwise nothing is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && SlitteApp.bleServiceUuid() != null) {
            // Closes any server from an earlier initialize, so repeated calls leave exactly one
            // open.
            if (mBluetoothGattServer != null)
                mBluetoothGattServer.close();
            mBluetoothGattServer = mBluetoothManager.openGattServer(SlitteApp.getAppContext(), mGattServerCallback);

            service = new BluetoothGattService(UUID.fromString(SlitteApp.bleServiceUuid()),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);

            // Reads and writes require an encrypted link, and notify lets sendCommand push data to
            // the peer.
            BluetoothGattCharacteristic writeCharacteristic = new BluetoothGattCharacteristic(
                    UUID.fromString("86c86302-fc10-1399-df43-fceb24618252"),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED | BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED);
            BluetoothGattCharacteristic readCharacteristic = new BluetoothGattCharacteristic(
                    UUID.fromString("86c86302-fc10-1399-df43-fceb24618252"),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);

            // onDescriptorWriteRequest uses the peer's write to this descriptor to record the
            // device and characteristic that sendCommand notifies.
            BluetoothGattDescriptor mDescriptor = new BluetoothGattDescriptor(
                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED | BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED
            );
            writeCharacteristic.addDescriptor(mDescriptor);

            service.addCharacteristic(writeCharacteristic);

            // onServiceAdded fires once this is registered and reports SCANNING.
            mBluetoothGattServer.addService(service);

            Log.d("HELLO", "Created our own GATT server.\r\n");
        }
    }

    /**
     * Data under 19 bytes goes as one packet prefixed 1. Longer data is prefixed 0 and cut into
     * 19-character slices; later slices get prefix 2, or 3 for the last. Nothing is sent until a
     * descriptor write has recorded a characteristic.
     */
    public void sendCommand(String data) {
        // A disconnection clears the activity's fields from another thread while packets are sent.
        BluetoothGattCharacteristic bleCharacteristic = SlitteActivity.getInstance().bleCharacteristic;
        BluetoothDevice bleDevice = SlitteActivity.getInstance().bleDevice;
        if (bleCharacteristic != null) {
            // Example: data "12" is 2 bytes, so the single packet "112" is sent.
            if (data.getBytes().length < PACKET_SIZE) {
                String tempString = PREFIX_START_END_PCK + data;
                bleCharacteristic.setValue(tempString.getBytes());
                mBluetoothGattServer.notifyCharacteristicChanged(
                        bleDevice,
                        bleCharacteristic,
                        false
                );
            } else {
                String tempString = PREFIX_START_PCK + data;
                // Example: 30 characters of data give a 31-character tempString and 31/19+1 = 2
                // packets. Characters 0 to 18 go as they are, then "3" plus characters 19 to 30.
                int packetsCount = (tempString.length() / PACKET_SIZE) + 1;
                for (int i = 0; i < packetsCount; i++) {
                    int length;
                    // Clamps the last slice to the end of the text.
                    if (i * PACKET_SIZE + PACKET_SIZE > tempString.length()) {
                        length = tempString.length();
                    } else {
                        length = i * PACKET_SIZE + PACKET_SIZE;
                    }

                    String packetPrefix = "";
                    // The first packet gets no extra prefix because tempString already begins with
                    // 0.
                    if (i > 0) {
                        if (i == packetsCount - 1) {
                            packetPrefix = PREFIX_END_PCK;
                        } else {
                            packetPrefix = PREFIX_FOLLOWING_PCK;
                        }
                    }
                    packetPrefix += tempString.substring(i * PACKET_SIZE, length);

                    bleCharacteristic.setValue(packetPrefix.getBytes());
                    mBluetoothGattServer.notifyCharacteristicChanged(
                            bleDevice,
                            bleCharacteristic,
                            false
                    );

                    try {
                        // Spaces packets 200 ms apart, so sending n packets blocks the calling
                        // thread for about n times 200 ms.
                        Thread.sleep(200);
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Handles the Android callbacks for the server opened in addDefinedGattServerServices. Each
     * handler also calls the superclass.
     */
    private BluetoothGattServerCallback mGattServerCallback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, final int status, int newState) {
            Log.d("HELLO", "Our gatt server connection state changed, new state ");
            Log.d("HELLO", Integer.toString(newState));
            // Acts only on real changes, so a repeated report of the same state does not reach the
            // callback twice.
            if (SlitteActivity.getInstance().bleConnectionStatus != newState) {
                SlitteActivity.getInstance().bleConnectionStatus = newState;

                // Stays -1 for states other than connected and disconnected, and -1 is still
                // passed to the callback.
                int newBleStatus = -1;

                if (SlitteActivity.getInstance().bleConnectionStatus == BluetoothProfile.STATE_CONNECTED) {
                    newBleStatus = ble.CONNECTED.getValue();
                } else if (SlitteActivity.getInstance().bleConnectionStatus == BluetoothProfile.STATE_DISCONNECTED) {
                    newBleStatus = ble.DISCONNECTED.getValue();

                    // Clearing these stops sendCommand from sending until the next descriptor
                    // write records a device again.
                    SlitteActivity.getInstance().bleDevice = null;
                    SlitteActivity.getInstance().bleCharacteristic = null;
                }

                if (scanBleCallback != null)
                    scanBleCallback.callback(newBleStatus);
            }

            super.onConnectionStateChange(device, status, newState);
        }

        @Override
        public void onServiceAdded(final int status, BluetoothGattService service) {
            Log.d("HELLO", "Our gatt server service was added.");
            if (scanBleCallback != null)
                scanBleCallback.callback(ble.SCANNING.getValue());
            super.onServiceAdded(status, service);
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, final int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            Log.d("HELLO", "Our gatt characteristic was read.");
            // A stored value that is empty or not numeric leaves command at -1, and that value is
            // echoed back.
            final byte[] res = characteristic.getValue();
            String parsed = res != null ? new String(res) : "";
            int command = -1;
            try {
                command = Integer.parseInt(parsed);
            } catch (NumberFormatException e) {
                Log.d(TAG, "Read of a value that is no command: " + parsed);
            }
            // When the stored value is the scan command, the reply carries no data. Otherwise it
            // returns the stored bytes from the requested offset.
            if (command == BleCommands.SCAN_WIFI.getValue())
                mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
            else
                mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, res);
            super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
        }

        @Override
        public void onCharacteristicWriteRequest(final BluetoothDevice device, final int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, final boolean responseNeeded, int offset, final byte[] value) {
            Log.d("HELLO", "We have received a write request for one of our hosted characteristics");
            // Every write is acknowledged with success before parsing, so malformed content is
            // never reported as a GATT error.
            mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);

            String decodedValue = new String(value);

            // Payloads look like code@rest, and the limit of 2 keeps any further @ inside rest.
            // Without an @ there is no second element, and the catch blocks below absorb the index
            // error.
            String[] parsedCommand = decodedValue.trim().split("@", 2);
            if (parsedCommand[0].equals(String.valueOf(BleCommands.SCAN_WIFI_STATUS.getValue()))) {
                try {
                    if (scanWifiCallback != null)
                        scanWifiCallback.callback(Integer.parseInt(parsedCommand[1]));
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (parsedCommand[0].equals(String.valueOf(BleCommands.SCAN_WIFI_RESULT.getValue()))) {
                // Each result write carries one access point as JSON after the @.
                final Gson gson = new Gson();
                try {
                    BleAccessPoint bleAccessPoint = gson.fromJson(parsedCommand[1], BleAccessPoint.class);

                    Log.d(TAG, bleAccessPoint.toString());

                    if (scanWifiCallback != null)
                        scanWifiCallback.callback(bleAccessPoint);
                } catch (Exception e) {
                    // Reached on a missing payload or JSON that Gson cannot map; the callback is
                    // then not called.
                    e.printStackTrace();
                }
            } else if (parsedCommand[0].equals(String.valueOf(BleCommands.CONNECT_WIFI_STATUS.getValue()))) {
                // Wi-Fi connect status. A code that matches no branch is ignored.
                try {
                    if (connectWifiBleCallback != null) {
                        connectWifiBleCallback.callback(Integer.parseInt(parsedCommand[1]));
                    }
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, final int requestId, final int offset, final BluetoothGattDescriptor descriptor) {
            Log.d("HELLO", "Our gatt server descriptor was read.");
            super.onDescriptorReadRequest(device, requestId, offset, descriptor);
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device,
                                             final int requestId, BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded,
                                             int offset,
                                             byte[] value) {
            Log.d("HELLO", "Our gatt server descriptor was written.");
            mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
            // Records the descriptor's characteristic and the writing device as the target
            // sendCommand notifies. A write from another device replaces both.
            SlitteActivity.getInstance().bleCharacteristic = descriptor.getCharacteristic();
            SlitteActivity.getInstance().bleDevice = device;
            super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
        }

        @Override
        public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
            Log.d("HELLO", "Our gatt server on execute write.");
            super.onExecuteWrite(device, requestId, execute);
        }
    };

    /**
     * Results come back later as write requests handled in onCharacteristicWriteRequest.
     */
    public void scanWifi() {
        sendCommand(String.valueOf(BleCommands.SCAN_WIFI.getValue()));
    }

    private void connectToWifi(String ssid, int security, String key, String username, String password) {
        String command = String.valueOf(BleCommands.CONNECT_WIFI.getValue());
        // Fields are joined with commas. For example, ssid Home, security 2, key k and empty
        // credentials give the code followed by ",Home,2,k,,".
        command += "," + ssid + "," + security + "," + key + "," + username + "," + password;

        sendCommand(command);
    }
}
