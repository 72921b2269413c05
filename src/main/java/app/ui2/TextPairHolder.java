/*
 * View holder for a title and a subtitle text view, both assigned by the adapter after
 * construction.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class TextPairHolder extends ViewHolder {
    public TextView titleView;
    public TextView subtitleView;

    public TextPairHolder(View view) {
        super(view);
    }
}
