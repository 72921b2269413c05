/*
 * Serves an ActivityEReport as two callbacks: a selection listener that asks before switching the
 * report type, and a reply handler that adds one record view per returned row and then the edit
 * panel.
 */
package app.ui2;

import com.dradevex.cims.ActivityEReport;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportEventHandler implements SizeListener, JsonCallback4 {
    public final ActivityEReport activity;

    public ReportEventHandler(ActivityEReport activity) {
        this.activity = activity;
    }

    @Override
    public void onSizeChanged(int action, int size) {
        ActivityEReport activityEReport = this.activity;
        String type = (String) activityEReport.typeList.get(action);
        if(!type.equals(activityEReport.selectedType))
            AppUtils.showDualButtonMixed(activityEReport.rootActivity, R.string.confirm_title, "确定将类型修改为【" + type + "】吗？", R.string.alert_btn_cancel, R.string.alert_btn_ok, 0, new ActionClickListener5(this, 0, type));
    }

    @Override
    public void onResponse(JSONObject jSONObject) {
        ActivityEReport activityEReport = this.activity;
        if (jSONObject != null) {
            try {
                int i = jSONObject.getInt("ret");
                if (i > 0) {
                    AppUtils.showErrorDialog(activityEReport.rootActivity, i, jSONObject, null);
                    return;
                }
                JSONArray jSONArray = jSONObject.getJSONArray("rows");
                // Rows are added in array order and the edit panel comes last, even for an empty
                // rows array. If a row throws midway, earlier rows stay, the panel is not added,
                // and a jsonError toast shows.
                for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                    ActivityEReport.addRecordView(activityEReport, jSONArray.getJSONObject(i2));
                }
                ActivityEReport.addEditPanel(activityEReport);
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToastRes(activityEReport.rootActivity, R.string.jsonError);
            }
        } else {
            AppUtils.showToastRes(activityEReport.rootActivity, R.string.error);
        }
    }
}
