/*
 * A one-method callback the map asks, marker by marker, for the view of the info window to show.
 */
package app.core;

import android.view.View;

import com.amap.api.maps.model.Marker;

/** Draws a custom info window for a marker; null means the default window. */
public interface CustomItemLoader {
    View getInfoWindow(Marker marker);
}
