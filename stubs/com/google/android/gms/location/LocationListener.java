package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services' location callback (not served): told of each new location fix.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
