// Stand-in for the AMap SDK class com.amap.api.maps.model.BitmapDescriptorFactory; no registry
// serves the AMap SDK. The context for resource icons is the one the stand-in AMapWrapper was made
// with.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static Context context;

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor("resource:" + resourceId, resourceId, null);
    }

    // The default marker is a plain 32 x 32 bitmap.
    public static BitmapDescriptor defaultMarker() {
        // Left blank, unlike the SDK's default marker, which draws a pin.
        return new BitmapDescriptor("default_marker", 0, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
    }
}
