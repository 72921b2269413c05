package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * The constructor leaves all twelve fields null, so they must be assigned before the holder is
 * bound.
 */
public final class RecordViewHolder extends ViewHolder {
    public TextView text1;
    public TextView text2;
    public TextView text3;
    public TextView text4;
    public TextView text5;
    public TextView text6;
    public TextView text7;
    public TextView text8;
    public TextView text9;
    public TextView text10;
    public TextView text11;
    public TextView text12;

    public RecordViewHolder(View v) {
        super(v);
    }
}
