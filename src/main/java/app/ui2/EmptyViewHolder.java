/*
 * RecyclerView holder that only wraps its item view and keeps no child references.
 */
package app.ui2;

import android.view.View;

public final class EmptyViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public EmptyViewHolder(final View itemView) {
        super(itemView);
    }
}
