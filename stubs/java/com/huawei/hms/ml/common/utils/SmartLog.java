// Stand-in for HMS ML Kit's com.huawei.hms.ml.common.utils.SmartLog (the SDK's logger); no
// registry serves the HMS SDKs. It writes to android.util.Log.
package com.huawei.hms.ml.common.utils;

import android.util.Log;

public class SmartLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
