/*
 * Bundles references to one form's widgets so they travel as one object: three edit fields, an
 * ID-card input, labels, layouts and dividers.
 */
package app.ui2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.IDCardEditView;

public final class FormViews
{
	public EditTextEx inputOne, inputTwo, inputThree;
	public TextView hintView, titleView, statusView;
	public IDCardEditView idCardInput;
	public LinearLayout headerLayout, footerLayout;
	public View leftDivider, rightDivider;

	public TextView valueView;
}
