/*
 * Keeps the BLE GATT server and advertiser running as a foreground service and passes Wi-Fi scan
 * and connect requests to the one BLEServer it owns. A start posts a notification, then a worker
 * thread initializes the server, waits a second and starts advertising. Bound clients reach this
 * instance through LocalBinder, and onDestroy tears everything down in reverse order.
 */
package com.Renrivo.android.slitte.Ble;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

public class AutostartBleServerService extends Service {
    private final static String TAG = AutostartBleServerService.class.getSimpleName();
    IBinder mBinder = new LocalBinder();
    public BLEServer bleGattService = new BLEServer();
    private BLEAdvertiser bleAdvertiser = new BLEAdvertiser();
    /**
     * Only the start threads set this to true, after advertising begins, and onDestroy sets it to
     * false. It therefore stays false during the one-second start delay.
     */
    private boolean running;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification();
        Thread thread = new Thread() {
            @Override
            public void run() {
                bleGattService.initialize();
                // Gives the newly opened GATT server a second before advertising starts, which is
                // why setup runs off the main thread.
                SlitteApp.sleep(1000);
                bleAdvertiser.startAdvertising();
                running = true;
            }
        };
        thread.start();

        // The system will not recreate this service after killing it, so a client must start it
        // again.
        return Service.START_NOT_STICKY;
    }

    public void publishServer() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                bleGattService.initialize();
                SlitteApp.sleep(1000);
                bleAdvertiser.startAdvertising();
                running = true;
            }
        };
        thread.start();
    }

    @Override
    public void onDestroy() {
        running = false;
        // stopGattServer sends each connected device the disconnect command and reports STOPPED
        // before closing the server.
        bleGattService.stopGattServer();
        bleAdvertiser.stopAdvertising();
        stopForeground(true);
        super.onDestroy();
    }

    private static final int NOTIFICATION_ID = 2;

    private void showNotification() {
        Notification cNotification = new Notification.Builder(this)
                .setContentTitle("Nearby Service")
                .setSmallIcon(R.drawable.ic_launcher)
                .build();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, cNotification);
        // Uses the same ID as notify above, so the foreground notification replaces the posted one
        // instead of adding a second.
        startForeground(NOTIFICATION_ID, cNotification);
    }

    public boolean isRunning() {
        return running;
    }

    public void disconnectAll() {
        bleGattService.stopGattServer();
    }

    public class LocalBinder extends Binder {
        public AutostartBleServerService getServerInstance() {
            return AutostartBleServerService.this;
        }
    }

    public void setBleScanCallback(Callback<Integer> callback) {
        bleGattService.setBleScanCallback(callback);
    }

    public void bleWifiScan(Callback<Object> callback) {
        bleGattService.bleWifiScan(callback);
    }

    public void bleConnectWifi(String ssid, int security, String key, String username, String password, Callback<Integer> callback) {
        bleGattService.bleConnectWifi(ssid, security, key, username, password, callback);
    }
}
