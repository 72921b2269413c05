/*
 * Serves the lease screen in two roles. As a completion callback it starts an owner search with
 * the building text. As a JSON callback it renders the house query reply. It hides the loading
 * view, replaces every table row after the first child with one clickable row per result, and
 * shows the result count; when total is 0 it shows the empty view instead. A null or malformed
 * reply shows a toast and hides the whole query panel.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.dradevex.cims.ActivityLease;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LeaseResponseHandler implements Callback, JsonCallback {

    public final ActivityLease activity;

    public LeaseResponseHandler(ActivityLease lease) {
        activity = lease;
    }

    /**
     * Reads both the building field and the unit field, but passes only the building text to
     * searchUnitOwner.
     */
    @Override
    public void onComplete() {
        ActivityLease activity = this.activity;
        String house = activity.buildingView.getText().toString();
        String unit = activity.unitSpinner.getText().toString();
        activity.searchUnitOwner(house);
    }

    @Override
    public void onResponse(JSONObject json) {
        ActivityLease activity = this.activity;
        if (json != null) {
            try {
                int ret = json.getInt("ret");
                if (ret > 0) {
                    AppUtils.showErrorDialog(activity.rootActivity, ret, json, null);
                } else {
                    // total decides between the table and the empty view; rows is read only when
                    // total is above 0.
                    int total = json.getInt("total");
                    activity.queryHouseLoading.setVisibility(View.GONE);
                    if (total > 0) {
                        JSONArray rows = json.getJSONArray("rows");
                        ViewGroup layout = activity.queryHouseList;
                        // Keeps the first child and removes the rest; with 4 children this removes
                        // 3, starting at index 1.
                        layout.removeViews(1, layout.getChildCount() - 1);
                        // The row background and both cell layouts are resolved once, outside the
                        // loop. The id column uses the right-aligned layout and the other columns
                        // the centred one.
                        int t1 = R.drawable.bg_row;
                        int t2 = R.layout.table_text_center;
                        int t3 = R.layout.table_text_right;

                        for (int i = 0, len = rows.length(); i < len; ++i) {
                            JSONObject row = rows.getJSONObject(i);
                            TableRow tableRow = new TableRow(activity.rootActivity);
                            tableRow.setBackgroundResource(t1);

                            TextView text1 = (TextView) activity.layoutInflater.inflate(t3, null);
                            text1.setText(row.getString("id"));
                            tableRow.addView(text1);
                            TextView text2 = (TextView) activity.layoutInflater.inflate(t2, null);
                            text2.setText(row.getString("group"));
                            tableRow.addView(text2);
                            TextView text3 = (TextView) activity.layoutInflater.inflate(t2, null);
                            text3.setText(row.getString("owner"));
                            tableRow.addView(text3);
                            TextView text4 = (TextView) activity.layoutInflater.inflate(t2, null);
                            text4.setText(row.getString("property"));
                            tableRow.addView(text4);
                            TextView text5 = (TextView) activity.layoutInflater.inflate(t2, null);
                            text5.setText(R.string.btn_select);
                            // Every row gets the btnOK id and carries its row JSON as its tag. The
                            // activity's shared click handler can then recognise a row click and
                            // read the chosen record.
                            tableRow.setId(R.id.btnOK);
                            tableRow.addView(text5);

                            tableRow.setTag(row);
                            tableRow.setOnClickListener(activity);

                            layout.addView(tableRow);
                        }
                        activity.queryHouseView.setVisibility(View.VISIBLE);
                        // The count string is formatted with total as the reply states it, which
                        // need not match the number of rows drawn.
                        activity.queryHouseResult.setText(activity.getResources().getString(R.string.query_house_result, total));
                        activity.queryHouseResult.setVisibility(View.VISIBLE);
                    } else
                        activity.queryHouseNone.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
                // Rows added before the parse failure are not removed; hiding the panel keeps them
                // out of view.
                activity.queryHousePanel.setVisibility(View.GONE);
            }
        } else {
            AppUtils.showToastRes(activity.rootActivity, R.string.error);
            activity.queryHousePanel.setVisibility(View.GONE);
        }
    }
}
