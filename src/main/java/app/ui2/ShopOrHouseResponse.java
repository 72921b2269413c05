/*
 * Handles the reply to a request for a place's details from the shops screen. A ret of 0 or below
 * counts as success: the "place" or "house" object from the reply is stored in
 * AppUtils.settingsJson, and the shop or house editor is started with editId as the "edit" extra.
 * A positive ret shows the error dialog with the reply. A null reply shows the generic error
 * toast, and a parse failure shows the JSON error toast.
 */
package app.ui2;

import android.content.Intent;

import com.dradevex.cims.ActivityHouse;
import com.dradevex.cims.ActivityShop;
import com.dradevex.cims.ActivityShops;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShopOrHouseResponse implements JsonCallback4 {
    public final ActivityShops activity;
    public final int editId;
    public final int action;

    public ShopOrHouseResponse(ActivityShops activity, int editId, int action) {
        this.action = action;
        this.activity = activity;
        this.editId = editId;
    }

    @Override
    public final void onResponse(JSONObject obj) {
        int action = this.action;
        ActivityShops activity = this.activity;
        int editId = this.editId;
        // 0 opens the shop editor, any other value the house editor
        switch (action) {
            case 0:
                if (obj != null) {
                    try {
                        int intValue = obj.getInt("ret");
                        if (intValue <= 0) {
                            // The details go into the shared AppUtils.settingsJson before the
                            // editor starts; the intent itself carries only the edit id.
                            AppUtils.settingsJson = obj.getJSONObject("place");
                            Intent shopDetailIntent = new Intent(activity.rootActivity, ActivityShop.class);
                            shopDetailIntent.putExtra("edit", editId);
                            // The shop editor goes through the activity's result launcher, unlike
                            // the house editor below, which uses plain startActivity.
                            activity.activityLauncher.launch(shopDetailIntent);
                            // break leaves the switch, so the default branch does not run after a
                            // shop reply.
                            break;
                        } else {
                            AppUtils.showErrorDialog(activity.rootActivity, intValue, obj, null);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
                        return;
                    }
                } else {
                    AppUtils.showToastRes(activity.rootActivity, R.string.error);
                    return;
                }
            default:
                if (obj != null) {
                    try {
                        int intValue = obj.getInt("ret");
                        if (intValue <= 0) {
                            AppUtils.settingsJson = obj.getJSONObject("house");
                            Intent houseDetailIntent = new Intent(activity, ActivityHouse.class);
                            houseDetailIntent.putExtra("edit", editId);
                            activity.startActivity(houseDetailIntent);
                            return;
                        }
                        AppUtils.showErrorDialog(activity.rootActivity, intValue, obj, null);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
                        return;
                    }
                }
                AppUtils.showToastRes(activity.rootActivity, R.string.error);
                return;
        }
    }
}
