/*
 * x builds a y4_2 from the fixed tag "loc" and the app info's version, which it uses twice. p
 * sends errors to Log.e, with the class name as the tag and the method as the message; p1_2.run
 * reports through it.
 */
package m4;

import android.util.Log;

import app.location.AppInfo;
import app.location.Logger;

/**
 * The location SDK's info and error log. x gives the SDK info made from the app's location info
 * (Logger.currentAppInfo), or null when there is none.
 */
public final class j2_2 {
    public static y4_2 x() {
        AppInfo info = Logger.currentAppInfo();
        if (info == null) {
            return null;
        }
        return new y4_2("loc", info.getVersion(), "AMAP_Location_SDK_Android " + info.getVersion());
    }

    public static void p(String className, String method, Throwable error) {
        Log.e(className, method, error);
    }
}
