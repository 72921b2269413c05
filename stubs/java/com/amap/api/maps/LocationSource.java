// Stand-in for the AMap SDK interface com.amap.api.maps.LocationSource: the map activates the source
// when its location layer is enabled and the source hands positions back through the listener.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
