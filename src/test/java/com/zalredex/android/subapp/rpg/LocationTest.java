/*
 * Checks the bridge's request for the current location. Each test sets which providers are on
 * through the shadow LocationManager, opens a loaded page and asks for a location, then lets
 * delayed main-looper work run. The answer reaches the page as refreshLocation with "lat,lng", or
 * as a dialog when providers are off or GPS gets no fix.
 */
package com.zalredex.android.subapp.rpg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

/** The page asks for the current location. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Returns the shadow so a test can set last known fixes and simulate new ones on the same
     * manager.
     */
    private static ShadowLocationManager providers(boolean gps, boolean network) {
        ShadowLocationManager manager = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        return manager;
    }

    private static Location fix(String provider, double lat, double lng, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Accuracy is a radius in meters, so a smaller value marks a more precise fix.
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static RpgGeneralActivity askForLocation() {
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/near?title=Near");
        Screens.pageLoaded(page);
        // The request goes through the bridge after the page has loaded, so its answer is not held
        // waiting for a load.
        Screens.bridge(page).getCurrentLocation();
        Screens.idle();
        return page;
    }

    @Test
    public void theBestPositionFoundReachesThePage() {
        ShadowLocationManager manager = providers(true, true);
        manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 37.5, 127.0, 500));
        RpgGeneralActivity page = askForLocation();
        // A network fix with 500 m accuracy is known before the request; the GPS fix at 8 m
        // arrives after, and its coordinates are the ones sent.
        manager.simulateLocation(fix(LocationManager.GPS_PROVIDER, 37.5665, 126.978, 8));
        // Seven seconds of main-looper time let the screen's delayed steps run before the result
        // is read.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals("javascript:refreshLocation('37.5665,126.978');", Screens.lastUrl(page));
    }

    @Test
    public void locationOffAsksToTurnItOn() {
        // With both providers off the screen asks to open location settings, started with request
        // code 50.
        providers(false, false);
        RpgGeneralActivity page = askForLocation();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.location_question_not_available), shadowOf(ask).getMessage());
        Screens.click(ask, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.intent.getAction());
        assertEquals(50, settings.requestCode);

        // Coming back from settings reloads the page once, even when the result is cancelled.
        shadowOf(page).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, shadowOf(Screens.web(page)).getReloadInvocations());
    }

    @Test
    public void noFixAsksAgainWithGpsOnlyAndOtherwiseGivesZero() {
        providers(true, false);
        RpgGeneralActivity gpsOnly = askForLocation();
        // With only GPS on and no fix arriving, the screen asks again; declining sends 0,0.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gpsOnly.getString(R.string.location_question_only_gps), shadowOf(again).getMessage());
        Screens.click(again, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("javascript:refreshLocation('0,0');", Screens.lastUrl(gpsOnly));

        // With only the network provider on and no fix, 0,0 is sent without a dialog.
        providers(false, true);
        RpgGeneralActivity network = askForLocation();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals("javascript:refreshLocation('0,0');", Screens.lastUrl(network));
    }

    @Test
    public void thePagesGeolocationPromptIsGranted() {
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/near?title=Near");
        final String[] granted = { null };
        // The chrome client grants the page's geolocation prompt for its origin without retaining
        // the grant.
        shadowOf(Screens.web(page)).getWebChromeClient().onGeolocationPermissionsShowPrompt(Screens.BASE,
                (origin, allow, retain) -> granted[0] = origin + " " + allow + " " + retain);
        assertEquals(Screens.BASE + " true false", granted[0]);
    }
}
