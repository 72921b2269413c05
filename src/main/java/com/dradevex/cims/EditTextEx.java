/*
 * Base text field with a clear icon at its right end. Focus controls the icon's visibility, the
 * IME next action moves focus to the next field, and the field drops to half opacity while
 * disabled. An optional Reloadable callback gets onShow and onHide on focus changes and reload
 * after every text change. The field registers itself as its own focus, text and editor listener,
 * so a caller that replaces those listeners loses this behaviour.
 */
package com.dradevex.cims;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.ui2.Reloadable;

public class EditTextEx extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    /**
     * Set on any text change, typed or programmatic, and never cleared here.
     */
    public boolean edited = false;
    public Drawable clearIcon;
    public boolean focused;
    public Reloadable callback;

    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        if (isInEditMode()) return;

        Drawable[] drawables = getCompoundDrawables();

        if (drawables[0] != null) {
            // The left drawable is made square at half its intrinsic height, e.g. 48 px tall
            // becomes 24 by 24; the clear icon below gets the same treatment.
            drawables[0].setBounds(0, 0, drawables[0].getIntrinsicHeight() / 2, drawables[0].getIntrinsicHeight() / 2);
        }

        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.icon_edit_clear, null);
        }

        if (clearIcon != null) {
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicHeight() / 2, clearIcon.getIntrinsicHeight() / 2);
        }
        // The editor action listener is only attached when the layout names a next focus id.
        if (getNextFocusForwardId() != 0) setOnEditorActionListener(this);
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                right,
                getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                if (getCompoundDrawables()[2] != null) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // A hit must fall in the right drawable column and in a vertically centred
                    // band twice the icon's bounds height; e.g. a 100 px field with 24 px bounds
                    // accepts y between 26 and 74.
                    boolean touchable = x > (getWidth() - getTotalPaddingRight()) && (x < ((getWidth() - getPaddingRight())));
                    int clearIconWidth = getCompoundDrawables()[2].getBounds().height() * 2;
                    int clearIconHeight = clearIconWidth;
                    int paddingTop = (getHeight() - clearIconHeight) / 2;
                    boolean touchable2 = y > paddingTop && y < (paddingTop + clearIconHeight);

                    if (touchable && touchable2) {
                        // Clearing goes through the text watcher, so edited is set and the
                        // callback reloads.
                        setText("");
                        // Consuming the release keeps the base class from handling this tap.
                        return true;
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
            if (callback != null) callback.onShow();
        } else {
            setClearIconVisible(false);
            if (callback != null) callback.onHide();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only while focused; an unfocused field keeps the icon hidden even when its text is set
        // in code.
        if (focused) setClearIconVisible(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable text) {
        edited = true;
        // Runs after every change, including the clear from the icon.
        if (callback != null) callback.reload();
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            View view = findViewById(getNextFocusForwardId());
            if (view != null) view.requestFocus();
        }
        // False leaves the action to default IME handling as well.
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) setAlpha(1);
        else setAlpha(0.5F);
    }

    public void setCallback(Reloadable callback) {
        this.callback = callback;
    }
}
