/*
 * A Property over a View's transition alpha or clip bounds, chosen by type when built; get and set
 * read and write the view directly.
 */
package app.transition;

import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

/**
 * A view property that transitions animate: type 5 is the view's transition alpha (a Float),
 * type 6 its clip bounds (a Rect).
 */
public final class TransitionProperty extends Property<View, Object> {
    public final int type;

    public TransitionProperty(String name, int type, Class valueType) {
        super(valueType, name);
        this.type = type;
    }

    @Override
    public Object get(View view) {
        switch (type) {
            case 5:
                // The public transition alpha methods exist from API 29; older systems use the
                // plain alpha.
                return Build.VERSION.SDK_INT >= 29 ? view.getTransitionAlpha() : view.getAlpha();
            default:
                // Any type other than 5 is treated as clip bounds, not just 6.
                return view.getClipBounds();
        }
    }

    @Override
    public void set(View view, Object value) {
        switch (type) {
            case 5:
                if (Build.VERSION.SDK_INT >= 29) {
                    view.setTransitionAlpha((Float) value);
                } else {
                    view.setAlpha((Float) value);
                }
                break;
            default:
                view.setClipBounds((Rect) value);
                break;
        }
    }
}
