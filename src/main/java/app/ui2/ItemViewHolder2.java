package app.ui2;

import android.view.View;
import android.widget.TextView;

/**
 * ViewHolder with two text views
 */
public final class ItemViewHolder2 extends g1.z0_2 {
    /**
     * Both views start null; the constructor does not look them up.
     */
    public TextView detailView;
    public TextView titleView;

    public ItemViewHolder2(View itemView) {
        super(itemView);
    }
}
