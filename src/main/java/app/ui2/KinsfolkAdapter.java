/*
 * RecyclerView adapter that shows a JSONArray of relatives as detail rows followed by one footer
 * row. Rows are bound from the items array by position. Each bound row carries its position as tag
 * and registers for the activity's context menu, and a tap opens that relative through
 * ActivityKinsfolk.openResidenterAt. The items and selfName fields are public and set from
 * outside; after changing items the caller must notify the adapter.
 */
package app.ui2;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.dradevex.cims.ActivityKinsfolk;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import util.Helpers;

public final class KinsfolkAdapter extends RecyclerView.Adapter implements View.OnClickListener
{
    /**
     * Relatives shown as rows; while null the list has no rows at all, not even the footer.
     */
    public JSONArray items;
    /**
     * Name of the person whose relatives are listed; while it is empty, any spouse row with a
     * non-empty name shows spouseHisLabel.
     */
    public String selfName = "";
    public String spouseLabel = "";
    public String spouseHisLabel = "";
    public JSONObject detail;
    public final ActivityKinsfolk activity;

    public KinsfolkAdapter(ActivityKinsfolk context)
    {
        super();
        activity = context;
        Resources resources = context.getResources();
        spouseLabel = resources.getString(R.string.spouse);
        spouseHisLabel = resources.getString(R.string.spouseHis);
    }

    @Override
    public final int getItemCount() {
        // One extra row is added for the footer: with 3 items there are 4 rows, positions 0 to 2
        // have type 0 and position 3 has type 1.
        return (items != null) ? items.length() + 1 : 0;
    }

    @Override
    public final int getItemViewType(int position) {
        return (position < (getItemCount() - 1)) ? 0 : 1;
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof DetailRecordHolder) {
            try {
                View itemView = holder.itemView;
                JSONObject jsonObject = items.getJSONObject(position);
                if (jsonObject != null) {
                    String relation = "";
                    if (jsonObject.has("rela")) {
                        relation = jsonObject.getString("rela");
                    }
                    String name = jsonObject.getString("name");
                    DetailRecordHolder viewHolder = (DetailRecordHolder) holder;
                    // A spouse row whose name differs from selfName is titled with spouseHisLabel
                    // instead of the raw relation.
                    if (relation.equals(spouseLabel) && !name.equals(selfName)) {
                        viewHolder.titleView.setText(spouseHisLabel);
                    } else {
                        viewHolder.titleView.setText(relation);
                    }

                    viewHolder.subtitleView.setText(name);
                    viewHolder.valueView1.setText(jsonObject.getString("gender"));
                    // Birthday is optional and is cleared when absent, since a recycled holder may
                    // still show an earlier row's value.
                    if (jsonObject.has("birthday")) {
                        viewHolder.valueView2.setText(jsonObject.getString("birthday"));
                    } else {
                        viewHolder.valueView2.setText("");
                    }
                    viewHolder.valueView3.setText(jsonObject.getString("father"));
                    viewHolder.valueView4.setText(jsonObject.getString("mother"));
                    viewHolder.valueView5.setText(jsonObject.getString("spouse"));
                    viewHolder.valueView6.setText(jsonObject.getString("spouseHis"));

                    int typeId = jsonObject.getInt("cid");
                    // Group text joins the community name for cid and the group, separated by a
                    // space.
                    String group = AppUtils.communityName(typeId) + ' ' + jsonObject.getString("group");
                    viewHolder.valueView7.setText(group);

                    int isEnabled = jsonObject.getInt("active");
                    // Inactive rows show status on valueView9, red when it equals the configured
                    // alert status and green otherwise, and hide valueView8. Active rows do the
                    // reverse, without a colored badge.
                    if (isEnabled == 0) {
                        String status = jsonObject.getString("status");
                        viewHolder.valueView9.setText(status);
                        viewHolder.valueView9.setBackgroundResource((status.equals(AppUtils.serverConfig.alertStatus)) ? R.drawable.btn_red : R.drawable.btn_green);
                        viewHolder.valueView9.setVisibility(View.VISIBLE);
                        viewHolder.valueView8.setVisibility(View.GONE);
                    } else {
                        viewHolder.valueView9.setVisibility(View.GONE);
                        String status = jsonObject.getString("status");
                        viewHolder.valueView8.setText(status);
                        viewHolder.valueView8.setVisibility(View.VISIBLE);
                    }
                }

                // The tag and listener are set after the field reads, so a row missing a required
                // key keeps its earlier tag and listener, if any.
                itemView.setTag(position);
                itemView.setOnClickListener(this);
                activity.registerForContextMenu(itemView);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else if (holder instanceof EmptyViewHolder) {
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates a relative row and caches its eleven text views; any other type inflates
        // the footer with the loading text hidden and the no-data text shown.
        if (viewType == 0) {
            View view = Helpers.inflate(parent, R.layout.list_item_kinsfolk, parent, false);
            DetailRecordHolder holder = new DetailRecordHolder(view);
            holder.titleView = (TextView) view.findViewById(R.id.relation);
            holder.subtitleView = (TextView) view.findViewById(R.id.name);
            holder.valueView1 = (TextView) view.findViewById(R.id.gender);
            holder.valueView2 = (TextView) view.findViewById(R.id.birthday);
            holder.valueView3 = (TextView) view.findViewById(R.id.father);
            holder.valueView4 = (TextView) view.findViewById(R.id.mother);
            holder.valueView5 = (TextView) view.findViewById(R.id.spouse);
            holder.valueView6 = (TextView) view.findViewById(R.id.spouseHis);
            holder.valueView7 = (TextView) view.findViewById(R.id.group);
            holder.valueView8 = (TextView) view.findViewById(R.id.status);
            holder.valueView9 = (TextView) view.findViewById(R.id.active);
            return holder;
        } else {
            View view = Helpers.inflate(parent, R.layout.list_item_footer, parent, false);
            EmptyViewHolder holder = new EmptyViewHolder(view);
            TextView loadText = (TextView) view.findViewById(R.id.load);
            loadText.setVisibility(View.GONE);
            TextView noDataText = (TextView) view.findViewById(R.id.noData);
            noDataText.setVisibility(View.VISIBLE);
            return holder;
        }
    }

    @Override
    public final void onClick(View v) {
        int position = (Integer) v.getTag();
        // The position read from the tag goes to AppUtils.isDuplicateClick, and a true result
        // drops the tap.
        if (AppUtils.isDuplicateClick(position)) return;
        try {
            // The result is not used; getJSONObject throws for an out-of-range or non-object
            // entry, which skips opening the relative.
            items.getJSONObject(position);
            ActivityKinsfolk.openResidenterAt(activity, position);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
