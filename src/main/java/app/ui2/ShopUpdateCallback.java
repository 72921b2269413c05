/*
 * Applies the server reply to a shop address change in ActivityShop. On success it copies
 * building, unit and owner from selectedAddress into both the labels and the editable fields. It
 * then records those values and hid in shopInfo, takes the chosen entry out of addressList and
 * redraws the list with showAddressList. A positive ret shows an error dialog and changes nothing,
 * and a null reply shows an error toast.
 */
package app.ui2;

import com.dradevex.cims.ActivityShop;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShopUpdateCallback implements JsonCallback, JsonCallback4 {
    public final ActivityShop activity;

    public ShopUpdateCallback(ActivityShop activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject json) {
        ActivityShop activity = this.activity;
        JSONObject shopInfo;
        if (json != null) {
            int code;
            try {
                code = json.getInt("ret");
                if (code > 0) {
                    AppUtils.showErrorDialog(activity.rootActivity, code, json, null);
                    return;
                }
                int res;
                res = R.string.success;
                shopInfo = activity.shopInfo;
                AppUtils.showToastRes(activity.rootActivity, res);
                // A key missing from selectedAddress throws here or below and stops the update
                // partway, leaving any fields already set changed, then shows a JSON error toast.
                activity.buildingLabel.setText(activity.selectedAddress.getString("building"));
                activity.buildingView.setText(activity.buildingLabel.getText());
                activity.unitLabel.setText(activity.selectedAddress.getString("unit"));
                activity.unitSpinner.setText(activity.unitLabel.getText());
                activity.ownerLabel.setText(activity.selectedAddress.getString("owner"));
                activity.ownerEdit.setText(activity.ownerLabel.getText());
                // shopInfo takes the label text just copied from selectedAddress, so the labels,
                // edit fields and shopInfo all hold the same values.
                shopInfo.put("building", activity.buildingLabel.getText());
                shopInfo.put("unit", activity.unitLabel.getText());
                shopInfo.put("owner", activity.ownerLabel.getText());
                shopInfo.put("hid", activity.selectedAddress.getInt("hid"));
                activity.addressList.remove(activity.selectedAddress);
                ActivityShop.showAddressList(activity);
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
            }
        } else {
            AppUtils.showToastRes(activity.rootActivity, R.string.error);
        }
    }
}
