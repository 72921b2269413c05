/*
 * Handles a JSON server reply to one row action, and by mode either opens the lease editor or sets
 * a schedule row's status to 1. The constructor captures the clicked listener, the row's
 * JSONObject and its adapter index, and onResponse reads them back when the reply arrives. In both
 * branches a null reply shows the generic error toast, a positive "ret" opens the error dialog,
 * and a JSONException shows the JSON error toast.
 */
package app.ui2;

import android.content.Intent;
import android.view.View;

import com.dradevex.cims.ActivityLease;
import com.dradevex.cims.ActivityLeases;
import com.dradevex.cims.ActivitySchedule;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionResponseHandler implements JsonCallback4 {

    /**
     * A mode of 0 takes the lease branch. Any other value takes the schedule branch, and there
     * listener must be an ActionClickListener3 whose owner is an ActivitySchedule, or the cast
     * fails.
     */
    public final int mode;
    public final View.OnClickListener listener;
    public final JSONObject data;
    /**
     * Adapter position of the row. Mode 0 passes it as the "edit" extra, and the other branch
     * passes it to notifyItemChanged.
     */
    public final int index;

    public ActionResponseHandler(View.OnClickListener listener, JSONObject data, int index, int mode) {
        this.mode = mode;
        this.listener = listener;
        this.data = data;
        this.index = index;
    }

    @Override
    public final void onResponse(JSONObject response) {
        View.OnClickListener listener=this.listener; int position=this.index; JSONObject data=this.data; switch (mode) {
            case 0:
                int i= ActivityLeases.DEFAULT_CODE;
                ActivityLeases leases=(ActivityLeases) listener;
                if (response != null) {
                    try {
                        int ret = response.getInt("ret");
                        // Only a ret above 0 counts as an error. For example, ret 3 opens the
                        // error dialog and nothing is launched, while ret 0 proceeds.
                        if (ret > 0) {
                            AppUtils.showErrorDialog(leases.rootActivity, ret, response, null);
                        } else {
                            // The server's "lease" object replaces AppUtils.settingsJson. It then
                            // gains property and phone copied from the row, but only for keys the
                            // row has.
                            AppUtils.settingsJson = response.getJSONObject("lease");
                            if (data.has("property")) {
                                AppUtils.settingsJson.put("property", data.getString("property"));
                            }
                            if (data.has("phone")) {
                                AppUtils.settingsJson.put("phone", data.getString("phone"));
                            }
                            Intent intent = new Intent(leases, ActivityLease.class);
                            intent.putExtra("edit", position);
                            leases.resultLauncher.launch(intent);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(leases.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(leases.rootActivity, R.string.error);
                }
                break;
            default:
                ActivitySchedule schedule=(ActivitySchedule) ((ActionClickListener3) listener).owner;
                if (response != null) {
                    try {
                        int ret = response.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(schedule.rootActivity, ret, response, null);
                        } else {
                            // Updates the row's JSONObject in place, then redraws just that
                            // position.
                            data.put("status", 1);
                            schedule.adapter.notifyItemChanged(position);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(schedule.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(schedule.rootActivity, R.string.error);
                }
                break;
        }
    }
}
