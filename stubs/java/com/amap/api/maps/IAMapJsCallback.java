// Stand-in for the AMap SDK type com.amap.api.maps.IAMapJsCallback (the object the map's script
// calls back through); no registry serves the AMap SDK.
package com.amap.api.maps;

public interface IAMapJsCallback {
}
