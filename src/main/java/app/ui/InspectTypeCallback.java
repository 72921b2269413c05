/*
 * Handles the type reply of the inspect-log screen: a missing reply or bad JSON shows a toast, and
 * a positive "ret" shows the error dialog. Otherwise the form config and the manage right are
 * stored before the add or edit form opens.
 */
package app.ui;

import app.ui2.AppUtils;
import app.ui2.JsonCallback4;

import com.dradevex.cims.ActivityInspectLog;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the inspect.gsp?a=type reply for ActivityInspectLog: its "table" object becomes the
 * screen's form config and sets canManage as ActivityInspect's type reply does, then the add form
 * opens when start is set and the edit form otherwise.
 */
public final class InspectTypeCallback implements JsonCallback4 {
    public final boolean start;
    public final ActivityInspectLog activity;

    public InspectTypeCallback(boolean start, ActivityInspectLog activity) {
        this.start = start;
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject json) {
        ActivityInspectLog a = activity;
        if (json == null) {
            AppUtils.showToastRes(a.rootActivity, R.string.error);
            return;
        }
        try {
            final int code = json.getInt("ret");
            // Zero or a negative ret counts as success; getInt throws JSONException when the key
            // is missing.
            if (code > 0) {
                AppUtils.showErrorDialog(a.rootActivity, code, json, null);
                return;
            }
            // A missing "table" or "opers" throws and ends in the toast; when only "opers" is
            // missing, formConfig is already set.
            a.formConfig = json.getJSONObject("table");
            // A positive "cid" makes the management right apply.
            a.canManage = AppUtils.mayManage(a.formConfig.optInt("cid") > 0, a.formConfig.getJSONArray("opers"));
            if (start) {
                a.startAddActivity();
            } else {
                a.startEditActivity();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(a.rootActivity, R.string.jsonError);
        }
    }
}
