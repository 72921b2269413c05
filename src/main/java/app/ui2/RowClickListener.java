/*
 * Dispatches one click by mode to the owning screen, either reading a row's JSON or its Integer
 * position from the clicked view's tag, or switching between two fragments. Each branch casts the
 * owner directly, so the owner must be the type its mode expects.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.fragment.app.Fragment;

import com.dradevex.cims.ActivityContacts;
import com.dradevex.cims.ActivityFY;
import com.dradevex.cims.ActivityHouses;
import com.dradevex.cims.ActivityLands;
import com.dradevex.cims.ActivityLeases;
import com.dradevex.cims.ActivityShops;
import com.dradevex.cims.SecondFragment;

import org.json.JSONObject;

/**
 * The app's row click listener; mode picks what the owner is. Rows carry their position (lists) or
 * their JSON (tables) as tag.
 * 1 contact row, 2 FY record row, 3 house row, 4 land row, 5 lease row, 6 shop row,
 * 8 first fragment's button, 9 second fragment's button.
 */
public final class RowClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;

    public RowClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 1: {
                // A contact row offers to call, text or copy the contact's phone.
                JSONObject contact = (JSONObject) v.getTag();
                AppUtils.showCallMenu((ActivityContacts) owner, v, contact.optString("phone"), true);
                return;
            }
            case 2: {
                // The tapped record becomes the one the edit and delete menu items act on.
                ActivityFY a = (ActivityFY) owner;
                // Every row in the table is visited so only the tapped one ends up selected and
                // any earlier selection is cleared.
                TableLayout table = a.recordList;
                for (int i = 0; i < table.getChildCount(); i++) {
                    View row = table.getChildAt(i);
                    row.setSelected(row == v);
                }
                // The row's view id is used as the record index.
                a.selectedIndex = v.getId();
                a.selectedRecord = (JSONObject) v.getTag();
                return;
            }
            case 3: {
                RecordListAdapter adapter = (RecordListAdapter) owner;
                // The house adapter's clickListener field holds the houses screen, which loads the
                // house at the tapped position.
                ActivityHouses.loadHouse((ActivityHouses) adapter.clickListener, (Integer) v.getTag());
                return;
            }
            case 4:
                ActivityLands.openLand(((LandAdapter) owner).lands, (Integer) v.getTag());
                return;
            case 5:
                ActivityLeases.openLease((ActivityLeases) ((ListAdapter) owner).activity, (Integer) v.getTag());
                return;
            case 6:
                ActivityShops.loadShop((ActivityShops) ((ListAdapter) owner).activity, (Integer) v.getTag());
                return;
            case 8: {
                // The first fragment's button shows the second fragment in its place.
                Fragment fragment = (Fragment) owner;
                // Taking the id of the container that holds this fragment's view makes the
                // replacement land in the same place; requireView throws if the fragment has no
                // view.
                int container = ((ViewGroup) fragment.requireView().getParent()).getId();
                // Adding to the back stack is what lets the back button and mode 9's popBackStack
                // return to the first fragment.
                fragment.getParentFragmentManager().beginTransaction()
                        .replace(container, new SecondFragment()).addToBackStack(null).commit();
                return;
            }
            case 9:
            // Mode 9 shares the default branch, so any unlisted mode pops the back stack.
            default:
                // The second fragment's button goes back to the first one.
                ((Fragment) owner).getParentFragmentManager().popBackStack();
                return;
        }
    }
}
