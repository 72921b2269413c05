/*
 * Extends the platform Location but keeps its own provider, latitude, longitude and speed fields,
 * which LocationUtil reads. These fields are separate from the values behind the inherited
 * getters.
 */
package app.location;

import android.location.Location;

/**
 * A position fix with its locating type (1 = GPS) and the values the filter compares.
 */
public final class LocationFix extends Location {
    public int locationType;
    public String provider;
    public double latitude;
    public double longitude;
    public float speed;

    public LocationFix(String provider) {
        super(provider);
        this.provider = provider;
    }
}
