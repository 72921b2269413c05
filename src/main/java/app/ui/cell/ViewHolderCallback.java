/*
 * Interface with no state: an implementer reports two counts, a child view by index, and a top and
 * a bottom offset for a given view.
 */
package app.ui.cell;

import android.view.View;

/**
 * The bounds a list's layout manager checks its children against along one axis: the parent's
 * start and end and each child's start and end edges, with the child views by index.
 */
public interface ViewHolderCallback {
    int getTotalCount();

    View getViewAt(int index);

    int getBottomOffset(View view);

    int getTopOffset(View view);

    int getRemainingCount();
}
