/*
 * Runs each time the TableView's header state changes. It works out whether the locked column
 * should be visible and starts the matching slide, or resets the column. The target must be a
 * TableView, and the decision reads only lockEnabled, lockIndex, dragCount and scrollOffset.
 */
package app.ui2;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Handler callback, chosen by mode.
 * mode 5: the locked column of a TableView. Message 0 comes after the headers are rebuilt,
 * message 1 after the header row scrolled to dragCount. The locked column shows once the
 * header has scrolled past scrollOffset (the widths before the lock column) and hides again
 * when it scrolls back. With lockEnabled false it stays visible, as the body has no such column.
 */
public final class LockColumnHandler implements Handler.Callback {
    public final int mode;
    public final Object target;

    public LockColumnHandler(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (mode) {
            case 5:
            default:
                TableView table = (TableView) target;
                // Tables without a locked column consume every message and do nothing.
                if (table.lockColumn == null) {
                    return true;
                }
                // For example, with lockIndex 2, scrollOffset 300 and dragCount 320, show is true.
                // At dragCount 300 it is false, because the test is strictly greater.
                boolean show = !table.lockEnabled || (table.lockIndex >= 0 && table.dragCount > table.scrollOffset);
                boolean shown = table.lockColumn.getVisibility() == View.VISIBLE;
                // A reset ignores show: the scroll count and offset go back to zero, and
                // visibility depends only on lockEnabled.
                if (msg.what == 0) {
                    table.dragCount = 0;
                    table.lockColumn.setTranslationX(0);
                    table.lockColumn.setVisibility(table.lockEnabled ? View.INVISIBLE : View.VISIBLE);
                } else if (show && !shown) {
                    table.lockColumn.setVisibility(View.VISIBLE);
                    table.animIn.start();
                } else if (!show && shown) {
                    // The column stays visible while it slides. The animator makes it invisible
                    // when the value reaches -1.
                    table.animOut.start();
                }
                return true;
        }
    }
}
