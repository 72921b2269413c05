/*
 * RecyclerView holder for one record row with twelve text views. The constructor only passes the
 * root view up, so every field stays null until the creating code finds and assigns it.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class RecordViewHolder extends ViewHolder {
    public TextView headerText;
    public TextView subText;
    public TextView statusText;
    public TextView dateText;
    public TextView typeText;
    public TextView nameText;
    public TextView idText;
    public TextView phoneText;
    public TextView addressText;
    public TextView remarkText;
    public TextView timeText;
    public TextView operText;

    public RecordViewHolder(View v) {
        super(v);
    }
}
