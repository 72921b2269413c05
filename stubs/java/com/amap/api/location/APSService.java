// Stand-in for the AMap SDK service com.amap.api.location.APSService; no registry serves the AMap
// SDK. The stand-in locates in-process (see LocationManager), so the service binds nothing.
package com.amap.api.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class APSService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
