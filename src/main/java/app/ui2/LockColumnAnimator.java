/*
 * Moves a TableView's locked column on every animation frame by the animated fraction times
 * lockWidth, and makes it invisible once it has fully slid out. LockColumnHandler starts the
 * animIn and animOut animators that report to it.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Animator update listener, chosen by mode.
 * mode 2: slides the locked column of a TableView; the animated value runs between -1 (hidden,
 * shifted left by its own width) and 0 (in place).
 */
public final class LockColumnAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object target;

    public LockColumnAnimator(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        switch (mode) {
            case 2:
            default:
                TableView table = (TableView) target;
                // The cast requires a float animator, since any other value type fails here.
                float value = (Float) animation.getAnimatedValue();
                // For example, a value of -0.5 with lockWidth 120 moves the column 60 pixels to
                // the left.
                table.lockColumn.setTranslationX(value * table.lockWidth);
                // Fully slid out: the column is hidden until animIn shows it again.
                if (value <= -1.0f) {
                    table.lockColumn.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }
}
