/*
 * Serves ActivityInOut's table. It formats the in/out column, records which row the user acted on,
 * and loads the server's rows reply into the table. onRowAction stores selectedRow and
 * selectedRecord, which InOutMenuBinder later writes into. onResponse stores the total and then
 * the rows.
 */
package app.ui2;

import android.graphics.Color;

import com.dradevex.cims.ActivityInOut;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class InOutDataHandler implements ViewCallback, JsonCallback4 {
    public final ActivityInOut activity;

    public InOutDataHandler(ActivityInOut activity) {
        this.activity = activity;
    }

    @Override
    public final void setItemText(JSONObject row, String key, UnitInfo cell) {
        try {
            // Only the "io" key is formatted; any other key leaves the cell as it was. An io of 0
            // gets the outflow label and a fixed colour int in index, and any other value gets the
            // inflow label and #87d068. If "io" is missing, the exception leaves checked set but
            // the text unset.
            if (key.hashCode() == 3366 && key.equals("io")) {
                cell.checked = true;
                if (row.getInt("io") == 0) {
                    cell.text = "流出";
                    cell.index = -65536;
                    return;
                }
                cell.text = "流入";
                cell.index = Color.parseColor("#87d068");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onRowAction(int row, JSONObject data) {
        ActivityInOut activityInOut = this.activity;
        activityInOut.selectedRow = row;
        activityInOut.selectedRecord = data;

    }

    @Override
    public final void onResponse(JSONObject response) {
        ActivityInOut activityInOut = this.activity;
        if (response != null) {
            try {
                int ret = response.getInt("ret");
                if (ret > 0) {
                    AppUtils.showErrorDialog(activityInOut.rootActivity, ret, response, null);
                    return;
                }
                // A reply without "total" throws here, so no rows are applied. The "rows" key
                // itself is optional.
                activityInOut.totalCount = response.getInt("total");
                if (response.has("rows")) {
                    activityInOut.table.setRows(response.getJSONArray("rows"), activityInOut.totalCount);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.showToastRes(activityInOut.rootActivity, R.string.error);
        }
    }
}
