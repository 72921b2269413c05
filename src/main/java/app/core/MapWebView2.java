/*
 * A WebView implementing IAMapWebView that forwards JavaScript interface registration to
 * addJavascriptInterface and passes each touch to a MapCore listener before the WebView's own
 * handling.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.amap.api.maps.IAMapJsCallback;
import com.amap.api.maps.IAMapWebView;

public final class MapWebView2 extends WebView implements IAMapWebView {

    /**
     * Null until a caller assigns it; while it is null the view handles no touches.
     */
    public MapCore touchListener;
    public MapWebView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override // com.amap.api.maps.IAMapWebView
    public final void addAMapJavascriptInterface(IAMapJsCallback object, String name) {
        super.addJavascriptInterface(object, name);
    }

    @Override // android.webkit.WebView, android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            MapCore touchListener = this.touchListener;
            if (touchListener == null) {
                // Returning false reports the event as unhandled, so the WebView itself never sees
                // touches until a listener is set.
                return false;
            }
            touchListener.handleTouchEvent(motionEvent);
        } catch (Throwable th) {
            // A listener exception is printed, and the event still reaches the WebView's own
            // handler.
            th.printStackTrace();
        }
        return super.onTouchEvent(motionEvent);
    }
}
