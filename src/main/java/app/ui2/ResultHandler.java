/*
 * Handles the JSON replies for two save requests, and kind decides how data is cast: 0 is a
 * PointDialog and any other kind a UnitDialog. Both show a positive ret as a server error dialog,
 * a null reply as a generic error toast and a JSONException as a JSON error toast. On success the
 * top dialog is closed. For points, the owning ActivityPoint's table is then cleared and loaded
 * again.
 */
package app.ui2;

import android.app.Activity;

import com.dradevex.cims.ActivityPoint;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultHandler implements JsonCallback4 {
    private final int kind;
    private final Object data;

    public ResultHandler(int kind, Object data) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public void onResponse(JSONObject jsonResponse) {
        switch (kind) {
            case 0:
//保存时的应答
            {
                PointDialog p = (PointDialog) this.data;
                BaseActivity a = p.owner;
                if (jsonResponse != null) {
                    try {
                        int ret = jsonResponse.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(a, ret, jsonResponse, null);
                        } else {
                            AppUtils.dismissTopDialog();
                            AppUtils.showToastRes(a, R.string.success);
                            //重新装入加分扣分结果
                            ActivityPoint point = p.familyCallback.activity;
                            // The rows are cleared before loadPoints, so the reloaded results
                            // replace the current table rather than add to it.
                            point.tableBuilder.clearRows();
                            point.loadPoints();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(a, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(a, R.string.error);
                }
            }
            break;
            default:
//保存网络单元应答
            {
                // Messages go to the unit dialog's plain Activity, not a BaseActivity.
                Activity a = ((UnitDialog) this.data).activity;
                if (jsonResponse != null) {
                    try {
                        int ret = jsonResponse.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(a, ret, jsonResponse, null);
                        } else {
                            AppUtils.dismissTopDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(a, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(a, R.string.error);
                }
            }
            break;
        }
    }
}
