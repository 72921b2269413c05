/*
 * Caches the text views of a log row for a RecyclerView; every field starts null until the
 * creating code fills it from the inflated layout.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class LogViewHolder
        extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView dateView;
    public TextView nameView;
    public TextView remarkView;
    public TextView codeView;
    public TextView statusView;

    public TextView typeView;
    public TextView groupView;

    public LogViewHolder(View view){
        super(view);
    }
}
