/*
 * Handles JSON replies for ActivityMain in one of two modes, and in both a positive "ret" opens an
 * error dialog. In mode 0, a null response shows an error toast. A "ret" of zero or below opens
 * ActivityUnits with the qrcode flag set and the building and unit taken from the reply. Every
 * other mode only reports errors, and a null response there produces no feedback at all.
 */
package app.ui2;

import android.content.Intent;

import com.dradevex.cims.ActivityMain;
import com.dradevex.cims.ActivityUnits;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class MainResponseHandler implements JsonCallback4 {

    public final int mode;
    public final ActivityMain activity;

    public MainResponseHandler(ActivityMain activity, int type) {
        this.mode = type;
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject response) {
        switch (this.mode) {
            case 0:
                ActivityMain activityMain = this.activity;
                if (response == null) {
                    AppUtils.showToastRes(activityMain.rootActivity, R.string.error);
                } else {
                    try {
                        // A missing or non-numeric "ret" throws. It is caught below and only
                        // printed, so the user sees nothing.
                        int ret = response.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(activityMain.rootActivity, ret, response, null);
                        } else {
                            Intent intent = new Intent(activityMain.getApplicationContext(), ActivityUnits.class);
                            intent.putExtra("qrcode", true);
                            // If "building" or "unit" is absent, getString throws before
                            // startActivity, and ActivityUnits is not opened.
                            intent.putExtra("building", response.getString("building"));
                            intent.putExtra("unit", response.getString("unit"));
                            activityMain.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            default:
                // A null response gives no toast in this mode, unlike mode 0.
                if (response != null) {
                    try {
                        int ret2 = response.getInt("ret");
                        if (ret2 > 0) {
                            AppUtils.showErrorDialog(this.activity.rootActivity, ret2, response, null);
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
        }
    }
}
