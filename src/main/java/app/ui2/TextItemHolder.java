/*
 * A RecyclerView view holder with a primary and a secondary text view, both null until its creator
 * assigns them.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class TextItemHolder extends ViewHolder
{
	public TextView primaryText;
	public TextView secondaryText;
	
	public TextItemHolder(View itemView)
	{
		super(itemView);
	}
}
