/*
 * A text field that cannot be typed into and instead opens a popup menu of items on click or
 * focus. The selection lives in selectedIndices as positions in items and is shown as the chosen
 * names joined with "、", while enabledFlags holds one flag per item. setupFromArray or
 * setupFromList must run first, because showPopup needs activity and the selection methods read
 * items. Single mode wires the popup through an ActionDispatcher; any other mode uses a
 * CallbackDispatcher3 with checked and unchecked icons.
 */
package com.dradevex.cims;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import androidx.appcompat.widget.AppCompatEditText;

import app.ui2.ActionDispatcher;
import app.ui2.AppUtils;
import app.ui2.CallbackDispatcher3;
import app.ui2.MenuPopup;
import app.ui2.SizeListener;
import app.ui2.SpinnerClickListener;

import org.json.JSONArray;
import org.json.JSONException;

public class SpinnerEx extends AppCompatEditText implements View.OnClickListener {

    // 单选模式
    public static final int DISPLAY_MODE_SINGLE     = 1;

    /**
     * Positions into items; in single mode only entry 0 is read as the selection.
     */
    public final ArrayList<Integer> selectedIndices = new ArrayList<>();
    /**
     * Runs parallel to items; setup, setItems and values added by setSelected(JSONArray) each
     * append true per item.
     */
    public final ArrayList<Boolean> enabledFlags = new ArrayList<>();

    public Activity activity;
    public MenuPopup popupMenu;

    public ArrayList items;
    public Drawable uncheckedIcon;
    public Drawable checkedIcon;
    public boolean multiSelect;
    public boolean readonly = true;
    public boolean ready = false;
    public View.OnClickListener clickListener;
    public LinearLayout container;

    /**
     * Any value above DISPLAY_MODE_SINGLE makes setSelected(int) read a bit mask and makes
     * showPopup take the multi-choice branch.
     */
    public int mode = DISPLAY_MODE_SINGLE;
    public SizeListener callback;

    // 接口方法
    public void setSelected(String v) {
        // A value not in items gives -1, which selectItem stores while still showing the string.
        int idx = items.indexOf(v);
        selectItem(idx, v);
    }

    public void setSelected(ArrayList<Integer> indices) {
        int count = indices.size();
        StringBuilder str = new StringBuilder();

        // 直接把indices保存到selectedIndices中
        // Earlier entries are cleared first, so [5] with indices [1,2] becomes [1,2], and with []
        // becomes [].
        selectedIndices.clear();
        for (int i = 0; i < count; i++) {
            int idx = indices.get(i);
            // Names are joined in the given order: with items [a, b, c], indices [2, 0] give
            // "c、a". Each index must be valid in items, or get throws.
            selectedIndices.add(i, idx);
            if (i > 0) {
                str.append("、");
                str.append((String) items.get(idx));
            } else {
                str = new StringBuilder((String) items.get(idx));
            }
        }

        setText(str.toString());
    }

    public void setSelected(int b) {
        StringBuilder str = new StringBuilder();
        if (mode > DISPLAY_MODE_SINGLE) {
            int n = items.size();
            selectedIndices.clear();
            for (int i = 0; i < n; i++) {
                // Bit i selects item i. With items [a, b, c] and b = 5 (binary 101),
                // selectedIndices becomes [0, 2] and the text "a、c". Bits at or past items.size()
                // are never read.
                if ((b & (1 << i)) != 0) {
                    if (str.length() > 0)
                        str.append("、");
                    str.append((String) items.get(i));
                    selectedIndices.add(i);
                }
            }
        } else {
            // In single mode b replaces the selection, where getSelected reads it. If b is out of
            // range, the text is empty but b is still stored, so setSelected(-1) makes getSelected
            // return -1, which callers such as PickerDialog read as "nothing picked".
            selectedIndices.clear();
            selectedIndices.add(0, b);
            if (b >= 0 && b < items.size())
                str = new StringBuilder((String) items.get(b));
        }

        setText(str.toString());
    }

    public void setSelected(JSONArray array) {
        String text = "";
        String item;
        int idx;
        JSONException e;

        try {
            for (int i = 0, n = array.length(); i < n; i++) {
                item = array.getString(i);
                // A string missing from items is appended as a new enabled item, so its stored
                // position stays valid for getSelectedJson. A JSONException ends the loop, and the
                // text built so far is still shown.
                idx = items.indexOf(item);
                if (idx >= 0) {
                    selectedIndices.add(idx);
                } else {
                    idx = items.size();
                    items.add(item);
                    selectedIndices.add(idx);
                    enabledFlags.add(true);
                }
                if (i > 0)
                    text += "、";
                text += item;
            }
        } catch (JSONException e2) {
            e = e2;
            e.printStackTrace();
        }
        setText(text);
    }

    public ArrayList<Integer> getSelecteds() {
        // The live list is returned, so a caller that changes it changes this spinner's selection.
        return selectedIndices;
    }

    public int getSelected() {
        // An empty selection also returns 0, the same value as picking item 0.
        if (!selectedIndices.isEmpty())
            return selectedIndices.get(0);
        else
            return 0;
    }

	public SpinnerEx(
	    Context context,
        AttributeSet set
    ) {
        super(context, set, 0);
        
        // Layout previews skip the listener setup.
        if (isInEditMode())
            return;

        // With no key listener the field takes no typed input, and disabling long-click blocks the
        // long-press text actions, so taps reach onClick.
        setKeyListener(null);
        setLongClickable(false);
        setOnClickListener(this);
    }

    public final void setupFromArray(
        Activity activity,
        String[] vals,
        int mode,
        boolean muliselect
    ) {
        this.activity = activity;
        items = new ArrayList();
        for (String val: vals) {
            items.add(val);
            enabledFlags.add(true);
        }
        this.mode = mode;
        this.multiSelect = muliselect;
    }

    public final void setupFromList(
        Activity activity,
        ArrayList list,
        int mode,
        boolean multiSelect
    ) {
        this.activity = activity;
        this.mode = mode;
        this.multiSelect = multiSelect;
        // setItems also resets enabledFlags and drops any existing popup.
        setItems(list);
    }

    /**
     * 显示下拉菜单
     */
    public final void showPopup() {
        if (mode == DISPLAY_MODE_SINGLE) {
            // The popup is built once and reused until setItems sets popupMenu back to null.
            if (popupMenu == null) {
                popupMenu = new MenuPopup();
                // A clickListener assigned before the first popup is kept; only a missing one is
                // created.
                if (clickListener == null)
                    clickListener = new SpinnerClickListener(this, 0);
                popupMenu.init(activity, R.layout.pop_menu_bottom, false, new ActionDispatcher(15, this));
            }
            popupMenu.show(this, false, 0, this.getMeasuredHeight(), 0, 0);
        } else {
            if (popupMenu == null) {
                // 准备图标
                checkedIcon = activity.getDrawable(R.drawable.ic_check_square_fill);
                // Drawables start with empty bounds, so each icon is sized to its intrinsic width
                // and height before it is drawn.
                checkedIcon.setBounds(0, 0, checkedIcon.getIntrinsicWidth(), checkedIcon.getIntrinsicHeight());
                uncheckedIcon = activity.getDrawable(R.drawable.ic_square);
                uncheckedIcon.setBounds(0, 0, uncheckedIcon.getIntrinsicWidth(), uncheckedIcon.getIntrinsicHeight());
                // 创建弹出菜单
                popupMenu = new MenuPopup();
                if (clickListener == null)
                    clickListener = new SpinnerClickListener(this, 1);
                popupMenu.init(activity, R.layout.pop_menu_bottom, false, new CallbackDispatcher3(19, this));
            }
            popupMenu.show(this, false, 0, this.getMeasuredHeight(), 0, 0);
        }
    }

    // 置本项特定选项的可用状态
    public final void setItemEnabled(
        int idx,
        boolean enabled
    ) {
        // An idx at or beyond the list size is ignored.
        if (idx < enabledFlags.size())
            enabledFlags.set(idx, enabled);
    }

    // 选中指定项并显示其文本
    public final void selectItem(
        int i,
        String item
    ) {
        setText(item);
        // Only the first entry is replaced; any further entries from a multi-choice selection
        // stay.
        if (!selectedIndices.isEmpty())
            selectedIndices.set(0, i);
        else
            selectedIndices.add(i);
    }

    // 输出选中项的Json数组
    public JSONArray getSelectedJson() {
        int n = selectedIndices.size();
        JSONArray array = new JSONArray();
        // Each stored position is turned back into its item value, in selection order.
        for (int i = 0; i < n; i++) {
            int idx = selectedIndices.get(i);
            array.put(items.get(idx));
        }
        return array;
    }

    // 输出选中项标志组合值
    public int getSelectedMark() {
        int m = 0;
        // This is the inverse of setSelected(int) in multi mode: positions [0, 2] give 1 | 4 = 5.
        for (int idx: selectedIndices)
            m |= (1 << idx);
        return m;
    }

    // 修改options参数
    public final void setItems(ArrayList newItems) {
        // The existing list object is refilled rather than replaced, and a null newItems leaves it
        // empty.
        if (items == null) {
            items = new ArrayList();
        } else {
            items.clear();
        }

        if (newItems != null)
            items.addAll(newItems);

        int num = items.size();
        enabledFlags.clear();
        for (int i = 0; i < num ; i++) {
            enabledFlags.add(true);
        }
        // Dropping the popup forces the next showPopup to build a new one.
        popupMenu = null;
    }

    @Override
    public final void onClick(View view) {
        showPopup();
        AppUtils.hideKeyboard(getContext(), this);
    }

    @Override
    public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Gaining focus, for example through keyboard navigation, also opens the popup, not only a
        // click.
        if (focused)
            showPopup();
    }

    public void setCallback(SizeListener listener) {
        this.callback = listener;
    }

	@Override
    public void setEnabled(
        boolean z
    ) {
        super.setEnabled(z);
        // A disabled spinner is drawn at half opacity.
        if (z)
            setAlpha(1.0f);
        else
            setAlpha(0.5f);
    }

    public void setReadonly(boolean ro) {
        this.readonly = ro;
    }
}
