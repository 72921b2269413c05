/*
 * Tracks which marker's info window is active through an InfoWindowHolder, read by a synchronized
 * getter. showInfoWindow only records state. When a different overlay was current, it posts the
 * holder's hide task to the MapCore, then marks the new marker as current with a show still
 * pending. redrawInfoWindow hides a leftover view when nothing is current. Otherwise, while the
 * holder reports the window visible, it projects the overlay's position into the holder's screen
 * point. hasInfoWindow reports whether the current overlay has its info window enabled.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.Marker;

import app.location.FaultHidingOutputStream;

public final class InfoWindowController {
    public Context context;
	public CustomItemLoader drawer;
	public boolean enabled;
	public FaultHidingOutputStream renderer;
	public AMap.InfoWindowAdapter infoWindowAdapter;
	public LinearLayout container;
	public TextView titleView, snippetView;
	public Drawable background;
	public InfoWindowHolder overlayHolder;
	public Marker currentMarker;

	public final void showInfoWindow(Marker marker) {
		InfoWindowBase overlayHolder = getOverlayHolder();
		if(overlayHolder == null || marker == null) {
			return;
		}
		// Assumes the holder is an InfoWindowHolder. The cast sits outside the try, so another
		// subtype throws to the caller.
		InfoWindowHolder loader = (InfoWindowHolder) overlayHolder;
		try {
			boolean skip = false;
			InfoWindowController controller = loader.infoWindowController;
			if (controller != null) {
				boolean defaultWindow;
				// Reads enabled under the controller's own monitor, the same lock its synchronized
				// getOverlayHolder takes.
				synchronized (controller) {
					defaultWindow = controller.enabled;
				}
				// nothing to show in the default window without title and snippet
				skip = defaultWindow && marker.getTitle() == null && marker.getSnippet() == null;
			}
			if (!skip && marker.isInfoWindowEnable()) {
				BasePointOverlay current = loader.currentOverlay;
				// When a different marker replaces the current one, the old window is hidden
				// through the task posted to mapCore and the current overlay is cleared before the
				// new one is recorded.
				if (current != null && !current.getId().equals(marker.getId())) {
					HideInfoWindowTask hideTask = loader.hideTask;
					loader.mapCore.post(hideTask);
					loader.currentOverlay = null;
					if (MapConfig.debugMode) {
						MapLog.log(111, InfoWindowHolder.class.getSimpleName(),
								"showInfoWindow show other marker's InfoWindow, hide the last one");
					}
				}
				if (loader.infoWindowController != null) {
					loader.currentOverlay = marker;
					// showPending flags that the window still has to be shown; no view is built
					// here.
					loader.showPending = true;
				}
			}
		} catch (Throwable ignored) {
		}
		// Set even when the window was skipped or an error was swallowed, but not when the holder
		// or the marker is null.
		currentMarker = marker;
	}
	
	public final void redrawInfoWindow() {
		InfoWindowBase overlayHolder = getOverlayHolder();
		if(overlayHolder == null)
			return;
		InfoWindowHolder loader = (InfoWindowHolder) overlayHolder;
		try {
			BasePointOverlay current = loader.currentOverlay;
			// With no current overlay, a still-visible window view is set to GONE so it does not
			// linger on screen.
			if (current == null) {
				View infoWindowView = loader.infoWindowView;
				if (infoWindowView != null && infoWindowView.getVisibility() == View.VISIBLE) {
					loader.infoWindowView.setVisibility(View.GONE);
				}
				return;
			}
			current.getId();
			// Projection runs only while the holder reports its window visible. The result is
			// written into the holder's shared screenPoint rather than returned.
			if (!loader.infoWindowVisible) {
				return;
			}
			boolean viewMode = ((Marker) loader.currentOverlay).isViewMode();
			ScreenPoint screenPoint = loader.screenPoint;
			MapCore mapCore = loader.mapCore;
			if (viewMode) {
				mapCore.projection.toScreenLocation(loader.currentOverlay.getPosition(), screenPoint);
				return;
			}
			mapCore.projection.toScreenLocation(loader.currentOverlay.getPosition(), screenPoint);
		} catch (Throwable e) {
			ErrorReporter.report("MapOverlayViewGroup", "redrawInfoWindow", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * True only when a holder exists and its current overlay has its info window enabled.
	 */
	public final boolean hasInfoWindow() {
        InfoWindowBase holderInstance = this.getOverlayHolder();
		boolean hasAddedOverlay = false;
		if(holderInstance != null) {
			BasePointOverlay overlay = ((InfoWindowHolder) holderInstance).currentOverlay;
			hasAddedOverlay = overlay != null && overlay.isInfoWindowEnable();
		}
		return hasAddedOverlay;
	}
	
	public final synchronized InfoWindowBase getOverlayHolder() {
		return overlayHolder;
	}
}
