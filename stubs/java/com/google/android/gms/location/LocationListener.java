/*
 * Stand-in for Google Play services' location LocationListener, fed by Android's LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
