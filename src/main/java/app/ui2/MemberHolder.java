/*
 * View holder for a relative's row; the constructor stores only the row view, so the nine text
 * fields stay null until the creator assigns them.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class MemberHolder extends ViewHolder
{
    public TextView nameText;
    public TextView genderText;
    public TextView birthdayText;
    public TextView fatherText;
    public TextView motherText;
    public TextView spouseText;
    public TextView spouseHisText;
    public TextView relationText;
    public TextView groupText;

    public MemberHolder(View view) {
        super(view);
    }
}
