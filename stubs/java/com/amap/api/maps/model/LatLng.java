// Stand-in for the AMap SDK class com.amap.api.maps.model.LatLng: a latitude and longitude pair; no
// registry serves the AMap SDK. As in the SDK, the checked form clamps the latitude to -90..90 and
// wraps the longitude into -180..180; the unchecked form keeps the values as given.
package com.amap.api.maps.model;

/**
 * Keeps Object's equals and hashCode, unlike the SDK's LatLng, which compares coordinates.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this(latitude, longitude, true);
    }

    public LatLng(double latitude, double longitude, boolean isCheck) {
        if (isCheck) {
            if (-180.0d <= longitude && longitude < 180.0d) {
                this.longitude = longitude;
            } else {
                this.longitude = ((((longitude - 180.0d) % 360.0d) + 360.0d) % 360.0d) - 180.0d;
            }
            this.latitude = Math.max(-90.0d, Math.min(90.0d, latitude));
        } else {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
