package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

// View holder with a single text view
public final class SimpleHolder extends ViewHolder
{
    /**
     * Assigned by the holder's creator; the constructor leaves it null.
     */
    public TextView label;

    public SimpleHolder(View view) {
        super(view);
    }
}
