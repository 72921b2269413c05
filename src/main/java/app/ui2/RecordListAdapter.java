/*
 * Backs three paged lists with one adapter: archives (kind 0), houses (kind 1) and schedules (kind
 * 2), chosen by which constructor runs. The fields clickListener, itemListener and target hold
 * different objects per kind, so each method casts them according to kind. Rows come from the JSON
 * array rows; the item count is loadedCount plus one footer, and binding that footer asks for the
 * next page while loadedCount is below totalCount. The load methods send params with the current
 * page through JsonRequestTask, with the reply going to the CallbackHandler, CallbackDispatcher2
 * or ResponseHandler passed in; applyFilter and reset restart paging at page 1.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.asset.CallbackHandler;
import app.callback.ResponseHandler;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import com.dradevex.cims.ActivityArchives;
import com.dradevex.cims.ActivityHouses;
import com.dradevex.cims.ActivitySchedule;
import com.dradevex.cims.R;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import util.Helpers;

public final class RecordListAdapter extends RecyclerView.Adapter {
    /**
     * Contents depend on kind: for archives clickListener is a MenuClickListener wrapping this
     * adapter; for houses clickListener is the activity and itemListener a RowClickListener; for
     * schedules clickListener is the activity. The casts in the create, bind and load methods rely
     * on this mapping.
     */
    public final View.OnClickListener clickListener, itemListener;
    /**
     * Only the houses constructor creates this array; for the other kinds it is first assigned
     * outside the constructors, as reset and loadScheduleWeek do.
     */
    public JSONArray rows;
    /**
     * Fixed by the constructor and read by every switch; the switches treat any value other than 0
     * and 1 as schedules.
     */
    public final int kind;
    /**
     * Starts at 1; each footer bind that requests more rows increments it before the load method
     * writes it into params.
     */
    public int page = 1;
    /**
     * Compared with loadedCount to decide paging; while it is 0 the footer shows the no-data view
     * and requests nothing.
     */
    public int totalCount = 0;
    /**
     * Number of rows shown; position loadedCount is the footer.
     */
    public int loadedCount = 0;
    public JSONObject params;
    /**
     * Each load method clears this as its request starts; it gates next-page loads from the footer
     * as well as applyFilter and reset.
     */
    public boolean hasMore = true;
    /**
     * For archives the activity, for houses the request path string read by loadHouses, for
     * schedules a ClickListener wrapping this adapter.
     */
    public Object target;

    /**
     * Schedules: the schedule activity is taken in both parameters; row taps and the fulfil button
     * both go to one ClickListener wrapping this adapter.
     */
    public RecordListAdapter(ActivitySchedule adapter, ActivitySchedule listener) {
        kind = 2;
        clickListener = adapter;
        target = new ClickListener(22, this);
        itemListener = listener;
    }

    /**
     * Archives: row taps go through a MenuClickListener wrapping this adapter, and the activity is
     * kept in target for context-menu registration, toasts and the loading text.
     */
    public RecordListAdapter(ActivityArchives adapter, ActivityArchives listener) {
        kind = 0;
        target = adapter;
        clickListener = new MenuClickListener(7, this);
        itemListener = listener;
    }

    /**
     * Houses: starts with an empty rows array and stores the search request path in target.
     */
    public RecordListAdapter(ActivityHouses adapter) {
        kind = 1;
        clickListener = adapter;
        rows = new JSONArray();
        itemListener = new RowClickListener(3, this);
        target = "house.gsp?a=search";
    }

    /**
     * One more than loadedCount for the footer, so an empty list still shows the footer alone.
     */
    @Override
    public int getItemCount() {
        return loadedCount + 1;
    }

    /**
     * All three kinds share one rule: positions holding rows give type 0, the footer gives 1. With
     * 20 rows loaded, positions 0 to 19 give 0 and position 20 gives 1.
     */
    @Override
    public int getItemViewType(int position) {
        switch (kind) {
            case 0: return position < loadedCount ? 0 : 1;
            case 1: return position < loadedCount ? 0 : 1;
            default: return position < loadedCount ? 0 : 1;
        }

    }

    /**
     * Click listeners and context-menu registration are attached here, once per created view, not
     * on each bind.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (kind) {
            case 0: {
                ViewHolder holder;
                if (viewType == 0) {
                    // Row views get the MenuClickListener for taps and are registered with the
                    // activity for long-press context menus.
                    final View view = Helpers.inflate(parent, R.layout.list_item_archive, parent, false);
                    holder = new ItemViewHolder3(view);
                    final ItemViewHolder3 holder3 = (ItemViewHolder3) holder;
                    holder3.nameView = view.findViewById(R.id.title);
                    holder3.codeView = view.findViewById(R.id.id);
                    holder3.dateView = view.findViewById(R.id.size);
                    holder3.cropView = view.findViewById(R.id.image);
                    holder3.areaView = view.findViewById(R.id.attachment);
                    holder3.yieldView = view.findViewById(R.id.oper);
                    holder3.remarkView = view.findViewById(R.id.timer);
                    view.setOnClickListener((MenuClickListener) clickListener);
                    ((ActivityArchives) target).registerForContextMenu(view);
                } else {
                    // The footer layout is the same for all kinds: load is the loading view,
                    // noData the end or no-data view.
                    final View view = Helpers.inflate(parent, R.layout.list_item_footer, parent, false);
                    holder = new ResidentViewHolder(view);
                    final ResidentViewHolder holderC = (ResidentViewHolder) holder;
                    holderC.nameView = view.findViewById(R.id.load);
                    holderC.detailView = view.findViewById(R.id.noData);
                }
                return holder;
            }
            case 1:
                if (viewType == 0) {
                    final View view = Helpers.inflate(parent, R.layout.list_item_house, parent, false);
                    final RowViewHolder holder1 = new RowViewHolder(view);
                    final ActivityHouses activityHouses = (ActivityHouses) clickListener;
                    holder1.titleText = view.findViewById(R.id.owner);
                    holder1.timeText = view.findViewById(R.id.property);
                    holder1.nameText = view.findViewById(R.id.phone);
                    // The phone field has its own click handler, the activity, separate from the
                    // row's RowClickListener.
                    holder1.nameText.setOnClickListener(activityHouses);
                    holder1.phoneText = view.findViewById(R.id.address);
                    holder1.addressText = view.findViewById(R.id.builtYear);
                    holder1.statusText = view.findViewById(R.id.use);
                    holder1.amountText = view.findViewById(R.id.struct);
                    holder1.remarkText = view.findViewById(R.id.status);
                    final TextView textView4 = view.findViewById(R.id.lab2);
                    final TextView textView5 = view.findViewById(R.id.lab3);
                    // With a positive fid the property label and value are hidden and the third
                    // label is set to the area caption; the bind step likewise shows area in place
                    // of phone when fid is positive.
                    if (activityHouses.fid > 0) {
                        textView4.setVisibility(View.GONE);
                        holder1.timeText.setVisibility(View.GONE);
                        textView5.setText("面积");
                    }

                    view.setOnClickListener((RowClickListener) itemListener);
                    activityHouses.registerForContextMenu(view);
                    return holder1;
                } else {
                    View view = Helpers.inflate(parent, R.layout.list_item_footer, parent, false);
                    TwoTextHolder viewHolder = new TwoTextHolder(view);
                    viewHolder.label = view.findViewById(R.id.load);
                    viewHolder.detail = view.findViewById(R.id.noData);
                    return viewHolder;
                }
            default:
                if(viewType == 0) {
                    View view = Helpers.inflate(parent, R.layout.list_item_schedule, parent, false);
                    ItemHolder holder = new ItemHolder(view);
                    holder.label = view.findViewById(R.id.date);
                    holder.nameText = view.findViewById(R.id.time);
                    holder.genderText = view.findViewById(R.id.title);
                    holder.birthdayText = view.findViewById(R.id.content);
                    // The fulfil button shares the row's ClickListener; the bind step stores the
                    // row position in the button's tag when the button is shown.
                    holder.dividerView = view.findViewById(R.id.btnFulfil);
                    holder.fatherText = view.findViewById(R.id.fulfil);
                    holder.actionView = view.findViewById(R.id.alarm);
                    view.setOnClickListener((ClickListener) target);
                    holder.dividerView.setOnClickListener((ClickListener) target);
                    ((ActivitySchedule) clickListener).registerForContextMenu(view);
                    return holder;
                } else {
                    View view = Helpers.inflate(parent, R.layout.list_item_footer, parent, false);
                    TextPairHolder holder = new TextPairHolder(view);
                    holder.titleView = view.findViewById(R.id.load);
                    holder.subtitleView = view.findViewById(R.id.noData);
                    return holder;
                }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch (kind) {
            case 0:
                // Row holders read rows at the adapter position, so every position below
                // loadedCount must exist in rows. Each row view's tag is set to its position for
                // the click listeners.
                if(holder instanceof ItemViewHolder3) {
                    final ItemViewHolder3 holder3 = (ItemViewHolder3) holder;
                    try {
                        // 获取项目数据
                        final JSONObject item = rows.getJSONObject(position);
                        if (item != null) {
                            // getString throws when a key is missing, so one absent field skips
                            // the rest of this row, leaves its tag unset and shows the JSON error
                            // toast.
                            holder3.nameView.setText(item.getString("title"));
                            holder3.codeView.setText(item.getString("id"));
                            holder3.dateView.setText(item.getString("size"));
                            holder3.cropView.setText(item.getString("image"));
                            holder3.areaView.setText(item.getString("attachment"));
                            holder3.yieldView.setText(item.getString("oper"));
                            // timer is in seconds and is converted to milliseconds for the
                            // formatter.
                            holder3.remarkView.setText(AppUtils.formatDateTime(item.getLong("timer") * 1000));
                        }
                        // 记录位置供点击处理使用
                        holder.itemView.setTag(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(((ActivityArchives) target).rootActivity, R.string.jsonError);
                    }
                }
                else if(holder instanceof ResidentViewHolder) {
                    final ResidentViewHolder holderC = (ResidentViewHolder) holder;
                    // Binding the footer is what pages the list. While loadedCount < totalCount it
                    // shows the loading view and asks for the next page. The load methods clear
                    // hasMore, so rebinding the footer before hasMore is set again does not
                    // request a second page.
                    if (loadedCount < totalCount) {
                        holderC.nameView.setVisibility(View.VISIBLE);
                        holderC.detailView.setVisibility(View.GONE);
                        if (hasMore) {
                            ++page;
                            loadArchives();
                        }
                    } else {
                        // Reached when every row is loaded, and also while totalCount is still 0,
                        // so the no-data view shows.
                        holderC.nameView.setVisibility(View.GONE);
                        holderC.detailView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1:
                final ActivityHouses activityHouses = (ActivityHouses) clickListener;
                if (holder instanceof RowViewHolder) {
                    final RowViewHolder rowViewHolder = (RowViewHolder) holder;
                    try {
                        // Unlike the archive rows, every field here is checked with has and falls
                        // back to an empty string, so missing keys leave blanks instead of the
                        // error toast.
                        final JSONObject row = rows.getJSONObject(position);
                        if (row != null) {
                            rowViewHolder.titleText.setText(row.has("owner") ? row.getString("owner") : "");
                            final int fid = activityHouses.fid;
                            final TextView nameText = rowViewHolder.nameText;
                            if (fid > 0)
                                nameText.setText(row.has("area") ? row.getString("area") + "㎡" : "");
                            else
                                nameText.setText(row.has("phone") ? row.getString("phone") : "");
                            // Building and unit are merged into one address string, shown in the
                            // view held as phoneText.
                            final String address = AppUtils.formatAddress(row.has("building") ? row.getString("building") : "", row.has("unit") ? row.getString("unit") : "");
                            final boolean has = row.has("property");
                            String value = "";
                            rowViewHolder.phoneText.setText(address);
                            rowViewHolder.addressText.setText(row.has("builtYear") ? row.getString("builtYear") : "");
                            rowViewHolder.statusText.setText(row.has("use") ? row.getString("use") : "");
                            rowViewHolder.timeText.setText(has ? row.getString("property") : "");
                            String str;
                            // struct is an array joined with the enumeration comma: ["A","B","C"]
                            // gives A、B、C, and an empty array gives an empty string.
                            if (row.has("struct")) {
                                final JSONArray jsonArray = row.getJSONArray("struct");
                                str = "";
                                for (int n = 0; n < jsonArray.length(); ++n) {
                                    if (n > 0)
                                        str = str + "、";
                                    str += jsonArray.getString(n);
                                }
                            } else {
                                str = "";
                            }
                            rowViewHolder.amountText.setText(str);
                            final TextView textView = rowViewHolder.remarkText;
                            if (row.has("status"))
                                value = row.getString("status");
                            textView.setText(value);
                        }
                        holder.itemView.setTag(position);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        AppUtils.showToastRes(activityHouses.rootActivity, R.string.jsonError);
                    }
                    // Returning here keeps the footer check below for non-row holders only.
                    return;
                }
                if(holder instanceof TwoTextHolder) {
                    final TwoTextHolder k = (TwoTextHolder) holder;
                    // Same paging rule as the archive footer, fetching the next page through
                    // loadHouses.
                    if (loadedCount < totalCount) {
                        k.label.setVisibility(View.VISIBLE);
                        k.detail.setVisibility(View.GONE);
                        if (hasMore) {
                            ++page;
                            loadHouses();
                        }
                    } else {
                        k.label.setVisibility(View.GONE);
                        k.detail.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                final ActivitySchedule activitySchedule = (ActivitySchedule) clickListener;
                if(holder instanceof ItemHolder) {
                    ItemHolder item = (ItemHolder) holder;
                    try {
                        // 获取项目数据
                        final JSONObject localItem = rows.getJSONObject(position);
                        if (localItem != null) {
                            item.label.setText(localItem.has("date") ? localItem.getString("date") : "");
                            item.nameText.setText(localItem.has("time") ? localItem.getString("time") : "");
                            item.genderText.setText(localItem.has("title") ? localItem.getString("title") : "");
                            item.birthdayText.setText(localItem.has("content") ? localItem.getString("content") : "");
                            if(localItem.has("alarm")){
                                // A positive alarm shows the icon, zero or less hides it but keeps
                                // its space, and a row without alarm removes it from the layout.
                                item.actionView.setVisibility(localItem.getLong("alarm") > 0L ? View.VISIBLE : View.INVISIBLE);
                            } else {
                                item.actionView.setVisibility(View.GONE);
                            }
                            // Rows without status count as 0, that is not fulfilled.
                            final int status = localItem.has("status") ? localItem.getInt("status") : 0;
                            View btnView = item.dividerView;
                            TextView fatherText = item.fatherText;
                            // Three display modes: with initialLoad set, which loadScheduleWeek
                            // does, a fulfilled row shows the fulfil text and an open row shows
                            // the button tagged with its position; in publicOnly mode the text
                            // shows status as a count of people who completed, e.g. status 3 gives
                            // 3人完成; otherwise the fulfil text is visible only when status is
                            // positive.
                            if (activitySchedule.initialLoad) {
                                if (status > 0) {
                                    fatherText.setText(R.string.fulfil);
                                    btnView.setVisibility(View.GONE);
                                    fatherText.setVisibility(View.VISIBLE);
                                } else {
                                    btnView.setTag(position);
                                    btnView.setVisibility(View.VISIBLE);
                                    fatherText.setVisibility(View.GONE);
                                }
                            } else if (activitySchedule.publicOnly) {
                                fatherText.setText(String.format(Locale.CHINA,"%d人完成", status));
                                btnView.setVisibility(View.GONE);
                                fatherText.setVisibility(View.VISIBLE);
                            } else {
                                fatherText.setText(R.string.fulfil);
                                btnView.setVisibility(View.GONE);
                                fatherText.setVisibility(status > 0 ? View.VISIBLE : View.INVISIBLE);
                            }
                        }
                        // 记录位置供点击处理使用
                        holder.itemView.setTag(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(activitySchedule.rootActivity, R.string.jsonError);
                    }
                } else if(holder instanceof TextPairHolder) {
                    final TextPairHolder c = (TextPairHolder) holder;
                    // Same paging rule again, fetching the next page through loadSchedules.
                    if (loadedCount < totalCount) {
                        c.titleView.setVisibility(View.VISIBLE);
                        c.subtitleView.setVisibility(View.GONE);
                        if (hasMore) {
                            ++page;
                            loadSchedules();
                        }
                    } else {
                        c.titleView.setVisibility(View.GONE);
                        c.subtitleView.setVisibility(View.VISIBLE);
                    }
                }
        }
    }

    /**
     * Returns null after showing the JSON error toast when position is outside rows or not an
     * object, so callers must check for null. The toast is raised through the schedule activity
     * held in clickListener.
     */
    public JSONObject getRow(int position) {
        try {
            return rows.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToastRes(((ActivitySchedule) clickListener).rootActivity, R.string.jsonError);
            return null;
        }
    }

    /**
     * Writes page into params in place, so params must already be set, as reset does, before the
     * first call. Clearing hasMore before sending blocks further footer loads and reset until
     * hasMore is set again.
     */
    public void loadArchives() {
        try {
            params.put("page", page);
            hasMore = false;
            new JsonRequestTask("archive.gsp?a=list", params.toString(), new CallbackHandler(18, this)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sequence against the schedule list request, with the reply going to
     * CallbackDispatcher2.
     */
    public void loadSchedules() {
        try {
            params.put("page", page);
            hasMore = false;
            new JsonRequestTask("Schedule.gsp?a=list", params.toString(), new CallbackDispatcher2(6, this)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the path held in target, which only the houses constructor stores as a String.
     */
    public void loadHouses() {
        try {
            params.put("page", page);
            hasMore = false;
            new JsonRequestTask((String) target, params.toString(), new ResponseHandler(9, this)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Houses screen. params becomes the caller's filter object itself, so every later page request
     * adds its page key to that object.
     */
    public void applyFilter(JSONObject filter) {
        if (hasMore) {
            int previousLoaded = loadedCount;
            params = filter;
            rows = new JSONArray();
            page = 1;
            totalCount = 0;
            loadedCount = 0;
            // Removes the old data rows and keeps the footer: with 20 rows loaded, items 0 to 19
            // go and only the footer at position 0 remains.
            notifyItemRangeRemoved(0, previousLoaded);
            ((ActivityHouses) clickListener).resultView.setText(R.string.loading);
            loadHouses();
        }
    }

    /**
     * Archive screen: as applyFilter, ignored while a page request is pending; otherwise the list
     * restarts at page 1 with the new filter.
     */
    public void reset(JSONObject filter) {
        if (hasMore) {
            int previousLoaded = loadedCount;
            params = filter;
            rows = new JSONArray();
            page = 1;
            totalCount = 0;
            loadedCount = 0;
            notifyItemRangeRemoved(0, previousLoaded);
            ((ActivityArchives) target).resultView.setText(R.string.loading);
            loadArchives();
        }
    }

    /**
     * Loads schedules from today through seven days later in one request, without paging. It sets
     * initialLoad on the activity, which switches the row bind to the fulfil-button mode, clears
     * rows and shows a progress indicator before sending.
     */
    public void loadScheduleWeek() {
        ((ActivitySchedule) clickListener).initialLoad = true;

        // 获取当前日期
        Calendar calendar = Calendar.getInstance();

        // 获取一周的起始日期
        String startDate = String.format(Locale.CHINA, "%04d-%d-%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        // add rolls over month and year ends, so the end date is always exactly seven days later.
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        String endDate = String.format(Locale.CHINA, "%04d-%d-%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        // 构建请求参数
        String params = "{\"date\": \"" + startDate + "\", \"date2\": \"" + endDate + "\"}";

        rows = new JSONArray();
        // 发送请求获取数据
        AppUtils.showProgress((ActivitySchedule) itemListener);
        new JsonRequestTask("Schedule.gsp?a=Schedule", params, new CallbackDispatcher3(5, this)).execute();
    }
}
