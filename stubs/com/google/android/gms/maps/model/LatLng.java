package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' LatLng (not served): a latitude and longitude in degrees.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Kept as given; Play services clamps latitude to ±90 and wraps longitude into -180..180.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
