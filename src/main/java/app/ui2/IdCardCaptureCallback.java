/*
 * Receives the result of an ID card camera capture and copies the recognised name and ID number
 * into the two edit fields of the personal screen; denial and failure each show a fixed toast.
 */
package app.ui2;

import android.graphics.Bitmap;

import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureResult;
import com.dradevex.cims.ActivityPersonal;

public final class IdCardCaptureCallback implements MLCnIcrCapture.CallBack {
    public final ActivityPersonal activity;

    public IdCardCaptureCallback(ActivityPersonal a) {
        activity = a;
    }

    /**
     * Left empty, so a cancelled capture leaves both fields untouched.
     */
    @Override
    public final void onCanceled() {
    }

    @Override
    public final void onDenied() {
        AppUtils.showToastMessage(activity.rootActivity, "相机不支持");
    }

    @Override
    public final void onFailure(int i, Bitmap bitmap) {
        AppUtils.showToastMessage(activity.rootActivity, "识别失败");
    }

    @Override
    public final void onSuccess(MLCnIcrCaptureResult result) {
        ActivityPersonal activity = this.activity;
        activity.nameEdit.setText(result.name);
        activity.idCardEdit.setText(result.idNum);
    }
}
