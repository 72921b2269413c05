/*
 * Button that can take one compound drawable from custom layout attributes and, when an attribute
 * flag is set, runs short animations on press and release. The constructor reads attributes
 * through AttributeIds.layoutAttrIds, places at most one sized drawable, and builds two 200 ms
 * animators that share one update listener. onTouchEvent starts them. A disabled button is drawn
 * at half opacity.
 */
package com.dradevex.cims;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import app.ui.cell.AnimationUpdateListener;

import androidx.appcompat.widget.AppCompatButton;

import app.ui2.AttributeIds;

public class ButtonEx extends AppCompatButton {
    public boolean pressAnimation;
    public ValueAnimator releaseAnimator;
    public ValueAnimator pressAnimator;

    public ButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) return;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, AttributeIds.layoutAttrIds);
            // Attribute indices 6, 8, 7 and 4 are tried in that order. The first non-zero resource
            // id fills compound slot 0, 1, 2 or 3 (left, top, right, bottom), and later ones are
            // ignored.
            int drawableIndex = 0;
            int drawableId = a.getResourceId(6, 0);
            if (drawableId == 0) {
                drawableIndex = 1;
                drawableId = a.getResourceId(8, 0);
                if (drawableId == 0) {
                    drawableIndex = 2;
                    drawableId = a.getResourceId(7, 0);
                    if (drawableId == 0) {
                        drawableIndex = 3;
                        drawableId = a.getResourceId(4, 0);
                    }
                }
            }
            if (drawableId != 0) {
                Drawable drawable = getResources().getDrawable(drawableId, null);
                if (drawable != null) {
                    // Width and height come from attributes 9 and 5, defaulting to the drawable's
                    // intrinsic size.
                    int width = (int) a.getDimension(9, drawable.getIntrinsicWidth());
                    int height = (int) a.getDimension(5, drawable.getIntrinsicHeight());
                    drawable.getIntrinsicWidth();
                    drawable.getIntrinsicHeight();
                    Drawable[] drawables = getCompoundDrawables();
                    // Only the chosen slot is replaced; drawables already set in the other slots
                    // are kept.
                    drawables[drawableIndex] = drawable;
                    drawable.setBounds(0, 0, width, height);
                    setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
                }
            }
            pressAnimation = a.getBoolean(0, false);
            if (pressAnimation) {
                // Both animators share one update listener and run linearly over 200 ms: the press
                // one from 1 down to 0.95, the release one back up to 1.
                ValueAnimator.AnimatorUpdateListener onScaleUpdate = new AnimationUpdateListener(1, this);
                releaseAnimator = ValueAnimator.ofFloat(0.95F, 1);
                releaseAnimator.addUpdateListener(onScaleUpdate);
                releaseAnimator.setInterpolator(new LinearInterpolator());
                releaseAnimator.setDuration(200);
                releaseAnimator.setTarget(this);
                pressAnimator = ValueAnimator.ofFloat(1, 0.95F);
                pressAnimator.addUpdateListener(onScaleUpdate);
                pressAnimator.setInterpolator(new LinearInterpolator());
                pressAnimator.setDuration(200);
                pressAnimator.setTarget(this);
                // Sets half opacity at start for a button that begins disabled, matching what
                // setEnabled does.
                if (!isEnabled()) setAlpha(0.5F);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) setAlpha(1);
        else setAlpha(0.5F);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The animators exist only when pressAnimation is true, so that check also keeps them from
        // being used while null.
        if (pressAnimation && isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressAnimator.start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Up and cancel share the release animation, so an aborted press still runs
                    // the value back to 1.
                    releaseAnimator.start();
            }
        }
        // The event is always passed on, so click handling is unchanged.
        return super.onTouchEvent(event);
    }
}
