package app.ui2;

import android.view.View;

/**
 * Holds only the item view and keeps no references to its children.
 */
public final class EmptyViewHolder extends g1.z0_2 {
    public EmptyViewHolder(final View itemView) {
        super(itemView);
    }
}
