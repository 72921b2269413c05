/*
 * Handles the server's reply to saving contact details from a FamilyMemberDialog. The three
 * strings are the values that were sent. They are copied into the resident screen's text views
 * only after a successful reply, so the screen never shows values the server rejected. Mode 1
 * fills the bb unit, liable and phone fields; every other mode fills the contact, telephone and
 * relation fields.
 */
package app.ui2;

import com.dradevex.cims.ActivityResidenter;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to saving a resident's contact from FamilyMemberDialog; on success the resident
 * screen shows the three values that were sent.
 * 1 the bb contact (unit, liable person, phone), 2 the contact (name, phone, relation).
 */
public final class ContactSaveCallback implements JsonCallback4 {
    public final FamilyMemberDialog dialog;
    public final String first;
    public final String second;
    public final String third;
    public final int mode;

    public ContactSaveCallback(FamilyMemberDialog dialog, String first, String second, String third, int mode) {
        this.dialog = dialog;
        this.first = first;
        this.second = second;
        this.third = third;
        this.mode = mode;
    }

    @Override
    public void onResponse(JSONObject json) {
        // Mode 1 keeps the image picker (and so the resident screen) in owner, mode 2 in source.
        ActivityResidenter activity = ((ResidenterImagePicker) (mode == 1 ? dialog.owner : dialog.source)).activity;
        if (json == null) {
            AppUtils.showToastRes(dialog.activity, R.string.error);
            return;
        }
        try {
            int ret = json.getInt("ret");
            // On an error the dialog stays open, so the user can correct the values and send them
            // again.
            if (ret > 0) {
                AppUtils.showErrorDialog(dialog.activity, ret, json, null);
                return;
            }
            // Only the dialog is closed; the resident screen found above stays open and gets the
            // new values.
            AppUtils.dismissTopDialog();
            AppUtils.showToastRes(dialog.activity, R.string.success);
            // Any mode other than 1 takes this contact branch, just as it takes the picker from
            // source above.
            if (mode == 1) {
                activity.bbUnitText.setText(first);
                activity.bbLiableText.setText(second);
                activity.bbPhoneText.setText(third);
            } else {
                activity.contactsText.setText(first);
                activity.telText.setText(second);
                activity.relaText.setText(third);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            AppUtils.showToastRes(dialog.activity, R.string.jsonError);
        }
    }
}
