// Stand-in for the AMap SDK interface com.amap.api.location.AMapLocationListener (under the name the
// app's code uses): receives each fix of a started location client.
package com.amap.api.location;

public interface LocationCallback {
    void updateMyLocation(AmapLocation location);
}
