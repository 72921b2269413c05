// Stand-in for HMS ML Kit's com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture (the ID-card
// camera capture); no registry serves the HMS SDKs and there is no camera here. capture hands the
// callback, as the SDK does, the card fields a run or test has set with setResult (taken once),
// or onCanceled when none is set.
package com.huawei.hms.mlplugin.card.icr.cn;

import android.content.Context;
import android.graphics.Bitmap;

public class MLCnIcrCapture {
    private static MLCnIcrCaptureResult pendingResult;
    private final MLCnIcrCaptureConfig config;

    MLCnIcrCapture(MLCnIcrCaptureConfig config) {
        this.config = config;
    }

    /** The card fields the next capture reads. */
    public static void setResult(MLCnIcrCaptureResult result) {
        pendingResult = result;
    }

    /**
     * Ignores context and config and never calls onFailure or onDenied, which the SDK calls on
     * errors and refused camera permission.
     */
    public void capture(CallBack callback, Context context) {
        MLCnIcrCaptureResult result = pendingResult;
        pendingResult = null;
        if (result == null) {
            callback.onCanceled();
        } else {
            callback.onSuccess(result);
        }
    }

    public interface CallBack {
        void onSuccess(MLCnIcrCaptureResult result);

        void onCanceled();

        void onFailure(int retCode, Bitmap bitmap);

        void onDenied();
    }
}
