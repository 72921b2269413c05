/*
 * Sets up the inspect task screen's popup menu in one of two forms. Mode 0 disables the add entry
 * and sends refresh clicks to the activity. Any other mode sends log, person and family clicks to
 * it, so a single onClick on the activity receives all of them.
 */
package app.ui2;

import android.view.View;
import android.widget.LinearLayout;

import com.dradevex.cims.ActivityInspectTask;
import com.dradevex.cims.R;

public final class TaskMenuBinder implements LayoutCallback {
    public final ActivityInspectTask task;
    public final int mode;

    public TaskMenuBinder(ActivityInspectTask task, int type) {
        mode = type;
        this.task = task;
    }

    @Override
    public final void setupMenu(LinearLayout layout) {
        switch (mode) {
            case 0:
                View menuAdd = layout.findViewById(R.id.menuAdd);
                menuAdd.setEnabled(false);
                View menuRefresh = layout.findViewById(R.id.menuRefresh);
                menuRefresh.setOnClickListener(this.task);
                break;
            default:
                layout.findViewById(R.id.menuLog).setOnClickListener(this.task);
                layout.findViewById(R.id.menuPerson).setOnClickListener(this.task);
                layout.findViewById(R.id.menuFamily).setOnClickListener(this.task);
                break;
        }
    }
}
