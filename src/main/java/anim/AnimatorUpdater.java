package anim;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Animator update listener whose mode picks what the animated value drives. Mode 1 (ButtonEx's
 * press and release animators) scales the owner view to the animated float.
 */
public final class AnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object owner;

    public AnimatorUpdater(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (mode) {
            case 1: {
                View view = (View) owner;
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
