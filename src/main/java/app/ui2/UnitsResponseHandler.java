/*
 * Handles the reply to a unit request and opens the matching editor. Kind 0 reads "place" and
 * opens ActivityShop, kind 1 reads "house" and opens ActivityHouse, and any other kind reads
 * "lease" and opens ActivityLease. In every branch, a null reply shows a generic error toast and a
 * positive ret shows a server error dialog. Otherwise the object is stored in
 * AppUtils.settingsJson and then the activity is launched through units.unitLauncher.
 */
package app.ui2;

import android.content.Intent;

import com.dradevex.cims.ActivityHouse;
import com.dradevex.cims.ActivityLease;
import com.dradevex.cims.ActivityShop;
import com.dradevex.cims.ActivityUnits;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class UnitsResponseHandler implements JsonCallback4 {
    public final int kind;
    public final ActivityUnits units;

    public UnitsResponseHandler(ActivityUnits units, int kind ){
        this.kind = kind;
        this.units = units;
    }

    @Override
    public void onResponse(final JSONObject resDt) {
        ActivityUnits units = this.units;
        switch( this.kind ) {
            case 0: {
                if (resDt != null) {
                    try {
                        // A missing "ret" throws and ends in the jsonError toast. For example, ret
                        // 0 goes on to launch, while ret 3 shows the error dialog.
                        int ret = resDt.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(units.rootActivity, ret, resDt, null);
                        } else {
                            // The static field is set before the launch. A missing "place" throws,
                            // so nothing is launched.
                            AppUtils.settingsJson = resDt.getJSONObject("place");
                            Intent rintent = new Intent(units, ActivityShop.class);
                            units.unitLauncher.launch(rintent);
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(units.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(units.rootActivity, R.string.error);
                }
                break;
            }
            case 1: {
                if (resDt != null) {
                    try {
                        int ret = resDt.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(units.rootActivity, ret, resDt, null);
                        } else {
                            // Same flow as kind 0, but it reads "house".
                            AppUtils.settingsJson = resDt.getJSONObject("house");
                            Intent rintent = new Intent(units, ActivityHouse.class);
                            units.unitLauncher.launch(rintent);
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(units.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(units.rootActivity, R.string.error);
                }
                break;
            }
            default: {
                if (resDt != null) {
                    try {
                        int ret = resDt.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(units.rootActivity, ret, resDt, null);
                        } else {
                            // Same flow again, reading "lease" for every kind other than 0 and 1.
                            AppUtils.settingsJson = resDt.getJSONObject("lease");
                            Intent rintent = new Intent(units, ActivityLease.class);
                            units.unitLauncher.launch(rintent);
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(units.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(units.rootActivity, R.string.error);
                }
                break;
            }
        }
    }
}
