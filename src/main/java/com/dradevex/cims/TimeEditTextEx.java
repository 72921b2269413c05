/*
 * A non-editable time field. Lifting a finger on it opens a time dialog, built from dialog_time on
 * first use and shown again on later touches. The picker starts, in 24-hour form, at the hour and
 * minute read from the clock when the view was created. The OK, Clear and Cancel buttons all share
 * one ActionClickListener bound to this view.
 */
package com.dradevex.cims;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

import app.ui2.ActionClickListener;
import app.ui2.AppUtils;

/**
 * 不可编辑的时间输入框, 点击直接弹出时间选择对话框, 可选择清空
 */
public class TimeEditTextEx extends EditTextEx {
    public final Context context;

    public ActionClickListener dialogListener;
    public AlertDialog dialog;
    public TimePicker timePicker;
    public int hour;
    public int minute;

    public boolean dialogShown = false;

    public TimeEditTextEx(final Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        if (isInEditMode())
            return;

        AppUtils.disableEditing(this);

        // The current hour (0 to 23) and minute become the picker's starting values when the
        // dialog is first built.
        Calendar calendar = Calendar.getInstance();
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        calendar.get(Calendar.SECOND);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (dialog == null) {
                dialog = new AlertDialog.Builder(context).create();
                dialog.setCanceledOnTouchOutside(false);
                // The dialog is shown before its window content is set, and the views are looked
                // up only after setContentView, so the lookups find the dialog_time views.
                dialog.show();

                Window window = dialog.getWindow();
                window.setDimAmount(0.2f);
                window.setContentView(R.layout.dialog_time);
                window.setBackgroundDrawableResource(R.color.transparent);
                ((ImageView) window.findViewById(R.id.icon)).setImageResource(R.drawable.ic_calendar3_event);
                ((TextView) window.findViewById(R.id.title)).setText(R.string.choice_time);
                timePicker = window.findViewById(R.id.time);
                timePicker.setHour(hour);
                timePicker.setMinute(minute);
                timePicker.setIs24HourView(true);
                dialogListener = new ActionClickListener(14, this);
                window.findViewById(R.id.btnOK).setOnClickListener(dialogListener);
                window.findViewById(R.id.btnClear).setOnClickListener(dialogListener);
                window.findViewById(R.id.btnCancel).setOnClickListener(dialogListener);
            } else {
                // Later touches reuse the same dialog and picker; the picker is not set from hour
                // and minute again here.
                dialog.show(); // 显示对话框
            }
        }
        // The base touch handling still runs after the dialog logic.
        return super.onTouchEvent(event);
    }

}
