/*
 * Grid adapter that shows the unit dialog's list of unit strings and applies the move and delete
 * choices from its confirmation buttons. It reads and edits the same list object as
 * UnitDialog.items, so changes made by either side appear after notifyDataSetChanged.
 */
package app.ui2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradevex.cims.R;

import java.util.ArrayList;

public final class UnitAdapter extends BaseAdapter implements View.OnClickListener {
    public final UnitDialog owner;
    public final LayoutInflater inflater;
    public final ArrayList units;
    public int selectedPosition;
    public int targetPosition;

    public UnitAdapter(UnitDialog dialog, Activity activity) {
        this.owner = dialog;
        this.units = dialog.items;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public final int getCount() {
        return this.owner.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.owner.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflated layout root is cast straight to TextView below, so list_item_unit must
            // have a TextView as its root.
            convertView = this.inflater.inflate(R.layout.list_item_unit, null);
        }
        String unit = (String) this.owner.items.get(position);
        if (unit != null) {
            ((TextView) convertView).setText(unit);
        }
        return convertView;
    }

    @Override
    public final void onClick(View v) {
        // Both buttons dismiss the top dialog first. Only a tag of 3 triggers the action, and the
        // tag must be an Integer.
        int action = -1;
        switch (v.getId()) {
            case R.id.btn1:
                AppUtils.dismissTopDialog();
                action = ((Integer) v.getTag()).intValue();
                switch (action) {
                    case 3:
                        moveItem(this.selectedPosition, this.targetPosition);
                        return;
                    default:
                        return;
                }
            case R.id.btn2:
                AppUtils.dismissTopDialog();
                action = ((Integer) v.getTag()).intValue();
                switch (action) {
                    case 3:
                        units.remove(this.selectedPosition);
                        notifyDataSetChanged();
                        this.owner.confirmButton.setEnabled(true);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * A forward move inserts after the target before removing, which leaves the source index
     * valid: [a,b,c,d] moving 0 to 2 becomes [a,b,c,a,d], then [b,c,a,d]. A backward move inserts
     * first, which shifts the source by one: moving 3 to 1 gives [a,d,b,c,d], then [a,d,b,c].
     */
    public final void moveItem(final int fromPosition, final int toPosition) {
        if (fromPosition != toPosition) {
            if (fromPosition < toPosition) {
                this.units.add(toPosition + 1, getItem(fromPosition));
                this.units.remove(fromPosition);
            } else {
                this.units.add(toPosition, getItem(fromPosition));
                this.units.remove(fromPosition + 1);
            }
        }
        notifyDataSetChanged();
    }
}
