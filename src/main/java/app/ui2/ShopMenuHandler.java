/*
 * Supports the shop screen's popup menu and the deletion of an address. onAttach shows either the
 * edit entry or the scan entry, depending on edit mode. setupMenu wires the menu entries to the
 * activity or disables them, depending on whether the shop has an id and whether the user has
 * power. onResponse handles the delete reply: on success it removes the selected address from the
 * list and redraws it.
 */
package app.ui2;

import android.view.View;
import android.widget.LinearLayout;

import com.dradevex.cims.ActivityShop;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShopMenuHandler implements JsonCallback, LayoutCallback {
    public final ActivityShop activity;

    public ShopMenuHandler(ActivityShop shop) {
        activity = shop;
    }

    /**
     * Exactly one of edit and scan is visible: scan while in edit mode, edit otherwise.
     */
    @Override
    public void onAttach(LinearLayout menuLayout) {
        if (activity.editMode) {
            menuLayout.findViewById(R.id.menuEdit).setVisibility(View.GONE);
            menuLayout.findViewById(R.id.menuScan).setVisibility(View.VISIBLE);
            return;
        }
        menuLayout.findViewById(R.id.menuEdit).setVisibility(View.VISIBLE);
        menuLayout.findViewById(R.id.menuScan).setVisibility(View.GONE);
    }

    @Override
    public void onResponse(JSONObject json) {
        ActivityShop activity = this.activity;
        if (json != null) {
            try {
                int ret = json.getInt("ret");
                if (ret > 0)
                    AppUtils.showErrorDialog(activity.rootActivity, ret, json, null);
                else {
                    AppUtils.showToastRes(activity.rootActivity, R.string.success);
                    // Removal is by object, so selectedAddress must still be the entry that was
                    // deleted when the reply arrives.
                    activity.addressList.remove(activity.selectedAddress);
                    ActivityShop.showAddressList(activity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
            }
        } else
            AppUtils.showToastRes(activity.rootActivity, R.string.error);
    }

    @Override
    public void setupMenu(LinearLayout menuLayout) {
        ActivityShop activityShop = this.activity;
        // With a shopId above 0, the employee, log, image and upload entries forward clicks to the
        // activity; otherwise they stay visible but are disabled.
        if (activityShop.shopId > 0) {
            // In both branches the employee entry is hidden outright, not just disabled, when
            // hiddenItems contains "ses".
            if (AppUtils.hiddenItems.contains("ses"))
                menuLayout.findViewById(R.id.menuEmployee).setVisibility(View.GONE);
            else
                menuLayout.findViewById(R.id.menuEmployee).setOnClickListener(this.activity);
            menuLayout.findViewById(R.id.menuLog).setOnClickListener(this.activity);
            menuLayout.findViewById(R.id.menuImage).setOnClickListener(this.activity);
            menuLayout.findViewById(R.id.menuUploadImage).setOnClickListener(this.activity);
        } else {
            if (AppUtils.hiddenItems.contains("ses"))
                menuLayout.findViewById(R.id.menuEmployee).setVisibility(View.GONE);
            else
                menuLayout.findViewById(R.id.menuEmployee).setEnabled(false);
            menuLayout.findViewById(R.id.menuLog).setEnabled(false);
            menuLayout.findViewById(R.id.menuImage).setEnabled(false);
            menuLayout.findViewById(R.id.menuUploadImage).setEnabled(false);
        }
        if (activityShop.hasPower) {
            menuLayout.findViewById(R.id.menuEdit).setOnClickListener(this.activity);
        } else {
            menuLayout.findViewById(R.id.menuEdit).setEnabled(false);
        }
        // Scan is always wired, whatever the shop id or the power flag.
        menuLayout.findViewById(R.id.menuScan).setOnClickListener(this.activity);
    }
}
