/*
 * Sets up touch handling for a map. A new TouchHandler state object is shared with a
 * MapGestureListener, and a GestureDetector drives that listener. The state keeps a back-reference
 * to this controller so listener callbacks can reach its listener manager and OverlayManager.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;

import com.autonavi.amap.mapcore.AmapDelegateListenerManager;

public final class GestureController {
    public boolean dragging;
	public final OverlayManager mapEngine;
	public final AmapDelegateListenerManager listenerManager;
    public final TouchHandler state;

	public GestureController(final MapCore mapCore, Context context, final AmapDelegateListenerManager listenerManager, OverlayManager mapEngine) {
        this.dragging = false;
		this.listenerManager = listenerManager;

        state = new TouchHandler();
        state.maxPointerCount = 0;
        state.multiTouch = false;
        
        // GestureDetector posts its tap and long-press timeouts through this handler, so those
        // callbacks run on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        state.mapView = mapCore;
        MapGestureListener gestureListener = new MapGestureListener(state);
        state.gestureDetector = new GestureDetector(context, gestureListener, handler);
        // The same listener object also receives the double-tap callbacks.
        state.gestureDetector.setOnDoubleTapListener(gestureListener);
        
        state.touchListener = this;
        this.mapEngine = mapEngine;
	}
}
