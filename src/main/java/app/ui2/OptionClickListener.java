/*
 * Handles taps in a two-level option picker: a mode-0 instance reacts to top-level options, and
 * any other mode reacts to the child items that a top-level tap lays out below. Both kinds share
 * one OptionState, which holds the picker, the inflater, the listener handed to child items, the
 * key of the open option (currentKey) and its top-level view (selectedView). Selections live in
 * the picker's selections map, keyed by option tag, and each handled tap ends with
 * OptionState.refresh. Child clicks depend on an earlier top-level tap having set currentKey and
 * selectedView.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.option.OptionState;

import com.dradevex.cims.OptionSelect;
import com.dradevex.cims.R;

import java.util.ArrayList;

// OptionSelect 的点击监听 — mode=0 是主选项点击;其他 mode 是子项多选
public final class OptionClickListener implements View.OnClickListener {
    public final OptionState state;
    public final int mode;

    public OptionClickListener(OptionState optionState, int mode) {
        this.mode = mode;
        state = optionState;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            // mode=0: 主选项点击
            case 0: {
                TextView textView = (TextView) view;
                String tag = (String) textView.getTag();
                OptionState outer = state;
                // A tag absent from the options map is ignored entirely, with no refresh.
                if (((OptionSelect) outer.optionSelect).options.containsKey(tag)) {
                    OptionSelect optionSelect = (OptionSelect) outer.optionSelect;
                    ArrayList itemsForTag = (ArrayList) optionSelect.options.get(tag);
                    if (itemsForTag.size() > 0) {
                        // Tapping the option that is already open skips the rebuild and only shows
                        // the list again, so the existing item views and their icons are kept.
                        if (((TextView) outer.selectedView) != textView) {
                            int size = itemsForTag.size(); // 切换到新选项时重建子项列表
                            ArrayList selectedForCurrent = (ArrayList) optionSelect.selections.get(tag);
                            outer.currentKey = tag;
                            optionSelect.contentLayout.removeAllViews();
                            for (int i = 0; i < size; i++) {
                                TextView itemView = (TextView) ((LayoutInflater) outer.inflater).inflate(R.layout.spinner_item_mulit, null);
                                String itemValue = (String) itemsForTag.get(i);
                                itemView.setText(itemValue);
                                itemView.setTag(itemValue);
                                itemView.setOnClickListener((OptionClickListener) outer.listener);
                                // An item shows as checked when its value is in the stored list
                                // for this tag; with no stored list, none are checked.
                                itemView.setCompoundDrawables(selectedForCurrent != null && selectedForCurrent.contains(itemValue) ? optionSelect.checkedIcon : optionSelect.uncheckedIcon, null, null, null);
                                optionSelect.contentLayout.addView(itemView);
                            }
                            outer.selectedView = textView;
                        }
                        optionSelect.contentLayout.setVisibility(View.VISIBLE);
                    } else {
                        // An option with no child items acts as a single checkbox: its key being
                        // present in selections, even with an empty list, marks it as selected, so
                        // a tap removes or adds the key.
                        OptionSelect optionSelect2 = (OptionSelect) outer.optionSelect;
                        optionSelect2.contentLayout.setVisibility(View.GONE);
                        if (optionSelect2.selections.containsKey(tag)) {
                            optionSelect2.selections.remove(tag);
                        } else {
                            optionSelect2.selections.put(tag, new ArrayList());
                        }
                        textView.setCompoundDrawables(optionSelect2.selections.containsKey(tag) ? optionSelect2.checkedIcon : optionSelect2.uncheckedIcon, null, null, null);
                        OptionState.refresh(outer);
                    }
                }
                return;
            }

            // 其他 mode: 子项多选(复选框)
            default: {
                TextView textView = (TextView) view;
                String tag = (String) view.getTag();
                OptionState outer = state;
                ArrayList selectedForCurrent = (ArrayList) ((OptionSelect) outer.optionSelect).selections.get((String) outer.currentKey);
                OptionSelect optionSelect3 = (OptionSelect) outer.optionSelect;
                // The first child tap under an option creates and stores its list, so the toggle
                // below always updates the list held in the map.
                if (selectedForCurrent == null) {
                    selectedForCurrent = new ArrayList();
                    optionSelect3.selections.put((String) outer.currentKey, selectedForCurrent);
                }
                if (selectedForCurrent.contains(tag)) { // 切换该标签
                    selectedForCurrent.remove(tag);
                    textView.setCompoundDrawables(optionSelect3.uncheckedIcon, null, null, null);
                } else {
                    selectedForCurrent.add(tag);
                    textView.setCompoundDrawables(optionSelect3.checkedIcon, null, null, null);
                }
                if (selectedForCurrent.size() > 0) { // 确保主条按钮的图标在有选中时显示已勾选
                    ((TextView) outer.selectedView).setCompoundDrawables(optionSelect3.checkedIcon, null, optionSelect3.caretIcon, null);
                    if (!optionSelect3.selections.containsKey((String) outer.currentKey)) {
                        optionSelect3.selections.put((String) outer.currentKey, selectedForCurrent);
                    }
                } else {
                    ((TextView) outer.selectedView).setCompoundDrawables(optionSelect3.uncheckedIcon, null, optionSelect3.caretIcon, null);
                    // Removing the key once the list is empty means that, for an option with
                    // children, presence in selections signals at least one chosen item; for
                    // example, checking and then unchecking one item leaves no entry.
                    optionSelect3.selections.remove((String) outer.currentKey);
                }
                OptionState.refresh(outer);
                return;
            }
        }
    }
}
