/*
 * Stand-in for Google Maps' CameraUpdate (the maps library is not served here): a plain value, the
 * camera's new target. The stand-in map draws nothing, so no zoom is kept.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
