package app.ui2;

import com.dradevex.cims.ActivityPoint;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class PointListCallback implements JsonCallback {

    public final ActivityPoint activity;

    public PointListCallback(ActivityPoint activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject data) {
        ActivityPoint act = activity;
        if (data != null) {
            try {
                int ret = data.getInt("ret");
                if (ret > 0)
                    AppUtils.showErrorDialog(act.rootActivity, ret, data, null);
                else {
                    // "total" is required and stored in totalCount before the rows are added;
                    // without "rows" the table is left unchanged. A JSONException is only logged,
                    // with no toast.
                    act.totalCount = data.getInt("total");
                    if (data.has("rows"))
                        act.tableBuilder.appendRows(data.getJSONArray("rows"), act.totalCount);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            AppUtils.showToastRes(act.rootActivity, R.string.error);
    }
}
