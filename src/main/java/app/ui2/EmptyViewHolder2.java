/*
 * Holds message and retry text views for an empty-list row; whoever creates it assigns both
 * fields.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class EmptyViewHolder2
        extends RecyclerView.ViewHolder {
    public TextView messageView;
    public TextView retryView;

    public EmptyViewHolder2(View view){
        super(view);
    }
}
