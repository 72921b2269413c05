/*
 * Acts as a small holder of two lists in mode 12 and as the reply handler for saving a house in
 * mode 10. onResponse expects owner to be the ActivityHouse passed to the five-argument
 * constructor. On success it merges the owners, the phones and any new id into that screen's
 * houseJson. It then publishes the result in AppUtils.settingsJson for the list screen and
 * finishes the screen with RESULT_OK.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;

import com.dradevex.cims.ActivityHouse;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two roles. Mode 12: a holder of two lists, phones and e (the location request's package lists).
 * Mode 10: the reply to saving a house (owner the screen, owners the owners' names, phones their
 * phones): the saved house goes back to the list screen through AppUtils.settingsJson, with the
 * "add" or "edit" extra the screen was opened with, and the screen closes.
 */
public final class HouseSaveCallback implements JsonCallback4 {
    public final int mode;
    public Object owner;
    public Object owners;
    public Object phones;
    public Object e;
    public boolean d;

    public HouseSaveCallback(int mode) {
        this.mode = mode;
    }

    public HouseSaveCallback(Object owner, Object first, Object second, int mode, boolean flag) {
        this.mode = mode;
        this.owner = owner;
        this.owners = first;
        this.phones = second;
        this.d = flag;
    }

    @Override
    public void onResponse(JSONObject json) {
        ActivityHouse house = (ActivityHouse) owner;
        if (json == null) {
            AppUtils.showToastRes(house, R.string.error);
            return;
        }
        try {
            int ret = json.getInt("ret");
            if (ret > 0) {
                AppUtils.showErrorDialog(house, ret, json, null);
                return;
            }
            // The screen's own houseJson is changed in place, so settingsJson below points to the
            // same object as the screen.
            JSONObject saved = house.houseJson;
            // The list row shows the owners joined as the save built them.
            saved.put("owner", owners.toString());
            saved.put("phone", phones.toString());
            // A reply with an id gives a new house its id; a reply without one leaves the existing
            // id unchanged.
            if (json.has("id")) {
                saved.put("id", json.getInt("id"));
            }
            AppUtils.settingsJson = saved;
            AppUtils.showToastRes(house, R.string.success);
            Intent opened = house.getIntent();
            Intent result = new Intent();
            // The extras the screen was opened with are copied unchanged into the result; a
            // missing extra becomes false or -1.
            result.putExtra("add", opened.getBooleanExtra("add", false));
            result.putExtra("edit", opened.getIntExtra("edit", -1));
            house.setResult(Activity.RESULT_OK, result);
            house.finish();
        } catch (JSONException ex) {
            ex.printStackTrace();
            AppUtils.showToastRes(house, R.string.jsonError);
        }
    }
}
