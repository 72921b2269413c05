/*
 * Margin layout params that carry an extra mutable int index; each constructor passes straight
 * through to MarginLayoutParams.
 */
package app.ui2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class IndexedLayoutParams extends ViewGroup.MarginLayoutParams {
    public int index;

    public IndexedLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexedLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    public IndexedLayoutParams(int width, int height) {
        super(width, height);
    }
}
