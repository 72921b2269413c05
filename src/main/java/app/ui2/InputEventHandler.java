/*
 * Connects the ActivityInput form to several callbacks. reload repeats the name or ID-card query,
 * and onShow and onHide toggle the query panel. onRefresh checks the ID-card field against the
 * gender field, and onActivityResult fills the form from another activity's result. Gender comes
 * from the ID number's sex digit: odd means serverConfig.maleGender and even means femaleGender.
 * Setting a gender also runs autoFillRelation with the current relation text, and the birthday is
 * filled from the ID number after the gender step.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dradevex.cims.ActivityInput;
import com.dradevex.cims.R;

import java.util.Objects;

public final class InputEventHandler implements androidx.activity.result.ActivityResultCallback, Refreshable, Reloadable {
    private final ActivityInput input;

    public InputEventHandler(ActivityInput i) {
        input = i;
    }

    @Override
    public void reload() {
        ActivityInput a = this.input;
        a.queryByNameOrIdCard(Objects.requireNonNull(a.nameEdit.getText()).toString(), true);
    }

    @Override
    public void onShow() {
        // The panel reappears only for an active query by name, but onHide hides it in every case.
        if (input.queryActive && input.queryByName) {
            input.queryPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHide() {
        input.queryPanel.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        String err = input.idCardView.validate();
        ActivityInput a = this.input;
        // validate returns an empty string for an acceptable number. Any other text is shown with
        // a shake, and the gender and birthday steps are skipped.
        if (err.length() > 0) {
            AppUtils.shakeWithMessage(a.rootActivity, a.idCardView, err);
        } else {
            int sex = -1;
            String s = Objects.requireNonNull(a.idCardView.getText()).toString();
            int n = s.length();
            // The sex digit is at index 16 of an 18-character number or index 14 of a 15-character
            // one. For example, an 18-character number with '3' at index 16 gives sex 3, which is
            // odd, so male. Any other length leaves sex at -1, skips the gender check and still
            // fills the birthday.
            if (n == 18) {
                sex = Integer.parseInt(s.substring(16, 17));
            } else if (n == 15) {
                sex = Integer.parseInt(s.substring(14, 15));
            }
            if (sex >= 0) {
                String gender = Objects.requireNonNull(a.genderSpinner.getText()).toString();
                if (sex % 2 > 0) {
                    // An empty gender is filled in and marked ready. A gender that disagrees
                    // shakes both fields, shows error4sex and returns before
                    // fillBirthdayFromIdCard runs.
                    if (gender.isEmpty()) {
                        a.genderSpinner.setText(AppUtils.serverConfig.maleGender);
                        a.genderSpinner.ready = true;
                        a.autoFillRelation(Objects.requireNonNull(a.relationSpinner.getText()).toString());
                    } else if (!gender.equals(AppUtils.serverConfig.maleGender)) {
                        AppUtils.shakeWithMessage(a.rootActivity, a.idCardView, null);
                        AppUtils.shakeWithMessage(a.rootActivity, a.genderSpinner, a.rootActivity.getResources().getString(R.string.error4sex));
                        return;
                    }
                } else {
                    if (gender.isEmpty()) {
                        a.genderSpinner.setText(AppUtils.serverConfig.femaleGender);
                        a.genderSpinner.ready = true;
                        a.autoFillRelation(Objects.requireNonNull(a.relationSpinner.getText()).toString());
                    } else if (!gender.equals(AppUtils.serverConfig.femaleGender)) {
                        AppUtils.shakeWithMessage(a.rootActivity, a.idCardView, null);
                        AppUtils.shakeWithMessage(a.rootActivity, a.genderSpinner, a.rootActivity.getResources().getString(R.string.error4sex));
                        return;
                    }
                }
            }
            a.fillBirthdayFromIdCard(s);
        }
    }

    @Override
    public void onActivityResult(Object result) {
        androidx.activity.result.ActivityResult aqr = (androidx.activity.result.ActivityResult) result;
        // Only a RESULT_OK result is used. Its intent supplies the idCard, name, nation, origin
        // and work extras.
        if (aqr.getResultCode() == Activity.RESULT_OK) {
            Intent json = aqr.getData();
            String idCard = json.getStringExtra("idCard");
            ActivityInput a = this.input;
            // The 17th character (index 16), or the 15th (index 14) of a 15-character number,
            // decides the gender; any other number shorter than 17 characters makes substring throw.
            int sexPos = idCard.length() == 15 ? 14 : 16;
            // Unlike onRefresh, the gender here is always overwritten from the digit, never
            // compared with the current value, and ready is not set.
            int n = Integer.parseInt(idCard.substring(sexPos, sexPos + 1));
            if (n % 2 > 0) {
                a.genderSpinner.setText(AppUtils.serverConfig.maleGender);
                a.autoFillRelation(Objects.requireNonNull(a.relationSpinner.getText()).toString());
            } else {
                a.genderSpinner.setText(AppUtils.serverConfig.femaleGender);
                a.autoFillRelation(Objects.requireNonNull(a.relationSpinner.getText()).toString());
            }
            int initialValue = ActivityInput.initialValue;
            a.fillBirthdayFromIdCard(idCard);
            a.nameEdit.setText(json.getStringExtra("name"));
            a.idCardView.setText(idCard);
            a.nationSpinner.setText(json.getStringExtra("nation"));
            a.originEdit.setText(json.getStringExtra("origin"));
            a.workSpinner.setText(json.getStringExtra("work"));
        }
    }
}
