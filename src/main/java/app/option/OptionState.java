/*
 * Builds and updates the popup of an OptionSelect: setupMenu fills a header column with one row
 * per option group beside an empty, hidden content column, and refresh rewrites the field's text
 * from the selection. Clicks come back here through OptionClickListener, with kind 0 for the group
 * rows and kind 1 for the listener kept in listener.
 */
package app.option;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.LayoutCallback;
import app.ui2.OptionClickListener;

import com.dradevex.cims.OptionSelect;
import com.dradevex.cims.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * The popup of an OptionSelect: a column of its option groups and, beside it, the sub-items of
 * the group last opened. It keeps which group is open and refreshes the field's text, the
 * selected group keys joined by "/", after each toggle.
 */
public final class OptionState implements LayoutCallback {
    public final Object optionSelect;
    public final Object inflater;
    public final Object listener;
    public Object selectedView;
    public Object currentKey;

    public OptionState(OptionSelect select) {
        optionSelect = select;
        inflater = LayoutInflater.from(select.getContext());
        listener = new OptionClickListener(this, 1);
    }

    @Override
    public final void setupMenu(LinearLayout menuLayout) {
        OptionSelect select = (OptionSelect) optionSelect;
        // Both columns are stored on the select, where later code finds them; each call makes new
        // ones.
        select.headerLayout = new LinearLayout(menuLayout.getContext());
        select.headerLayout.setOrientation(LinearLayout.VERTICAL);
        select.contentLayout = new LinearLayout(menuLayout.getContext());
        select.contentLayout.setOrientation(LinearLayout.VERTICAL);
        // GONE, so the content column takes no space in the menu until it is shown.
        select.contentLayout.setVisibility(View.GONE);
        menuLayout.addView(select.headerLayout);
        menuLayout.addView(select.contentLayout);
        OptionClickListener groupListener = new OptionClickListener(this, 0);
        // Returns after the empty columns are added, so a select without options shows a blank
        // menu.
        if (select.options == null) return;
        for (Object o : select.options.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String key = (String) entry.getKey();
            ArrayList items = (ArrayList) entry.getValue();
            TextView view = (TextView) ((LayoutInflater) inflater).inflate(R.layout.spinner_item_mulit, null);
            view.setText(key);
            // The tag holds the group key, so the one shared group listener can tell which row was
            // clicked.
            view.setTag(key);
            // The left icon shows whether the key is selected; the right caret appears only for
            // groups with at least one sub-item, so a null or empty list gets none.
            view.setCompoundDrawables(select.selections.containsKey(key) ? select.checkedIcon : select.uncheckedIcon, null,
                    items != null && items.size() > 0 ? select.caretIcon : null, null);
            view.setOnClickListener(groupListener);
            select.headerLayout.addView(view);
        }
    }

    /**
     * Shows the selected group keys in the field, joined by "/", and marks the select changed
     * (pending), so its screen's save sends the selection.
     */
    public static void refresh(OptionState state) {
        OptionSelect select = (OptionSelect) state.optionSelect;
        select.pending = true;
        StringBuilder text = new StringBuilder();
        // Keys come in the selections map's own iteration order, e.g. groups A and B give "A/B",
        // and no selection gives empty text.
        Iterator it = select.selections.keySet().iterator();
        while (it.hasNext()) {
            if (text.length() > 0) text.append("/");
            text.append((String) it.next());
        }
        select.setText(text);
    }
}
