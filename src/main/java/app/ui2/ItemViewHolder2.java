/*
 * Holds the title and detail text views of one recycler row; the constructor leaves both null, so
 * the adapter must assign them.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

/**
 * ViewHolder with two text views
 */
public final class ItemViewHolder2 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public TextView detailView;
    public TextView titleView;

    public ItemViewHolder2(View itemView) {
        super(itemView);
    }
}
