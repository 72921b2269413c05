/*
 * Holds a resident item's root view and two text fields; the constructor only passes the root on
 * and leaves both fields null until they are set elsewhere.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class ResidentViewHolder extends ViewHolder
{
    public TextView nameView;
    public TextView detailView;

    public ResidentViewHolder(View root)
    {
        super(root);
    }
}
