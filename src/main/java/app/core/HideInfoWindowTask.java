/*
 * A Runnable, so hiding can be posted instead of called directly.
 */
package app.core;

import android.view.View;

/** Hides the info window of its holder: the view is made GONE and the window is no longer shown. */
public final class HideInfoWindowTask implements Runnable {
    public final InfoWindowHolder holder;

    public HideInfoWindowTask(InfoWindowHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        View view = holder.infoWindowView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        // The flag is cleared even when no view was ever set, so infoWindowVisible ends false in
        // every case.
        holder.infoWindowVisible = false;
    }
}
