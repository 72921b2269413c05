/*
 * Caches the text views of an inspection row; the constructor only wraps the item view, so the
 * creating code must find and assign each field.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class InspectViewHolder
        extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView dateView;
    public TextView nameView;
    public TextView groupView;
    public TextView codeView;
    public TextView typeView;
    public TextView statusView;
    
    public InspectViewHolder(View view){
        super(view);
    }
}
