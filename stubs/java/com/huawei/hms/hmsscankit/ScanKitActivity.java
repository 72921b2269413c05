// Stand-in for Huawei Scan Kit's com.huawei.hms.hmsscankit.ScanKitActivity (the camera scanning
// screen); no registry serves the HMS SDKs and there is no camera here. It returns, as the SDK
// does, RESULT_OK with an HmsScan under "SCAN_RESULT" for the code a run or test has set with
// setScanResult (taken once), or RESULT_CANCELED when none is set.
// It must be declared in the app's manifest, as the SDK's own manifest does.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.ml.scan.HmsScan;

public class ScanKitActivity extends Activity {
    private static String pendingCode;

    /** The code the next scan reads. */
    public static void setScanResult(String code) {
        pendingCode = code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = pendingCode;
        pendingCode = null;
        if (code == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("SCAN_RESULT", new HmsScan(code));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
