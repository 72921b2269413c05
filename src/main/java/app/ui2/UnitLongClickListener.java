/*
 * Long-press handler for TableView rows. The view's Integer tag is the row position, which is
 * selected first. The selected row and its JSON object then go to the table's listener, whose
 * answer is returned, and a JSON error returns false.
 */
package app.ui2;

import android.view.View;

import org.json.JSONException;

public final class UnitLongClickListener implements View.OnLongClickListener {
    public final TableView owner;

    public UnitLongClickListener(TableView tableView) {
        this.owner = tableView;
    }

    @Override
    public final boolean onLongClick(View v) {
        int position = ((Integer) v.getTag()).intValue();
        this.owner.selectRow(position);
        boolean handled = false;
        try {
            handled = this.owner.listener.onItemLongClick(v, this.owner.selectedRow, this.owner.rows.getJSONObject(this.owner.selectedRow));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return handled;
    }
}
