// Stand-in for HMS ML Kit's com.huawei.hms.mlsdk.common.MLApplication (holds the app context for
// the SDK); no registry serves the HMS SDKs.
package com.huawei.hms.mlsdk.common;

import android.content.Context;

public class MLApplication {
    private static final MLApplication INSTANCE = new MLApplication();
    private Context appContext;

    public static MLApplication initialize(Context context) {
        INSTANCE.appContext = context.getApplicationContext();
        return INSTANCE;
    }

    public static MLApplication getInstance() {
        return INSTANCE;
    }

    public Context getAppContext() {
        return appContext;
    }
}
