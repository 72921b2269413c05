/*
 * Keeps a registry of map overlays by id and forwards each add, update and remove to the bridge as
 * a named call carrying the overlay's JSON. Marker icons are encoded once as PNG bytes into
 * bitmapCache, keyed by descriptor id. When a marker's position or icon changes while an info
 * window is open, refreshTask is posted to the host. Touch picking only considers the open info
 * window. Bulk removal also resets the info window's content.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;


import com.amap.api.maps.model.BaseOptions;
import com.amap.api.maps.model.BaseOverlay;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class OverlayManager {
    public final MapBridge bridge;
    public final MapCore hostContext;

    /** 订制AMap自定义绘制的icon缓存用 */
    public final WebResourceHolder bitmapCache;

    /**
     * Guarded by idLock. It starts at zero and is incremented before each use, so the first
     * generated id ends in 1.
     */
    public int idCounter = 0;
    public final Object idLock = new Object();
    /**
     * Maps overlay id to its BaseOverlay. It is changed only inside the synchronized add and
     * remove methods.
     */
    public final HashMap overlays = new HashMap();

    public InfoWindowController infoWindowController;
    public android.widget.PopupWindow overlay;

    /**
     * Posted to hostContext whenever marker JSON mentions a position or icon and an info window is
     * showing.
     */
    public final DispatchTask refreshTask = new DispatchTask(19, this);

    public OverlayManager(MapCore context, MapBridge bridgeImpl, WebResourceHolder bitmapCache) {
        bridge = bridgeImpl;
        hostContext = context;
        this.bitmapCache = bitmapCache;
    }

    /**
     * 根据触屏坐标查找符合条件的overlay对象
     */
    public final BasePointOverlay pickOverlay(MotionEvent event) {
        // infoWindowController must be set before this is called, since it is dereferenced without
        // a check. The method returns null unless an info window has both a view and content.
        InfoWindowController controller = this.infoWindowController;
        OverlayHolder holder = controller.getOverlayHolder();
        if (holder != null) {
            InfoWindowHolder infoWindow = (InfoWindowHolder) holder;
            if (infoWindow.view != null && infoWindow.infoContent != null) {
                // The view's bounds are in its parent's coordinates. Rect.contains excludes the
                // right and bottom edges, so a view from left 10 to right 110 misses x = 110.
                Rect rect = new Rect(infoWindow.view.getLeft(), infoWindow.view.getTop(), infoWindow.view.getRight(), infoWindow.view.getBottom());
                int x = (int) event.getX();
                int y = (int) event.getY();
                HashMap cache = CacheHolder.cache;
                if (rect.contains(x, y)) {
                    return infoWindow.currentOverlay;
                }
            }
        }
        return null;
    }

    /**
     * For example, calls with "Marker" return "Marker1", then "Marker2". The prefix does not
     * matter, because all prefixes share one counter.
     */
    public final String generateId(String prefix) {
        synchronized (idLock) {
            this.idCounter++;
            return prefix + this.idCounter;
        }
    }

    /**
     * Each distinct icon id is compressed once to PNG, which ignores the quality argument, and
     * stored as a CachedImage with MIME type image/png. Markers with no icon share the default
     * marker bitmap under a fixed key. The second containsKey check inside the lock stops two
     * threads that both passed the first check from encoding the same id twice. Errors are printed
     * and do not stop the caller.
     */
    public final void cacheMarkerIcon(MarkerOptions markerOptions) {
        if (markerOptions.getIcon() != null) {
            WebResourceHolder cache = this.bitmapCache;
            BitmapDescriptor bitmapDescriptor = markerOptions.getIcon();
            if (bitmapDescriptor != null) {
                try {
                    String bitmapId = bitmapDescriptor.getId();
                    if (!((HashMap) cache.b).containsKey(bitmapId)) {
                        synchronized (cache) {
                            if (!((HashMap) cache.b).containsKey(bitmapId)) {
                                Bitmap bitmap = bitmapDescriptor.getBitmap();
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, stream);
                                HashMap images = (HashMap) cache.b;
                                byte[] bytes = stream.toByteArray();
                                bitmap.getWidth();
                                bitmap.getHeight();
                                images.put(bitmapId, new CachedImage("image/png", "", bytes));
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else {
            WebResourceHolder cache = this.bitmapCache;
            try {
                if (!((HashMap) cache.b).containsKey("localhost_amap_bimap:default_marker")) {
                    synchronized (cache) {
                        if (!((HashMap) cache.b).containsKey("localhost_amap_bimap:default_marker")) {
                            Bitmap bitmap = BitmapDescriptorFactory.defaultMarker().getBitmap();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, stream);
                            HashMap images = (HashMap) cache.b;
                            byte[] bytes = stream.toByteArray();
                            bitmap.getWidth();
                            bitmap.getHeight();
                            images.put("localhost_amap_bimap:default_marker", new CachedImage("image/png", "", bytes));
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A null id or null options does nothing. Marker icons are cached before the JSON is built and
     * sent. JSON that is empty or "{}" is not sent, and is logged only when DebugFlags.enabled is
     * set.
     */
    public final void updateOverlay(String id, BaseOptions options) {
        String json;
        if (null == id || null == options) return;
        if (options instanceof MarkerOptions) {
            this.cacheMarkerIcon((MarkerOptions) options);
        }
        json = options.toJson();
        if (options instanceof MarkerOptions && json != null) {
            // This is a plain substring test on the JSON text, so any occurrence of "position" or
            // "icon" triggers the refresh.
            if ((json.contains("position") || json.contains("icon")) && this.infoWindowController.hasInfoWindow()) {
                this.hostContext.post(this.refreshTask);
            }
        }
        if (!"{}".equals(json) && !TextUtils.isEmpty(json)) {
            this.bridge.call("updateOverlay", id, json);
        } else if (DebugFlags.enabled) {
            DeviceHelper.log(111, MapBridge.class.getSimpleName(), "updateOverlay null json", json);
        }
    }

    /**
     * The overlay is registered in overlays even when its JSON is null and no bridge call is made.
     * For markers, the position, title and snippet are handed to the CallbackRouter before the add
     * is sent.
     */
    public final synchronized void addOverlay(final String id, final BaseOverlay overlay, final BaseOptions options) {
        if (id == null || options == null) return;
        String json = options.toJson();
        if (options instanceof MarkerOptions && json != null && (json.contains("position") || json.contains("title"))) {
            CallbackRouter router = CallbackRouter.getInstance();
            MarkerOptions markerOptions = (MarkerOptions) options;
            router.cacheLocation(markerOptions.getPosition(), markerOptions.getTitle(), markerOptions.getSnippet());
        }

        if (options instanceof MarkerOptions && json != null) {
            if ((json.contains("position") || json.contains("icon")) && this.infoWindowController.hasInfoWindow()) {
                this.hostContext.post(this.refreshTask);
            }
        }

        if (json != null) {
            this.bridge.call("addOverlay", id, json);
        }
        this.overlays.put(id, overlay);
    }

    /**
     * Removes every overlay whose id is not contained in one of the given ids.
     */
    public final synchronized void removeOverlaysExcept(final String[] exceptIds) {
        // The first pass only issues bridge removals. The map is pruned in the second pass through
        // iterator.remove, which avoids a ConcurrentModificationException.
        Iterator iter;
        iter = this.overlays.keySet().iterator();

        String mapKey;
        while (iter.hasNext()) {
            mapKey = (String) iter.next();
            boolean isExcept = false;
            if (exceptIds != null) {
                for (String exceptId : exceptIds) {
                    // Keeping is a substring test, so an except id of "Marker12" keeps both
                    // "Marker1" and "Marker12". A null exceptIds array removes every overlay.
                    if (exceptId != null && exceptId.contains(mapKey)) {
                        isExcept = true;
                        break;
                    }
                }
            }

            if (!isExcept) {
                if (mapKey != null) {
                    this.bridge.call("removeOverlay", mapKey);
                }
            }
        }

        iter = this.overlays.entrySet().iterator();

        String key;
        while (iter.hasNext()) {
            key = (String) ((Map.Entry) iter.next()).getKey();
            boolean keep = false;
            if (exceptIds != null) {
                String[] ids = exceptIds;
                int count = exceptIds.length;
                for (int index = 0; index < count; ++index) {
                    String pair = ids[index];
                    if (null != pair && pair.contains(key)) {
                        keep = true;
                        break;
                    }
                }
            }

            if (!keep) {
                iter.remove();
            }
        }

        if (this.infoWindowController != null) {
            OverlayHolder holder = this.infoWindowController.getOverlayHolder();
            if (holder != null) {
                InfoWindowHolder infoWindow = (InfoWindowHolder) holder;
                // Clearing infoContent makes pickOverlay return null until the content is set
                // again.
                infoWindow.host.post(infoWindow.updateTask);
                infoWindow.infoContent = null;
            }
        }
    }

    /**
     * The bridge is told first and the id is then dropped from the registry. A null id does
     * nothing.
     */
    public final synchronized void removeOverlay(final String id) {
        if (id == null) return;
        this.bridge.call("removeOverlay", id);
        this.overlays.remove(id);
    }
}
