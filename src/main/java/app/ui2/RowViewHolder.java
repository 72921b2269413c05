/*
 * Recycler view holder with eight public text views; the constructor leaves all of them null, for
 * the adapter to look up and assign.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class RowViewHolder extends ViewHolder {
    public TextView titleText;
    public TextView nameText;
    public TextView phoneText;
    public TextView addressText;
    public TextView timeText;
    public TextView amountText;
    public TextView statusText;
    public TextView remarkText;

    public RowViewHolder(View itemView) {
        super(itemView);
    }
}
