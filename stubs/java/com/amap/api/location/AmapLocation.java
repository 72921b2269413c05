// Stand-in for the AMap SDK class com.amap.api.location.AMapLocation (under the name the app's code
// uses): a position fix with an error code (0 = a good fix); no registry serves the AMap SDK.
package com.amap.api.location;

import android.location.Location;

public final class AmapLocation extends Location {
    public int errorCode;
    public double latitude;
    public double longitude;

    public AmapLocation(String provider) {
        super(provider);
    }

    @Override
    public String toString() {
        return "latitude=" + latitude + "#longitude=" + longitude + "#errorCode=" + errorCode;
    }
}
