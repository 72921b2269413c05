/*
 * Text field with a clear icon at its right end that fetches suggestions from a JSON endpoint
 * while the user types. init must run after construction to set the endpoint, query prefix,
 * suggestion list and SuggestionAdapter. onFocusChanged and onClick read items without a null
 * check, so a focus change or click before init would throw. Each edit made while focused builds a
 * URL from queryPrefix plus the URL-encoded text and starts a JsonRequestTask whose ActionHandler
 * carries the query; lastQuery blocks a repeat request for unchanged text. Tapping a suggestion
 * row copies its text into the field, and tapping the clear icon empties it.
 */
package com.dradevex.cims;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import app.ui2.JsonRequestTask;
import app.ui2.SuggestionAdapter;

import app.core.DispatchTask;
import app.core.ActionHandler;

public class AutoCompleteTextViewEx extends AppCompatAutoCompleteTextView implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {
    public boolean textChanged = false;
    public Drawable clearIcon;
    public boolean focused;
    public String endpoint;
    public String queryPrefix;
    /**
     * Suggestion strings, indexed by the Integer tag that each row view carries; onClick reads
     * them, and the drop-down only opens on its own when this list is non-empty.
     */
    public ArrayList items;
    public SuggestionAdapter adapter;
    /**
     * Last text sent as a query. It starts empty, and onTextChanged only sends non-empty text, so
     * the empty start never blocks a request.
     */
    public String lastQuery = "";

    public final void init(String queryPrefix) {
        endpoint = "json.gsp";
        this.queryPrefix = queryPrefix;
        items = new ArrayList();
        // A threshold of 1 lets the drop-down filter after the first typed character.
        setThreshold(1);
        adapter = new SuggestionAdapter(this, getContext());
        setAdapter(adapter);
    }

    public AutoCompleteTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        if (isInEditMode()) return;

        Drawable[] drawables = getCompoundDrawables();

        // The left drawable is made square with a side of half its intrinsic height, e.g. 48 px
        // tall gives 24 by 24.
        if (drawables[0] != null) {
            drawables[0].setBounds(0, 0, drawables[0].getIntrinsicHeight() / 2, drawables[0].getIntrinsicHeight() / 2);
        }

        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            // Falls back to the bundled clear icon when the layout sets no right drawable.
            clearIcon = getResources().getDrawable(R.drawable.icon_edit_clear, null);
        }

        if (clearIcon != null) {
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicHeight() / 2, clearIcon.getIntrinsicHeight() / 2);
        }
        // The editor action listener is only registered when the layout names a next cluster id.
        if (getNextClusterForwardId() != 0) setOnEditorActionListener(this);
        // The icon starts hidden; focus and text changes show it again.
        setClearIconVisible(false);
        addTextChangedListener(this);
        setDropDownVerticalOffset((int) getContext().getResources().getDimension(R.dimen.pop_menu_margin_top));
        setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnClickListener(this);
    }

    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                right,
                getCompoundDrawables()[3]);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                if (getCompoundDrawables()[2] != null) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // A tap counts only if it lands in the right drawable column, between the
                    // right edge minus the total right padding and the right edge minus the plain
                    // padding.
                    boolean touchable = x > (getWidth() - getTotalPaddingRight()) && (x < ((getWidth() - getPaddingRight())));
                    int clearIconWidth = getCompoundDrawables()[2].getBounds().height() * 2;
                    int clearIconHeight = clearIconWidth;
                    // Bounds were set to half the intrinsic height, so doubling restores it, and
                    // the hit band is that height centred vertically; e.g. a 100 px view with 24
                    // px bounds gives a band from 26 to 74.
                    int paddingTop = (getHeight() - clearIconHeight) / 2;
                    boolean touchable2 = y > paddingTop && y < (paddingTop + clearIconHeight);

                    if (touchable && touchable2) {
                        // 清空文本后延迟 100ms 执行后续处理
                        setText("");
                        Handler handler = new Handler();
                        handler.postDelayed(new DispatchTask(12, this), 100);
                    }
                }
            }
        }
        // The event still reaches the base class, so normal touch handling runs even after a
        // clear.
        return super.onTouchEvent(event);
    }

    @Override
    public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        this.focused = focused;
        if (focused) {
            boolean hasContent = getText().length() > 0;
            setClearIconVisible(hasContent);
            if (hasContent) {
                // With text present, the adapter is refreshed before the list opens; with none,
                // the list only opens if earlier suggestions remain.
                if (adapter != null) adapter.notifyDataSetChanged();
                showDropDown();
            } else if (items.size() > 0) showDropDown();
        } else setClearIconVisible(false);
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused) {
            boolean hasContent = s.length() > 0;
            setClearIconVisible(hasContent);
            if (hasContent && adapter != null) {
                String query = s.toString();
                // Equal text skips the network call, so focus churn or a setText of the same value
                // fires no new request.
                if (!query.equals(lastQuery)) {
                    try {
                        lastQuery = query;
                        String url = queryPrefix + URLEncoder.encode(query, "utf-8");
                        new JsonRequestTask(endpoint, url, new ActionHandler(this, 19, query), true).execute();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable text) {
        // Set on every edit, typed or programmatic, and never cleared here.
        textChanged = true;
    }

    @Override
    public final void onClick(final View v) {
        if (v != this) {
            // Any other view is a suggestion row whose tag holds its position in items. While
            // focused, setText passes through onTextChanged and starts a request for that hint
            // unless it equals lastQuery.
            int position = (int) v.getTag();
            String hint = (String) items.get(position);
            setText(hint);
            // Puts the caret after the inserted hint.
            setSelection(hint.length());
            dismissDropDown();
        } else if (items.size() > 0) showDropDown();
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            View view = findViewById(getNextFocusForwardId());
            if (view != null) view.requestFocus();
        }
        // Returning false leaves the action unconsumed, so default IME handling still runs.
        return false;
    }
}
