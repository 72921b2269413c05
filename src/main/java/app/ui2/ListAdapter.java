/*
 * Backs four paged lists (cars, families, leases and shops) with one adapter. The kind fixed by
 * the constructor selects the layouts, holder types, binding and search request. Rows are read
 * from the items array, but the row count and view types come from loadedCount, so data rows fill
 * positions below it and one footer row follows. Binding that footer is the only place a further
 * page is requested: it increments pageIndex and calls the kind's load method. The load method
 * writes the page into the shared params object, clears hasMore and sends a JsonRequestTask whose
 * callback gets this adapter. params must be set before any load runs.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradevex.cims.ActivityCar;
import com.dradevex.cims.ActivityFamily;
import com.dradevex.cims.ActivityLeases;
import com.dradevex.cims.ActivityShops;
import com.dradevex.cims.R;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ResponseHandler;
import app.core.CallbackRouter;
import androidx.recyclerview.widget.RecyclerView;
import util.Helpers;

/**
 * One adapter serves four lists, chosen by kind: 0 cars, 1 families, 2 leases, 3 shops (the
 * default branch). It pages through a JSON array. loadedCount and totalCount control the footer
 * row and the next page request.
 */
public final class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each kind casts this to its own activity class, so the activity passed to a constructor has
     * to match the kind that constructor sets.
     */
    public final BaseActivity activity;
    /**
     * Set once by the constructor and never changed, so every switch in the adapter always takes
     * the same branch for one instance.
     */
    public final int kind;
    /**
     * Indexed directly by adapter position, so data row i binds items element i. applyParams
     * replaces it with an empty array when a new search starts.
     */
    public JSONArray items;
    /**
     * The search request body shared by all pages. Each load method puts the current page into
     * this same object, so the caller's JSONObject changes with every request.
     */
    public JSONObject params;
    /**
     * The first page is 1. The footer bind increments this before each load, so the first request
     * made from the footer asks for page 2.
     */
    public int pageIndex = 1;
    /**
     * Starts at 0. With loadedCount also 0, the footer shows the no-data view and requests nothing
     * until something outside this class raises it.
     */
    public int totalCount = 0;
    /**
     * Drives getItemCount and getItemViewType, separately from items.length(). Rows at positions
     * below it bind as data, and everything else binds as the footer.
     */
    public int loadedCount = 0;
    /**
     * Shared gate for requests. A footer bind loads the next page only while this is true,
     * applyParams restarts a search only while it is true, and every load method sets it to false.
     */
    public boolean hasMore = true;

    /**
     * The type of this field depends on kind. For cars it is the list URL String that loadCars
     * casts. For the other kinds it is the click listener that j casts and attaches to each row.
     * Giving it the wrong type for a kind fails with a ClassCastException.
     */
    public Object action;

    /**
     * Shop rows get RowClickListener mode 6 with this adapter as owner. params stays null until
     * code outside the constructor sets it.
     */
    public ListAdapter(ActivityShops activity) {
        this.kind = 3;
        this.activity = activity;
        items = new JSONArray();
        action = new RowClickListener(6, this);
    }

    /**
     * For cars the handler is also stored on the activity. The fetch URL is kept in action rather
     * than a click listener, so car rows get no item click listener in j.
     */
    public ListAdapter(ActivityCar activity, ActivityCar daoHandler) {
        // params is not set here either, so loadCars fails with a NullPointerException if it runs
        // before applyParams has supplied a body.
        this.kind = 0;
        this.activity = activity;
        this.items = new JSONArray();
        this.action = "car.gsp?a=list";
        activity.handler = daoHandler;
    }

    /**
     * Lease rows share the shop pattern: RowClickListener, this time mode 5, attached to every
     * data row in onCreateViewHolder.
     */
    public ListAdapter(ActivityLeases activity) {
        this.kind = 2;
        this.activity = activity;
        items = new JSONArray();
        action = new RowClickListener(5, this);
    }

    /**
     * The family list uses MenuClickListener mode 22. That listener reads the row's position from
     * its view tag and passes it to the family screen's openMember.
     */
    public ListAdapter(ActivityFamily activity) {
        this.kind = 1;
        this.activity = activity;
        // This constructor creates no items array, unlike the other three.
        action = new MenuClickListener(22, this);
    }

    /**
     * viewType 0 inflates the kind's data row and caches its child views in a holder. Any other
     * type inflates the shared footer layout, which has a loading view (load) and a no-data view
     * (noData). Every data row is registered for the activity's context menu.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (kind) {
            case 0:
                // A car data row gets no click listener of its own. Its only interaction is the
                // context menu registered below.
                if (viewType == 0) {
                    View view = Helpers.inflate(parent, R.layout.list_item_car, parent, false);
                    InspectViewHolder holder2 = new InspectViewHolder(view);
                    holder = holder2;
                    holder2.titleView = view.findViewById(R.id.name);
                    holder2.dateView = view.findViewById(R.id.number);
                    holder2.statusView = view.findViewById(R.id.type);
                    holder2.groupView = view.findViewById(R.id.color);
                    holder2.nameView = view.findViewById(R.id.brand);
                    holder2.typeView = view.findViewById(R.id.seats);
                    holder2.codeView = view.findViewById(R.id.operating);
                    ((ActivityCar) activity).registerForContextMenu(view);
                } else {
                    View view = Helpers.inflate(parent, R.layout.list_item_footer, parent, false);
                    TextPairHolder holder2 = new TextPairHolder(view);
                    holder = holder2;
                    holder2.titleView = view.findViewById(R.id.load);
                    holder2.subtitleView = view.findViewById(R.id.noData);
                }
                break;
            case 1:
                if (viewType == 0) {
                    View view = Helpers.inflate(parent, R.layout.list_item_family, parent, false);
                    RecordHolder holder2 = new RecordHolder(view);
                    holder = holder2;
                    holder2.titleView = view.findViewById(R.id.type);
                    holder2.subtitleView = view.findViewById(R.id.name);
                    holder2.valueView1 = view.findViewById(R.id.members);
                    (holder2.valueView2 = view.findViewById(R.id.phone)).setOnClickListener((ActivityFamily)activity);
                    holder2.valueView3 = view.findViewById(R.id.address);
                    holder2.valueView4 = view.findViewById(R.id.member);
                    holder2.valueView5 = view.findViewById(R.id.male);
                    holder2.valueView6 = view.findViewById(R.id.female);
                    // onBindViewHolder sets this view's tag to the row position, and the listener
                    // reads it back.
                    view.setOnClickListener((MenuClickListener) action);
                    ((ActivityFamily) activity).registerForContextMenu(view);
                } else {
                    View view = Helpers.inflate(parent, R.layout.list_item_footer, parent, false);
                    TwoLineViewHolder holder2 = new TwoLineViewHolder(view);
                    holder = holder2;
                    holder2.titleView = view.findViewById(R.id.load);
                    holder2.subtitleView = view.findViewById(R.id.noData);
                }
                break;
            case 2:
                if (viewType == 0) {
                    View view = Helpers.inflate(parent, R.layout.list_item_lease, parent, false);
                    LogViewHolder holder2 = new LogViewHolder(view);
                    holder = holder2;
                    holder2.dateView = view.findViewById(R.id.address);
                    holder2.titleView = view.findViewById(R.id.owner);
                    (holder2.statusView = view.findViewById(R.id.phone)).setOnClickListener((ActivityLeases)activity);
                    holder2.typeView = view.findViewById(R.id.lessee);
                    (holder2.codeView = view.findViewById(R.id.phone2)).setOnClickListener((ActivityLeases)activity);
                    holder2.groupView = view.findViewById(R.id.function);
                    holder2.nameView = view.findViewById(R.id.term);
                    holder2.remarkView = view.findViewById(R.id.local);
                    view.setOnClickListener((RowClickListener) action);
                    ((ActivityLeases) activity).registerForContextMenu(view);
                } else {
                    View view = Helpers.inflate(parent, R.layout.list_item_footer, parent, false);
                    TextPairHolder holder2 = new TextPairHolder(view);
                    holder = holder2;
                    holder2.titleView = view.findViewById(R.id.load);
                    holder2.subtitleView = view.findViewById(R.id.noData);
                }
                break;
            default:
                if (viewType == 0) {
                    View view = Helpers.inflate(parent, R.layout.list_item_shop, parent, false);
                    ItemViewHolder holder2 = new ItemViewHolder(view);
                    holder = holder2;
                    holder2.titleView = view.findViewById(R.id.name);
                    (holder2.valueView = view.findViewById(R.id.phone)).setOnClickListener((ActivityShops)activity);
                    holder2.detailView = view.findViewById(R.id.address);
                    holder2.labelView = view.findViewById(R.id.manager);
                    holder2.statusView = view.findViewById(R.id.enter);
                    holder2.timeView = view.findViewById(R.id.leave);
                    holder2.noteView = view.findViewById(R.id.isKey);
                    // The cast only works because the shop constructor stores a RowClickListener
                    // in action.
                    view.setOnClickListener((RowClickListener)action);
                    ((ActivityShops)activity).registerForContextMenu(view);
                } else {
                    View view = Helpers.inflate(parent, R.layout.list_item_footer, parent, false);
                    EmptyViewHolder2 holder2 = new EmptyViewHolder2(view);
                    holder = holder2;
                    holder2.messageView = view.findViewById(R.id.load);
                    holder2.retryView = view.findViewById(R.id.noData);
                }
                break;
        }
        // Every branch of the switch assigns holder, so the returned holder is never null.
        return holder;
    }

    /**
     * Data holders read items at the adapter position. Footer holders choose between the loading
     * view and the no-data view and may start the next page. The holder class is what decides
     * which path runs, not the position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject object;
        switch (kind) {
            case 0:
                if (holder instanceof InspectViewHolder) {
                    try {
                        // getJSONObject throws instead of returning null when the index is out of
                        // range or the element is not an object, so such a position ends in the
                        // catch block.
                        if ((object = items.getJSONObject(position)) != null) {
                            InspectViewHolder holder2 = (InspectViewHolder)holder;
                            // A missing "name" shows a placeholder, while the other missing fields
                            // show an empty string.
                            holder2.titleView.setText(object.has("name") ? object.getString("name") : "<无车主信息>");
                            holder2.dateView.setText(object.has("number") ? object.getString("number") : "");
                            holder2.statusView.setText(object.has("type") ? object.getString("type") : "");
                            holder2.groupView.setText(object.has("color") ? object.getString("color") : "");
                            holder2.nameView.setText(object.has("brand") ? object.getString("brand") : "");
                            holder2.typeView.setText(object.has("seats") ? object.getString("seats") : "");
                            // The check mark shows only when "operating" exists and is true. A
                            // missing key and false both leave the cell blank.
                            holder2.codeView.setText(object.has("operating") && object.getBoolean("operating") ? "✔" : "");
                        }
                        // The tag is set only when the bind succeeds. A JSONException thrown
                        // earlier skips it.
                        holder.itemView.setTag(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(((ActivityCar) activity).rootActivity, R.string.jsonError);
                    }
                } else if (holder instanceof TextPairHolder) {
                    TextPairHolder holder2 = (TextPairHolder) holder;
                    // Binding the footer is what requests the next page. As long as fewer rows are
                    // loaded than the server total, the footer shows the loading view and asks for
                    // page pageIndex + 1.
                    if (loadedCount < totalCount) {
                        holder2.titleView.setVisibility(View.VISIBLE);
                        holder2.subtitleView.setVisibility(View.GONE);
                        // hasMore is cleared inside loadCars, so binding the footer again before
                        // the reply arrives does not increment pageIndex twice. For example, with
                        // loadedCount 20, totalCount 45 and pageIndex 1, pageIndex becomes 2 and
                        // page 2 is requested.
                        if (hasMore) {
                            pageIndex ++;
                            loadCars();
                        }
                    } else {
                        holder2.titleView.setVisibility(View.GONE);
                        holder2.subtitleView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1:
                // Cast once for the whole family kind, because the bind needs both isCommunity and
                // rootActivity from the family screen.
                ActivityFamily act1 = (ActivityFamily) activity;
                if (holder instanceof  RecordHolder) {
                    try {
                        if ((object = items.getJSONObject(position)) != null) {
                            RecordHolder holder2 = (RecordHolder)holder;
                            // Every field here except "members" is read without a has() check. A
                            // missing key therefore aborts the whole row into the catch block,
                            // leaving the row partly filled and untagged.
                            if (act1.isCommunity) holder2.titleView.setText(String.format(Locale.CHINA, "%s %s", AppUtils.communityName(object.getInt("cid")), object.getString("type")));
                            else holder2.titleView.setText(String.format(Locale.CHINA, "%s %s", object.getString("group"), object.getString("type")));
                            // getString also turns numbers into text, so a numeric "name" still
                            // binds. Only an absent key or a null value throws.
                            holder2.subtitleView.setText(object.getString("name"));
                            holder2.valueView1.setText(object.has("members") ? object.getString("members") : "");
                            holder2.valueView2.setText(object.getString("phone"));
                            holder2.valueView3.setText(object.getString("address"));
                            holder2.valueView4.setText(object.getString("member"));
                            holder2.valueView5.setText(object.getString("male"));
                            holder2.valueView6.setText(object.getString("female"));
                        }
                        holder.itemView.setTag(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(act1.rootActivity, R.string.jsonError);
                    }
                } else if (holder instanceof TwoLineViewHolder) {
                    TwoLineViewHolder holder2 = (TwoLineViewHolder) holder;
                    if (loadedCount < totalCount) {
                        holder2.titleView.setVisibility(View.VISIBLE);
                        holder2.subtitleView.setVisibility(View.GONE);
                        if (hasMore) {
                            pageIndex ++;
                            // Families take the same paging path as the other lists, through
                            // loadFamilies and its CallbackRouter.
                            loadFamilies();
                        }
                    } else {
                        holder2.titleView.setVisibility(View.GONE);
                        holder2.subtitleView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 2:
                if (holder instanceof LogViewHolder) {
                    try {
                        if ((object = items.getJSONObject(position)) != null) {
                            LogViewHolder holder2 = (LogViewHolder)holder;
                            // formatAddress builds the address line from building and unit. A
                            // missing part is passed as an empty string, not omitted.
                            holder2.dateView.setText(AppUtils.formatAddress(object.has("building") ? object.getString("building") : "", object.has("unit") ? object.getString("unit") : ""));
                            holder2.titleView.setText(object.has("owner") ? object.getString("owner") : "");
                            holder2.statusView.setText(object.has("phone") ? object.getString("phone") : "");
                            holder2.typeView.setText(object.has("lessee") ? object.getString("lessee") : "");
                            holder2.codeView.setText(object.has("phone2") ? object.getString("phone2") : "");
                            // getJSONObject below throws when "function" holds anything other than
                            // an object, which ends this row's bind in the catch block.
                            if (object.has("function")) {
                                // Join the keys of the "function" object with the enumeration comma
                                StringBuffer buffer = new StringBuffer();
                                // The names follow the key order of the "function" object. For
                                // example, keys "a" and "b" give "a、b", and an empty object gives
                                // an empty label.
                                Iterator<String> iterator = object.getJSONObject("function").keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    if (buffer.length() > 0) buffer.append("、");
                                    buffer.append(key);
                                }
                                // StringBuffer is a CharSequence, so it is handed to setText
                                // directly without toString.
                                holder2.groupView.setText(buffer);
                            } else holder2.groupView.setText("");
                            holder2.nameView.setText(object.has("term") ? object.getString("term") : "");
                            // The marker is visible only when "local" is present and greater than
                            // zero. A non-numeric value throws and ends the bind in the catch
                            // block.
                            holder2.remarkView.setVisibility(object.has("local") && object.getInt("local") > 0 ? View.VISIBLE : View.GONE);
                        }
                        // Rows that fail to bind keep whatever tag their holder had from an
                        // earlier bind.
                        holder.itemView.setTag(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(((ActivityLeases) activity).rootActivity, R.string.jsonError);
                    }
                } else if (holder instanceof TextPairHolder) {
                    TextPairHolder holder2 = (TextPairHolder) holder;
                    if (loadedCount < totalCount) {
                        holder2.titleView.setVisibility(View.VISIBLE);
                        holder2.subtitleView.setVisibility(View.GONE);
                        if (hasMore) {
                            pageIndex ++;
                            loadLeases();
                        }
                    } else {
                        holder2.titleView.setVisibility(View.GONE);
                        holder2.subtitleView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                // Shop rows treat every field as optional, each with its own fallback, so a sparse
                // record still binds completely.
                if (holder instanceof ItemViewHolder) {
                    try {
                        if ((object = items.getJSONObject(position)) != null) {
                            ItemViewHolder holder2 = (ItemViewHolder)holder;
                            holder2.titleView.setText(object.has("name") ? object.getString("name") : "");
                            holder2.valueView.setText(object.has("phone") ? object.getString("phone") : "");
                            holder2.detailView.setText(AppUtils.formatAddress(object.has("building") ? object.getString("building") : "", object.has("unit") ? object.getString("unit") : ""));
                            holder2.labelView.setText(object.has("manager") ? object.getString("manager") : "");
                            // Missing fields fall back to different values: "enter" shows "-", and
                            // "leave" shows the operation string resource instead of a time.
                            holder2.statusView.setText(object.has("enter") ? object.getString("enter") : "-");
                            // timeView takes either the text value or a string resource id. The
                            // two setText overloads are chosen by argument type.
                            if (object.has("leave")) holder2.timeView.setText(object.getString("leave"));
                            else holder2.timeView.setText(R.string.operation);
                            // The key marker needs "isKey" to be present and true. Otherwise it is
                            // GONE, so it takes up no layout space.
                            holder2.noteView.setVisibility(object.has("isKey") && object.getBoolean("isKey") ? View.VISIBLE : View.GONE);
                        }
                        holder.itemView.setTag(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(((ActivityShops) activity).rootActivity, R.string.jsonError);
                    }
                } else if (holder instanceof EmptyViewHolder2) {
                    // Shops use EmptyViewHolder2, whose message and retry views play the same
                    // roles as the loading and no-data views of the other footers.
                    EmptyViewHolder2 holder2 = (EmptyViewHolder2) holder;
                    if (loadedCount < totalCount) {
                        holder2.messageView.setVisibility(View.VISIBLE);
                        holder2.retryView.setVisibility(View.GONE);
                        if (hasMore) {
                            pageIndex ++;
                            // This call follows the same order as the other kinds: pageIndex is
                            // incremented first, then the request sends that page.
                            loadShops();
                        }
                    } else {
                        holder2.messageView.setVisibility(View.GONE);
                        holder2.retryView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Positions below loadedCount are data rows (type 0). Every later position is the footer (type
     * 1), which j builds from list_item_footer.
     */
    @Override
    public int getItemViewType(int position) {
        // Every kind splits the rows the same way. For example, with loadedCount 20, position 19
        // is type 0 and position 20 is type 1.
        switch (kind) {
            case 0:
                return position < loadedCount ? 0 : 1;
            case 1:
                return position < loadedCount ? 0 : 1;
            case 2:
                return position < loadedCount ? 0 : 1;
            default:
                return position < loadedCount ? 0 : 1;
        }
    }

    /**
     * The row count is every loaded row plus one footer row. For example, with loadedCount 20
     * there are 21 rows, and position 20 is the footer.
     */
    @Override
    public int getItemCount() {
        // The extra row is there even with nothing loaded, so an empty list still shows one footer
        // row.
        switch (kind) {
            case 0:
                return 1 + loadedCount;
            case 1:
                return 1 + loadedCount;
            case 2:
                return 1 + loadedCount;
            default:
                return 1 + loadedCount;
        }
    }

    /**
     * Returns null after showing the JSON error toast when the position is out of range or does
     * not hold an object. Callers must handle that null.
     */
    public JSONObject getItem(int position) {
        // Reads items directly, without checking against loadedCount. The position is the adapter
        // position stored as each row's tag.
        switch (kind) {
            case 0: {
                try {
                    return items.getJSONObject(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(((ActivityCar) activity).rootActivity, R.string.jsonError);
                }
                return null;
            }
            case 2: {
                try {
                    return items.getJSONObject(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(((ActivityLeases) activity).rootActivity, R.string.jsonError);
                }
                return null;
            }
            default:
                try {
                    return items.getJSONObject(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToastRes(((ActivityShops) activity).rootActivity, R.string.jsonError);
                }
                return null;
        }
    }

    /**
     * params must already be set, because the page number is written into that shared object
     * before it is sent. The response handler decides what happens to items, counters and hasMore.
     */
    public void loadShops() {
        try {
            // put replaces the previous page value, so the one params object always carries the
            // page being requested.
            params.put("page", pageIndex);
            // Clearing hasMore before the request stops further footer binds from sending the same
            // page again while this one is pending. Only code outside this class sets it back, so
            // paging stalls if the response never arrives.
            hasMore = false;
            // ResponseHandler mode 22 receives the reply, with this adapter as its owner.
            new JsonRequestTask("place.gsp?a=search", params.toString(), new ResponseHandler(22, this)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request pattern as loadShops, sent to the URL held in action.
     */
    public void loadCars() {
        try {
            params.put("page", pageIndex);
            hasMore = false;
            // action holds the list URL set by the car constructor, so the cast to String only
            // works for kind 0.
            new JsonRequestTask((String) action, params.toString(), new ResponseHandler(3, this)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request pattern as loadShops, for the family search.
     */
    public void loadFamilies() {
        try {
            params.put("page", pageIndex);
            hasMore = false;
            // Families are routed through CallbackRouter, while the other lists use
            // ResponseHandler.
            new JsonRequestTask("family.gsp?a=search", params.toString(), new CallbackRouter(22, this)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request pattern as loadShops, for the lease search, with ResponseHandler mode 12.
     */
    public void loadLeases() {
        try {
            params.put("page", pageIndex);
            hasMore = false;
            new JsonRequestTask("lease.gsp?a=search", params.toString(), new ResponseHandler(12, this)).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Tells the list that count rows were added at start. */
    public final void notifyInserted(int start, int count) {
        // Lets code outside the adapter report a batch of added rows. Positions are adapter
        // positions, and the footer comes after all data rows.
        notifyItemRangeInserted(start, count);
    }

    /**
     * This runs only while hasMore is true, so a new search is not started while a page request is
     * still pending. The old loadedCount is captured before the counters are reset, because it is
     * the value passed to h.
     */
    public void applyParams(JSONObject params) {
        // For example, with 20 rows loaded, begCount is 20, positions 0 to 19 are removed, and the
        // footer is left alone at position 0.
        if (hasMore) {
            int begCount = loadedCount;
            this.params = params;
            items = new JSONArray();
            // Paging restarts at page 1 and the counters go back to zero. Until new data arrives,
            // the count is just the single footer row.
            pageIndex = 1;
            totalCount = 0;
            loadedCount = 0;
            // Only the old data rows are removed, so the footer row, counted separately, stays on
            // screen and shows the loading state.
            notifyItemRangeRemoved(0, begCount);
            ((ActivityCar)activity).resultView.setText(R.string.loading);
            // This sends page 1. loadCars clears hasMore, so another applyParams before the reply
            // arrives is ignored.
            loadCars();
        }
    }
}
