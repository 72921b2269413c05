/*
 * View holder whose text and view fields start null; the constructor stores only the row view, and
 * whoever inflates the row must assign the fields.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class ItemHolder extends ViewHolder
{
    public TextView label;
    public TextView nameText;
    public TextView genderText;
    public TextView birthdayText;
    public TextView fatherText;
    public View dividerView;
    public View actionView;

    public ItemHolder(View view) {
        super(view);
    }
}
