/*
 * Checks with Robolectric what SlitteActivity does once the base class has launched it: the page
 * and JavaScript bridge it sets up, the service it starts and binds, how it answers calls from the
 * page, and how BleAccessPoint ranks security markers. Each test gets a fresh activity and a bound
 * service from SlitteTestBase, which tears both down afterwards.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.Renrivo.android.chayns.calls.data.BleAccessPoint;
import com.Renrivo.android.slitte.Ble.AutostartBleServerService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class SlitteActivityTest extends SlitteTestBase {

    @Test
    public void startLoadsThePageWithTheBridgeAndStartsAndBindsTheService() {
        // setup() in the base class has already taken the activity through resume, so the first
        // loaded URL and the bridge named SlitteApp must be in place with no further calls.
        assertEquals("about:blank", shadowOf(webView()).getLastLoadedUrl());
        assertSame(activity, shadowOf(webView()).getJavascriptInterface("SlitteApp"));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedService consumes the first recorded start, so this requires
        // AutostartBleServerService to be the first service the app started.
        assertEquals(AutostartBleServerService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // Binding can connect only because the base class registered the service's binder for this
        // component before it launched the activity.
        assertEquals(1, app.getBoundServiceConnections().size());
    }

    @Test
    public void advancedExternalLinkOpensTheAddressAndIsRefusedWithoutSiteId() {
        // getNextStartedActivity consumes what it returns, so the null here also means nothing is
        // left queued to confuse the check after the second call.
        jsonCall(142, "{\"title\": \"Shop\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());

        jsonCall(142, "{\"siteId\": \"https://example.com/shop\", \"title\": \"Shop\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/shop", intent.getDataString());
        assertEquals("Shop", intent.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void unknownActionIsIgnored() {
        // Action 153 is sent with a well-formed siteId and 9999 with an empty value; neither may
        // start an activity or send script to the page.
        jsonCall(153, "{\"siteId\": \"https://example.com\"}");
        jsonCall(9999, "{}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // page() idles the main looper first, so script that either call posted there would show
        // up here.
        assertNull(page());
    }

    @Test
    public void accessPointSecurityTakesTheMostSpecificMarker() {
        // Only the second argument varies: no marker or null gives 0, WEP 3, WPA 1 and WPA2-PSK 2,
        // while EAP wins with 4 even when WPA2 is in the same string.
        assertEquals(0, new BleAccessPoint("a", "[ESS]", -40, false).getSecurity());
        assertEquals(0, new BleAccessPoint("a", null, -40, false).getSecurity());
        assertEquals(3, new BleAccessPoint("a", "[WEP]", -40, false).getSecurity());
        assertEquals(1, new BleAccessPoint("a", "[WPA-PSK-TKIP]", -40, false).getSecurity());
        assertEquals(2, new BleAccessPoint("a", "[WPA2-PSK-CCMP]", -40, false).getSecurity());
        assertEquals(4, new BleAccessPoint("a", "[WPA2-EAP-CCMP]", -40, false).getSecurity());
    }
}
