/*
 * Checkbox that drops to half opacity while disabled and returns to full opacity when enabled,
 * with no other change to the base widget.
 */
package com.dradevex.cims;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class CheckBoxEx extends AppCompatCheckBox {

    public CheckBoxEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) setAlpha(1);
        else setAlpha(0.5F);
    }
}
