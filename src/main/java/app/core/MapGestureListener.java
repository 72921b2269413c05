/*
 * Turns GestureDetector callbacks into map behaviour through the TouchHandler state it shares with
 * GestureController. Double-tap handling tracks the pointer count and a vertical drift, and
 * toggles long-press detection off for the sequence. Long presses and confirmed single taps act
 * only when the state's maxPointerCount is 1. A long press posts a ListenerDispatch for the
 * registered long-click listeners onto the engine's hostContext. A confirmed tap hit-tests
 * overlays and calls the info-window-click listeners directly.
 */
package app.core;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.Marker;


import java.util.List;

public final class MapGestureListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    public final TouchHandler state;
    public int fingerCount;
    public float startY;
    public long clickTime;

    public MapGestureListener(TouchHandler touchHandler) {
        state = touchHandler;
        fingerCount = 0;
        startY = 0f;
        clickTime = 0L;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        TouchHandler state = this.state;
        // Disabling long press stops the held second tap of a double tap from also firing a long
        // press. It is re-enabled when the double-tap sequence ends.
        state.gestureDetector.setIsLongpressEnabled(false);
        fingerCount = motionEvent.getPointerCount();
        return false;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
        if (fingerCount < motionEvent.getPointerCount()) {
            fingerCount = motionEvent.getPointerCount();
        }

        // Masking with 0xff drops the pointer index and leaves the action code: 0 is down, 1 is
        // up, 2 is move.
        int action = motionEvent.getAction() & 0xff;
        // fingerCount is the largest pointer count seen since onDoubleTap, so once any event
        // carried a second finger, the rest of the sequence returns false.
        if (fingerCount != 1) {
            return false;
        }
        switch (action) {
            case 0:
                startY = motionEvent.getY();
                clickTime = SystemClock.uptimeMillis();
                break;
            case 2:
                state.multiTouch = true;
                // startY moves only after a drift of at least 20 px; for example, a startY of 100
                // is replaced by a y of 125 but not by a y of 110.
                if (!(Math.abs(startY - motionEvent.getY()) >= 20.0f)) break;
                startY = motionEvent.getY();
                break;
            default:
                state.gestureDetector.setIsLongpressEnabled(true);
                // On up, a sequence that never moved, or that ends under 200 ms after down,
                // returns false without clearing multiTouch. For example, an up 150 ms after down
                // returns false.
                if (action == 1) {
                    long l = SystemClock.uptimeMillis() - clickTime;
                    if (!state.multiTouch || l < 200L) {
                        return false;
                    }
                }
                state.multiTouch = false;
                break;
        }
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        // Each new gesture starts with multiTouch cleared.
        state.multiTouch = false;
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
        TouchHandler state = this.state;
        // Long-click listeners fire only for single-pointer touches.
        if (state.maxPointerCount != 1) return;

        GestureController touchListener = state.touchListener;
        if (touchListener == null) return;
        try {
            List listeners = touchListener.listenerManager.getListenerList(AMap.OnMapLongClickListener.class.hashCode());
            if (listeners == null) return;
            // Listeners run later from the posted ListenerDispatch rather than inline in this
            // callback.
            touchListener.mapEngine.hostContext.post(new ListenerDispatch(touchListener, listeners, motionEvent, 2));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            GeoUtil.logError(throwable);
        }
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        TouchHandler state = this.state;
        if (state.maxPointerCount != 1) {
            return false;
        }

        GestureController controller = state.touchListener;
        // Any failure is swallowed, including a null controller, a null listener list when an
        // overlay is hit, or a hit overlay that is not a Marker; the tap still returns false.
        try {
            // Listener lists are keyed by the listener interface's class hash code, the same
            // keying used for long clicks.
            int listenerKey = AMap.OnInfoWindowClickListener.class.hashCode();
            List listeners = controller.listenerManager.getListenerList(listenerKey);
            // pickOverlay hit-tests the tap. Each info-window-click listener is then called with
            // the hit overlay cast to Marker, while the list's own lock is held.
            BasePointOverlay overlay = controller.mapEngine.pickOverlay(motionEvent);
            if (overlay != null) {
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        ((AMap.OnInfoWindowClickListener) listeners.get(i)).onInfoWindowClick((Marker) overlay);
                    }
                }
            }
        } catch (Throwable ignored) {
            // ignored
        }

        return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
        
    }
}
