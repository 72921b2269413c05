package app.ui2;

import android.view.View;
import android.widget.TextView;

import app.ui.cell.ViewHolder;

/**
 * Holds the title and subtitle views of a two-text row.
 */
public final class TextPairHolder extends ViewHolder {
    public TextView titleView;
    public TextView subtitleView;

    public TextPairHolder(View view) {
        super(view);
    }
}
