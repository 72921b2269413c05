/*
 * Touch listener that switches on mode. Mode 1 casts owner to ActivityMember and notes where the
 * press landed; all other modes do nothing.
 */
package widget;

import android.view.MotionEvent;
import android.view.View;

import com.dradevex.cims.ActivityMember;

/**
 * Touch listener of a screen's rows; mode picks the owner. Mode 1, the member rows: the height
 * of a press within the row is kept so the row's context menu opens at the pressed point. The
 * touch is never consumed, so clicks and long presses go on as usual.
 */
public final class RowTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object owner;

    public RowTouchListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (mode) {
            case 1:
                // Only the initial press records the point. getY is relative to the touched row,
                // so a press 40 px below its top stores 40.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ActivityMember) owner).menuOffsetY = (int) event.getY();
                }
                // Returning false leaves the event to the row's own click and long-press handling.
                return false;
            default:
                return false;
        }
    }
}
