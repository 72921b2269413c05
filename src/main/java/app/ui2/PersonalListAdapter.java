/*
 * Shows a paged resident list in a RecyclerView with one footer row after the loaded rows.
 * onBindViewHolder fills resident rows from items, and binding the footer while loadedCount is
 * below totalCount sends the next page request through loadNextPage. That method clears
 * canLoadMore before sending, so rebinding the footer cannot start a second request, and passes
 * the response to a ResponseHandler built with 19 and this adapter. A row tap reads the bound
 * position from the view tag and opens that resident on the activity.
 */
package app.ui2;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.ResponseHandler;

import com.dradevex.cims.ActivityPersonal;
import com.dradevex.cims.R;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PersonalListAdapter
        extends RecyclerView.Adapter
        implements View.OnClickListener {
    public final ActivityPersonal activity;
    // 页数
    public int page = 1;
    // 条目总数
    public int totalCount = 0;
    // 加载总数
    public int loadedCount = 0;
    // 可加载新页
    public boolean canLoadMore = true;
    /**
     * Positions below loadedCount index this array; a shorter array makes binding log a
     * JSONException and leave that row unfilled.
     */
    public JSONArray items;
    // 参数
    public JSONObject requestParams;
    public int maleCount;
    public int femaleCount;
    
    public PersonalListAdapter(ActivityPersonal ac) {
        activity = ac;
    }
    
    @Override
    public final int getItemCount() {
        //加载的条目数量
        return loadedCount + 1;
    }
    @Override
    public final int getItemViewType(int position) {
        int viewType = 0;
        // 根据位置索引判断类型
        if (position < loadedCount) {
            viewType = 0;
        } else {
            viewType = 1;
        }
        return viewType;
    }
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holder fields follow the mapping made in onCreateViewHolder: typeView holds R.id.fid,
        // addressView R.id.active, phoneView R.id.group, remarkView R.id.phone, and so on.
        if (holder instanceof MultiTextHolder) {
            try {
                JSONObject row = items.getJSONObject(position);
                if (row != null) {
                    MultiTextHolder viewHolder = (MultiTextHolder) holder;
                    // 户号
                    TextView codeView = viewHolder.typeView;

                    TextView addrView = viewHolder.remarkView;
                    // Formats as "id/fid type", e.g. id 12, fid 3 and type "A" give "12/3 A".
                    codeView.setText(String.format(Locale.CHINA, "%d/%d %s", row.getInt("id"), row.getInt("fid"), row.getString("type")));

                    // 状态
                    int status = row.getInt("active");
                    TextView actView = viewHolder.addressView;
                    // The status label shows only when active is 0, with a red background when it
                    // equals the server's warnStatus and green otherwise.
                    if (status == 0) {
                        String a = row.getString("status");
                        actView.setText(a);
                        actView.setBackgroundResource(a.equals(AppUtils.serverConfig.warnStatus) ? R.drawable.btn_red : R.drawable.btn_green);
                        actView.setVisibility(View.VISIBLE);
                    } else {
                        actView.setVisibility(View.GONE);
                    }

                    // 分组名字
                    TextView groupTextView = viewHolder.phoneView;
                    // In community mode the label becomes the community string and the value comes
                    // from the cid lookup instead of the group field.
                    if (activity.communityMode) {
                        viewHolder.nameView.setText(R.string.community);
                        int id = row.getInt("cid");
                        groupTextView.setText(AppUtils.communityName(id));
                    } else {
                        groupTextView.setText(row.getString("group"));
                    }

                    // 户主
                    viewHolder.cardView.setText(row.getString("householder"));
                    // 关系
                    viewHolder.clinicView.setText(row.getString("relation"));
                    // 居民
                    viewHolder.doseView.setText(row.getString("name"));
                    // 性别
                    viewHolder.amountView.setText(row.getString("gender"));

                    // 出生日期
                    TextView dateView = viewHolder.dateView;
                    // birthday is optional; it is cleared otherwise so a recycled view does not
                    // keep the previous row's date.
                    if (row.has("birthday")) {
                        dateView.setText(row.getString("birthday"));
                    } else {
                        dateView.setText("");
                    }

                    // 地址
                    viewHolder.statusView.setText(row.getString("address"));
                    // 电话
                    TextView personTextView = viewHolder.personView;
                    // The phone is set first so its length decides visibility; an empty phone
                    // hides both phone views.
                    addrView.setText(row.getString("phone"));
                    int len = addrView.length();
                    if (len > 0) {
                        personTextView.setVisibility(View.VISIBLE);
                        addrView.setVisibility(View.VISIBLE);
                    } else {
                        personTextView.setVisibility(View.GONE);
                        addrView.setVisibility(View.GONE);
                    }

                    // onClick reads this tag back to find the row.
                    holder.itemView.setTag(position);
                }
            } catch (JSONException e) {
                android.util.Log.e("Err", e.toString());
            }
        } else if (holder instanceof TwoTextHolder2) {
            TwoTextHolder2 viewHolder = (TwoTextHolder2) holder;
            // The footer shows the loading view while rows remain and the no-data view once
            // everything is loaded.
            if (loadedCount < totalCount) {
                viewHolder.titleView.setVisibility(View.VISIBLE);
                viewHolder.subtitleView.setVisibility(View.GONE);
                
                // 加载新页
                if (canLoadMore) {
                    page++;
                    loadNextPage();
                }
            } else {
                viewHolder.titleView.setVisibility(View.GONE);
                viewHolder.subtitleView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
    
        if (viewType == 0) {
            // 创建视图
            View helpView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_personal, parent, false);
            MultiTextHolder viewHolder = new MultiTextHolder(helpView);
            // 户号
            viewHolder.typeView = (TextView) helpView.findViewById(R.id.fid);
            // 状态
            viewHolder.addressView = (TextView) helpView.findViewById(R.id.active);
            // 分组
            viewHolder.nameView = (TextView) helpView.findViewById(R.id.groupLab);
            viewHolder.phoneView = (TextView) helpView.findViewById(R.id.group);
            // 户主
            viewHolder.cardView = (TextView) helpView.findViewById(R.id.householder);
            // 关系
            viewHolder.clinicView = (TextView) helpView.findViewById(R.id.relation);
            // 姓名
            viewHolder.doseView = (TextView) helpView.findViewById(R.id.name);
            // 性别
            viewHolder.amountView = (TextView) helpView.findViewById(R.id.gender);
            // 出生日期
            viewHolder.dateView = (TextView) helpView.findViewById(R.id.birthday);
            // 地址
            viewHolder.statusView = (TextView) helpView.findViewById(R.id.address);
            // 电话
            viewHolder.personView = (TextView) helpView.findViewById(R.id.phone2);
            viewHolder.remarkView = (TextView) helpView.findViewById(R.id.phone);
            // Taps on the phone view go to the activity's listener, not to this adapter.
            viewHolder.remarkView.setOnClickListener(activity);
            // 点击事件
            helpView.setOnClickListener(this);
            activity.registerForContextMenu(helpView);
            
            holder = viewHolder;
        } else {
            // 创建视图
            View helpView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer, parent, false);
            TwoTextHolder2 viewHolder = new TwoTextHolder2(helpView);
            // 加载中
            viewHolder.titleView = (TextView) helpView.findViewById(R.id.load);
            // 全部加载
            viewHolder.subtitleView = (TextView) helpView.findViewById(R.id.noData);
            
            holder = viewHolder;
        }
        return holder;
    }
    
    /**
     * requestParams must be assigned before this runs, or the put throws NullPointerException; the
     * request carries the current page to Resident.gsp?a=search.
     */
    public final void loadNextPage() {
        try {
            // 当前页
            requestParams.put("page", page);
            // 已提交请求
            canLoadMore = false;
            // 启动数据请求
            JsonRequestTask task = new JsonRequestTask("Resident.gsp?a=search", requestParams.toString(), new ResponseHandler(19, PersonalListAdapter.this));
            task.execute();
        } catch (JSONException e) {
            android.util.Log.e("Err", e.toString());
        }
    }
    
    @Override
    public final void onClick(View view) {
        // The tag holds the bound position; taps are dropped when AppUtils.isDuplicateClick
        // returns true for that index.
        int idx = (Integer) view.getTag();
        // 判断是否重复点击
        if (AppUtils.isDuplicateClick(idx)) return;
    
        PersonalListAdapter adapter = activity.personAdapter;
        JSONObject row;
        try {
            row = adapter.items.getJSONObject(idx);
        } catch (JSONException e) {
            e.printStackTrace();
            row = null;
        }
        // A row that failed to load throws NullPointerException here instead of opening an empty
        // record.
        Objects.requireNonNull(row);
        // 打开居民档案
        activity.openResident(row);
    }
}
