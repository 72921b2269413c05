/*
 * Holds two TextViews for a list row; label and detail stay null until the creating code assigns
 * them.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

public final class TwoTextHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public TextView label;
    public TextView detail;

    public TwoTextHolder(View view) {
        super(view);
    }
}
