// Stand-in for the AMap SDK class com.amap.api.location.AMapLocationClientOption (under the name the
// app's code uses); no registry serves the AMap SDK. Holds the key and the locating mode.
package com.amap.api.location;

public final class LocationOption implements Cloneable {
    public static String apiKey;
    public int locationMode = 1;

    @Override
    public LocationOption clone() {
        LocationOption option = new LocationOption();
        option.locationMode = locationMode;
        return option;
    }
}
