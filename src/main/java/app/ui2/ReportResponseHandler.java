/*
 * Handles the server reply after an e-report is submitted. On success it clears the form, shows
 * and stores the new state, marks the screen's result OK, copies operator and timer fields into
 * the request object, and starts uploading the report's images from the first one. A positive ret
 * shows an error dialog, a null reply a generic error toast, and a JSON error a parse toast.
 */
package app.ui2;

import android.app.Activity;
import android.content.res.TypedArray;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.dradevex.cims.ActivityEReport;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

import android.view.View;
import androidx.appcompat.widget.TintTypedArray;

public final class ReportResponseHandler implements JsonCallback4 {
    /**
     * @param activity ActivityEReport
     * @param state    state value to apply after submit.
     * @param uid      uid stored when the state is 1.
     * @param request  request object updated from the response.
     */
    public ReportResponseHandler(ActivityEReport activity, int state, int uid, JSONObject request) {
        this.activity = activity;
        this.state = state;
        this.uid = uid;
        this.request = request;
    }

    public final int state, uid;
    public final KeyEvent.Callback activity;
    public final Object request;

    /**
     * The resource ids at indexes 28 and 52 of the wrapped array become state and uid. onResponse
     * casts activity to ActivityEReport and request to JSONObject, so it expects an object built
     * by the first constructor.
     */
    public ReportResponseHandler(View viewHost, TintTypedArray attributesFactory) {
        this.request = new SparseArray<>();
        this.activity = viewHost;
        TypedArray a = attributesFactory.getWrappedTypeArray();
        this.state = a.getResourceId(28, 0);
        this.uid = a.getResourceId(52, 0);
    }

    @Override
    public void onResponse(JSONObject result) {
        // state indexes activity.stateNames below, so it must lie within that array.
        int state = this.state;
        final ActivityEReport activity = (ActivityEReport) this.activity;
        if (result != null) {
            try {
                int result2 = result.getInt("ret");

                // Any ret above zero is an error code; zero or below counts as success.
                if (result2 > 0) {
                    AppUtils.showErrorDialog(activity.rootActivity, result2, result, null);
                    return;
                }

                AppUtils.showProgress(activity.rootActivity);

                // update UI and data model.
                activity.remarkEdit.setText("");
                activity.stateSpinner.selectItem(0, "");

                // update processing state UI.
                activity.stateView.setText(activity.stateNames[state]);

                JSONObject reportInfo = activity.reportInfo;

                // The report's copy gets the new state, and uid only for state 1; the updated
                // object is then shared through AppUtils.settingsJson.
                reportInfo.put("state", state);
                if (state == 1) {
                    reportInfo.put("uid", this.uid);
                }
                AppUtils.settingsJson = reportInfo;
                activity.setResult(Activity.RESULT_OK, activity.intent);

                JSONObject addResult = (JSONObject) this.request;

                if (result.has("oper")) {
                    addResult.put("oper", result.getString("oper"));
                }
                if (result.has("timer")) {
                    // update operationTimer.
                    activity.timestamp = result.getLong("timer");
                    addResult.put("timer", activity.timestamp);
                }
                // A missing id throws after the screen has already been updated, which leads to
                // the parse toast and no uploads.
                activity.reportId = result.getInt("id");

                // Resetting the index makes uploadNextImage begin with the first image.
                activity.uploadIndex = 0;
                ActivityEReport.uploadNextImage(activity);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
            }
        } else {
            AppUtils.showToastRes(activity.rootActivity, R.string.error);
        }
    }
}
