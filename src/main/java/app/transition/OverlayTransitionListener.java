package app.transition;

import android.view.View;
import android.widget.FrameLayout;

import com.dradevex.cims.R;

/**
 * Keeps overlayView in the overlay's overlay while the transition runs. It is removed on pause and
 * on end, and re-added on resume.
 */
public final class OverlayTransitionListener extends TransitionListenerBase
{
    // Members

    public final VisibilityTransition transition;
    public final FrameLayout overlay;
    public final View overlayView;
    public final View savedView;

    // Constructor

    public OverlayTransitionListener(VisibilityTransition transition, FrameLayout overlay, View overlayView, View savedView)
    {
        this.transition = transition;
        this.overlay = overlay;
        this.overlayView = overlayView;
        this.savedView = savedView;
    }

    // Methods

    @Override
    public final void onTransitionPause()
    {
        this.overlay.getOverlay().remove(this.overlayView);
    }

    @Override
    public final void onTransitionEnd(Transition transition)
    {
        // Order on end: clear the save_overlay_view tag on savedView, remove the overlay view,
        // then detach this listener.
        this.savedView.setTag(R.id.save_overlay_view, null);
        this.overlay.getOverlay().remove(this.overlayView);
        transition.removeListener(this);
    }

    @Override
    public final void onTransitionResume()
    {
        View view = this.overlayView;
        // Re-adds the view only if it has no parent. If it has gained one in the meantime, the
        // transition is cancelled instead.
        if (view.getParent() == null) {
            this.overlay.getOverlay().add(view);
        } else {
            this.transition.cancel();
        }
    }
}
