/*
 * Cleans up after a Visibility transition that drew a view in a FrameLayout's overlay. Pausing
 * takes the drawn view out of the overlay. Ending also clears the saved-overlay tag on the
 * original view and unregisters the listener.
 */
package app.transition;

import android.view.View;
import android.widget.FrameLayout;

import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.Visibility;

import com.dradevex.cims.R;

public final class OverlayTransitionListener extends TransitionListenerAdapter
{
    // Members

    public final Visibility transition;
    public final FrameLayout overlay;
    public final View overlayView;
    public final View savedView;

    // Constructor

    public OverlayTransitionListener(Visibility transition, FrameLayout overlay, View overlayView, View savedView)
    {
        this.transition = transition;
        this.overlay = overlay;
        this.overlayView = overlayView;
        this.savedView = savedView;
    }

    // Methods

    @Override
    public final void onTransitionPause(Transition transition)
    {
        // Pause only removes the drawn view; the tag on savedView stays set, and no resume handler
        // here adds the view back.
        this.overlay.getOverlay().remove(this.overlayView);
    }

    @Override
    public final void onTransitionEnd(Transition transition)
    {
        // Clearing the tag with null drops the link between the saved view and its overlay copy.
        this.savedView.setTag(R.id.save_overlay_view, null);
        this.overlay.getOverlay().remove(this.overlayView);
        // Uses the Transition passed in, not the stored Visibility field of the same name, so the
        // cleanup runs once per registration.
        transition.removeListener(this);
    }

}
