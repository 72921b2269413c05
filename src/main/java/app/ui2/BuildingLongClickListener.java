/*
 * Sends a long press on any view to the building activity's showItemMenu with a null second
 * argument, and consumes the event by returning true.
 */
package app.ui2;

import android.view.View;

import com.dradevex.cims.ActivityBuilding;

public final class BuildingLongClickListener implements View.OnLongClickListener
{
	public final ActivityBuilding activity;
	public BuildingLongClickListener(ActivityBuilding activity)
	{
		this.activity = activity;
	}
	@Override
	public boolean onLongClick(View v)
	{
		activity.showItemMenu(v, null);
		return true;
	}
}
