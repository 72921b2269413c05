/*
 * Click listener that closes the top dialog when btn1 is clicked and ignores every other view; its
 * public fields are left for the caller to fill.
 */
package app.ui2;

import android.view.View;

import com.dradevex.cims.ActivityMain;
import com.dradevex.cims.R;

import org.json.JSONArray;

public final class MainMenuClickListener implements  View.OnClickListener {
    public ActivityMain activity;
    public JSONArray unitList;
    public StaffListAdapter listener;

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.btn1) {
            AppUtils.dismissTopDialog();
        }
    }
}
