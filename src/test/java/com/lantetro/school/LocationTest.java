package com.lantetro.school;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;

public class LocationTest extends AppTest {

    @Test
    public void refreshAsksForPermissionThenForANewFix() throws Exception {
        SchoolsListActivity list = login();
        click(list, R.id.submit);
        AddSchoolMapsActivity maps = next(AddSchoolMapsActivity.class);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(maps).getLastRequestedPermission().requestedPermissions);
        grantLocation();
        click(maps, R.id.refresh);
        waitForToast("Fetching current location...");
        giveLocation(12.9716, 77.5946);
        waitForToast("Location found. Click Add school button.");
        assertEquals(12.9716, maps.latitude, 0);
        assertEquals(77.5946, maps.longitude, 0);
    }

    @Test
    public void shareSendsTheHeldLocation() throws Exception {
        SchoolsListActivity list = login();
        grantLocation();
        click(list, R.id.submit);
        AddSchoolMapsActivity maps = next(AddSchoolMapsActivity.class);
        giveLocation(12.9716, 77.5946);
        shadowOf(maps).clickMenuItem(R.id.share_location);
        Intent chooser = shadowOf(maps).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("SeedEx Location\n Latitude : 12.9716\n Longitude : 77.5946", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
