/*
 * Responds to a long press in the building list by marking the pressed row selected and opening
 * the activity's item menu for the FamilyNode at that position.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;

import com.dradevex.cims.ActivityBuilding;

public final class BuildingLongClickListener2 implements AdapterView.OnItemLongClickListener {
    public final ActivityBuilding activity;

    public BuildingLongClickListener2(ActivityBuilding activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        FamilyNode model = (FamilyNode) activity.buildingAdapter.visibleItems.get(position);
        view.setSelected(true);
        activity.showItemMenu(view, model);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
