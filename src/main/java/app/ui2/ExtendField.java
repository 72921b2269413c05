/*
 * Holds one extended form field's definition together with the views built for it, so a form can
 * later read the value back from whichever input view is set.
 */
package app.ui2;

import android.widget.TextView;

import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.IDCardEditView;
import com.dradevex.cims.SpinnerEx;

import java.util.ArrayList;

/**
 * One extended (server-defined) field of an edit form, read from its definition (rule, field,
 * type, label, hint, options) and the input view built for its type. Only one of editText,
 * idCardView and spinner is set; labelView shows the value when the form is read-only.
 */
public final class ExtendField {
    /**
     * Taken from the field's definition; false until the definition sets it.
     */
    public boolean required;
    // Empty until the definition names them: the forms compare type and show label and hint as
    // they are (an unknown or missing type is a plain input).
    public String key = "";
    public String type = "";
    public String label = "";
    public String hint = "";
    public ArrayList options;
    public TextView labelView;
    public EditTextEx editText;
    public IDCardEditView idCardView;
    public SpinnerEx spinner;
}
