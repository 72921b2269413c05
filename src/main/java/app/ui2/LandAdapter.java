/*
 * Pages land search results from land.gsp into a RecyclerView that has one footer row after the
 * loaded rows. setParams starts a search by dropping the loaded rows and resetting the page to 1.
 * loadPage sends the current page with the stored params through a JsonRequestTask, and a
 * ResponseHandler receives the reply. When the footer is bound while rowCount is below totalCount,
 * it shows the loading text and, if hasMore is set, requests the next page, so reaching the end of
 * the list drives the paging. Once every row is in, the footer shows its secondary text instead.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.callback.ResponseHandler;

import com.dradevex.cims.ActivityLands;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LandAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    public final ActivityLands lands;
    /**
     * Relative address of the search endpoint; each request sends params as a JSON string with the
     * page number added.
     */
    public final String searchUrl = "land.gsp?a=search";
    /**
     * 1-based page number of the last request; setParams sets it back to 1 and each footer binding
     * that loads more advances it.
     */
    public int page = 1;
    public int totalCount = 0;
    public int rowCount = 0;
    /**
     * Gate for the footer: loadPage clears it before each request, so later footer bindings do not
     * ask for another page until it is set true again.
     */
    public boolean hasMore = true;
    /**
     * Loaded rows in display order: adapter position i below rowCount shows items entry i.
     */
    public JSONArray items = new JSONArray();
    public JSONObject params;
    public int pageCount;
    /**
     * One click listener shared by every data row; each row view's tag carries the index it
     * currently shows.
     */
    public final RowClickListener clickListener = new RowClickListener(4, this);

    public LandAdapter(ActivityLands layout, ActivityLands activity) {
        lands = layout;
        layout.owner = activity;
    }

    /**
     * One slot more than the loaded rows, because the last position is always the footer, e.g.
     * rowCount 20 gives 21 items and an empty list still shows the footer.
     */
    @Override
    public final int getItemCount() {
        return rowCount + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // Positions 0 to rowCount-1 are data rows (type 0), and position rowCount is the footer
        // (type 1).
        return position < rowCount ? 0 : 1;
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, int index) {
        String text;
        JSONObject item;
        if (viewHolder instanceof BlockDetailHolder) {
            try {
                item = items.getJSONObject(index);
                if (item != null) {
                    BlockDetailHolder holder = (BlockDetailHolder) viewHolder;
                    // Each field falls back to an empty string when its key is missing, so a
                    // partial record still binds.
                    text = item.has("contract") ? item.getString("contract") : "";
                    holder.codeView.setText(text);
                    text = item.has("address") ? item.getString("address") : "";
                    holder.nameView.setText(text);
                    text = item.has("method") ? item.getString("method") : "";
                    holder.classView.setText(text);
                    text = item.has("code") ? item.getString("code") : "";
                    holder.levelView.setText(text);
                    text = item.has("member") ? item.getString("member") : "";
                    holder.useView.setText(text);
                    text = item.has("area") ? item.getString("area") : "";
                    holder.areaView.setText(text);
                    text = item.has("block") ? item.getString("block") : "";
                    holder.basicView.setText(text);

                    // Builds a range text such as date, then " 至 ", then date2; a missing date2
                    // leaves the text ending in the separator.
                    text = item.has("date") ? item.getString("date") : "";
                    text = text + " 至 ";
                    if (item.has("date2")) {
                        text += item.getString("date2");
                    }
                    holder.dateView.setText(text);
                }
                // Holders are reused across positions, so the tag is reset on every bind to tell
                // the shared click listener which record the view shows.
                viewHolder.itemView.setTag(index);
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToastRes(lands.rootActivity, R.string.jsonError);
            }
        } else if (viewHolder instanceof TextItemHolder) {
            TextItemHolder itemHolder = (TextItemHolder) viewHolder;
            // More rows exist than are loaded, e.g. 20 of 45, so the footer shows its loading
            // text.
            if (rowCount < totalCount) {
                itemHolder.primaryText.setVisibility(View.VISIBLE);
                itemHolder.secondaryText.setVisibility(View.GONE);
                if (hasMore) {
                    // The page number is advanced before loadPage copies it into params.
                    ++page;
                    loadPage();
                }
            } else {
                itemHolder.primaryText.setVisibility(View.GONE);
                itemHolder.secondaryText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder;
        if (type == 0) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_land, parent,
                    false);
            BlockDetailHolder blockDetailHolder = new BlockDetailHolder(mView);
            blockDetailHolder.codeView = mView.findViewById(R.id.contract);
            blockDetailHolder.nameView = mView.findViewById(R.id.address);
            blockDetailHolder.classView = mView.findViewById(R.id.method);
            blockDetailHolder.levelView = mView.findViewById(R.id.code);
            blockDetailHolder.useView = mView.findViewById(R.id.member);
            blockDetailHolder.areaView = mView.findViewById(R.id.area);
            blockDetailHolder.basicView = mView.findViewById(R.id.block);
            blockDetailHolder.dateView = mView.findViewById(R.id.date);
            // Only data rows get the click listener and a context menu; footer views get neither.
            mView.setOnClickListener(clickListener);
            lands.registerForContextMenu(mView);
            holder = blockDetailHolder;
        } else {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer, parent,
                    false);
            TextItemHolder itemHolder = new TextItemHolder(mView);
            itemHolder.primaryText = mView.findViewById(R.id.load);
            itemHolder.secondaryText = mView.findViewById(R.id.noData);
            holder = itemHolder;
        }
        return holder;
    }

    /**
     * A new search: the loaded rows are dropped and paging restarts at page 1 with these params.
     */
    public final void setParams(JSONObject params) {
        // The old count is read before rowCount is zeroed, so the removal notice covers the rows
        // that were on screen, e.g. 30 rows removes positions 0 to 29 and leaves the footer.
        int oldCount = rowCount;
        this.params = params;
        items = new JSONArray();
        page = 1;
        totalCount = 0;
        rowCount = 0;
        notifyItemRangeRemoved(0, oldCount);
        lands.resultLabel.setText(R.string.loading);
        loadPage();
    }

    /**
     * Needs params set by setParams first. The page number is written into that same params
     * object, so it carries the page across requests.
     */
    public final void loadPage() {
        try {
            params.put("page", page);
            hasMore = false;
            new JsonRequestTask(searchUrl, params.toString(), new ResponseHandler(10, this)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
