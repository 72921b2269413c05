/*
 * Holds seven text views for one list row. The constructor only passes the view up, so whoever
 * creates it must assign the fields before binding data.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class ItemViewHolder3 extends ViewHolder {
    public TextView remarkView;
    public TextView nameView;
    public TextView codeView;
    public TextView cropView;
    public TextView dateView;
    public TextView areaView;
    public TextView yieldView;

    public ItemViewHolder3(View view) {
        super(view);
    }
}
