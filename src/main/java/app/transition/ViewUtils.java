/*
 * Chooses a platform helper once at class load, the API 29 subclass on Android 10 and later and
 * the base one before, and forwards frame changes to it.
 */
package app.transition;

import android.graphics.Rect;
import android.view.View;

public abstract class ViewUtils
{
    public static final TransitionProperty translationAlphaProperty;
    public static ViewUtilsBase impl;

    static {
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            impl = new ViewUtilsApi29();
        } else {
            impl = new ViewUtilsBase();
        }
        translationAlphaProperty = new TransitionProperty("translationAlpha", 5, Float.class);
        new TransitionProperty("clipBounds", 6, Rect.class);
    }

    // Methods

    public static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom)
    {
        // On the base helper this does nothing once the underlying View method has been found
        // missing.
        impl.setLeftTopRightBottom(view, left, top, right, bottom);
    }
}
