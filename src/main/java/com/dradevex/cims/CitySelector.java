/*
 * Field that opens a dialog listing a tree of items through CityTreeAdapter, with a search field
 * and OK, Clear and Cancel buttons. The caller sets title, items and targetInput before the first
 * click. The dialog is built on that click and reused afterwards. OK copies the search field's
 * text into targetInput. One onClick serves both the field and the dialog buttons, told apart by
 * view id.
 */
package com.dradevex.cims;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ui2.PickerDismissListener;

import java.lang.reflect.Method;
import java.util.ArrayList;

import androidx.appcompat.widget.AppCompatEditText;

import app.ui2.AppUtils;
import app.ui2.CityTreeAdapter;

public class CitySelector extends AppCompatEditText implements View.OnClickListener {
    public String title;
    public EditText targetInput;
    public int selectorType;

    public AlertDialog dialog;
    /**
     * Static, so these lists are shared by every instance in the process.
     */
    public static final ArrayList cityItems = new ArrayList();
    public static final ArrayList provinceItems = new ArrayList();
    public boolean dialogShowing = false;
    /**
     * Time of the last click on the field, used to ignore any click that comes within one second
     * of the one before.
     */
    public long lastClickTime = 0;
    public ArrayList items;
    public ListView listView;
    public CityTreeAdapter adapter;
    public EditText searchInput;

    public CitySelector(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // The dialog buttons share this listener, so their ids route here; any other id is a click
        // on the field itself.
        switch (v.getId()) {
            case R.id.btnCancel:
                dialog.dismiss();
                break;
            case R.id.btnOK:
                dialog.dismiss();
                targetInput.setText(searchInput.getText());
                break;
            case R.id.btnClear:
                searchInput.setText("");
                break;
            default:
                try {
                    Class<EditText> cls = EditText.class;
                    // Turns off the soft keyboard on focus through reflection, so tapping the
                    // field only opens the dialog.
                    Method method = cls.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
                    method.setAccessible(false);
                    method.invoke(this, false);
                    method.invoke(this, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dialogShowing) dialog.dismiss();
                else {
                    long now = System.currentTimeMillis();
                    // Example: clicks at 5000 and 5600 ms differ by 600, so the second opens
                    // nothing. lastClickTime still moves to 5600, so the next click must come
                    // after 6600.
                    if (now - lastClickTime > 1000L) {
                        dialogShowing = true;
                        if (dialog == null) {
                            dialog = new AlertDialog.Builder(getContext()).create();
                            dialog.setCanceledOnTouchOutside(false);
                            // Both outside touches and the back key are blocked, so only the
                            // dialog buttons close it.
                            dialog.setCancelable(false);
                            // Shown before its content is set, since AlertDialog installs its own
                            // layout on first show and would otherwise replace alert_tree.
                            dialog.show();
                            Window window = dialog.getWindow();
                            window.setDimAmount(0.2F);
                            window.setContentView(R.layout.alert_tree);
                            window.setBackgroundDrawableResource(R.color.transparent);
                            TextView tv = window.findViewById(R.id.title);
                            tv.setText(title);
                            searchInput = window.findViewById(R.id.text);
                            searchInput.setHint(title);
                            // The search field cannot be typed into directly.
                            AppUtils.disableEditing(searchInput);
                            listView = window.findViewById(R.id.list);
                            // items reaches the adapter only here, on the first build; assigning a
                            // new list to the field later does not reach it.
                            adapter = new CityTreeAdapter(this, listView, getContext(), items);
                            listView.setAdapter(adapter);
                            window.findViewById(R.id.btnCancel).setOnClickListener(this);
                            window.findViewById(R.id.btnClear).setOnClickListener(this);
                            window.findViewById(R.id.btnOK).setOnClickListener(this);
                            // Clearing this flag lets the dialog window take input-method focus.
                            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            dialog.setOnDismissListener(new PickerDismissListener(2, this));
                        } else dialog.show();
                    }
                    lastClickTime = now;
                }
        }
    }
}
