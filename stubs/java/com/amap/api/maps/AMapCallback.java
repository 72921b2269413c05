// Stand-in for the AMap SDK interface com.amap.api.maps.AMapCallback (a result handed back later,
// such as a converted map point); no registry serves the AMap SDK.
package com.amap.api.maps;

public interface AMapCallback<T> {
    void onCallback(T value);
}
