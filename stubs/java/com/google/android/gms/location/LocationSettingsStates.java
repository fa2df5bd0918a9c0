/*
 * Stand-in for Google Play services' LocationSettingsStates: whether GPS can be used.
 */
package com.google.android.gms.location;

import android.content.Intent;

public class LocationSettingsStates {
    static final String EXTRA_GPS_USABLE = "gps_usable";

    final boolean gpsUsable;

    LocationSettingsStates(boolean gpsUsable) {
        this.gpsUsable = gpsUsable;
    }

    /**
     * Reads what the settings screen returned; null when it returned no data.
     */
    public static LocationSettingsStates fromIntent(Intent data) {
        return data == null ? null : new LocationSettingsStates(data.getBooleanExtra(EXTRA_GPS_USABLE, false));
    }
}
