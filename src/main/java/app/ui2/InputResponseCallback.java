/*
 * Applies JSON server replies to an input screen, with the stored type choosing the handler: 0
 * fills a query result table, 1 fills relative name fields, and any other value stores extended
 * resident data and redisplays it. In each branch a null response counts as failure and shows an
 * error toast. A positive ret is a server error shown in a dialog, and any other ret counts as
 * success. The callback writes directly into the activity's views and fields, so it must run on
 * the thread that owns those views.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.dradevex.cims.ActivityInput;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InputResponseCallback implements JsonCallback
{
    public final ActivityInput activity;
    /**
     * 0 and 1 select their own branches; every other value falls to the extend branch.
     */
    public final int type;

    public InputResponseCallback(ActivityInput activityInput, int type)
    {
        this.type = type;
        this.activity = activityInput;
    }

    @Override
    public final void onResponse(JSONObject response)
    {
        ActivityInput activityInput = this.activity;
        switch (this.type) {
            case 0:
                int queryInitial = ActivityInput.initialValue;
                activityInput.getClass();
                if (response != null) {
                    try {
                        int ret = response.getInt("ret");
                        // The whole response goes to the error dialog with the code; zero or a
                        // negative ret continues as success.
                        if (ret > 0) {
                            AppUtils.showErrorDialog(activityInput.rootActivity, ret, response, null);
                        } else {
                            int total = response.getInt("total");
                            // The loading indicator is hidden only on a successful reply; the
                            // error dialog and exception paths leave it as it was.
                            activityInput.queryLoadingView.setVisibility(View.GONE);
                            if (total > 0) {
                                JSONArray rows = response.getJSONArray("rows");
                                int childCount = activityInput.queryResultTable.getChildCount();
                                ViewGroup viewGroup = activityInput.queryResultTable;
                                // Keeps the table's first child and removes all later ones, so the
                                // table must already hold at least that child. Example: a table
                                // with its first row plus 5 result rows drops 5 views. Old rows
                                // are cleared only on this path; a zero total leaves them in
                                // place.
                                viewGroup.removeViews(1, childCount - 1);
                                int length = rows.length();
                                // Each JSON row becomes one TableRow of nine text cells in fixed
                                // order: id, info, community name, householder, relation, name,
                                // gender, birthday and address.
                                for (int index = 0; index < length; index++) {
                                    JSONObject rowJson = rows.getJSONObject(index);
                                    TableRow tableRow = new TableRow(activityInput.rootActivity);
                                    tableRow.setBackgroundResource(R.drawable.bg_row);
                                    // Inflated with no parent, so the cell is attached only when
                                    // added to the row below.
                                    TextView idView = (TextView) activityInput.inflater.inflate(R.layout.table_text_right, (ViewGroup) null);
                                    // getString throws JSONException when a key is missing. That
                                    // aborts the rest of the reply into the catch below, and rows
                                    // already added stay in the table.
                                    idView.setText(rowJson.getString("id"));
                                    tableRow.addView(idView);
                                    TextView infoView = (TextView) activityInput.inflater.inflate(R.layout.table_text_center, (ViewGroup) null);
                                    // The info cell is filled by AppUtils.setRidText from the
                                    // whole row object rather than from a single key.
                                    AppUtils.setRidText(rowJson, infoView);
                                    tableRow.addView(infoView);
                                    TextView typeView = (TextView) activityInput.inflater.inflate(R.layout.table_text_center, (ViewGroup) null);
                                    // The numeric cid is turned into display text by
                                    // AppUtils.communityName.
                                    typeView.setText(AppUtils.communityName(rowJson.getInt("cid")));
                                    tableRow.addView(typeView);
                                    TextView householderView = (TextView) activityInput.inflater.inflate(R.layout.table_text_center, (ViewGroup) null);
                                    householderView.setText(rowJson.getString("householder"));
                                    tableRow.addView(householderView);
                                    TextView relationView = (TextView) activityInput.inflater.inflate(R.layout.table_text_center, (ViewGroup) null);
                                    relationView.setText(rowJson.getString("relation"));
                                    tableRow.addView(relationView);
                                    TextView nameView = (TextView) activityInput.inflater.inflate(R.layout.table_text_center, (ViewGroup) null);
                                    nameView.setText(rowJson.getString("name"));
                                    tableRow.addView(nameView);
                                    TextView genderView = (TextView) activityInput.inflater.inflate(R.layout.table_text_center, (ViewGroup) null);
                                    genderView.setText(rowJson.getString("gender"));
                                    tableRow.addView(genderView);
                                    TextView birthdayView = (TextView) activityInput.inflater.inflate(R.layout.table_text_center, (ViewGroup) null);
                                    // Birthday is the only key checked before reading; without it
                                    // the cell is still added empty, so the columns stay aligned.
                                    if (rowJson.has("birthday")) {
                                        birthdayView.setText(rowJson.getString("birthday"));
                                    }
                                    tableRow.addView(birthdayView);
                                    TextView addressView = (TextView) activityInput.inflater.inflate(R.layout.table_text_left, (ViewGroup) null);
                                    addressView.setText(rowJson.getString("address"));
                                    tableRow.addView(addressView);
                                    activityInput.queryResultTable.addView(tableRow);
                                }
                                activityInput.queryResultView.setVisibility(View.VISIBLE);
                                TextView resultText = activityInput.queryResultText;
                                // The text gets one of two fixed strings chosen by queryByName,
                                // plus the server's total rather than the number of rows added.
                                // Example: total 3 with two rows shown still reports 3.
                                resultText.setText(activityInput.getResources().getString(R.string.query_name_result, activityInput.queryByName ? "\u540d" : "\u8eab\u4efd\u8bc1", Integer.valueOf(total)));
                                activityInput.queryResultText.setVisibility(View.VISIBLE);
                            } else {
                                activityInput.queryEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(activityInput.rootActivity, R.string.jsonError);
                        // A malformed reply closes the query panel and clears queryActive; the
                        // null-response path below does the same.
                        activityInput.queryPanel.setVisibility(View.GONE);
                        activityInput.queryActive = false;
                    }
                } else {
                    AppUtils.showToastRes(activityInput.rootActivity, R.string.error);
                    activityInput.queryPanel.setVisibility(View.GONE);
                    activityInput.queryActive = false;
                }
                return;
            case 1:
                int relativesInitial = ActivityInput.initialValue;
                activityInput.getClass();
                if (response != null) {
                    try {
                        int ret = response.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(activityInput.rootActivity, ret, response, null);
                        } else {
                            if (response.has("father")) {
                                activityInput.fatherEdit.setText(response.getString("father"));
                                // Each relative field is changed only when its key is present and
                                // then has edited set to true; absent keys leave the field and its
                                // flag untouched.
                                activityInput.fatherEdit.edited = true;
                            }
                            if (response.has("mother")) {
                                activityInput.motherEdit.setText(response.getString("mother"));
                                activityInput.motherEdit.edited = true;
                            }
                            if (response.has("spouse")) {
                                activityInput.spouseEdit.setText(response.getString("spouse"));
                                activityInput.spouseEdit.edited = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike the query branch, failures here only show a toast and leave the
                        // panel and query state alone.
                        AppUtils.showToastRes(activityInput.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(activityInput.rootActivity, R.string.error);
                }
                return;
            default:
                int extendInitial = ActivityInput.initialValue;
                // This branch also needs a current activity; if it is null, the error toast
                // appears even though a response arrived.
                if (response != null && activityInput.currentActivity != null) {
                    try {
                        int ret = response.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(activityInput.rootActivity, ret, response, null);
                        } else {
                            // getJSONObject throws if extend is missing, which skips both the
                            // stored copy and the redisplay.
                            activityInput.extendJson = response.getJSONObject("extend");
                            // The same object is kept in extendJson and inside residentInfo under
                            // the extend key, and both are set before showExtendInfo runs.
                            activityInput.residentInfo.put("extend", activityInput.extendJson);
                            activityInput.showExtendInfo();
                        }
                    } catch (JSONException e) {
                        // Parse errors in this branch are only printed, and no toast is shown.
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToastRes(activityInput.rootActivity, R.string.error);
                }
                return;
        }
    }
}
