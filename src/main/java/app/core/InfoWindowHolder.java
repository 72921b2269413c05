/*
 * Ties an info window layer to its MapCore. mapCore and host both hold the same core, and two
 * prebuilt tasks let the window be hidden or redrawn by posting a Runnable.
 */
package app.core;

import android.content.Context;
import android.view.View;

import com.amap.api.maps.model.BasePointOverlay;

/**
 * The map's info window holder: the overlay whose window is shown, its view and content, where
 * it is on screen, and the tasks that hide and refresh it on the map core's thread.
 */
public final class InfoWindowHolder extends InfoWindowLayout implements InfoWindowBase {
    public final MapCore mapCore;
    public final MapCore host;
    public InfoWindowController infoWindowController;
    public BasePointOverlay currentOverlay;
    public boolean showPending;
    public boolean infoWindowVisible;
    public View infoWindowView;
    public View view;
    public Object infoContent;
    public final ScreenPoint screenPoint = new ScreenPoint();
    public final HideInfoWindowTask hideTask;
    public final Runnable updateTask;

    public InfoWindowHolder(Context context, MapCore mapCore) {
        super(context);
        this.mapCore = mapCore;
        this.host = mapCore;
        // Both tasks are made once here, so the same instances can be posted again and again;
        // updateTask does nothing until infoWindowController is set.
        this.hideTask = new HideInfoWindowTask(this);
        this.updateTask = new Runnable() {
            @Override
            public void run() {
                if (infoWindowController != null) {
                    infoWindowController.redrawInfoWindow();
                }
            }
        };
    }
}
