/*
 * Runs as the callback of one list request. A null reply gives an error toast, and a positive ret
 * shows the server's error dialog. Otherwise total and offset are taken from the reply and written
 * to the counts line.
 */
package handler;

import android.view.View;

import app.ui2.AppUtils;
import app.ui2.JsonCallback4;

import com.dradevex.cims.ActivityInOuts;
import com.dradevex.cims.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes one page of inout.gsp?a=list for ActivityInOuts: the rows are appended to its table and
 * the loaded and total counts shown. The loading view is hidden and hasMore set before the reply
 * is checked, so a failed page still allows the next load.
 */
public final class ListPageHandler implements JsonCallback4 {
    public final ActivityInOuts activity;

    public ListPageHandler(ActivityInOuts activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject json) {
        ActivityInOuts a = activity;
        a.loadingView.setVisibility(View.GONE);
        a.hasMore = true;
        if (json == null) {
            AppUtils.showToastRes(a.rootActivity, R.string.error);
            return;
        }
        try {
            final int code = json.getInt("ret");
            // ret of 0 or below counts as success. For example, ret 3 shows the error dialog and
            // leaves the table and the counts unchanged.
            if (code > 0) {
                AppUtils.showErrorDialog(a.rootActivity, code, json, null);
            } else {
                a.total = json.getInt("total");
                // A reply without rows still updates total and the counts line.
                if (json.has("rows")) {
                    JSONArray rows = json.getJSONArray("rows");
                    // offset is set from what appendRows returns, and that value is shown as the
                    // loaded count.
                    a.offset = a.table.appendRows(rows, a.total);
                }
                a.resultView.setText(String.format(Locale.getDefault(), "加载 %d 共 %d 条", a.offset, a.total));
            }
        } catch (JSONException e) {
            // A missing or mistyped ret, total or rows ends here with the JSON error toast.
            e.printStackTrace();
            AppUtils.showToastRes(a.rootActivity, R.string.jsonError);
        }
    }
}
