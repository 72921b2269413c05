// Stand-in for the AMap SDK class com.amap.api.maps.model.BitmapDescriptor: an icon with an id; no
// registry serves the AMap SDK. A resource icon is decoded when its bitmap is asked for.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    public final String id;
    public final int resourceId;
    public Bitmap bitmap;

    BitmapDescriptor(String id, int resourceId, Bitmap bitmap) {
        this.id = id;
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    public String getId() {
        return id;
    }

    public Bitmap getBitmap() {
        if (bitmap == null && resourceId != 0 && BitmapDescriptorFactory.context != null) {
            bitmap = BitmapFactory.decodeResource(BitmapDescriptorFactory.context.getResources(), resourceId);
        }
        return bitmap;
    }
}
