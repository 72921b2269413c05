/*
 * Handles the server's JSON replies for the analysis screen, and kind decides what a reply means.
 * Kind 0 redraws the charts from a statistics result, kind 1 fills the history list from a rows
 * array, and any other kind puts a newly created entry at the top. Every branch shows a positive
 * "ret" as a server error dialog. A null reply gets a generic error toast and a JSONException gets
 * a JSON error toast. Results are written straight into ActivityAnalyse fields, and its history
 * adapter is told so the list redraws.
 */
package app.ui2;

import com.dradevex.cims.ActivityAnalyse;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyseResultHandler implements JsonCallback4 {
    private final int kind;
    private final ActivityAnalyse analyse;

    public AnalyseResultHandler(ActivityAnalyse analyse, int kind) {
        this.kind = kind;
        this.analyse = analyse;
    }

    @Override
    public void onResponse(JSONObject jsonResponse) {
        switch (kind) {
            case 0:
//解析统计结果
            {
                int analyseType = ActivityAnalyse.DEFAULT_TYPE_INDEX;
                ActivityAnalyse a = this.analyse;
                if (jsonResponse != null) {
                    try {
                        int ret = jsonResponse.getInt("ret");
                        // Only a positive ret is an error; zero or a negative value counts as
                        // success and is passed to updateCharts.
                        if (ret > 0) {
                            AppUtils.showErrorDialog(a.rootActivity, ret, jsonResponse, null);
                        } else {
                            a.updateCharts(jsonResponse);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(a.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(a.rootActivity, R.string.error);
                }
            }
            break;
            case 1:
//检索历史统计日期
            {
                int analyseType = ActivityAnalyse.DEFAULT_TYPE_INDEX;
                ActivityAnalyse a = this.analyse;
                if (jsonResponse != null) {
                    try {
                        int ret = jsonResponse.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(a.rootActivity, ret, jsonResponse, null);
                        } else {
                            // Each row's id becomes the item type and its "d" field the title.
                            // Items are appended after whatever historyItems already holds. If a
                            // later row throws a JSONException, the rows already added stay in the
                            // list, but notifyDataSetChanged is skipped.
                            JSONArray rows = jsonResponse.getJSONArray("rows");
                            int size = rows.length();
                            for (int i = 0; i < size; i++) {
                                AnalyseItem ac = new AnalyseItem();
                                JSONObject row = rows.getJSONObject(i);
                                ac.type = row.getInt("id");
                                ac.title = row.getString("d");
                                a.historyItems.add(ac);
                            }
                            a.historyAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(a.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(a.rootActivity, R.string.error);
                }
            }
            break;
            default:
//创建统计完成
            {
                int analyseType = ActivityAnalyse.DEFAULT_TYPE_INDEX;
                ActivityAnalyse a = this.analyse;
                if (jsonResponse != null) {
                    try {
                        int ret = jsonResponse.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(a.rootActivity, ret, jsonResponse, null);
                        } else {
                            // The id comes from the response, but the title is read from the
                            // "date" key of the activity's currentData. So currentData must still
                            // hold that date when this reply arrives.
                            AnalyseItem ac = new AnalyseItem();
                            ac.type = jsonResponse.getInt("id");
                            ac.title = a.currentData.getString("date");
                            // The entry goes in at index 0 so the newest shows first.
                            // notifyItemRangeInserted(0, 1) matches that single insertion exactly.
                            a.historyItems.add(0, ac);
                            a.historyAdapter.notifyItemRangeInserted(0, 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(a.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(a.rootActivity, R.string.error);
                }
            }
            break;
        }
    }
}
