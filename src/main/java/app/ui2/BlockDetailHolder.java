/*
 * A RecyclerView row holder for block details; its eight text view fields stay null until the code
 * that creates it fills them in.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class BlockDetailHolder extends ViewHolder
{
	public TextView codeView, nameView, classView, levelView, useView, areaView, dateView, basicView;
	
	public BlockDetailHolder(View itemView)
	{
		super(itemView);
	}
}
