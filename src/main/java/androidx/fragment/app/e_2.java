package androidx.fragment.app;

import app.ui2.AppUtils;
import app.ui2.FamilyMemberDialog;
import app.ui2.JsonCallback4;
import app.ui2.ResidenterImagePicker;

import com.dradevex.cims.ActivityResidenter;
import com.dradevex.cims.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to saving a resident's contact from FamilyMemberDialog; on success the resident
 * screen shows the three values that were sent.
 * 1 the bb contact (unit, liable person, phone), 2 the contact (name, phone, relation).
 */
public final class e_2 implements JsonCallback4 {
    public final FamilyMemberDialog a;
    public final String b;
    public final String c;
    public final String d;
    public final int e;

    public e_2(FamilyMemberDialog dialog, String first, String second, String third, int mode) {
        this.a = dialog;
        this.b = first;
        this.c = second;
        this.d = third;
        this.e = mode;
    }

    @Override
    public void onResponse(JSONObject json) {
        // Mode 1 keeps the image picker (and so the resident screen) in owner, mode 2 in source.
        ActivityResidenter activity = ((ResidenterImagePicker) (e == 1 ? a.owner : a.source)).activity;
        if (json == null) {
            AppUtils.showToastRes(a.activity, R.string.error);
            return;
        }
        try {
            int ret = json.getInt("ret");
            if (ret > 0) {
                AppUtils.showErrorDialog(a.activity, ret, json, null);
                return;
            }
            AppUtils.dismissTopDialog();
            AppUtils.showToastRes(a.activity, R.string.success);
            if (e == 1) {
                activity.bbUnitText.setText(b);
                activity.bbLiableText.setText(c);
                activity.bbPhoneText.setText(d);
            } else {
                activity.contactsText.setText(b);
                activity.telText.setText(c);
                activity.relaText.setText(d);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            AppUtils.showToastRes(a.activity, R.string.jsonError);
        }
    }
}
