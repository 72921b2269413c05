/*
 * A LinearLayout used as a button with press feedback. When the first layout attribute (default
 * true) enables it, a press runs a 200 ms linear animation from 1.0 to 0.95, and a release or
 * cancel runs one back to 1.0. Both animations report their values to one shared
 * AnimationUpdateListener, and disabled views get no animation.
 */
package com.dradevex.cims;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import app.ui.cell.AnimationUpdateListener;

import app.ui2.AttributeIds;

public class View2Button extends LinearLayout {
    public ValueAnimator releaseAnimator;
    public ValueAnimator pressAnimator;
    public boolean animationEnabled;

    public View2Button(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (isInEditMode())
            return;

        // With no attributes, animationEnabled stays false and the animators stay null;
        // onTouchEvent checks the flag first, so it never starts them.
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, AttributeIds.layoutAttrIds);
            animationEnabled = typedArray.getBoolean(0, true);

            if (animationEnabled) {
                //定义展开动画与回弹动画
                AnimationUpdateListener listener = new AnimationUpdateListener(3, this);
                releaseAnimator = ValueAnimator.ofFloat(0.95F, 1.0F);
                releaseAnimator.addUpdateListener(listener);
                releaseAnimator.setInterpolator(new LinearInterpolator());
                releaseAnimator.setDuration(200);
                releaseAnimator.setTarget(this);

                pressAnimator = ValueAnimator.ofFloat(1.0F, 0.95F);
                pressAnimator.addUpdateListener(listener);
                pressAnimator.setInterpolator(new LinearInterpolator());
                pressAnimator.setDuration(200);
                pressAnimator.setTarget(this);

                // A view disabled at inflation is dimmed here only on the animation branch; later
                // setEnabled calls dim or restore it either way.
                if (!isEnabled())
                    setAlpha(0.5F);
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (animationEnabled && isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressAnimator.start();
                    break;

                case MotionEvent.ACTION_CANCEL:
                // CANCEL also starts the release animation, so a gesture taken over by a parent
                // still returns to 1.0.
                case MotionEvent.ACTION_UP:
                    releaseAnimator.start();
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean z) {
        super.setEnabled(z);
        if (z)
            setAlpha(1.0f);
        else
            setAlpha(0.5f);
    }

}
