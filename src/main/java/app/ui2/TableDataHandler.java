/*
 * Serves an ActivityTable as both a row-menu callback and the receiver of its data requests.
 * onAttach copies the selected row's name into selectedName, and setupMenu wires or disables the
 * edit and remove entries according to pending. onResponse records the total, turns the selected
 * columns into arrays and appends the rows to the pager. Every reply hides the loading view and
 * sets canReload before it is parsed, whatever the outcome.
 */
package app.ui2;

import android.view.View;
import android.widget.LinearLayout;

import com.dradevex.cims.ActivityTable;
import com.dradevex.cims.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TableDataHandler implements LayoutCallback, JsonCallback4 {
    private final ActivityTable table;

    public TableDataHandler(ActivityTable activity) {
        table = activity;
    }

    @Override
    public void onAttach(LinearLayout layout) {
        ActivityTable a = this.table;
        if (a.selectedRow.has("name")) {
            // selectedName is reset first, so a getString failure leaves it empty rather than
            // holding the previous row's name. A row without a name key leaves selectedName
            // untouched.
            a.selectedName = "";
            try {
                a.selectedName = a.selectedRow.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(JSONObject jsonResponse) {
        ActivityTable t = this.table;
        t.loadingView.setVisibility(View.GONE);
        t.canReload = true;
        if (jsonResponse != null) {
            try {
                int ret = jsonResponse.getInt("ret");
                // A JSONException in this handler is only printed, so the user sees no message,
                // though loading has already been hidden.
                if (ret > 0) {
                    AppUtils.showErrorDialog(t.rootActivity, ret, jsonResponse, null);
                } else {
                    t.totalCount = jsonResponse.getInt("total");
                    if (jsonResponse.has("rows")) {
                        ArrayList<String> sgl = t.selectedItems;
                        int selectedCount = sgl.size();
                        JSONArray rows = jsonResponse.getJSONArray("rows");
                        // For each selected column, every row's value becomes a JSONArray. Text
                        // starting with "[" is parsed, so "[1,2]" becomes [1,2], and other text is
                        // wrapped, so "a" becomes ["a"]. Malformed text after "[" throws, which
                        // skips appendRows and updateResultText.
                        for (int i = 0; i < selectedCount; i++) {
                            String column = sgl.get(i);
                            for (int j = 0; j < rows.length(); j++) {
                                JSONObject row = rows.getJSONObject(j);
                                if (row.has(column)) {
                                    if (row.getString(column).startsWith("[")) {
                                        row.put(column, new JSONArray(row.getString(column)));
                                    } else {
                                        JSONArray att = new JSONArray();
                                        att.put(row.getString(column));
                                        row.put(column, att);
                                    }
                                }
                            }
                        }
                        // loadedCount takes whatever appendRows returns. A reply without rows
                        // keeps the old loadedCount, but the result text is still updated.
                        t.loadedCount = t.pager.appendRows(rows, t.totalCount);
                    }
                    ActivityTable.updateResultText(t);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.showToastRes(t.rootActivity, R.string.error);
        }
    }


    @Override
    public void setupMenu(LinearLayout layout) {
        ActivityTable a = this.table;
        // When pending, the activity handles clicks on both entries. Otherwise they are disabled
        // and get no listener.
        if (a.pending) {
            layout.findViewById(R.id.menuEdit).setOnClickListener(a);
            layout.findViewById(R.id.menuRemove).setOnClickListener(a);
        } else {
            layout.findViewById(R.id.menuEdit).setEnabled(false);
            layout.findViewById(R.id.menuRemove).setEnabled(false);
        }
    }
}
