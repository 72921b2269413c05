/*
 * Interface only; implementers decide what dismissing means and what createInstance builds, typed
 * Object so callers must cast.
 */
package sheet;

import android.view.View;

/**
 * The two roles ActionDispatcher takes besides its menus and replies: dismissing a swiped view
 * (true when the view could be dismissed) and building a new instance of the type it holds.
 */
public interface SheetClickListener {
    boolean dismissView(View view);

    Object createInstance();
}
