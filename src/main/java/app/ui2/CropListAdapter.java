/*
 * Feeds a paged crop search list to a RecyclerView. items holds the loaded JSON rows, and one
 * extra footer row at the end shows either a loading view or a no-more-data view. Binding the
 * footer while loadedCount is below total increments page and calls loadPage. loadPage writes the
 * page number into pageParams, clears canLoadMore and posts the search request with a handler that
 * is given this adapter. Tapping a row opens it through ActivityCrops, using the position stored
 * as the view's tag.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;

import app.callback.ResponseHandler;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.dradevex.cims.ActivityCrops;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import util.Helpers;

public final class CropListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public final ActivityCrops activity;
    public JSONArray items;
    public int page = 1;
    public int total = 0;  //总记录数
    public int loadedCount = 0;  //接收到的记录数
    public final String url;
    /**
     * Must be set before loadPage runs, since loadPage writes "page" into it.
     */
    public JSONObject pageParams;
    public boolean canLoadMore = true;  //是否能加载分页数据了

    private static final int Type1 = 0, Type2 = 1;

    /**
     * context becomes the adapter's activity, and its currentActivity is set to the second
     * argument.
     */
    public CropListAdapter(ActivityCrops context, ActivityCrops activity) {
        items = new JSONArray();
        this.activity = context;
        url = "crop.gsp?a=search";
        this.activity.currentActivity = activity;
    }

    @Override
    public int getItemCount() {
        //在列表的末尾有一个加载状态的占位布局
        return loadedCount + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to loadedCount-1 are data rows; position loadedCount is the footer.
        if (position < loadedCount) return Type1;
        else
            return Type2; //最后一个占位布局
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        ViewHolder holder;
        if (viewType == Type1) {
            // The holder field names differ from the view ids. Each view is filled in
            // onBindViewHolder by the JSON key that matches its id.
            v = Helpers.inflate(parent, R.layout.list_item_crop, parent, false);
            RecordViewHolder vh = new RecordViewHolder(v);
            vh.headerText = v.findViewById(R.id.code);
            vh.subText = v.findViewById(R.id.name);
            vh.statusText = v.findViewById(R.id.lclass);
            vh.dateText = v.findViewById(R.id.level);
            vh.typeText = v.findViewById(R.id.use);
            vh.nameText = v.findViewById(R.id.area);
            vh.idText = v.findViewById(R.id.cropper);
            vh.phoneText = v.findViewById(R.id.date);
            vh.addressText = v.findViewById(R.id.date2);
            vh.remarkText = v.findViewById(R.id.crop);
            vh.timeText = v.findViewById(R.id.cropArea);
            vh.operText = v.findViewById(R.id.yield);
            // Every row view gets the click listener and a context menu when it is created.
            v.setOnClickListener(this);
            activity.registerForContextMenu(v);
            holder = vh;
        } else {
            // 最后一个占位布局 加载状态
            v = Helpers.inflate(parent, R.layout.list_item_footer, parent, false);
            ItemViewHolder2 vh = new ItemViewHolder2(v);
            vh.titleView = v.findViewById(R.id.load);
            vh.detailView = v.findViewById(R.id.noData);
            holder = vh;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof RecordViewHolder) {
            try {
                // 将具体的内容填充到占位上面
                JSONObject item = items.getJSONObject(position);
                if (item != null) {
                    RecordViewHolder vh = (RecordViewHolder) viewHolder;
                    // A missing key shows as empty text rather than failing the row.
                    vh.headerText.setText(item.has("code") ? item.getString("code") : "");
                    vh.subText.setText(item.has("name") ? item.getString("name") : "");
                    vh.statusText.setText(item.has("class") ? item.getString("class") : "");
                    vh.dateText.setText(item.has("level") ? item.getString("level") : "");
                    vh.typeText.setText(item.has("use") ? item.getString("use") : "");
                    vh.nameText.setText(item.has("area") ? item.getString("area") : "");
                    vh.idText.setText(item.has("cropper") ? item.getString("cropper") : "");
                    vh.phoneText.setText(item.has("date") ? item.getString("date") : "");
                    vh.addressText.setText(item.has("date2") ? item.getString("date2") : "");
                    vh.remarkText.setText(item.has("crop") ? item.getString("crop") : "");
                    vh.timeText.setText(item.has("cropArea") ? item.getString("cropArea") : "");
                    vh.operText.setText(item.has("yield") ? item.getString("yield") : "");
                }
                // The position is stored so onClick can find the row.
                viewHolder.itemView.setTag(position);
            } catch (JSONException e2) {
                e2.printStackTrace();
                AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
            }
        } else if (viewHolder instanceof ItemViewHolder2) {
            ItemViewHolder2 vh = (ItemViewHolder2) viewHolder;
            // Example: with total 45 and loadedCount 20, the footer shows loading and requests
            // page 2. Once loadedCount reaches 45 it shows no more data.
            if (loadedCount < total) {
                //显示 加载中
                vh.titleView.setVisibility(View.VISIBLE);
                vh.detailView.setVisibility(View.GONE);
                //请求新数据
                if (canLoadMore) {
                    page++;
                    loadPage();
                }
            } else {
                //显示 没有更多数据
                vh.titleView.setVisibility(View.GONE);
                vh.detailView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns null after a toast when the position is not a valid row.
     */
    public final JSONObject getItem(int position) {
        try {
            return items.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
        }
        return null;
    }

    //请求分页数据
    public void loadPage() {

        try {
            pageParams.put("page", page); //新页码
            // Cleared before the request starts, so footer rebinds cannot start a second load.
            canLoadMore = false;//开始请求数据, 暂时不能调用下一页
            JsonRequestTask task = new JsonRequestTask(url, pageParams.toString(), new ResponseHandler(6, this));
            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The cast relies on the Integer tag set in onBindViewHolder.
        final int position = (Integer) view.getTag();
        // The duplicate click check is keyed by row position.
        if (AppUtils.isDuplicateClick(position)) return;
        ActivityCrops.openBlock(activity, position);
    }
}
