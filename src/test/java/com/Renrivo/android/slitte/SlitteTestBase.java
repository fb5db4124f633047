/*
 * Shared Robolectric fixture: before each test it turns Bluetooth on, creates the BLE service and
 * registers its binder, then launches SlitteActivity; after each test it takes the activity down
 * again. The order in startApp matters because the binder has to be registered before the activity
 * can bind to it. Helpers wrap page calls in their JSON envelope, find the WebView, read the last
 * script sent to it, poll the service until it runs, and read private fields by reflection.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.Renrivo.android.slitte.Ble.AutostartBleServerService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Brings the app up as its host does: the service is there to be bound, the activity is launched.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SlitteTestBase {
    protected ActivityController<SlitteActivity> controller;
    protected SlitteActivity activity;
    protected AutostartBleServerService service;

    @Before
    public void startApp() {
        // Bluetooth is enabled before the service and activity are created, so any adapter check
        // they make while being created already sees it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.buildService(AutostartBleServerService.class).create().get();
        // The component name must match the one the activity binds to; a bind to any other
        // component would get no connection.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AutostartBleServerService.class), service.onBind(null));
        // setup() runs create, start, postCreate, resume and visible in that order, so the
        // activity is fully up when the test body starts.
        controller = Robolectric.buildActivity(SlitteActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        // Reverses setup through pause, stop and destroy, in that order, so each test begins with
        // a new activity.
        controller.pause().stop().destroy();
    }

    /** What the page calls: {"action": n, "value": {...}}. */
    protected void jsonCall(int action, String value) {
        // value is inserted as raw text and must already be valid JSON; for example, jsonCall(142,
        // "{}") sends {"action": 142, "value": {}}.
        activity.jsonCall("{\"action\": " + action + ", \"value\": " + value + "}");
    }

    protected WebView webView() {
        // Assumes the WebView is the first child of the content frame; if another view came first,
        // the cast would fail.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The last script that reached the page. */
    protected String page() {
        // Runs everything queued on the main looper before reading, so script posted there is not
        // missed; the result is null if nothing was ever evaluated.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    /** Waits for the service's thread to have published the server. */
    protected static void awaitRunning(AutostartBleServerService server) throws InterruptedException {
        // Checks every 50 ms, at most 100 times, which gives the service's thread about 5 seconds
        // before the assertion fails.
        for (int i = 0; i < 100 && !server.isRunning(); i++) {
            Thread.sleep(50);
        }
        assertTrue(server.isRunning());
    }

    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
