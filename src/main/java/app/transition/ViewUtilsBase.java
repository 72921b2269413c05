/*
 * Reaches View methods that older platforms may not expose by calling them inside try blocks. The
 * first NoSuchMethodError clears a static flag, and later calls of that kind then skip the attempt
 * and do nothing. The flags start true and are shared by all instances, so each method is tried at
 * least once per process.
 */
package app.transition;

import android.graphics.Matrix;
import android.view.View;

import compat.ViewTransitionUtils;

public class ViewUtilsBase extends ViewTransitionUtils
{
    // Static fields

    public static boolean canSetLeftTopRightBottom = true;
    /**
     * Each flag guards one method; nothing in this class sets a flag back to true once cleared.
     */
    public static boolean canTransformMatrixGlobal = true;
    public static boolean canTransformMatrixLocal = true;
    public static boolean canSetTransitionVisibility = true;

    // Methods

    @Override
    public void setTransitionVisibility(View view, int visibility)
    {
        // API 28 goes straight to the inherited implementation and never touches
        // canSetTransitionVisibility.
        if (android.os.Build.VERSION.SDK_INT == 28) {
            super.setTransitionVisibility(view, visibility);
            return;
        }
        if (canSetTransitionVisibility) {
            try {
                view.setTransitionVisibility(visibility);
            } catch (NoSuchMethodError unused) {
                // The visibility change for this call is lost, and every later call becomes a
                // no-op.
                canSetTransitionVisibility = false;
            }
        }
    }

    public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom)
    {
        if (canSetLeftTopRightBottom) {
            try {
                view.setLeftTopRightBottom(left, top, right, bottom);
            } catch (NoSuchMethodError unused) {
                // After this, frames are no longer moved by this helper, and callers get no signal
                // that the call was skipped.
                canSetLeftTopRightBottom = false;
            }
        }
    }

    public void transformMatrixToGlobal(View view, Matrix matrix)
    {
        if (canTransformMatrixGlobal) {
            try {
                view.transformMatrixToGlobal(matrix);
            } catch (NoSuchMethodError unused) {
                canTransformMatrixGlobal = false;
            }
        }
    }

    public void transformMatrixToLocal(View view, Matrix matrix)
    {
        if (canTransformMatrixLocal) {
            try {
                view.transformMatrixToLocal(matrix);
            } catch (NoSuchMethodError unused) {
                canTransformMatrixLocal = false;
            }
        }
    }
}
