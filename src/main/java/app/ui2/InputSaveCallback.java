/*
 * Handles two events of ActivityInput: the end of the building and unit choice, and the reply to a
 * save request. onComplete refreshes the units for the chosen building and rewrites the address
 * field. onResponse reports errors or returns RESULT_OK with the updated resident info.
 */
package app.ui2;

import android.app.Activity;

import com.dradevex.cims.ActivityInput;
import com.dradevex.cims.R;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class InputSaveCallback implements JsonCallback, Callback {
    public final ActivityInput activity;

    public InputSaveCallback(ActivityInput activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        ActivityInput act = activity;
        String b = Objects.requireNonNull(act.buildingView.getText()).toString();
        String u = Objects.requireNonNull(act.unitSpinner.getText()).toString();
        // Both texts are read before queryUnit runs, so the address is built from the unit that
        // was selected at that moment.
        act.queryUnit(b);
        act.addressEdit.setText(AppUtils.formatAddress(b, u));
    }

    @Override
    public void onResponse(JSONObject data) {
        ActivityInput act = activity;
        if (data != null) {
            try {
                int ret = data.getInt("ret");
                if (ret > 0) {
                    AppUtils.showErrorDialog(act.rootActivity, ret, data, null);
                    // Error code 18 additionally re-runs the ID-card lookup after the error dialog
                    // is shown.
                    if (ret == 18)
                        act.queryByNameOrIdCard(act.idCardView.getText().toString(), false);
                } else {
                    // On success extraJson is cleared, and "id" (as an int) and "fid" (with its
                    // JSON type) are copied into residentInfo when present before the activity
                    // finishes.
                    AppUtils.extraJson = null;
                    AppUtils.showToastRes(act.rootActivity, R.string.success);
                    if (data.has("id"))
                        act.residentInfo.put("id", data.getInt("id"));
                    if (data.has("fid"))
                        act.residentInfo.put("fid", data.get("fid"));
                    act.setResult(Activity.RESULT_OK, act.intentData);
                    act.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToastRes(act.rootActivity, R.string.jsonError);
            }
        } else {
            AppUtils.showToastRes(act.rootActivity, R.string.error);
        }
    }
}
