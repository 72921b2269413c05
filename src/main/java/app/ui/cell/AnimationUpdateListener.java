/*
 * On each animation frame it reads the animator's current value and, for modes 1 and 3, scales the
 * owner view equally on both axes; other modes ignore updates.
 */
package app.ui.cell;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Animator update listener whose mode picks what the animated value drives. Modes 1 and 3
 * (ButtonEx's and View2Button's press and release animators) scale the owner view to the
 * animated float.
 */
public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object owner;

    public AnimationUpdateListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (mode) {
            case 1:
            case 3: {
                View view = (View) owner;
                // The animated value is cast to Float, so the animator must animate floats; an
                // animator of ints would throw here.
                float scale = (Float) animator.getAnimatedValue();
                view.setScaleX(scale);
                view.setScaleY(scale);
                break;
            }
            default:
                break;
        }
    }
}
