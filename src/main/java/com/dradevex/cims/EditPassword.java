/*
 * Password field whose text is shown or masked each time a separate toggle view is clicked, with
 * the eye icon swapped to match. The caller sets toggleId and eyeIcon and registers this field as
 * that view's click listener.
 */
package com.dradevex.cims;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.ui2.AppUtils;

public class EditPassword extends EditTextEx implements View.OnClickListener {
    public boolean passwordVisible = false;
    public int toggleId;
    public ImageView eyeIcon;

    public EditPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // AppUtils filters repeated clicks on the same id before the toggle flips.
        if (AppUtils.isDuplicateClick(id)) return;
        if (id == toggleId) {
            passwordVisible = !passwordVisible;
            eyeIcon.setImageResource(passwordVisible ? R.drawable.ic_eye
                    : R.drawable.ic_eye_slash);
            if (passwordVisible) {
                // Shows plain text; the password method masks it again.
                setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }
}
