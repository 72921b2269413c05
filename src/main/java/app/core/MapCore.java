package app.core;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.IAMapWebView;
import com.amap.api.maps.model.LatLng;

import app.message.MessageHandler;

/**
 * The map's core for one web view: the script bridge, the main-thread handler (MessageHandler mode
 * 2, message 1 creates the map), the projection between map and screen, and the touch gestures.
 */
public final class MapCore {
    public final Context context;
    public final IAMapWebView webView;
    public final View view;
    public final MapBridge bridge;
    public final MessageHandler handler;
    public final Projection projection = new Projection();
    public GestureController gestureController;
    public boolean destroyed;

    public MapCore(Context context, IAMapWebView webView) {
        this.context = context;
        this.webView = webView;
        this.view = webView instanceof View ? (View) webView : null;
        this.bridge = new MapBridge(webView);
        this.handler = new MessageHandler(this, Looper.getMainLooper(), 2);
    }

    public final boolean post(Runnable runnable) {
        return runnable != null && handler.post(runnable);
    }

    public final void handleTouchEvent(MotionEvent event) {
        GestureController controller = gestureController;
        if (controller != null && !destroyed) {
            controller.state.dispatchTouch(event);
        }
    }

    /**
     * Map to screen: the camera target is at the view's centre, and one zoom step doubles the
     * scale (256 px per world width at zoom 0, Web Mercator).
     */
    public final class Projection {
        public LatLng target = new LatLng(39.909230, 116.397428, false);
        public float zoom = 10;

        public final void toScreenLocation(LatLng latLng, ScreenPoint point) {
            if (latLng == null || point == null) {
                return;
            }
            double scale = 256.0d * Math.pow(2.0d, zoom);
            double dx = (worldX(latLng.longitude) - worldX(target.longitude)) * scale;
            double dy = (worldY(latLng.latitude) - worldY(target.latitude)) * scale;
            int width = view != null ? view.getWidth() : 0;
            int height = view != null ? view.getHeight() : 0;
            point.x = (int) Math.round(width / 2.0d + dx);
            point.y = (int) Math.round(height / 2.0d + dy);
        }

        /** Screen to map, the reverse of toScreenLocation: the map point under x and y. */
        public final LatLng fromScreenLocation(float x, float y) {
            double scale = 256.0d * Math.pow(2.0d, zoom);
            double wx = worldX(target.longitude) + (x - (view != null ? view.getWidth() : 0) / 2.0d) / scale;
            double wy = worldY(target.latitude) + (y - (view != null ? view.getHeight() : 0) / 2.0d) / scale;
            return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0d - 2.0d * wy)))), wx * 360.0d - 180.0d, false);
        }

        private double worldX(double longitude) {
            return (longitude + 180.0d) / 360.0d;
        }

        private double worldY(double latitude) {
            double sin = Math.sin(Math.toRadians(latitude));
            return 0.5d - Math.log((1.0d + sin) / (1.0d - sin)) / (4.0d * Math.PI);
        }
    }
}
