/*
 * Builds a popup menu of seven attendance statuses for ActivityMain and, each time it is attached,
 * disables the row that matches AppUtils.workStatus. setupMenu inflates one row per label, tags it
 * with its index and gives every row the same ClickListener of kind 7. onAttach depends on those
 * rows being the container's first children, in label order.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradevex.cims.ActivityMain;
import com.dradevex.cims.R;

public final class AttendanceStatusMenu implements LayoutCallback {
    public final ActivityMain activity;
    public final ClickListener clickListener;
    public final String[] statusLabels;

    public AttendanceStatusMenu(ActivityMain activityMain) {
        this.activity = activityMain;
        // The label order fixes the index each status gets, which is both the row tag and the
        // number compared with workStatus, so reordering changes what each index means.
        this.statusLabels = new String[]{"下班", "在岗", "下片区", "会议", "出差", "休假", "请假"};
        this.clickListener = new ClickListener(7, this);
    }

    @Override
    public void onAttach(LinearLayout linearLayout) {
        // onAttach expects setupMenu to have already added at least seven children; with fewer,
        // getChildAt returns null and the setEnabled call throws.
        int childCount = this.statusLabels.length;
        for (int index = 0; index < childCount; ++index) {
            // Only the row whose index equals AppUtils.workStatus is disabled. For example, a
            // value of 1 disables the second row. A value outside 0 to 6 leaves every row enabled.
            linearLayout.getChildAt(index).setEnabled(index != AppUtils.workStatus);
        }
    }

    @Override
    public void setupMenu(LinearLayout menuContainer) {
        String[] labels = this.statusLabels;
        int itemCount = labels.length;
        LayoutInflater inflater = LayoutInflater.from(this.activity.rootActivity);

        for (int index = 0; index < itemCount; ++index) {
            View menuItem = inflater.inflate(R.layout.pop_menu_item, null);
            // Only the first row gets the distinct background resource.
            if (index == 0) {
                menuItem.setBackgroundResource(R.drawable.bg_menu_item_);
            }
            ((ImageView) menuItem.findViewById(R.id.icon)).setImageResource(R.drawable.ic_person_check);
            ((TextView) menuItem.findViewById(R.id.text)).setText(labels[index]);
            // The tag is the boxed row index, the same number onAttach compares with workStatus.
            menuItem.setTag(index);
            menuItem.setOnClickListener(this.clickListener);
            menuContainer.addView(menuItem);
        }
    }
}
