/*
 * Static map settings read once at class load: the SDK debug flag, a fixed SDK version string and
 * a shared, volatile SdkInfo slot.
 */
package app.core;

import com.amap.api.maps.MapsInitializer;

public abstract class MapConfig {
    public static final boolean debugMode;
    public static final String sdkVersion;
    public static volatile SdkInfo delegate;
    
    static {
        debugMode = MapsInitializer.isDebugMode();
        sdkVersion = "AMAP_SDK_Android_Map_1.3.1";
    }
}
