/*
 * Handles taps on the entries of a SpinnerEx popup in two modes. Mode 0 is single choice: it
 * closes the popup, writes the chosen item into the spinner text, stores the index as the first
 * entry of selectedIndices and reports the new and previous index to the spinner's callback. Any
 * other mode toggles the tapped index in selectedIndices, swaps the check icon and rewrites the
 * text as every selected item joined in selection order. In both modes an entry with a negative id
 * opens a prompt dialog instead, and the returned input box is kept in inputBox.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.SpinnerEx;
import util.StringUtils;
import text.StringBuilderFactory;

import java.util.ArrayList;

public final class SpinnerClickListener implements View.OnClickListener {
    public final int mode;
    public EditTextEx inputBox;
    public final SpinnerEx spinner;

    public SpinnerClickListener(SpinnerEx spinner, int mode) {
        this.mode = mode;
        this.spinner = spinner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                SpinnerEx spinner = this.spinner;
                spinner.popupMenu.dismiss();
                int id = view.getId();
                // Negative view ids mark the free-input entry; non-negative ids index
                // spinner.items.
                if (id < 0) {
                    this.inputBox = AppUtils.showPromptDialog(spinner.activity, spinner.getHint(), new ActionClickListener(11, this));
                } else {
                    // In multi-select mode entry 0 clears the text instead of copying item 0.
                    if (spinner.multiSelect && id == 0)
                        spinner.setText("");
                    else {
                        spinner.setText((CharSequence) spinner.items.get(id));
                        // Places the cursor at the end of the new text.
                        spinner.setSelection(((String) spinner.items.get(id)).length());
                    }
                    // index stays -1 when nothing was selected before: a first pick of item 2
                    // reports (2, -1), and a later pick of item 4 reports (4, 2).
                    int index = -1;
                    ArrayList selected = spinner.selectedIndices;
                    if (!selected.isEmpty()) {
                        index = (Integer) selected.get(0);
                        selected.set(0, id);
                    } else
                        selected.add(id);
                    spinner.ready = true;
                    SizeListener listener = spinner.callback;
                    if (listener != null)
                        listener.onSizeChanged(id, index);
                }
            }
            break;
            default: {
                int id = view.getId();
                SpinnerEx spinner = this.spinner;
                if (id < 0)
                    this.inputBox = AppUtils.showPromptDialog(spinner.activity, spinner.getHint(), new ActionClickListener(12, this));
                else {
                    // The index of the tapped entry within selectedIndices, or -1 when it is not
                    // selected yet; the add or remove below toggles it.
                    int index = spinner.selectedIndices.indexOf(id);
                    ArrayList selected = spinner.selectedIndices;
                    if (index < 0) {
                        selected.add(id);
                        ((TextView) view).setCompoundDrawables(spinner.checkedIcon, null, null, null);
                    } else {
                        selected.remove(index);
                        ((TextView) view).setCompoundDrawables(spinner.uncheckedIcon, null, null, null);
                    }

                    String str = "";
                    // Joins in the order entries were selected, not item order: selecting item 3
                    // and then item 1 gives item 3、item 1; with nothing selected the text becomes
                    // empty.
                    for (int length = 0; length < selected.size(); length++) {
                        if (length > 0)
                            str = StringBuilderFactory.newBuilder(StringUtils.concat(str, "、")).append((String) spinner.items.get((Integer) selected.get(length))).toString();
                        else
                            str = (String) spinner.items.get((Integer) selected.get(length));
                    }
                    spinner.setText(str);
                }
                // Unlike mode 0, ready is also set when the prompt dialog opens.
                spinner.ready = true;
            }
        }
    }
}
