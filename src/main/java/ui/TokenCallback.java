/*
 * Handles the reply to a token-only request and updates the activity's tokenOnly flag and its
 * switch. A server error shows a dialog; a missing reply or bad JSON shows a toast.
 */
package ui;

import com.dradevex.cims.ActivityPassword;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui2.AppUtils;
import app.ui2.JsonCallback4;

/**
 * Reply to the password screen's "token only" setting (setup.gsp?a=token_only, kind 5). value is
 * what was sent as "set": 1 or 0 sets the setting, -1 only asks for it, and the reply's "set"
 * then gives it. The switch shows the setting the server holds afterwards.
 */
public final class TokenCallback implements JsonCallback4 {
    public final int value;
    public final int kind;
    public final ActivityPassword activity;

    public TokenCallback(int value, int kind, ActivityPassword activity) {
        this.value = value;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject json) {
        ActivityPassword activity = this.activity;
        if (json == null) {
            AppUtils.showToastRes(activity.rootActivity, R.string.error);
        } else {
            try {
                int ret = json.getInt("ret");
                // A positive ret is a server refusal, and tokenOnly keeps its earlier value.
                if (ret > 0) {
                    AppUtils.showErrorDialog(activity.rootActivity, ret, json, null);
                } else {
                    // A set request takes the value sent, while a query reads the reply. Value 1
                    // with {"ret":0} gives true, and value -1 with {"ret":0,"set":0} gives false.
                    // A query reply without "set" throws, which shows the JSON error toast.
                    activity.tokenOnly = value >= 0 ? value == 1 : json.getInt("set") == 1;
                    // Only a change is confirmed with a toast; a query stays silent.
                    if (value >= 0) {
                        AppUtils.showToastRes(activity.rootActivity, R.string.success);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
            }
        }
        // A refused change puts the switch back to the setting still in force.
        activity.tokenOnlyBox.setChecked(activity.tokenOnly);
    }
}
