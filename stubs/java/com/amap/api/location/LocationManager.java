// Stand-in for the AMap SDK's location manager ("ALManager", AMapLocationManager, under the name the
// app's code uses); no registry serves the AMap SDK, and the machines have no device position.
// The position comes from a setting a run or test makes: setPosition(latitude, longitude). A
// started manager hands it, on the main thread, to its listener as a good fix (errorCode 0), at
// start and again each time the setting changes; with no position set it hands a fix with
// errorCode 12 (no position available).
// Messages, as the app sends them: 1002 set the listener, 1018 set the option, 1003 start,
// 1004 stop.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationManager {
    private static final List<LocationManager> started = new ArrayList<>();
    private static boolean positionSet;
    private static double positionLatitude;
    private static double positionLongitude;

    public final Context context;
    public LocationOption option = new LocationOption();
    public LocationCallback listener;
    public boolean locating;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LocationManager(Context context) {
        this.context = context;
    }

    public static void setPosition(double latitude, double longitude) {
        List<LocationManager> managers;
        synchronized (started) {
            positionSet = true;
            positionLatitude = latitude;
            positionLongitude = longitude;
            managers = new ArrayList<>(started);
        }
        for (LocationManager manager : managers) {
            manager.postFix();
        }
    }

    public static void clearPosition() {
        synchronized (started) {
            positionSet = false;
        }
    }

    // The fix the setting gives now (errorCode 12 when no position is set).
    public static AmapLocation currentFix() {
        AmapLocation location = new AmapLocation("lbs");
        synchronized (started) {
            if (positionSet) {
                location.errorCode = 0;
                location.latitude = positionLatitude;
                location.longitude = positionLongitude;
                location.setLatitude(positionLatitude);
                location.setLongitude(positionLongitude);
            } else {
                location.errorCode = 12;
            }
        }
        location.setTime(System.currentTimeMillis());
        return location;
    }

    public void sendMessage(Object obj, long delay, int what) {
        switch (what) {
            case 1002:
                listener = (LocationCallback) obj;
                break;
            case 1018:
                if (obj != null) {
                    option = (LocationOption) obj;
                }
                break;
            case 1003:
                synchronized (started) {
                    if (!started.contains(this)) {
                        started.add(this);
                    }
                }
                locating = true;
                postFix();
                break;
            case 1004:
                locating = false;
                synchronized (started) {
                    started.remove(this);
                }
                break;
            default:
                break;
        }
    }

    private void postFix() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LocationCallback callback = listener;
                if (!locating || callback == null) {
                    return;
                }
                callback.updateMyLocation(currentFix());
            }
        });
    }
}
