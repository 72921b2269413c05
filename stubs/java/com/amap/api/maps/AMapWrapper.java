// Stand-in for the AMap SDK class com.amap.api.maps.AMapWrapper (the map bound to a web view); no
// registry serves the AMap SDK. It makes one stand-in AMap and hands it to the ready listener on
// the main thread, after the caller's own setup, as the SDK does once the map's page has loaded.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.BitmapDescriptorFactory;

public final class AMapWrapper {
    public final Context context;
    public final IAMapWebView webView;
    public AMap map;
    public boolean created;
    public boolean resumed;

    public AMapWrapper(Context context, IAMapWebView webView) {
        this.context = context;
        this.webView = webView;
        BitmapDescriptorFactory.context = context.getApplicationContext();
    }

    public void onCreate() {
        created = true;
        if (map == null) {
            map = new AMap();
        }
    }

    public void getMapAsyn(final AMap.OnMapReadyListener listener) {
        if (map == null) {
            map = new AMap();
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (created) {
                    listener.onMapReady(map);
                }
            }
        });
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        created = false;
        if (map != null && map.locationSource != null && map.myLocationEnabled) {
            map.locationSource.deactivate();
        }
    }
}
