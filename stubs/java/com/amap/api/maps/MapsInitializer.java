// Stand-in for the AMap SDK class com.amap.api.maps.MapsInitializer; no registry serves the AMap SDK.
// The debug switch is a setting a run or test sets; it is off by default.
package com.amap.api.maps;

public final class MapsInitializer {
    public static boolean debugMode = false;

    public static boolean isDebugMode() {
        return debugMode;
    }
}
