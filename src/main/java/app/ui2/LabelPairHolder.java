package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * Holds the title and subtitle views of a two-label row.
 */
public final class LabelPairHolder extends ViewHolder {
    public TextView titleView;
    public TextView subtitleView;

    public LabelPairHolder(View view) {
        super(view);
    }
}
