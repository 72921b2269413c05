// Stand-in for HMS ML Kit's com.huawei.hms.mlplugin.card.bcr.MLBcrCapture (the bank-card camera
// capture); no registry serves the HMS SDKs and there is no camera here. captureFrame hands the
// callback, as the SDK does, the card number a run or test has set with setResult (taken once),
// or onCanceled when none is set.
package com.huawei.hms.mlplugin.card.bcr;

import android.content.Context;
import android.graphics.Bitmap;

public class MLBcrCapture {
    private static String pendingNumber;
    private final MLBcrCaptureConfig config;

    MLBcrCapture(MLBcrCaptureConfig config) {
        this.config = config;
    }

    /** The card number the next capture reads. */
    public static void setResult(String number) {
        pendingNumber = number;
    }

    /**
     * Ignores context and config and never calls onFailure or onDenied, which the SDK calls on
     * errors and refused camera permission.
     */
    public void captureFrame(Context context, Callback callback) {
        String number = pendingNumber;
        pendingNumber = null;
        if (number == null) {
            callback.onCanceled();
        } else {
            callback.onSuccess(new MLBcrCaptureResult(number));
        }
    }

    public interface Callback {
        void onSuccess(MLBcrCaptureResult result);

        void onCanceled();

        void onFailure(int retCode, Bitmap bitmap);

        void onDenied();
    }
}
