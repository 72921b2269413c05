/*
 * Binds ActivityInOut's row menu and writes an edited record back into its table. setupMenu sends
 * clicks on the add, delete and edit items to the activity itself. onAttach enables delete and
 * edit only while a row is selected. onRecordUpdated changes the selected record and redraws that
 * row.
 */
package app.ui2;

import android.widget.LinearLayout;

import com.dradevex.cims.ActivityInOut;
import com.dradevex.cims.R;

import org.json.JSONException;

public final class InOutMenuBinder implements LayoutCallback, RecordUpdateListener {
    public final ActivityInOut activity;

    public InOutMenuBinder(ActivityInOut activity) {
        this.activity = activity;
    }

    /**
     * Writes the edited values into the row chosen by onRowAction, so selectedRow and selectedRecord
     * must be set first. The unit goes under "dest" and the dose under "work".
     */
    @Override
    public final void onRecordUpdated(int rid, int io, String type, String unit, String dose, String time, boolean isOut) {
        ActivityInOut activityInOut = this.activity;
        try {
            activityInOut.selectedRecord.put("id", rid);
            activityInOut.selectedRecord.put("io", io);
            activityInOut.selectedRecord.put("type", type);
            activityInOut.selectedRecord.put("dest", unit);
            activityInOut.selectedRecord.put("work", dose);
            activityInOut.selectedRecord.put("time", time);
            // The same record object is handed back to the table at the stored position.
            activityInOut.table.replaceRow(activityInOut.selectedRow, activityInOut.selectedRecord);
            // isOut, its label and the changed mark are touched only while the activity is active.
            // Otherwise only the table row changes.
            if (activityInOut.active) {
                activityInOut.isOut = isOut;
                activityInOut.isOutView.setText(activityInOut.isOut ? "已流出" : "");
                activityInOut.changed = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public final void onAttach(LinearLayout menuView) {
        ActivityInOut activityInOut = this.activity;
        // A negative selectedRow means nothing is selected, so a value of -1 greys out delete and
        // edit.
        if (activityInOut.selectedRow < 0) {
            menuView.findViewById(R.id.menuDel).setEnabled(false);
            menuView.findViewById(R.id.menuEdit).setEnabled(false);
            return;
        }
        menuView.findViewById(R.id.menuDel).setEnabled(true);
        menuView.findViewById(R.id.menuEdit).setEnabled(true);
    }

    @Override
    public final void setupMenu(LinearLayout menuView) {
        menuView.findViewById(R.id.menuAdd).setOnClickListener(this.activity);
        menuView.findViewById(R.id.menuDel).setOnClickListener(this.activity);
        menuView.findViewById(R.id.menuEdit).setOnClickListener(this.activity);
    }
}
