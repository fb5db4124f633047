/*
 * Drives the phone-as-GATT-server path. Starting the service publishes a service and advertisement
 * for the stored key, and a BLE scan call publishes it again. A shadow device then connects and
 * subscribes by writing the notification descriptor. DeviceSideGattServer records every packet the
 * app notifies; the device's write requests, "prefix@payload", become page callbacks.
 * connectDevice clears the record, so each test sees only the packets its own calls cause.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.ParcelUuid;

import com.Renrivo.android.slitte.Ble.AutostartBleServerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The phone as GATT server; Robolectric's ShadowBluetoothGattServer stands in for the Wi-Fi device.
 */
@Config(shadows = BleServerTest.DeviceSideGattServer.class)
public class BleServerTest extends SlitteTestBase {
    /** Robolectric's GATT server, also keeping what the phone notifies to the device. */
    @Implements(BluetoothGattServer.class)
    public static class DeviceSideGattServer extends ShadowBluetoothGattServer {
        /**
         * Text of every packet the app notified, in order.
         */
        final List<String> notified = new ArrayList<String>();
        /** What the device does once it got the next packet. */
        Runnable afterNextPacket;

        @Implementation
        protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean confirm) {
            notified.add(new String(characteristic.getValue()));
            // Taken and cleared before running, so the action runs for one packet only, even if it
            // causes further notifications.
            Runnable after = afterNextPacket;
            afterNextPacket = null;
            if (after != null) {
                after.run();
            }
            // Reports every notification as sent.
            return true;
        }
    }

    private static final String KEY = "setup-key-42";
    /**
     * Derived as SlitteApp.bleServiceUuid derives it, so it is the UUID the server should publish.
     */
    private static final UUID SERVICE_UUID = UUID.nameUUIDFromBytes(KEY.getBytes());
    /** A Wi-Fi connect whose command takes three packets. */
    private static final String WIFI_CONNECT = "{\"ssid\": \"home\", \"security\": 2, \"key\": \"secret\", \"username\": \"user\", "
            + "\"password\": \"a-long-wifi-password\", \"callback\": \"onConnect\"}";
    private final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

    private ShadowBluetoothLeAdvertiser advertiser() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
    }

    private static BluetoothGattServer gattServer(AutostartBleServerService server) throws Exception {
        // Reads the service's current GATT server; after a republish this returns the new one.
        return (BluetoothGattServer) field(server.bleGattService, "mBluetoothGattServer");
    }

    /** BLE_SCAN start publishes the server; the device connects and subscribes. */
    private DeviceSideGattServer connectDevice() throws Exception {
        // Starting the scan with the key stores it and publishes the server under its UUID.
        jsonCall(148, "{\"start\": true, \"macFilter\": \"" + KEY + "\", \"callback\": \"onBle\"}");
        awaitRunning(service);
        DeviceSideGattServer server = Shadow.extract(gattServer(service));
        // The device's connection reaches the page as bleStatus 1.
        server.notifyConnection(device);
        assertEquals("onBle({\"bleStatus\":1});", page());
        BluetoothGattService gattService = (BluetoothGattService) field(service.bleGattService, "service");
        BluetoothGattDescriptor descriptor = gattService.getCharacteristics().get(0).getDescriptors().get(0);
        // The device subscribes by writing the enable-notification value to the first descriptor
        // of the first characteristic.
        server.getGattServerCallback().onDescriptorWriteRequest(device, 1, descriptor, false, true, 0,
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        server.notified.clear();
        return server;
    }

    @Test
    public void serviceStartShowsNotificationOpensAndAdvertisesTheKeysServiceAndStopsOnDestroy() throws Exception {
        // The key is stored first, so the started service has a UUID to publish.
        SlitteApp.setBleSetupKey(KEY);
        ServiceController<AutostartBleServerService> controller = Robolectric.buildService(AutostartBleServerService.class).create().startCommand(0, 1);
        AutostartBleServerService server = controller.get();
        // The service runs in the foreground with a notification titled "Nearby Service".
        Notification notification = shadowOf(server).getLastForegroundNotification();
        assertEquals("Nearby Service", shadowOf(notification).getContentTitle());
        awaitRunning(server);
        // Exactly one GATT service, under the key's UUID, and an advertisement carrying the same
        // UUID.
        assertEquals(1, gattServer(server).getServices().size());
        assertEquals(SERVICE_UUID, gattServer(server).getServices().get(0).getUuid());
        assertTrue(advertiser().getLastAdvertisingData().getServiceUuids().contains(new ParcelUuid(SERVICE_UUID)));
        assertEquals(1, advertiser().getAdvertisementRequestCount());
        BluetoothGattCharacteristic characteristic = gattServer(server).getServices().get(0).getCharacteristics().get(0);
        // The characteristic can notify, and both it and its descriptor allow reads and writes
        // only over an encrypted link.
        assertTrue((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0);
        int encrypted = BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED | BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED;
        assertEquals(encrypted, characteristic.getPermissions());
        assertEquals(encrypted, characteristic.getDescriptors().get(0).getPermissions());

        // Published again under a new key: the earlier server is closed and the new key advertised.
        BluetoothGattServer first = gattServer(server);
        UUID otherUuid = UUID.nameUUIDFromBytes("other-key".getBytes());
        SlitteApp.setBleSetupKey("other-key");
        server.publishServer();
        // Polls up to 100 times 50 ms, 5 seconds in all, because republishing completes off the
        // test thread.
        for (int i = 0; i < 100 && !advertiser().getLastAdvertisingData().getServiceUuids().contains(new ParcelUuid(otherUuid)); i++) {
            Thread.sleep(50);
        }
        assertTrue(advertiser().getLastAdvertisingData().getServiceUuids().contains(new ParcelUuid(otherUuid)));
        // The count stays 1, so the earlier advertisement was stopped before the new key's began.
        assertEquals(1, advertiser().getAdvertisementRequestCount());
        // The earlier GATT server is closed, and the new one carries the new UUID.
        assertTrue(((ShadowBluetoothGattServer) Shadow.extract(first)).isClosed());
        assertEquals(otherUuid, gattServer(server).getServices().get(0).getUuid());

        // Destroying the service leaves the foreground, stops advertising and closes the server.
        controller.destroy();
        assertTrue(shadowOf(server).isForegroundStopped());
        assertEquals(0, advertiser().getAdvertisementRequestCount());
        assertTrue(((ShadowBluetoothGattServer) Shadow.extract(gattServer(server))).isClosed());
    }

    @Test
    public void wifiScanThroughTheServerNotifiesTheDeviceAndHandsItsResultsToThePage() throws Exception {
        DeviceSideGattServer server = connectDevice();
        jsonCall(149, "{\"enabled\": true, \"callback\": \"onWifi\"}");
        // The Wi-Fi scan reaches the device as the single packet 11.
        assertEquals("[11]", server.notified.toString());

        // Prefix 4 carries one result as JSON. The SSID home@5G keeps its '@', so only the first
        // '@' splits prefix from payload, and [WPA2-PSK-CCMP] becomes security 2.
        server.notifyOnCharacteristicWriteRequest(device, 2, activity.bleCharacteristic, false, true, 0,
                "4@{\"SSID\": \"home@5G\", \"capabilities\": \"[WPA2-PSK-CCMP]\", \"level\": -40, \"connected\": true}".getBytes());
        assertEquals("onWifi({\"SSID\":\"home@5G\",\"level\":-40,\"connected\":true,\"security\":2});", page());
        // Prefix 3 carries the scan status, here 1.
        server.notifyOnCharacteristicWriteRequest(device, 3, activity.bleCharacteristic, false, true, 0, "3@1".getBytes());
        assertEquals("onWifi({\"wifiScanStatus\":1});", page());
    }

    @Test
    public void wifiConnectGoesInPacketsAndItsStatusReachesThePage() throws Exception {
        DeviceSideGattServer server = connectDevice();
        jsonCall(150, WIFI_CONNECT);
        // Three packets, each led by one digit; their pieces "2,home,2,secret,us",
        // "er,a-long-wifi-pass" and "word" join into the comma-joined command.
        assertEquals("[02,home,2,secret,us, 2er,a-long-wifi-pass, 3word]", server.notified.toString());

        // Prefix 5 carries the connect status, here 5.
        server.notifyOnCharacteristicWriteRequest(device, 2, activity.bleCharacteristic, false, true, 0, "5@5".getBytes());
        assertEquals("onConnect({\"connectWifiStatus\":5});", page());
    }

    @Test
    public void deviceDisconnectingWhileACommandIsSentReachesThePage() throws Exception {
        final DeviceSideGattServer server = connectDevice();
        // The device disconnects right after the first of the three packets.
        server.afterNextPacket = new Runnable() {
            @Override
            public void run() {
                server.notifyDisconnection(device);
            }
        };
        jsonCall(150, WIFI_CONNECT);
        // The disconnection reaches the page as bleStatus 2 while the command is still being sent.
        assertEquals("onBle({\"bleStatus\":2});", page());
    }

    @Test
    public void readsAreAnsweredAndMalformedStatusWritesIgnored() throws Exception {
        DeviceSideGattServer server = connectDevice();
        server.clearResponses();
        // One read before any command and one after the scan; each read gets a response.
        server.getGattServerCallback().onCharacteristicReadRequest(device, 2, 0, activity.bleCharacteristic);
        jsonCall(149, "{\"enabled\": true, \"callback\": \"onWifi\"}");
        server.getGattServerCallback().onCharacteristicReadRequest(device, 3, 0, activity.bleCharacteristic);
        assertEquals(2, server.getResponses().size());
        // After the scan, a read returns the scan's packet 11.
        assertEquals("11", new String(server.getResponses().get(1)));

        // "3" has no '@' and "3@x" has a non-numeric status; both are dropped, so the page still
        // shows the connect report.
        server.notifyOnCharacteristicWriteRequest(device, 4, activity.bleCharacteristic, false, true, 0, "3".getBytes());
        server.notifyOnCharacteristicWriteRequest(device, 5, activity.bleCharacteristic, false, true, 0, "3@x".getBytes());
        assertEquals("onBle({\"bleStatus\":1});", page());
        // The same prefix, well formed, does reach the page.
        server.notifyOnCharacteristicWriteRequest(device, 6, activity.bleCharacteristic, false, true, 0, "3@1".getBytes());
        assertEquals("onWifi({\"wifiScanStatus\":1});", page());
    }

    @Test
    public void scanStopTellsEachConnectedDeviceToDisconnectAndReportsStopped() throws Exception {
        DeviceSideGattServer server = connectDevice();
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        // The device is registered as connected with the manager, so stopping finds it to notify.
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        jsonCall(148, "{\"start\": false, \"callback\": \"onBle\"}");
        // Stopping sends the packet 16 to the connected device and reports bleStatus 3.
        assertEquals("[16]", server.notified.toString());
        assertEquals("onBle({\"bleStatus\":3});", page());
    }

    @Test
    public void serverWriteSendsTheCommandByItsNumberAndNothingOutOfRange() throws Exception {
        DeviceSideGattServer server = connectDevice();
        // Command 1 reaches the device as 11.
        jsonCall(64, "{\"command\": 1}");
        assertEquals("[11]", server.notified.toString());
        // Commands 0 and 7 give no command, so nothing is sent and the list still holds only the
        // first packet.
        jsonCall(64, "{\"command\": 0}");
        jsonCall(64, "{\"command\": 7}");
        assertEquals("[11]", server.notified.toString());
    }
}
