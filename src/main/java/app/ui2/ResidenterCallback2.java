/*
 * Serves the resident screen as three kinds of callback that share its activity. onResult takes a
 * reply carrying an id, records it as the photo id and refreshes the photo view. onActivityResult
 * handles the return from another screen: it closes this screen when told of a deletion, and
 * otherwise rebinds the resident data. onResponse checks a server reply and, on success, removes
 * the selected note and refreshes the note list.
 */
package app.ui2;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.dradevex.cims.ActivityResidenter;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResidenterCallback2 implements JsonCallback4, JsonCallback3, ActivityResultCallback {

    public final ActivityResidenter activity;

    public ResidenterCallback2(ActivityResidenter activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(JSONObject json) {
        ActivityResidenter context = activity;
        // A reply without an id is ignored.
        if (json.has("id")) {
            try {
                context.photoId = json.getInt("id");
                // The show-photo button is enabled only for a positive id.
                context.showPhotoButton.setEnabled(context.photoId > 0);
                context.togglePhoto();
                context.togglePhoto();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(Object result) {
        ActivityResult actResult = (ActivityResult) result;
        if (actResult.getResultCode() == Activity.RESULT_OK) {
            try {
                // 删除人员
                if ("del".equals(actResult.getData().getStringExtra("a"))) {
                    activity.finish();
                } else {
                    // 引用修改后的人员信息数据
                    ActivityResidenter context = activity;
                    // This branch rereads residentJson rather than the returned intent, so it
                    // relies on residentJson already holding the changed data. Extend values are
                    // refreshed only when extend fields are defined.
                    if (context.extendArray != null)
                        context.extendValues = context.residentJson.getJSONObject("extend");
                    context.bindResident(context.residentJson);
                    context.refreshExtendInfo();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(JSONObject json) {
        ActivityResidenter context = activity;
        if (json != null) {
            try {
                int ret = json.getInt("ret");
                if (ret > 0) AppUtils.showErrorDialog(context.rootActivity, ret, json, null);
                else {
                    AppUtils.showToastRes(context.rootActivity, R.string.success);
                    // 刷新记录
                    context.notes.remove(context.selectedNote);
                    context.refreshNotes();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToastRes(context.rootActivity, R.string.jsonError);
            }
        } else AppUtils.showToastRes(context.rootActivity, R.string.error);
    }
}
