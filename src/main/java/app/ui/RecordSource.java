package app.ui;

import app.ui2.AppUtils;
import app.ui2.JsonCallback4;

import com.dradevex.cims.ActivityInspectLog;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the inspect.gsp?a=type reply for ActivityInspectLog: its "table" object becomes the
 * screen's form config and sets canManage as ActivityInspect's type reply does, then the add form
 * opens when start is set and the edit form otherwise.
 */
public final class RecordSource implements JsonCallback4 {
    public final boolean start;
    public final ActivityInspectLog activity;

    public RecordSource(boolean start, ActivityInspectLog activity) {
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
            if (code > 0) {
                AppUtils.showErrorDialog(a.rootActivity, code, json, null);
                return;
            }
            a.formConfig = json.getJSONObject("table");
            // A positive "cid" grants management through permission bit 30; without it an empty
            // "opers" lets everyone manage, a non-empty one only the users it names.
            if (a.formConfig.optInt("cid") > 0)
                a.canManage = AppUtils.hasPermission(1073741824L);
            if (!a.canManage) {
                JSONArray opers = a.formConfig.getJSONArray("opers");
                a.canManage = opers.length() == 0;
                for (int i = 0; i < opers.length(); i++)
                    if (opers.getString(i).equals(AppUtils.plainLabel))
                        a.canManage = true;
            }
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
