/*
 * View holder with a title, a subtitle and nine value text views. The constructor only passes the
 * item view up, so the adapter binding it must assign each field before use.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class DetailRecordHolder extends ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public TextView valueView1;
    public TextView valueView2;
    public TextView valueView3;
    public TextView valueView4;
    public TextView valueView5;
    public TextView valueView6;
    public TextView valueView7;
    public TextView valueView8;
    public TextView valueView9;

    public DetailRecordHolder(View view) {
        super(view);
    }
}
