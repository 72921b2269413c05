/*
 * Holds one RecyclerView item's root view plus text view slots; the constructor only hands the
 * view to the base class, so the slots stay null until assigned elsewhere.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class ItemViewHolder extends ViewHolder
{
    // Members

    public TextView titleView;
    public TextView labelView;
    public TextView detailView;
    public TextView valueView;
    public TextView statusView;
    public TextView timeView;
    public TextView noteView;

    // Constructor

    public ItemViewHolder(View view)
    {
        super(view);
    }
}
