/*
 * The mViewFlags Field is looked up once and cached in static fields shared by all instances. A
 * failed lookup is cached as null, so later calls skip reflection. The alpha pair only reads and
 * writes the view's alpha.
 */
package compat;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Base of the transition view helpers: sets a view's visibility for a transition without the
 * side effects of setVisibility, by writing the visibility bits of View.mViewFlags directly. If
 * the field cannot be reached, the call does nothing.
 */
public class ViewTransitionUtils {
    private static final int VISIBILITY_MASK = 0x0000000C;
    private static Field viewFlagsField;
    private static boolean viewFlagsFieldFetched;

    public void setTransitionVisibility(View view, int visibility) {
        if (!viewFlagsFieldFetched) {
            try {
                viewFlagsField = View.class.getDeclaredField("mViewFlags");
                viewFlagsField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                viewFlagsField = null;
            }
            viewFlagsFieldFetched = true;
        }
        if (viewFlagsField != null) {
            try {
                int value = viewFlagsField.getInt(view);
                // Only the mask bits are replaced: for example, flags 0x1008 with visibility 4
                // give 4 | 0x1000 = 0x1004.
                viewFlagsField.setInt(view, visibility | (value & ~VISIBILITY_MASK));
            } catch (IllegalAccessException e) {
                // left as it is
            }
        }
    }

    public float getTransitionAlpha(View view) {
        return view.getAlpha();
    }

    public void setTransitionAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
