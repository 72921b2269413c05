/*
 * Feeds map touch events to a GestureDetector while keeping the largest pointer count seen. Once
 * two or more pointers have appeared, multiTouch is cleared.
 */
package app.core;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class TouchHandler {
    public GestureDetector gestureDetector;
    public MapCore mapView;
    public boolean multiTouch;
    public int maxPointerCount;
    public GestureController touchListener;

    public final void dispatchTouch(MotionEvent event) {

        // This is a high-water mark that nothing here resets, so multiTouch stays cleared once any
        // gesture has used two fingers.
        if (maxPointerCount < event.getPointerCount()) {
            maxPointerCount = event.getPointerCount();
        }
        event.getAction();
        if (event.getAction() == 6) {
            event.getPointerCount();
        }

        if (multiTouch && maxPointerCount >= 2) {
            multiTouch = false;
        }

        // Exceptions thrown by the detector are printed and swallowed, so one bad event does not
        // break later dispatch.
        try {
            int[] location = new int[]{0, 0};
            if (this.mapView != null) {
                View view = this.mapView.view;
                view.getLocationOnScreen(location);
            }

            this.gestureDetector.onTouchEvent(event);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
