/*
 * Checks how the map screens get and use the device's position: asking for both location
 * permissions, refreshing a fix, sending the user to the location settings when GPS is off,
 * removing location listeners when screens are destroyed, and sharing the held coordinates as
 * text. Each fix comes from giveLocation, which simulates a GPS reading in the LocationManager
 * shadow and idles the main looper.
 */
package com.lantetro.school;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class LocationTest extends AppTest {

    @Test
    public void refreshAsksForPermissionThenForANewFix() throws Exception {
        SchoolsListActivity list = login();
        // The screen is opened before permission is granted, so it must request fine and coarse
        // location together, in that order.
        click(list, R.id.submit);
        AddSchoolMapsActivity maps = next(AddSchoolMapsActivity.class);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(maps).getLastRequestedPermission().requestedPermissions);
        grantLocation();
        click(maps, R.id.refresh);
        // The fetching toast shows before any fix exists; the found toast waits for the simulated
        // reading.
        waitForToast("Fetching current location...");
        giveLocation(12.9716, 77.5946);
        waitForToast("Location found. Click Add school button.");
        // A delta of 0 demands exactly the doubles the fix carried.
        assertEquals(12.9716, maps.latitude, 0);
        assertEquals(77.5946, maps.longitude, 0);
    }

    @Test
    public void gpsTurnedOffOpensTheLocationSettings() throws Exception {
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // GPS is disabled before login, so the provider is already off when the map screen first
        // checks it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SchoolsListActivity list = login();
        AddSchoolMapsActivity maps = addSchool(list);
        // The screen must start the location settings for a result, which the test then answers.
        ShadowActivity.IntentForResult settings = shadowOf(maps).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Coming back from the settings with GPS on must start updates, shown when the next fix
        // reaches the screen.
        shadowOf(maps).receiveResult(settings.intent, Activity.RESULT_OK, null);
        giveLocation(12.9716, 77.5946);
        assertEquals(12.9716, maps.latitude, 0);
    }

    @Test
    public void leavingAScreenEndsItsLocationUpdates() throws Exception {
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        SchoolsListActivity list = login();
        // Three screens are opened from the same list, and each is expected to register one
        // listener.
        Activity[] screens = {addSchool(list), menu(list, R.id.add_event_menu, AddEventMapsActivity.class),
                menu(list, R.id.add_school_menu, AddNewSchoolActivity.class)};
        // Idling lets pending registrations run before the count.
        shadowOf(Looper.getMainLooper()).idle();
        // One listener per open screen: 3 in all.
        assertEquals(3, shadowOf(locationManager).getLocationUpdateListeners().size());
        for (Activity screen : screens) {
            destroy(screen);
        }
        // Destroying all three screens must leave no listener.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void shareSendsTheHeldLocation() throws Exception {
        SchoolsListActivity list = login();
        AddSchoolMapsActivity maps = addSchool(list);
        giveLocation(12.9716, 77.5946);
        // Share uses the fix given just before, putting latitude and longitude on separate lines
        // after a fixed prefix.
        shadowOf(maps).clickMenuItem(R.id.share_location);
        Intent chooser = shadowOf(maps).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("SeedEx Location\n Latitude : 12.9716\n Longitude : 77.5946", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
