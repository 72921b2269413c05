/*
 * RecyclerView holder with two TextView fields, for a title and a subtitle, that the constructor
 * leaves null, so whoever creates it must assign them before use.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

public final class TwoLineViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;

    public TwoLineViewHolder(final View itemView) {
        super(itemView);
    }
}
