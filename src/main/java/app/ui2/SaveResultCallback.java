/*
 * Handles the server reply after InOutDialog saves a record. A positive ret shows an error dialog.
 * Otherwise the top dialog closes, a success toast shows, and the dialog's listener gets the
 * values captured at construction together with the record id and an out flag. A null reply or
 * unreadable JSON only shows an error toast.
 */
package app.ui2;

import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class SaveResultCallback implements JsonCallback {
    public final InOutDialog owner;
    public final int position;
    public final String title;
    public final String address;
    public final String ownerName;
    public final String remark;

    public SaveResultCallback(InOutDialog owner, int position, String title, String address, String ownerName, String remark) {
        this.owner = owner;
        this.position = position;
        this.title = title;
        this.address = address;
        this.ownerName = ownerName;
        this.remark = remark;
    }

    @Override
    public final void onResponse(JSONObject json) {
        int position = this.position;
        String title = this.title;
        String address = this.address;
        String ownerName = this.ownerName;
        String remark = this.remark;
        InOutDialog owner = this.owner;
        BaseActivity context = owner.activity;
        if (json != null) {
            int code;
            boolean isOut;
            try {
                code = json.getInt("ret");
                // A ret of 0 or below counts as success.
                if (code > 0) {
                    AppUtils.showErrorDialog(context, code, json, null);
                } else {
                    AppUtils.dismissTopDialog();
                    AppUtils.showToastRes(context, R.string.success);
                    isOut = true;
                    // A returned id replaces the dialog's recordId, so the listener receives the
                    // server's id; without one, the previous recordId is passed on.
                    if (json.has("id")) {
                        code = json.getInt("id");
                        owner.recordId = code;
                    }
                    // isOut stays true only when "out" is present and above zero, e.g. out 1 gives
                    // true, while out 0 or a missing key gives false.
                    if (!json.has("out") || json.getInt("out") <= 0) {
                        isOut = false;
                    }

                    owner.listener.onRecordUpdated(owner.recordId, position, title, address, ownerName, remark, isOut);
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
