/*
 * Interface with no state: an implementer answers every call, and the two edge methods take one
 * child view and return its horizontal edge.
 */
package app.ui.cell;

import android.view.View;

/**
 * The bounds a list's layout manager checks its children against along the horizontal axis:
 * the child views by index, the parent's start and end inside its padding and each child's
 * decorated left and right edges.
 */
public interface LayoutHook {
    View findChildView(int index);

    int getParentStart();

    int getParentEnd();

    int getDecoratedLeft(View view);

    int getDecoratedRight(View view);
}
