/*
 * A RecyclerView view holder carrying an untyped item list, which stays null until its user
 * assigns one.
 */
package app.ui2;

import android.view.View;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class ItemListHolder extends ViewHolder
{
	public ArrayList items;
	
	public ItemListHolder(View itemView)
	{
		super(itemView);
	}
}
