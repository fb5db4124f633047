/*
 * Hosts the page in a WebView and exposes itself to it as "SlitteApp". jsonCall maps the page's
 * action number through General to a call class, refuses requests lacking @JSONRequired fields,
 * fills the call with Gson and runs it on the UI thread. The call then uses this activity's
 * CallInterface methods, which send BLE work either to BleHandler, with the phone as central, or
 * to the bound AutostartBleServerService, with the phone as GATT server. Results return through
 * executeJavascript. bleServerService stays null until the service is bound, so every use checks
 * it first.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.CallInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.action.general.AdvancedExternalLinkCall;
import com.Renrivo.android.chayns.calls.action.general.BleScanCall;
import com.Renrivo.android.chayns.calls.action.general.BleWifiConnectCall;
import com.Renrivo.android.chayns.calls.action.general.BleWifiScanCall;
import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL;
import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall;
import com.Renrivo.android.chayns.calls.commands.General;
import com.Renrivo.android.chayns.calls.data.BleCommands;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.Tapp;
import com.Renrivo.android.slitte.Ble.AutostartBleServerService;
import com.Renrivo.android.slitte.Ble.BleCommandsCall;
import com.Renrivo.android.slitte.broadcast.BleHandler;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SlitteActivity extends Activity implements BaseCallsInterface, CallInterface {
    private final static String TAG = SlitteActivity.class.getSimpleName();
    /**
     * Set in onCreate; getInstance returns null before any activity has been created.
     */
    private static SlitteActivity instance;

    /**
     * Written by Bluetooth code outside this class; the server tests pass bleCharacteristic as the
     * characteristic of the device's write requests.
     */
    public BluetoothGattCharacteristic bleCharacteristic;
    public BluetoothDevice bleDevice;
    public int bleConnectionStatus;

    private final Gson gson = new Gson();
    private WebView webView;
    private BleHandler bleHandler;
    private AutostartBleServerService bleServerService;
    /**
     * The page's current Wi-Fi scan listener; bleWifiScan forwards results only while this still
     * refers to the same object, and stopBleWifiScan clears it.
     */
    private Callback<Object> bleWifiScanCallback;

    /**
     * Binding is asynchronous, so bleServerService is null from onCreate until onServiceConnected
     * runs, and again after a disconnect.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's LocalBinder, so the service and activity must
            // share a process.
            bleServerService = ((AutostartBleServerService.LocalBinder) service).getServerInstance();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleServerService = null;
        }
    };

    public static SlitteActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        webView = new WebView(this);
        // JavaScript is enabled and the interface added before loadUrl, so the start page can call
        // SlitteApp.jsonCall as soon as it runs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "SlitteApp");
        setContentView(webView);
        webView.loadUrl(getString(R.string.start_url));

        bleHandler = new BleHandler(this);

        // The service is both started and bound: starting keeps it running beyond this activity's
        // binding, and binding gives the local binder that sets bleServerService.
        Intent serviceIntent = new Intent(this, AutostartBleServerService.class);
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Unbinding leaves the started service running; only this activity's link to it ends.
        unbindService(serviceConnection);
        bleHandler.destroy();
        super.onDestroy();
    }

    /**
     * The page's way in: {"action": n, "value": {...}}, n being a General number.
     */
    @JavascriptInterface
    public void jsonCall(String json) {
        // Called by the WebView off the UI thread. A body that is not a JSON object, or lacks
        // "action", throws here, and nothing catches it.
        JsonObject request = gson.fromJson(json, JsonObject.class);
        int action = request.get("action").getAsInt();
        Class<?> callClass = null;
        // Every constant is checked without stopping; if two shared one number, the later
        // constant's class would be used.
        for (General general : General.values()) {
            if (general.getValue() == action) {
                callClass = getCallClass(general);
            }
        }
        // Numbers matching no constant, and constants that getCallClass does not map, both end
        // here with only a log line.
        if (callClass == null) {
            Log.w(TAG, "jsonCall: unknown action " + action);
            return;
        }

        // A missing "value" becomes an empty object, so only calls without required fields can run
        // without it.
        JsonObject value = request.has("value") ? request.getAsJsonObject("value") : new JsonObject();
        // Only fields declared on the call class itself are checked, and only for presence: a key
        // given as JSON null still passes. For example, {"start": true} for BleScanCall lacks
        // "callback" and is refused.
        for (Field field : callClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(JSONRequired.class) && !value.has(field.getName())) {
                Log.w(TAG, "jsonCall: action " + action + " lacks " + field.getName());
                return;
            }
        }

        // Fields the JSON omits keep Java defaults: false, 0 or null, as macFilter does when
        // absent.
        final Object call = gson.fromJson(value, callClass);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // BleCommandsCall is handled here directly; every other class returned by
                // getCallClass is cast to BaseChaynsCall, so it must extend it.
                if (call instanceof BleCommandsCall) {
                    bleServerWrite((BleCommandsCall) call);
                } else {
                    ((BaseChaynsCall) call).call(SlitteActivity.this);
                }
            }
        });
    }

    /**
     * Five General constants map to call classes; every other constant yields null, which jsonCall
     * treats as unknown.
     */
    private static Class<?> getCallClass(General general) {
        switch (general) {
            case ADVANCED_EXTERNAL_LINK:
                return AdvancedExternalLinkCall.class;
            case BLE_SCAN:
                return BleScanCall.class;
            case BLE_WIFI_SCAN:
                return BleWifiScanCall.class;
            case BLE_WIFI_CONNECT:
                return BleWifiConnectCall.class;
            case BLE_SERVER_WRITE:
                return BleCommandsCall.class;
            default:
                return null;
        }
    }

    /**
     * Sends the command number as decimal text; command 1 goes out as "1", which the server test
     * receives as the packet 11. A null command, as out-of-range numbers give in the tests, or an
     * unbound service, sends nothing.
     */
    private void bleServerWrite(BleCommandsCall call) {
        BleCommands command = call.getCommand();
        if (command != null && bleServerService != null) {
            bleServerService.bleGattService.sendCommand(String.valueOf(command.getValue()));
        }
    }

    /**
     * The activity is its own action set, so calls reach the methods below.
     */
    @Override
    public CallInterface getCallInterface() {
        return this;
    }

    @Override
    public void executeJavascript(final String script) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    @Override
    public void openExternalUrl(String url, String color, int colorMode, String tappIdUrl, String title, boolean noPushCheck, boolean login) {
        // Only the URL and title are used; the other arguments have no effect here.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        startActivity(intent);
    }

    @Override
    public boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Starting looks for the device of the setup key in both roles: BleHandler scans for it, and
     * the server is published under the same UUID.
     */
    @Override
    public void bleScanDevices(boolean start, String macFilter, Callback<Integer> callback) {
        // The key is stored first, because the server test shows that publishServer advertises the
        // UUID derived from the stored key. A null macFilter removes the stored key, so no UUID
        // can be advertised.
        if (start) {
            SlitteApp.setBleSetupKey(macFilter);
            // Both sides get the same listener, so whichever side the device reaches reports its
            // status through one page callback.
            bleHandler.setBleScanCallback(callback);
            bleHandler.startScanning(macFilter);
            // Before binding completes, only the central scan runs and no server is published.
            if (bleServerService != null) {
                bleServerService.setBleScanCallback(callback);
                bleServerService.publishServer();
            }
        } else {
            // Stopping ends the central scan and tells every connected device to disconnect; the
            // server test sees the packet 16 and bleStatus 3.
            bleHandler.stopScan();
            if (bleServerService != null) {
                bleServerService.disconnectAll();
            }
        }
    }

    @Override
    public void bleWifiScan(final Callback<Object> callback) {
        // A new scan replaces the stored listener, so late results from an earlier scan fail the
        // identity check below and are dropped.
        bleWifiScanCallback = callback;
        Callback<Object> pendingCallback = new Callback<Object>() {
            @Override
            public void callback(Object value) {
                // Only while the page still waits for this scan.
                if (bleWifiScanCallback == callback) {
                    callback.callback(value);
                }
            }
        };
        // An existing central connection is preferred over the server; with neither, nothing is
        // sent and the listener never fires.
        if (bleHandler.isConnected()) {
            bleHandler.scanWifi(pendingCallback);
        } else if (bleServerService != null) {
            bleServerService.bleWifiScan(pendingCallback);
        }
    }

    @Override
    public void bleConnectWifi(String ssid, int security, String key, String username, String password, Callback<Integer> callback) {
        // The same routing as bleWifiScan, but the listener is passed directly, so stopBleWifiScan
        // does not affect connect results.
        if (bleHandler.isConnected()) {
            bleHandler.connectToWifi(ssid, security, key, username, password, callback);
        } else if (bleServerService != null) {
            bleServerService.bleConnectWifi(ssid, security, key, username, password, callback);
        }
    }

    @Override
    public void stopBleWifiScan() {
        // Only the gate in bleWifiScan is closed; nothing is sent to the device, whose later
        // results are silently dropped.
        bleWifiScanCallback = null;
    }

    // No call of this app reaches the following actions.

    @Override
    public void openExternalUrl(String url) {
    }

    @Override
    public void showImageViewer(int startRotation, ArrayList<String> pictures, ArrayList<ShowPictureCall.PictureItem> pictureItems) {
    }

    @Override
    public void openInternalURL(String url, String title, boolean isShopping, ShowInternalURL.TYPE type, ShowInternalURL.ANIMATION animation, Callback<String> callback) {
    }

    @Override
    public void selectTappByName(String tappName, String url) {
    }

    @Override
    public void selectTappByPosition(int tappPosition, String url) {
    }

    @Override
    public void selectTappById(int groupId, String url) {
    }

    @Override
    public void selectTappByShowName(String urlName, String url) {
    }

    @Override
    public void selectAlbumByName(String album) {
    }

    @Override
    public void selectAlbumById(long albumId) {
    }

    @Override
    public void showVideo(String url) {
    }

    @Override
    public void vibrate(long[] pattern) {
    }

    @Override
    public void closeCurrentView() {
    }

    @Override
    public void closeCurrentView(CloseInternalURLCall.CloseInternalURLCallData callData) {
    }

    @Override
    public void createTappShortcut(String tappGroupId, String tappGroupName) {
    }

    @Override
    public void refreshView(int waitPeriod, boolean forceReload) {
    }

    @Override
    public void createOrUpdateSubTapp(Tapp tapp) {
    }

    @Override
    public void removeSubTapp(int id) {
    }

    @Override
    public void showMyChaynsNotificationsDialog(String title, String message) {
    }

    @Override
    public void enabledBluetooth(Callback<Boolean> bluetoothEnabledCallback) {
    }

    @Override
    public void getConnectedBluetoothDevice(Callback<Object> callback) {
    }

    @Override
    public void startBluetoothConnectionListener(boolean deviceLost, Callback<Object> callback) {
    }

    @Override
    public void pairBluetoothDevice(String deviceMAC, Callback<Boolean> bluetoothDevicePairingCallback) {
    }

    @Override
    public void connectBluetoothDevice(String deviceMAC, String serviceUUID, String characteristicUUID, Callback<Boolean> deviceConnectedCallback) {
    }

    @Override
    public void disconnectBluetoothDevice(Callback<Boolean> deviceDisconnectedCallback) {
    }

    @Override
    public void unpairBluetoothDevice(String deviceMAC, Callback<Boolean> callback) {
    }

    @Override
    public void writeToBluetoothDevice(String data, Callback<Object> callback) {
    }

    @Override
    public void scanForBluetoothDevices(Callback<Object> bluetoothScanResultCallback) {
    }

    @Override
    public void stopBluetoothScan() {
    }
}
