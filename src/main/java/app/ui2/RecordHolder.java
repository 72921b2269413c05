/*
 * View holder with a title, a subtitle and six value text views. The constructor leaves all of
 * them null, so the adapter must assign them.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class RecordHolder extends ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public TextView valueView1;
    public TextView valueView2;
    public TextView valueView3;
    public TextView valueView4;
    public TextView valueView5;
    public TextView valueView6;

    public RecordHolder(View view) {
        super(view);
    }
}
