/*
 * Handles a server reply for an AddressDialog, using the building string, unit count and suffixes
 * captured at construction. A null reply shows an error toast, and a positive ret shows the
 * server's error dialog. On success it closes the top dialog and shows a success toast. It takes
 * the new record id when the reply has one and otherwise keeps the owner's current recordId. It
 * then passes that id and the captured values to the owner's buildingField as a PickCallback.
 */
package app.ui2;

import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateCallback implements JsonResponseCallback {
    public final AddressDialog owner;
    public final String building;
    public final int unitCount;
    public final String floorSuffix;
    public final String unitSuffix;

    public UpdateCallback(AddressDialog dialog, String building, int unitCount, String floorSuffix, String unitSuffix) {
        this.owner = dialog;
        this.building = building;
        this.unitCount = unitCount;
        this.floorSuffix = floorSuffix;
        this.unitSuffix = unitSuffix;
    }

    @Override
    public final void onResponse(JSONObject res) {
        String building = this.building;
        int unitCount = this.unitCount;
        String floorSuffix = this.floorSuffix;
        String unitSuffix = this.unitSuffix;
        BaseActivity context = this.owner.activity;
        if (res != null) {
            try {
                if (res.getInt("ret") > 0) {
                    AppUtils.showErrorDialog(context, res.getInt("ret"), res, null);
                } else {
                    AppUtils.dismissTopDialog();
                    AppUtils.showToastRes(context, R.string.success);
                    if (res.has("id")) {
                        this.owner.recordId = res.getInt("id");
                    }
                    ((PickCallback) this.owner.buildingField).onPicked(this.owner.recordId, unitCount, building, floorSuffix, unitSuffix);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToastRes(context, R.string.jsonError);
            }
        } else {
            AppUtils.showToastRes(context, R.string.error);
        }
    }
}
