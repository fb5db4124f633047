/*
 * Drives the phone-as-central path: a shadow scanner holds an advertisement with the key's UUID,
 * and a BLE scan call with that key makes the app connect to it. The test then builds the device's
 * GATT service, reports the connection, and exchanges commands and notifications. Assertions read
 * the last script the page received and the last bytes the app wrote.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * The phone as central; Robolectric's scanner and GATT shadows stand in for the radio and the
 * Wi-Fi device.
 */
public class BleCentralTest extends SlitteTestBase {
    private static final String KEY = "setup-key-42";
    /**
     * Derived the same way as SlitteApp.bleServiceUuid, so the app's scan filter matches this
     * advertisement.
     */
    private static final UUID SERVICE_UUID = UUID.nameUUIDFromBytes(KEY.getBytes());
    /**
     * The test device offers one writable and one notifying characteristic under these UUIDs.
     */
    private static final UUID WRITE_UUID = UUID.fromString("86c86302-fc10-1399-df43-fceb24618252");
    private static final UUID READ_UUID = UUID.fromString("34534534-fc10-1399-df43-fceb24618252");
    private final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic readCharacteristic;

    /** An advertisement with the flags and the complete list of 128-bit service UUIDs. */
    private static ScanRecord advertising(UUID serviceUuid) {
        // 21 bytes: 3 for the flags structure and 18 for the UUID structure.
        ByteBuffer bytes = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
        // Each structure starts with a length byte that counts its type byte and data: 2 is the
        // type plus one flag byte, and 17 is the type plus 16 UUID bytes.
        bytes.put((byte) 2).put((byte) 0x01).put((byte) 0x06).put((byte) 17).put((byte) 0x07);
        // Little-endian with the low 64 bits first, so the 16 bytes are the UUID reversed, the
        // order BLE advertisements use for 128-bit UUIDs.
        bytes.putLong(serviceUuid.getLeastSignificantBits()).putLong(serviceUuid.getMostSignificantBits());
        return ScanRecord.parseFromBytes(bytes.array());
    }

    /** The device advertises its UUID; BLE_SCAN start with the key finds and connects it. */
    private void connectDevice() throws Exception {
        // The result is queued before the call, so the scan that the call starts finds it.
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, advertising(SERVICE_UUID), -50, 0));
        jsonCall(148, "{\"start\": true, \"macFilter\": \"" + KEY + "\", \"callback\": \"onBle\"}");
        awaitRunning(service);
        // The app filters its scan on the service UUID, not on an address.
        assertEquals(new ParcelUuid(SERVICE_UUID), scanner.getActiveScans().get(0).scanFilters().get(0).getServiceUuid());
        // Finding the device made the app open a GATT connection to it; this is that connection.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService deviceService = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        deviceService.addCharacteristic(new BluetoothGattCharacteristic(WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        readCharacteristic = new BluetoothGattCharacteristic(READ_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // Gives the notifying characteristic a descriptor, as a device offering notifications has.
        readCharacteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        deviceService.addCharacteristic(readCharacteristic);
        // The service is added before the connection is reported, so it is there once the app
        // looks for services.
        shadowOf(gatt).addDiscoverableService(deviceService);
        shadowOf(gatt).notifyConnection(device.getAddress());
        // A completed connection reaches the page as bleStatus 1.
        assertEquals("onBle({\"bleStatus\":1});", page());
    }

    /** The device notifies on the read characteristic, as the Bluetooth stack hands it on. */
    private void deviceNotifies(String data) {
        // The value is set on the characteristic as well as passed as bytes, so the check holds
        // whichever of the two the app reads.
        readCharacteristic.setValue(data.getBytes());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, readCharacteristic, data.getBytes());
    }

    private String written() {
        return new String(shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void scanForTheKeysUuidConnectsTheDeviceAndReportsItsDisconnection() throws Exception {
        connectDevice();
        // The same onBle callback later reports the disconnection as bleStatus 2.
        shadowOf(gatt).notifyDisconnection(device.getAddress());
        assertEquals("onBle({\"bleStatus\":2});", page());
    }

    @Test
    public void wifiScanWritesToTheDeviceAndItsResultsReachThePage() throws Exception {
        connectDevice();
        jsonCall(149, "{\"enabled\": true, \"callback\": \"onWifi\"}");
        // The Wi-Fi scan goes to the device as the text "1".
        assertEquals("1", written());

        // A colon-separated record: prefix 4, SSID home, capabilities, level -40 and connected
        // true. It becomes one result object in which [WPA2-PSK-CCMP] turns into security 2.
        deviceNotifies("4:home:[WPA2-PSK-CCMP]:-40:true");
        assertEquals("onWifi({\"SSID\":\"home\",\"level\":-40,\"connected\":true,\"security\":2});", page());
        // Prefix 3 carries the scan status, here 1.
        deviceNotifies("3:1");
        assertEquals("onWifi({\"wifiScanStatus\":1});", page());
    }

    @Test
    public void stoppedWifiScanNoLongerReachesThePage() throws Exception {
        connectDevice();
        jsonCall(149, "{\"enabled\": true, \"callback\": \"onWifi\"}");
        // The second call stops the scan, so the status below is dropped and the page still shows
        // the connect report.
        jsonCall(149, "{\"enabled\": false, \"callback\": \"onWifi\"}");
        deviceNotifies("3:1");
        assertEquals("onBle({\"bleStatus\":1});", page());
    }

    @Test
    public void wifiConnectWritesTheCredentialsAndItsStatusReachesThePage() throws Exception {
        connectDevice();
        jsonCall(150, "{\"ssid\": \"home\", \"security\": 2, \"key\": \"secret\", \"username\": \"user\", "
                + "\"password\": \"pass\", \"callback\": \"onConnect\"}");
        // The connect command is "2" followed by SSID, security, key, username and password,
        // comma-joined.
        assertEquals("2,home,2,secret,user,pass", written());
        // Prefix 5 carries the connect status, here 5.
        deviceNotifies("5:5");
        assertEquals("onConnect({\"connectWifiStatus\":5});", page());
    }

    @Test
    public void incompleteMalformedAndUnknownDataReachNoCallback() throws Exception {
        connectDevice();
        jsonCall(149, "{\"enabled\": true, \"callback\": \"onWifi\"}");
        // Three inputs are dropped: a record without its connected field, a non-numeric status,
        // and the unknown prefix 9.
        deviceNotifies("4:home:[WPA2-PSK-CCMP]:-40");
        deviceNotifies("3:x");
        deviceNotifies("9:1");
        assertEquals("onBle({\"bleStatus\":1});", page());
    }
}
