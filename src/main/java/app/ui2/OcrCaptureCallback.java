/*
 * Receives the result of the ID card capture from the HMS ML card plugin and copies the name,
 * gender, ID number and address into the ActivityInput form. A failure or a denial shows a toast,
 * and a cancel does nothing.
 */
package app.ui2;

import android.graphics.Bitmap;

import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureResult;
import com.dradevex.cims.ActivityInput;
import com.dradevex.cims.SpinnerEx;

public final class OcrCaptureCallback implements MLCnIcrCapture.CallBack {
    public final ActivityInput activity;

    public OcrCaptureCallback(ActivityInput activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(MLCnIcrCaptureResult result) {
        ActivityInput input = activity;
        input.nameEdit.setText(result.name);
        String gender = result.sex;

        SpinnerEx spinnerEx = input.genderSpinner;
        // If the gender text is not in genderList, indexOf returns -1, and that value is passed as
        // the selection.
        spinnerEx.selectItem(input.genderList.indexOf(gender), gender);
        input.idCardView.setText(result.idNum);
        // The address is only filled while registerEdit.textChanged is false.
        if(!input.registerEdit.textChanged) {
            input.registerEdit.setText(result.address);
        }
    }

    @Override
    public void onCanceled() {
    }

    @Override
    public void onFailure(int retCode, Bitmap bitmap) {
        AppUtils.showToastMessage(activity.rootActivity, "识别失败");
    }

    @Override
    public void onDenied() {
        AppUtils.showToastMessage(activity.rootActivity, "相机不支持");
    }
}
