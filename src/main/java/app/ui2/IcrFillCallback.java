/*
 * Receives the result of a Chinese ID-card capture and copies the recognised sex, ID number and
 * name into the matching input widgets of the edit screen's field list; cancel does nothing, while
 * denial and failure only show a toast.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureResult;
import com.dradevex.cims.ActivityTableEdit;
import com.dradevex.cims.SpinnerEx;

// ICR capture result → fill form fields (name / idCard / sex)
public final class IcrFillCallback implements MLCnIcrCapture.CallBack {
    public final ActivityTableEdit activity;

    public IcrFillCallback(ActivityTableEdit activity) {
        this.activity = activity;
    }

    @Override
    public final void onCanceled() {
    }

    @Override
    public final void onDenied() {
        AppUtils.showToastMessage(activity.rootActivity, "相机不支持");
    }

    @Override
    public final void onFailure(int errorCode, Bitmap bitmap) {
        AppUtils.showToastMessage(activity.rootActivity, "识别失败");
    }

    @Override
    public final void onSuccess(MLCnIcrCaptureResult result) {
        ActivityTableEdit activity = this.activity;
        // Walks every field once, and a field is filled only when its key matches one of the cases
        // below, so several fields sharing a key all receive the same value.
        int size = activity.fieldViews.size();
        for (int i = 0; i < size; i++) {
            // Every entry of fieldViews must be an ExtendField, or this cast throws.
            ExtendField info = (ExtendField) activity.fieldViews.get(i);
            String value;
            switch (info.key) {
                case "gender":
                case "sex":
                    value = result.sex;
                    // An edit box wins over a spinner; with neither, the sex value is dropped.
                    if (info.editText != null) {
                        info.editText.setText(value);
                    } else if (info.spinner != null) {
                        info.spinner.setSelected(value);
                    }
                    break;

                case "idCard":
                    value = result.idNum;
                    // The dedicated ID-card view is preferred, and a plain edit box is the
                    // fallback.
                    if (info.idCardView != null) {
                        info.idCardView.setText(value);
                    } else if (info.editText != null) {
                        info.editText.setText(value);
                    }
                    break;

                case "name":
                    // Name has no spinner fallback; without an edit box the field stays as it was.
                    if (info.editText != null) {
                        info.editText.setText(result.name);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
