/*
 * A plain FrameLayout that adds two public slots, infoView and infoDrawable, for other code to set
 * and clear; it has no drawing logic of its own.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The layer over the map that shows the info window view and its drawable (DispatchTask mode 0 takes
 * them down).
 */
public class InfoWindowLayout extends FrameLayout {
    public View infoView;
    public Drawable infoDrawable;

    public InfoWindowLayout(Context context) {
        super(context);
    }
}
