/*
 * Passes the switch state to setTokenOnly as 1 or 0, but only when it differs from the activity's
 * current tokenOnly flag, so repeating the same state does nothing.
 */
package app.ui2;

import android.widget.CompoundButton;

import com.dradevex.cims.ActivityPassword;

public final class PasswordCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ActivityPassword activity;

    public PasswordCheckListener(ActivityPassword activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        if (activity.tokenOnly != checked) {
            activity.setTokenOnly(checked ? 1 : 0);
        }
    }
}
