/*
 * RecyclerView holder with title and subtitle TextView slots, which stay null until assigned.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class TwoTextHolder2 extends ViewHolder {
    public TextView subtitleView;
    public TextView titleView;

    public TwoTextHolder2(View itemView) {
        super(itemView);
    }
}
