/*
 * Date field that cannot be typed into. On touch release while enabled, it opens a dialog with a
 * DatePicker preset from the field's dash-separated text, or from today. The dialog is built once
 * and reused. Its OK, Clear and Cancel buttons share one ClickListener bound to this field.
 */
package com.dradevex.cims;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

import app.ui2.AppUtils;
import app.ui2.ClickListener;

public class DateEditTextEx extends EditTextEx {
    /**
     * Kept so the dialog is built with the context the view was created with.
     */
    public final Context context;
    public int year;
    public int month;
    /**
     * Date values fed to the picker; month is zero-based, as DatePicker and Calendar use it.
     */
    public int day;
    public AlertDialog dialog;
    public DatePicker datePicker;
    public ClickListener clickListener;

    public DateEditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (isInEditMode()) {
            return;
        }
        AppUtils.disableEditing(this);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (dialog == null) {
                        if (getText().length() > 0) {
                            // Text must be three dash-separated integers with the month in the
                            // middle, e.g. a middle part of 3 becomes month 2. Any other part
                            // count leaves the fields unchanged, and a non-numeric part makes
                            // parseInt throw.
                            String[] parts = getText().toString().split("-");
                            if (parts.length == 3) {
                                year = Integer.parseInt(parts[0]);
                                month = Integer.parseInt(parts[1]) - 1;
                                day = Integer.parseInt(parts[2]);
                            }
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            year = calendar.get(Calendar.YEAR);
                            month = calendar.get(Calendar.MONTH);
                            day = calendar.get(Calendar.DATE);
                        }
                        // Year, month and day are only read on this first build; later taps reshow
                        // the same dialog without reading the text again.
                        dialog = new AlertDialog.Builder(context).create();
                        dialog.setCanceledOnTouchOutside(false);
                        // Shown before setContentView, so the dialog installs its own layout first
                        // and dialog_date then replaces it.
                        dialog.show();
                        Window window = dialog.getWindow();
                        window.setDimAmount(0.2F);
                        window.setContentView(R.layout.dialog_date);
                        window.setBackgroundDrawableResource(R.color.transparent);
                        ((ImageView) window.findViewById(R.id.icon)).setImageResource(R.drawable.ic_calendar3_event);
                        ((TextView) window.findViewById(R.id.title)).setText(R.string.choice_date);
                        datePicker = window.findViewById(R.id.date);
                        datePicker.updateDate(year, month, day);
                        clickListener = new ClickListener(29, this);
                        window.findViewById(R.id.btnOK).setOnClickListener(clickListener);
                        window.findViewById(R.id.btnClear).setOnClickListener(clickListener);
                        window.findViewById(R.id.btnCancel).setOnClickListener(clickListener);
                    } else dialog.show();
            }
        }
        // The event still goes to EditTextEx, so its clear-icon check runs as well.
        return super.onTouchEvent(event);
    }
}
