/*
 * Writes the card number recognised by the card-capture plugin into the given EditTextEx. Cancel,
 * failure and permission denial leave the field as it was.
 */
package app.ui2;

import android.graphics.Bitmap;

import com.huawei.hms.mlplugin.card.bcr.MLBcrCapture;
import com.huawei.hms.mlplugin.card.bcr.MLBcrCaptureResult;
import com.dradevex.cims.EditTextEx;

/**
 * Callback for OCR result.
 */
public final class OcrResultCallback implements MLBcrCapture.Callback {
    public final EditTextEx editText;

    public OcrResultCallback(EditTextEx editText) {
        this.editText = editText;
    }

    @Override
    public void onSuccess(MLBcrCaptureResult mlBcrCaptureResult) {
        editText.setText(mlBcrCaptureResult.getNumber());
    }

    @Override
    public void onCanceled() {
    }

    @Override
    public void onFailure(int i, Bitmap bitmap) {
    }

    @Override
    public void onDenied() {
    }
}
