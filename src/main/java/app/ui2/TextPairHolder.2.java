package app.ui2;

import android.view.View;
import android.widget.TextView;

import app.ui.cell.ViewHolder;

public final class TextPairHolder extends ViewHolder {
    /**
     * Views are assigned by the creator after construction; the constructor only passes itemView.
     */
    public TextView subtitleView;
    public TextView titleView;

    public TextPairHolder(View itemView) {
        super(itemView);
    }
}
