/*
 * An EditTextEx that opens a dialog with a tree of building addresses, instead of the soft
 * keyboard, when it is clicked or gains focus. showPicker builds the dialog on first use, then
 * reuses it and seeds its text box from this field. Picking a node writes the node's path into
 * that box through onSelect. OK copies the box back into this field and notifies the optional
 * Callback, while Cancel leaves this field unchanged. dialogShowing and lastClickTime keep
 * repeated open requests from stacking dialogs.
 */
package com.dradevex.cims;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ui2.PickerDismissListener;

import util.StringUtils;

import java.lang.reflect.Method;

import app.ui2.AppUtils;
import app.ui2.Callback;
import app.ui2.FamilyNode;
import app.ui2.SelectionListener;
import app.ui2.TreeAdapter;

// 点击或获得焦点时弹出树形列表选择地址的编辑框
public class AddressEditView extends EditTextEx implements View.OnClickListener, SelectionListener {
    /**
     * When showKeyboard is true, onSelect uses getPath(true) and showPicker disables editing of
     * the dialog's text box. When percentMode is true, "%" is appended to each picked path, so a
     * path P becomes P%.
     */
    public boolean showKeyboard = false, percentMode = false;
    public AlertDialog pickerDialog;
    public ListView treeList;
    public EditText pickerEdit;
    /**
     * Updated on every open request, including ignored ones. Requests at 0, 900 and 1800 ms while
     * closed therefore open only at 0, because each later one is under 1000 ms after the previous
     * request.
     */
    public long lastClickTime = 0;
    public boolean dialogShowing = false;
    /**
     * Optional: when it is null, OK only updates the text.
     */
    public Callback addressCallback;

    @Override
    public final void onSelect(FamilyNode node) {
        String target;
        if (showKeyboard)
            target = node.getPath(true);
        else
            target = node.getPath(false);
        if (percentMode)
            target = StringUtils.concat(target, "%");
        pickerEdit.setText(target);
        pickerEdit.setSelection(target.length());

        AppUtils.hideKeyboard(getContext(), pickerEdit);
    }

    /**
     * Calls EditText.setShowSoftInputOnFocus(false) on this view by reflection, so focus does not
     * raise the keyboard. Any failure is printed and ignored.
     */
    public final void hideSoftInput() {
        try {
            final Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(false);
            setShowSoftInputOnFocus.invoke(this, false);
            setShowSoftInputOnFocus.invoke(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showPicker() {
        // While the flag is set, a further request closes the open dialog instead of opening a
        // second one.
        if (dialogShowing)
            pickerDialog.dismiss();
        else {
            final long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime > 1000) {
                dialogShowing = true;
                if (pickerDialog == null) {
                    // The dialog is built once, and later opens only call show(). The window
                    // content is replaced after show() because AlertDialog installs its own layout
                    // when it is first shown.
                    pickerDialog = new AlertDialog.Builder(getContext()).create();
                    // Neither outside touches nor Back close it, so it closes only through its
                    // buttons or another dismiss call.
                    pickerDialog.setCanceledOnTouchOutside(false);
                    pickerDialog.setCancelable(false);
                    pickerDialog.show();
                    final Window window = pickerDialog.getWindow();
                    window.setDimAmount(0.2f); // 背景灰度
                    window.setContentView(R.layout.alert_tree);
                    window.setBackgroundDrawableResource(R.color.transparent);
                    ((TextView) window.findViewById(R.id.title)).setText(R.string.alert_title_building);
                    pickerEdit = window.findViewById(R.id.text);
                    if (showKeyboard)
                        AppUtils.disableEditing(pickerEdit);
                    treeList = window.findViewById(R.id.list);
                    // The tree comes from AppUtils.buildingTree. Setting this view as the
                    // adapter's listener routes node picks into onSelect.
                    TreeAdapter adapter = new TreeAdapter(treeList, getContext(), AppUtils.buildingTree);
                    adapter.listener = AddressEditView.this;
                    treeList.setAdapter(adapter);
                    window.findViewById(R.id.btnCancel).setOnClickListener(this);
                    window.findViewById(R.id.btnClear).setOnClickListener(this);
                    window.findViewById(R.id.btnOK).setOnClickListener(this);
                    // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own layout has no text
                    // field. Clearing it lets the dialog's text box use the soft keyboard.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    pickerDialog.setOnDismissListener(new PickerDismissListener(1, this));
                } else
                    pickerDialog.show();
                // Each open seeds the box from this field's current text and puts the cursor at
                // its end. length() is this field's length, which matches the copied text.
                pickerEdit.setText(getText());
                pickerEdit.setSelection(length());
            }
            lastClickTime = currentTime;
        }
    }

    public void setCallback(Callback callback) {
        this.addressCallback = callback;
    }

    public AddressEditView(Context context, AttributeSet set) {
        super(context, set);
        // Clicks on the field itself fall into onClick's default branch, which opens the picker.
        setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            // The dialog's buttons share this listener with the field. Any id other than the three
            // buttons is treated as a click on the field.
            case R.id.btnCancel:
                pickerDialog.dismiss();
                break;
            case R.id.btnClear:
                // Clear empties only the dialog's box. This field keeps its text unless OK
                // follows.
                pickerEdit.setText("");
                break;
            case R.id.btnOK:
                // The dialog closes first, then its text is copied into this field with the cursor
                // at the end, and the callback runs last.
                pickerDialog.dismiss();
                setText(pickerEdit.getText());
                setSelection(length());
                if (addressCallback != null)
                    addressCallback.onComplete();
                break;
            default:
                hideSoftInput();
                showPicker();
                break;
        }
    }

    @Override
    public final void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Only gaining focus opens the picker. Losing focus does nothing beyond the base handling.
        if (focused) {
            hideSoftInput();
            showPicker();
        }
    }
}
