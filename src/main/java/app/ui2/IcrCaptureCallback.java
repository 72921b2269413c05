/*
 * Takes the results of the ID card capture flow for an employee edit dialog. On success it fills
 * the dialog's name, gender, ID number and address from the recognised card. Denial and failure
 * each show a fixed toast, and cancelling does nothing.
 */
package app.ui2;

import android.graphics.Bitmap;

import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureResult;

public final class IcrCaptureCallback implements MLCnIcrCapture.CallBack {
    public final EmployeeEditDialog owner;
    
    public IcrCaptureCallback(EmployeeEditDialog self) {
        owner = self;
    }
    
    @Override
    public final void onCanceled() {
    }
    
    @Override
    public final void onDenied() {
        AppUtils.showToast(owner.activity, "相机不支持");
    }
    
    @Override
    public final void onFailure(int errorCode, Bitmap bitmap) {
        AppUtils.showToast(owner.activity, "识别失败");
    }
    
    @Override
    public final void onSuccess(MLCnIcrCaptureResult result) {
        final EmployeeEditDialog editDialog = owner;
        editDialog.name.setText(result.name);
        String gender = result.sex;
        // If the recognised gender is not in genderOptions, indexOf returns -1, and selectItem
        // receives -1 along with the text.
        int genderIndex = editDialog.genderOptions.indexOf(gender);
        editDialog.gender.selectItem(genderIndex, gender);
        editDialog.idCard.setText(result.idNum);
        editDialog.address.setText(result.address);
    }
}
