package com.google.android.material.datepicker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.fragment.app.Fragment;

import app.ui2.AppUtils;
import app.ui2.LandAdapter;
import app.ui2.ListAdapter;
import app.ui2.RecordListAdapter;

import com.dradevex.cims.ActivityContacts;
import com.dradevex.cims.ActivityFY;
import com.dradevex.cims.ActivityHouses;
import com.dradevex.cims.ActivityLands;
import com.dradevex.cims.ActivityLeases;
import com.dradevex.cims.ActivityShops;
import com.dradevex.cims.SecondFragment;

import org.json.JSONObject;

/**
 * The app's row click listener; mode picks the owner in c. Rows carry their position (lists) or
 * their JSON (tables) as tag.
 * 1 contact row, 2 FY record row, 3 house row, 4 land row, 5 lease row, 6 shop row,
 * 8 first fragment's button, 9 second fragment's button.
 */
public final class n_2 implements View.OnClickListener {
    public final int b;
    public final Object c;

    public n_2(int mode, Object owner) {
        this.b = mode;
        this.c = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (b) {
            case 1: {
                // A contact row offers to call, text or copy the contact's phone.
                JSONObject contact = (JSONObject) v.getTag();
                AppUtils.showCallMenu((ActivityContacts) c, v, contact.optString("phone"), true);
                return;
            }
            case 2: {
                // The tapped record becomes the one the edit and delete menu items act on.
                ActivityFY a = (ActivityFY) c;
                TableLayout table = a.recordList;
                for (int i = 0; i < table.getChildCount(); i++) {
                    View row = table.getChildAt(i);
                    row.setSelected(row == v);
                }
                a.selectedIndex = v.getId();
                a.selectedRecord = (JSONObject) v.getTag();
                return;
            }
            case 3: {
                RecordListAdapter adapter = (RecordListAdapter) c;
                ActivityHouses.loadHouse((ActivityHouses) adapter.clickListener, (Integer) v.getTag());
                return;
            }
            case 4:
                ActivityLands.openLand(((LandAdapter) c).lands, (Integer) v.getTag());
                return;
            case 5:
                ActivityLeases.openLease((ActivityLeases) ((ListAdapter) c).activity, (Integer) v.getTag());
                return;
            case 6:
                ActivityShops.loadShop((ActivityShops) ((ListAdapter) c).activity, (Integer) v.getTag());
                return;
            case 8: {
                // The first fragment's button shows the second fragment in its place.
                Fragment fragment = (Fragment) c;
                int container = ((ViewGroup) fragment.requireView().getParent()).getId();
                fragment.getParentFragmentManager().beginTransaction()
                        .replace(container, new SecondFragment()).addToBackStack(null).commit();
                return;
            }
            case 9:
            default:
                // The second fragment's button goes back to the first one.
                ((Fragment) c).getParentFragmentManager().popBackStack();
                return;
        }
    }
}
