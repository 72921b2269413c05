/*
 * Delivers JSON replies from server requests to the adapter, activity, dialog or click listener
 * that issued them. The constructor fixes an integer type and a target object. onResponse switches
 * on type, casts target to the class that type expects, and either handles the reply inline or
 * passes it to a private handler. onEResidentData and create serve two further callback paths with
 * the same target. Every handler except onEResidentData follows one pattern: a null reply shows a
 * generic error toast, a positive ret shows an error dialog, a JSONException shows a toast or is
 * only logged, and otherwise the reply updates the target's state and views. Paging branches
 * append rows, recount loaded and total items, write a status line, and notify the adapter of only
 * the affected positions.
 */
package app.callback;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import app.ui2.MenuClickListener;
import com.huawei.hms.network.embedded.m9;
import com.huawei.hms.network.embedded.z8;
import com.dradevex.cims.ActivityAnalyse;
import com.dradevex.cims.ActivityBlocks;
import com.dradevex.cims.ActivityCar;
import com.dradevex.cims.ActivityContacts;
import com.dradevex.cims.ActivityCrop;
import com.dradevex.cims.ActivityCrops;
import com.dradevex.cims.ActivityEResident;
import com.dradevex.cims.ActivityHouse;
import com.dradevex.cims.ActivityHouses;
import com.dradevex.cims.ActivityLands;
import com.dradevex.cims.ActivityLease;
import com.dradevex.cims.ActivityLeases;
import com.dradevex.cims.ActivityMain;
import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.ActivityMeshor;
import com.dradevex.cims.ActivityMyNote;
import com.dradevex.cims.ActivityPersonal;
import com.dradevex.cims.ActivityQrcode;
import com.dradevex.cims.ActivitySchedule;
import com.dradevex.cims.ActivityShops;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.util.Locale;

import app.ui.cell.CellDispatcher;

import app.ui2.MeshorHolder;

import app.ui2.ActionCallback2;
import app.ui2.ActionClickListener;
import app.ui2.ActionClickListener2;
import app.ui2.ActionClickListener3;
import app.ui2.ActionClickListener6;
import app.ui2.AddAddressDialog;
import app.ui2.AnalyseAdapter;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.BlockListAdapter;
import app.ui2.BuildingClickListener;
import app.ui2.BuildingDialog;
import app.ui2.CallbackDispatcher;
import app.ui2.ClickListener;
import app.ui2.CropListAdapter;
import app.ui2.DialogHandler;
import app.ui2.EmployeeEditDialog;
import app.ui2.FamilyMemberDialog;
import app.ui2.JsonCallback4;
import app.ui2.LandAdapter;
import app.ui2.ListAdapter;
import app.ui2.ActionDispatcher;
import app.ui2.MemberTagAction;
import app.ui2.MenuPopulator;
import app.ui2.PersonalListAdapter;
import app.ui2.PickerDialog;
import app.ui2.RecordListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Routes a JSON server response to the screen or adapter selected by the type code.
public final class ResponseHandler implements m9.b_2,JsonCallback4
{
    /**
     * Selects the branch in onResponse and onEResidentData. It also fixes which class target must
     * be, because each branch casts target without a check; a mismatched pair fails with a
     * ClassCastException when the first reply arrives.
     */
    public final int type;
    /**
     * The object that issued the request: an adapter, activity, dialog or click listener,
     * depending on type. Branches reach the screen to update by walking fields from it. For
     * example, type 15 goes ClickListener.holder, then another holder, then MemberTagAction.owner.
     */
    public final Object target;

    /**
     * Type 19 handles paging for the person list through a PersonalListAdapter and its
     * ActivityPersonal. Unlike the other paging branches, it reads total, male and female only
     * when each is present, and it notifies activityPersonal.personAdapter rather than the adapter
     * it was given.
     */
    private void handlePersonPage(JSONObject response) {
        PersonalListAdapter adapter = ((PersonalListAdapter) this.target);
        // This flag is set before any check, so null, error and malformed replies all allow the
        // next page to be requested.
        adapter.canLoadMore = true;
        ActivityPersonal activityPersonal = adapter.activity;
        if (response != null) {
            try {
                // A ret above zero is a failure: the code and the full reply go to
                // showErrorDialog, and nothing else changes. Zero or any negative value counts as
                // success, and a missing ret throws JSONException. Every handler here except
                // onEResidentData uses this same test.
                int ret = response.getInt("ret");
                if (ret > 0) {
                    AppUtils.showErrorDialog(activityPersonal.rootActivity, ret, response, null);
                    return;
                } else {
                    int prevLoaded;
                    // Each count is replaced only when its key is present, so a later page that
                    // omits total, male or female keeps showing the earlier figure.
                    if (response.has("total")) {
                        adapter.totalCount = response.getInt("total");
                    }
                    if (response.has("male")) {
                        adapter.maleCount = response.getInt("male");
                    }
                    if (response.has("female")) {
                        adapter.femaleCount = response.getInt("female");
                    }
                    // Rows are appended, not replaced, so items holds every page fetched so far. A
                    // missing rows key throws into the catch, which only logs.
                    JSONArray jSONArray = response.getJSONArray("rows");
                    int length = jSONArray.length();
                    for(int i = 0; i < length; ++i) {
                        adapter.items.put(jSONArray.get(i));
                    }
                    // prevLoaded is read before loadedCount is refreshed, so the notify calls can
                    // tell a first page (0) from a later one. Example: with 40 already loaded and
                    // 20 new rows, prevLoaded is 40 and loadedCount becomes 60.
                    prevLoaded = adapter.loadedCount;
                    adapter.loadedCount = adapter.items.length();
                    // Locale.CHINA fixes the digit formatting. The line reads loaded count, total
                    // persons, then the counts held in maleCount and femaleCount.
                    String format = String.format(Locale.CHINA, "加载 %d 共 %d 人 %d 男 %d 女", new Object[]{Integer.valueOf(adapter.loadedCount), Integer.valueOf(adapter.totalCount), Integer.valueOf(adapter.maleCount), Integer.valueOf(adapter.femaleCount)});
                    activityPersonal.resultText.setText(format);
                    // A later page reports insertion at the old end, positions 40 to 59 in the
                    // example. A first page instead reports positions 0 through length as changed,
                    // one more than the rows received.
                    if (prevLoaded > 0) {
                        activityPersonal.personAdapter.notifyItemRangeInserted(prevLoaded, length);
                        return;
                    } else {
                        activityPersonal.personAdapter.notifyItemRangeChanged(0, length + 1);
                        return;
                    }
                }
            } catch (JSONException e) {
                // A malformed reply is only logged here; no toast is shown.
                Log.e("Err", e.toString());
                return;
            }
        } else {
            // With no reply, items and all counts stay untouched and only the generic error toast
            // appears.
            AppUtils.showToastRes(activityPersonal.rootActivity, R.string.error);
            return;
        }
    }

    /**
     * Type 21: target is an ActionClickListener2 whose target field is the ActivitySchedule. A
     * successful reply carries nothing that is read; it only triggers loadSchedule to fetch the
     * schedule again.
     */
    private void handleScheduleResult(JSONObject response) {
        ActivitySchedule activitySchedule = (ActivitySchedule) ((ActionClickListener2) this.target).target;
        if (response != null) {
            try
            {
                int ret = response.getInt("ret");
                if (ret > 0) {
                    AppUtils.showErrorDialog(activitySchedule.rootActivity, ret, response, null);
                    return;
                }
                activitySchedule.loadSchedule();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToastRes(activitySchedule.rootActivity, R.string.jsonError);
                return;
            }
        } else {
            AppUtils.showToastRes(activitySchedule.rootActivity, R.string.error);
            return;
        }
    }

    /**
     * Type 22 handles paging for the shop list through a ListAdapter whose activity is an
     * ActivityShops. It follows the same flow as types 3 and 12: hasMore is re-enabled first, rows
     * are appended to items, and a status line of loaded and total counts is written.
     */
    private void handleShopsPage(JSONObject response) {
        ListAdapter adapter = (ListAdapter) this.target;
        adapter.hasMore = true;
        ActivityShops activity = (ActivityShops) adapter.activity;
        if (response != null) {
            try {
                int ret = response.getInt("ret");
                if (ret > 0) {
                    AppUtils.showErrorDialog(activity.rootActivity, ret, response, null);
                    return;
                } else {
                    // total is required here, so a reply without it throws before any row is
                    // appended and leaves items unchanged.
                    adapter.totalCount = response.getInt("total");
                    JSONArray rows = response.getJSONArray("rows");
                    int rowLen = rows.length();
                    for (int i = 0; i < rowLen; i++) {
                        adapter.items.put(rows.get(i));
                    }
                    // Example: with 30 loaded and 10 new rows, notifyItemRangeInserted(30, 10) is
                    // called, then notifyItemChanged(40) rebinds the position one past the last
                    // row. On a first page, prevLoaded is 0, so positions 0 to 9 are reported as
                    // changed instead.
                    int prevLoaded = adapter.loadedCount;
                    adapter.loadedCount = adapter.items.length();
                    String countText = String.format(Locale.CHINA, "加载 %d 共 %d 条",
                            new Object[]{Integer.valueOf(adapter.loadedCount), Integer.valueOf(adapter.totalCount)});
                    activity.resultText.setText(countText);
                    if (prevLoaded > 0) {
                        adapter.notifyItemRangeInserted(prevLoaded, rowLen);
                    } else {
                        adapter.notifyItemRangeChanged(0, rowLen);
                    }
                    adapter.notifyItemChanged(adapter.loadedCount);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
            }
        } else {
            // A null reply leaves the list as it was, but hasMore has already been set back to
            // true above.
            AppUtils.showToastRes(activity.rootActivity, R.string.error);
        }
    }

    /**
     * Type 23: target is an AddAddressDialog, which supplies the inflater, host context and query
     * views. A positive total rebuilds the result table from rows; zero or less reveals queryNone
     * instead.
     */
    private void handleHouseRows(JSONObject response) {
        AddAddressDialog adapter = (AddAddressDialog) this.target;
        LayoutInflater layout = adapter.inflater;
        Context context = adapter.host;
        if (response != null) {
            try {
                int ret = response.getInt("ret");
                if (ret > 0) {
                    AppUtils.showErrorDialog(context, ret, response, null);
                    return;
                }
                // total is read before the loading indicator is hidden. A reply without total
                // therefore skips the hide and goes to the catch, which hides the whole query
                // panel.
                int total = response.getInt("total");
                // The loading indicator is hidden only
                // once ret is 0 or below; an error dialog leaves it as it was.
                adapter.queryLoading.setVisibility(View.GONE);
                if (total > 0) {
                    JSONArray houses = response.getJSONArray("rows");
                    ViewGroup queryList = adapter.queryList;
                    // Removes every child except the first, which clears rows from a previous
                    // query while keeping the first row. Example: 6 children gives removeViews(1,
                    // 5).
                    queryList.removeViews(1, queryList.getChildCount() - 1);
                    int curRow = 0;
                    for (int rowLen = houses.length(); curRow < rowLen; curRow++) {
                        JSONObject jSONObject = houses.getJSONObject(curRow);
                        // Each house becomes one TableRow of four cells from two layouts: id, then
                        // group, owner and property. All four are read with getString, so a house
                        // missing any of them throws and stops the loop, with the rows built so
                        // far still attached.
                        TableRow tableRow = new TableRow(context);
                        tableRow.setBackgroundResource(R.drawable.bg_row);
                        TextView textView = (TextView) layout.inflate(R.layout.table_text_right, null);
                        textView.setText(jSONObject.getString("id"));
                        tableRow.addView(textView);
                        TextView textView2 = (TextView) layout.inflate(R.layout.table_text_center, null);
                        textView2.setText(jSONObject.getString("group"));
                        tableRow.addView(textView2);
                        TextView textView3 = (TextView) layout.inflate(R.layout.table_text_center, null);
                        textView3.setText(jSONObject.getString("owner"));
                        tableRow.addView(textView3);
                        TextView textView4 = (TextView) layout.inflate(R.layout.table_text_center, null);
                        textView4.setText(jSONObject.getString("property"));
                        tableRow.addView(textView4);
                        // Every row shares the id btnOK, carries its house JSON as tag, and has
                        // the dialog as click listener. A click therefore reaches the dialog with
                        // the row's id and the house object both available on the clicked view.
                        tableRow.setId(R.id.btnOK);
                        tableRow.setTag(jSONObject);
                        tableRow.setOnClickListener(adapter);
                        adapter.queryList.addView(tableRow);
                    }
                    adapter.queryView.setVisibility(View.VISIBLE);
                    // The count shown is the server total, which can differ from the number of
                    // rows just added.
                    adapter.queryResult.setText(context.getString(R.string.query_house_result, new Object[]{Integer.valueOf(total)}));
                    adapter.queryResult.setVisibility(View.VISIBLE);
                } else {
                    // No rows are removed on this path, so a table left from an earlier query
                    // stays in queryList.
                    adapter.queryNone.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToastRes(context, R.string.jsonError);
                // Both failure paths hide the whole query panel. The ret error path returns
                // earlier and leaves the panel visible.
                adapter.queryPanel.setVisibility(View.GONE);
            }
        } else {
            AppUtils.showToastRes(context, R.string.error);
            adapter.queryPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Type 24: target is a BuildingClickListener whose owner is the BuildingDialog. On success the
     * dialog's short-name state is cleared: the field is emptied, the building's entry is removed
     * from the static AppUtils.aliasMap, the delete button is disabled, and a local broadcast is
     * sent.
     */
    private void handleSubmitResult(JSONObject response) {
        BuildingDialog activity = ((BuildingClickListener) this.target).owner;
        if (response != null) {
            try {
                int ret = response.getInt("ret");
                if (ret > 0) {
                    AppUtils.showErrorDialog(activity.activity, ret, response, null);
                    return;
                }
                AppUtils.showToastRes(activity.activity, R.string.success);
                activity.shortNameField.setText("");
                // aliasMap is keyed by buildingName. The key is removed before the broadcast, so a
                // receiver that reads the map afterwards already finds the entry gone.
                AppUtils.aliasMap.remove(activity.buildingName);
                activity.deleteButton.setEnabled(false);
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity.activity);
                // Only the action string "short" is set. Receivers registered with
                // LocalBroadcastManager for it get no extras.
                Intent intent = new Intent("short");
                localBroadcastManager.sendBroadcast(intent);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToastRes(activity.activity, R.string.jsonError);
                return;
            }
        } else {
            AppUtils.showToastRes(activity.activity, R.string.error);
            return;
        }
    }

    /**
     * Type 25: target is a DialogHandler holding the root activity, the record being edited in
     * data, and a listener that must be an ActionCallback2. Success dismisses the top dialog,
     * shows a success toast, copies a server id into the record when one is returned, and then
     * runs the callback.
     */
    private void handleSaveResult(JSONObject response) {
        DialogHandler activity = (DialogHandler) this.target;
        BaseActivity rootActivity = activity.activity;
        if (response != null) {
            try {
                int ret = response.getInt("ret");
                if (ret > 0) {
                    AppUtils.showErrorDialog(rootActivity, ret, response, null);
                    return;
                }
                AppUtils.dismissTopDialog();
                AppUtils.showToastRes(rootActivity, R.string.success);
                // The id is written into data before execute runs, so the callback already sees
                // it. A reply without id leaves data's existing id untouched. Example: a reply
                // with ret 0 and id 57 sets data's id to 57.
                boolean hasId = response.has("id");
                JSONObject jSONObject = (JSONObject) activity.data;
                if (hasId) {
                    int id = response.getInt("id");
                    jSONObject.put("id", id);
                }
                ((ActionCallback2) activity.listener).execute();
                // execute is reached only after dismissTopDialog and the id copy, and it is
                // skipped on every failure path.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToastRes(rootActivity, R.string.jsonError);
                return;
            }
        } else {
            AppUtils.showToastRes(rootActivity, R.string.error);
            return;
        }
    }

    /**
     * Type 26: like type 25, but the DialogHandler sits behind an ActionClickListener's target. No
     * success toast is shown and data is not touched. A JSONException shows a toast without
     * printing the stack trace.
     */
    private void handleUpdateResult(JSONObject response) {
        DialogHandler activity = (DialogHandler) ((ActionClickListener) this.target).target;
        if (response != null) {
            try {
                int ret = response.getInt("ret");
                if (ret > 0) {
                    AppUtils.showErrorDialog(activity.activity, ret, response, null);
                    return;
                }
                AppUtils.dismissTopDialog();
                ((ActionCallback2) activity.listener).execute();
                return;
            } catch (JSONException e) {
                AppUtils.showToastRes(activity.activity, R.string.jsonError);
                return;
            }
        } else {
            AppUtils.showToastRes(activity.activity, R.string.error);
            return;
        }
    }

    /**
     * Type 27: target is an EmployeeEditDialog. Success shows a toast, dismisses the top dialog,
     * and then calls onCancel on the dialog's listener, the only notification this handler gives
     * that listener.
     */
    private void handleRefreshResult(JSONObject response) {
        EmployeeEditDialog activity = (EmployeeEditDialog) this.target;
        BaseActivity rootActivity = activity.activity;
        if (response != null) {
            try {
                int ret = response.getInt("ret");
                if (ret > 0) {
                    AppUtils.showErrorDialog(rootActivity, ret, response, null);
                    return;
                }
                AppUtils.showToastRes(rootActivity, R.string.success);
                AppUtils.dismissTopDialog();
                activity.listener.onCancel();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToastRes(rootActivity, R.string.jsonError);
                return;
            }
        } else {
            AppUtils.showToastRes(rootActivity, R.string.error);
            return;
        }
    }

    /**
     * Type 28: target is a FamilyMemberDialog whose owner is an ActionDispatcher targeting
     * ActivityMember. Success shows a toast and reloads the member list through loadMembers. The
     * top dialog is not dismissed here, unlike types 14, 25, 26 and 27.
     */
    private void handleMemberUpdate(JSONObject response) {
        FamilyMemberDialog activity = (FamilyMemberDialog) this.target;
        BaseActivity rootActivity = activity.activity;
        if (response != null) {
            try {
                int ret = response.getInt("ret");
                if (ret > 0) {
                    AppUtils.showErrorDialog(rootActivity, ret, response, null);
                    return;
                }
                AppUtils.showToastRes(rootActivity, R.string.success);
                ActionDispatcher callback = (ActionDispatcher) activity.owner;
                callback.getClass();
                int noSelection = ActivityMember.NO_SELECTION;
                ((ActivityMember) callback.target).loadMembers();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply shows the generic error string rather than jsonError.
                AppUtils.showToastRes(rootActivity, R.string.error);
                return;
            }
        } else {
            AppUtils.showToastRes(rootActivity, R.string.error);
            return;
        }
    }

    /**
     * Forwards the raw response to the table helper with no checks, so null and ret > 0 responses
     * reach showResponse as they are. Type 7 expects a CellDispatcher target; every other type
     * expects a MenuClickListener whose owner is a MenuPopulator.
     */
    public void onEResidentData(JSONObject response) {
        switch (this.type)
        {
            case 7:
                {
                    // The row replaced is the one at ActivityEResident.pendingCount, read when the
                    // reply arrives, not when the request was made.
                    ActivityEResident activityEResident = (ActivityEResident) ((CellDispatcher) target).target;
                    activityEResident.tableHelper.replaceRow(activityEResident.pendingCount, response);
                }
                break;
            default:
                {
                    // Here the activity is reached through MenuClickListener.owner, cast to
                    // MenuPopulator, and then its activity field.
                    ActivityEResident activityEResident = (ActivityEResident) ((MenuPopulator) ((MenuClickListener) target).owner).activity;
                    activityEResident.tableHelper.replaceRow(activityEResident.pendingCount, response);
                }
                break;
        }
    }

    /**
     * Casts target and passes it with the request to m9.a, returning that result unchanged. A
     * handler used on this path therefore needs a target that is an m9, whatever its type value.
     */
    @Override
    public m9 create(z8 request)
    {
        return m9.a((m9) target, request);
    }

    /**
     * Stores the type code and target without validation, so the pairing is checked only by the
     * casts when a reply arrives.
     */
    public ResponseHandler(int i, Object obj)
    {
        this.type = i;
        this.target = obj;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        // ret starts at 0 because cases 2 and 3 use it as the index while copying rows. Each
        // branch reads the server's code into its own local instead.
        int ret = 0;
        Object object = this.target;
        switch (this.type)
        {
            case 1:
            {
                // Type 1: target is a MenuClickListener whose owner holds the AnalyseAdapter.
                AnalyseAdapter analyseAdapter = (AnalyseAdapter)((MenuClickListener)object).owner;
                // Type 1 needs the AnalyseAdapter's activity for every outcome, including the null
                // case, so the cast happens before the reply is checked.
                if(response != null)
                {
                    try
                    {
                        int result = response.getInt("ret");
                        if(result > 0)
                        {
                            AppUtils.showErrorDialog(analyseAdapter.activity.rootActivity, result, response, null);
                            break;
                        }
                        else
                        {
                            int t = ActivityAnalyse.DEFAULT_TYPE_INDEX;
                            ActivityAnalyse activityAnalyse = analyseAdapter.activity;
                            // The whole reply goes to updateCharts. The drawer is then closed by
                            // calling closeDrawer with the literal 8388613; failure paths leave
                            // the drawer open.
                            activityAnalyse.updateCharts(response);

                            analyseAdapter.activity.drawer.closeDrawer(8388613);
                            break;
                        }
                    }
                    catch(JSONException jSONException11)
                    {
                        jSONException11.printStackTrace();
                        AppUtils.showToastRes(analyseAdapter.activity.rootActivity, R.string.jsonError);
                        // Every path in case 1 ends in break, so control never falls through into
                        // case 2.
                        break;
                    }
                }
                else
                {
                    AppUtils.showToastRes(analyseAdapter.activity.rootActivity, R.string.error);
                    break;
                }
            }
                // Type 2: block list paging. The server total is kept in totalCount and the running
                // count in itemCount.
                case 2:
                    BlockListAdapter adapter = (BlockListAdapter) object;
                    // Set first, as in the other paging branches, so null, error and malformed
                    // replies all allow another page to be requested.
                    adapter.canLoadMore = true;
                    ActivityBlocks activity = adapter.activity;
                    if (response != null) {
                        try {
                            int ret2 = response.getInt("ret");
                            if (ret2 > 0) {
                                AppUtils.showErrorDialog(activity.rootActivity, ret2, response, null);
                                return;
                            } else {
                                // totalCount receives the server's total; the
                                // status line prints it as the total.
                                adapter.totalCount = response.getInt("total");
                                JSONArray jSONArray2 = response.getJSONArray("rows");
                                int length2 = jSONArray2.length();
                                while (ret < length2) {
                                    adapter.recordsArray.put(jSONArray2.get(ret));
                                    ret++;
                                }
                                // Example: with itemCount 20 and 10 new rows, the range inserted
                                // is 20 to 29 and notifyItemChanged(30) follows. On a first page,
                                // itemCount was 0, so positions 0 to 9 are reported as changed
                                // instead.
                                int previousLoaded2 = adapter.itemCount;
                                adapter.itemCount = adapter.recordsArray.length();
                                String format = String.format(Locale.CHINA, "加载 %d 共 %d 条", new Object[]{Integer.valueOf(adapter.itemCount), Integer.valueOf(adapter.totalCount)});
                                activity.resultLabel.setText(format);
                                if (previousLoaded2 <= 0) {
                                    adapter.notifyItemRangeChanged(0, length2);
                                } else {
                                    adapter.notifyItemRangeInserted(previousLoaded2, length2);
                                }
                                adapter.notifyItemChanged(adapter.itemCount);
                            }
                        } catch (JSONException e) {
                            // A malformed reply is logged and toasted, then control breaks out as
                            // on success, with canLoadMore still true.
                            Log.e("Err", e.toString());
                            AppUtils.showToastRes(activity.rootActivity, R.string.jsonError);
                        }
                    } else {
                        AppUtils.showToastRes(activity.rootActivity, R.string.error);
                        return;
                    }
                    break;
                case 3:
                    // Type 3 handles car-list paging through a ListAdapter whose activity is cast
                    // to ActivityCar. The flow matches types 2, 12 and 22, with the status line
                    // written to resultView.
                    ListAdapter adapter2 = (ListAdapter) object;
                    adapter2.hasMore = true;
                    ActivityCar activity2 = (ActivityCar) adapter2.activity;
                    if (response != null) {
                        try {
                            int ret3 = response.getInt("ret");
                            if (ret3 > 0) {
                                AppUtils.showErrorDialog(activity2.rootActivity, ret3, response, null);
                                return;
                            } else {
                                adapter2.totalCount = response.getInt("total");
                                JSONArray jSONArray3 = response.getJSONArray("rows");
                                int length3 = jSONArray3.length();
                                while (ret < length3) {
                                    adapter2.items.put(jSONArray3.get(ret));
                                    ret++;
                                }
                                int previousLoaded3 = adapter2.loadedCount;
                                adapter2.loadedCount = adapter2.items.length();
                                String format2 = String.format(Locale.CHINA, "加载 %d 共 %d 条", new Object[]{Integer.valueOf(adapter2.loadedCount), Integer.valueOf(adapter2.totalCount)});
                                activity2.resultView.setText(format2);
                                if (previousLoaded3 <= 0) {
                                    adapter2.notifyItemRangeChanged(0, length3);
                                } else {
                                    adapter2.notifyItemRangeInserted(previousLoaded3, length3);
                                }
                                adapter2.notifyItemChanged(adapter2.loadedCount);
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            AppUtils.showToastRes(activity2.rootActivity, R.string.jsonError);
                        }
                    } else {
                        AppUtils.showToastRes(activity2.rootActivity, R.string.error);
                        return;
                    }
                    break;
                case 4:
                    int i4 = ActivityContacts.emptyValue;
                    ActivityContacts activityContacts = (ActivityContacts) object;
                    activityContacts.getClass();
                    if (response != null) {
                        try {
                            int intValue = response.getInt("ret");
                            if (intValue > 0) {
                                AppUtils.showErrorDialog(activityContacts.rootActivity, intValue, response, null);
                                return;
                            }
                            // contacts is replaced by this reply rather than appended to. Both
                            // filter lists are then rebuilt from it, each starting with its own
                            // catch-all entry for all units or all positions.
                            activityContacts.contacts = response.getJSONArray("rows");
                            int length4 = activityContacts.contacts.length();
                            activityContacts.unitItems.clear();
                            activityContacts.jobItems.clear();
                            activityContacts.unitItems.add("所有单位");
                            activityContacts.jobItems.add("所有职务");
                            for (int i5 = 0; i5 < length4; i5++) {
                                JSONObject jSONObject = activityContacts.contacts.getJSONObject(i5);
                                // A contact without unit or job contributes an empty string, which
                                // is added once like any other value. Example: units A, B, A and
                                // one missing give the list all units, A, B, then the empty
                                // string.
                                String string = jSONObject.has("unit") ? jSONObject.getString("unit") : "";
                                if (!activityContacts.unitItems.contains(string)) {
                                    activityContacts.unitItems.add(string);
                                }
                                String string2 = jSONObject.has("job") ? jSONObject.getString("job") : "";
                                if (!activityContacts.jobItems.contains(string2)) {
                                    activityContacts.jobItems.add(string2);
                                }
                            }
                            // Both spinners are rebuilt only after the lists are complete.
                            // populateTable then draws every contact, with all three filter
                            // arguments null.
                            activityContacts.unitSpinner.setupFromList(activityContacts.currentActivity, activityContacts.unitItems, SpinnerEx.DISPLAY_MODE_SINGLE, true);
                            activityContacts.jobSpinner.setupFromList(activityContacts.currentActivity, activityContacts.jobItems, SpinnerEx.DISPLAY_MODE_SINGLE, true);
                            activityContacts.populateTable(activityContacts.contacts, null, null, null);
                            return;
                        } catch (JSONException e3) {
                            // Malformed replies are only logged; no toast is shown.
                            Log.e("Err", e3.toString());
                            return;
                        }
                    } else {
                        AppUtils.showToastRes(activityContacts.rootActivity, R.string.error);
                        return;
                    }
                case 5:
                    int i6 = ActivityCrop.defaultCode;
                    // Type 5: target is the ActivityCrop itself, and a successful reply is passed
                    // whole to renderCrops.
                    ActivityCrop activityCrop = (ActivityCrop) object;
                    activityCrop.getClass();
                    if (response != null) {
                        try {
                            int intValue2 = response.getInt("ret");
                            if (intValue2 > 0) {
                                AppUtils.showErrorDialog(activityCrop.rootActivity, intValue2, response, null);
                                return;
                            }
                            activityCrop.renderCrops(response);
                            return;
                        } catch (JSONException e4) {
                            e4.printStackTrace();
                            AppUtils.showToastRes(activityCrop.rootActivity, R.string.jsonError);
                            return;
                        }
                    } else {
                        AppUtils.showToastRes(activityCrop.rootActivity, R.string.error);
                        return;
                    }
                case 6:
                    // Type 6 handles crop-list paging. The server total goes into
                    // CropListAdapter.total rather than a totalCount field; otherwise the flow
                    // matches the other paging branches.
                    CropListAdapter adapter3 = (CropListAdapter) object;
                    adapter3.canLoadMore = true;
                    ActivityCrops activityCrops = adapter3.activity;
                    if (response != null) {
                        try {
                            int ret4 = response.getInt("ret");
                            if (ret4 > 0) {
                                AppUtils.showErrorDialog(activityCrops.rootActivity, ret4, response, null);
                                return;
                            }
                            adapter3.total = response.getInt("total");
                            JSONArray jSONArray4 = response.getJSONArray("rows");
                            int length5 = jSONArray4.length();
                            for (int i7 = 0; i7 < length5; i7++) {
                                adapter3.items.put(jSONArray4.get(i7));
                            }
                            int previousLoaded4 = adapter3.loadedCount;
                            adapter3.loadedCount = adapter3.items.length();
                            String format3 = String.format(Locale.CHINA, "加载 %d 共 %d 条", new Object[]{Integer.valueOf(adapter3.loadedCount), Integer.valueOf(adapter3.total)});
                            activityCrops.resultText.setText(format3);
                            if (previousLoaded4 <= 0) {
                                adapter3.notifyItemRangeChanged(0, length5);
                            } else {
                                adapter3.notifyItemRangeInserted(previousLoaded4, length5);
                            }
                            adapter3.notifyItemChanged(adapter3.loadedCount);
                        } catch (JSONException e5) {
                            e5.printStackTrace();
                            AppUtils.showToastRes(activityCrops.rootActivity, R.string.jsonError);
                        }
                    } else {
                        AppUtils.showToastRes(activityCrops.rootActivity, R.string.error);
                        return;
                    }
                    break;
                // Type 9: the house list adapter reaches its ActivityHouses through clickListener.
                // totalCount holds the server total.
                case 9:
                    RecordListAdapter adapter4 = (RecordListAdapter) object;
                    // hasMore on the RecordListAdapter is reset first, and rows accumulate in the
                    // adapter's rows array.
                    adapter4.hasMore = true;
                    ActivityHouses activityHouses = (ActivityHouses) adapter4.clickListener;
                    if (response != null) {
                        try {
                            int ret5 = response.getInt("ret");
                            if (ret5 > 0) {
                                AppUtils.showErrorDialog(activityHouses.rootActivity, ret5, response, null);
                                return;
                            } else {
                                adapter4.totalCount = response.getInt("total");
                                JSONArray jSONArray5 = response.getJSONArray("rows");
                                int length6 = jSONArray5.length();
                                for (int i8 = 0; i8 < length6; i8++) {
                                    adapter4.rows.put(jSONArray5.get(i8));
                                }
                                // The count before appending separates a first page, reported as
                                // changed from position 0, from later pages, reported as inserted
                                // at the old count.
                                int previousLoaded5 = adapter4.loadedCount;
                                adapter4.loadedCount = adapter4.rows.length();
                                String format4 = String.format(Locale.CHINA, "加载 %d 共 %d 条", new Object[]{Integer.valueOf(adapter4.loadedCount), Integer.valueOf(adapter4.totalCount)});
                                activityHouses.resultView.setText(format4);
                                if (previousLoaded5 <= 0) {
                                    adapter4.notifyItemRangeChanged(0, length6);
                                } else {
                                    adapter4.notifyItemRangeInserted(previousLoaded5, length6);
                                }
                                adapter4.notifyItemChanged(adapter4.loadedCount);
                            }
                        } catch (JSONException e6) {
                            e6.printStackTrace();
                            AppUtils.showToastRes(activityHouses.rootActivity, R.string.jsonError);
                        }
                    } else {
                        AppUtils.showToastRes(activityHouses.rootActivity, R.string.error);
                        return;
                    }
                    break;
                case 10:
                    // Type 10 handles land-list paging. The running count is LandAdapter.rowCount,
                    // and the activity comes from the lands field.
                    LandAdapter landAdapter = (LandAdapter) object;
                    landAdapter.hasMore = true;
                    ActivityLands activityLands = landAdapter.lands;
                    if (response != null) {
                        try {
                            int ret6 = response.getInt("ret");
                            if (ret6 > 0) {
                                AppUtils.showErrorDialog(activityLands.rootActivity, ret6, response, null);
                                return;
                            } else {
                                landAdapter.totalCount = response.getInt("total");
                                JSONArray jSONArray6 = response.getJSONArray("rows");
                                int length7 = jSONArray6.length();
                                for (int i9 = 0; i9 < length7; i9++) {
                                    landAdapter.items.put(jSONArray6.get(i9));
                                }
                                int previousLoaded6 = landAdapter.rowCount;
                                landAdapter.rowCount = landAdapter.items.length();
                                String format5 = String.format(Locale.CHINA, "加载 %d 共 %d 条", new Object[]{Integer.valueOf(landAdapter.rowCount), Integer.valueOf(landAdapter.totalCount)});
                                activityLands.resultLabel.setText(format5);
                                if (previousLoaded6 <= 0) {
                                    landAdapter.notifyItemRangeChanged(0, length7);
                                } else {
                                    landAdapter.notifyItemRangeInserted(previousLoaded6, length7);
                                }
                                landAdapter.notifyItemChanged(landAdapter.rowCount);
                            }
                        } catch (JSONException e7) {
                            e7.printStackTrace();
                            AppUtils.showToastRes(activityLands.rootActivity, R.string.jsonError);
                        }
                    } else {
                        AppUtils.showToastRes(activityLands.rootActivity, R.string.error);
                        return;
                    }
                    break;
                case 11:
                    int i10 = ActivityLease.DEFAULT_VALUE;
                    // Type 11: on success, the reply's house object is stored in the static
                    // AppUtils.settingsJson, and ActivityHouse is started with an Intent that
                    // carries no extras. The shared field is the only carrier of the house data on
                    // this path. A reply without house throws before anything is stored or
                    // started.
                    ActivityLease activityLease = (ActivityLease) object;
                    activityLease.getClass();
                    if (response != null) {
                        try {
                            int intValue3 = response.getInt("ret");
                            if (intValue3 > 0) {
                                AppUtils.showErrorDialog(activityLease.rootActivity, intValue3, response, null);
                                return;
                            } else {
                                AppUtils.settingsJson = response.getJSONObject("house");
                                activityLease.startActivity(new Intent(activityLease, ActivityHouse.class));
                                return;
                            }
                        } catch (JSONException e8) {
                            e8.printStackTrace();
                            AppUtils.showToastRes(activityLease.rootActivity, R.string.jsonError);
                            return;
                        }
                    } else {
                        AppUtils.showToastRes(activityLease.rootActivity, R.string.error);
                        return;
                    }
                case 12:
                    // Type 12 handles lease-list paging through a ListAdapter whose activity is an
                    // ActivityLeases, with the status line written to resultText.
                    ListAdapter adapter5 = (ListAdapter) object;
                    adapter5.hasMore = true;
                    ActivityLeases activityLeases = (ActivityLeases) adapter5.activity;
                    if (response != null) {
                        try {
                            int ret7 = response.getInt("ret");
                            if (ret7 > 0) {
                                AppUtils.showErrorDialog(activityLeases.rootActivity, ret7, response, null);
                                return;
                            } else {
                                adapter5.totalCount = response.getInt("total");
                                JSONArray jSONArray7 = response.getJSONArray("rows");
                                int length8 = jSONArray7.length();
                                for (int i11 = 0; i11 < length8; i11++) {
                                    adapter5.items.put(jSONArray7.get(i11));
                                }
                                int previousLoaded7 = adapter5.loadedCount;
                                adapter5.loadedCount = adapter5.items.length();
                                String format6 = String.format(Locale.CHINA, "加载 %d 共 %d 条", new Object[]{Integer.valueOf(adapter5.loadedCount), Integer.valueOf(adapter5.totalCount)});
                                activityLeases.resultText.setText(format6);
                                if (previousLoaded7 <= 0) {
                                    adapter5.notifyItemRangeChanged(0, length8);
                                } else {
                                    adapter5.notifyItemRangeInserted(previousLoaded7, length8);
                                }
                                adapter5.notifyItemChanged(adapter5.loadedCount);
                            }
                        } catch (JSONException e9) {
                            e9.printStackTrace();
                            AppUtils.showToastRes(activityLeases.rootActivity, R.string.jsonError);
                        }
                    } else {
                        AppUtils.showToastRes(activityLeases.rootActivity, R.string.error);
                        return;
                    }
                    break;
                case 13:
                    int i12 = ActivityMain.INIT_FLAG;
                    // Type 13: target is ActivityMain. The whole branch does nothing when
                    // currentActivity is null, not even a toast. cachedMenu is replaced on every
                    // successful reply. Only a non-empty array reveals the notify view, registers
                    // the activity as its click listener, and writes the array length into
                    // notifyBadge; an empty array leaves both as they were. Example: 3 rows make
                    // the badge read 3.
                    ActivityMain activityMain = (ActivityMain) object;
                    if (response != null && activityMain.currentActivity != null) {
                        try {
                            int intValue4 = response.getInt("ret");
                            if (intValue4 > 0) {
                                AppUtils.showErrorDialog(activityMain.currentActivity, intValue4, response, null);
                                return;
                            } else {
                                activityMain.cachedMenu = response.getJSONArray("rows");
                                if (activityMain.cachedMenu.length() > 0) {
                                    View findViewById = activityMain.findViewById(R.id.notify);
                                    findViewById.setVisibility(View.VISIBLE);
                                    findViewById.setOnClickListener(activityMain);
                                    ((TextView) activityMain.findViewById(R.id.notifyBadge)).setText(String.format(Locale.CHINA, "%d", new Object[]{Integer.valueOf(activityMain.cachedMenu.length())}));
                                    return;
                                }
                                return;
                            }
                        } catch (JSONException e10) {
                            // JSON errors are printed only; nothing is shown to the user.
                            e10.printStackTrace();
                            return;
                        }
                    } else {
                        if (activityMain.currentActivity != null) {
                            AppUtils.showToastRes(activityMain.currentActivity, R.string.error);
                        }
                        return;
                    }
                case 14:
                    // Type 14: target is a CallbackDispatcher whose target is ActivityMember.
                    // Success shows a toast, dismisses the top dialog, and takes fid as the new
                    // familyId when present. familyId is set before loadMembers is called.
                    ActivityMember activityMember = (ActivityMember) ((CallbackDispatcher) object).target;
                    if (response != null) {
                        try {
                            int ret8 = response.getInt("ret");
                            if (ret8 > 0) {
                                AppUtils.showErrorDialog(activityMember.rootActivity, ret8, response, null);
                                return;
                            } else {
                                AppUtils.showToastRes(activityMember.rootActivity, R.string.success);
                                AppUtils.dismissTopDialog();
                                if (response.has("fid")) {
                                    activityMember.familyId = response.getInt("fid");
                                }
                                int i13 = ActivityMember.NO_SELECTION;
                                activityMember.loadMembers();
                                return;
                            }
                        } catch (JSONException e11) {
                            e11.printStackTrace();
                            // A malformed reply writes the error string into resultText instead of
                            // showing a toast.
                            activityMember.resultText.setText(R.string.error);
                            return;
                        }
                    } else {
                        AppUtils.showToastRes(activityMember.rootActivity, R.string.error);
                        return;
                    }
                case 15:
                    // Type 15: the chain runs from ClickListener.holder (another ClickListener) to
                    // its holder (a MemberTagAction) and then to that action's owner
                    // (ActivityMember). Success removes lastTag from tags and re-renders them, so
                    // lastTag must still name the tag the request concerned.
                    ClickListener tagListener = (ClickListener) ((ClickListener) object).holder;
                    if (response != null) {
                        try {
                            int ret9 = response.getInt("ret");
                            if (ret9 > 0) {
                                AppUtils.showErrorDialog(((ActivityMember) ((MemberTagAction) tagListener.holder).owner).rootActivity, ret9, response, null);
                                return;
                            } else {
                                ActivityMember member = (ActivityMember) ((MemberTagAction) tagListener.holder).owner;
                                member.tags.remove(member.lastTag);
                                ((ActivityMember) ((MemberTagAction) tagListener.holder).owner).renderTags();
                                return;
                            }
                        } catch (JSONException e12) {
                            e12.printStackTrace();
                            return;
                        }
                    } else {
                        AppUtils.showToastRes(((ActivityMember) ((MemberTagAction) tagListener.holder).owner).rootActivity, R.string.error);
                        return;
                    }
                case 16:
                    // Type 16: target's holder is a MeshorHolder whose owner is ActivityMeshor.
                    // Success dismisses the popup first and then sends empty message 2 to the
                    // activity's handler.
                    MeshorHolder popupAction = (MeshorHolder) ((ClickListener) object).holder;
                    if (response != null) {
                        try {
                            int intValue5 = response.getInt("ret");
                            if (intValue5 > 0) {
                                AppUtils.showErrorDialog(((ActivityMeshor) popupAction.owner).rootActivity, intValue5, response, null);
                                return;
                            } else {
                                ((ActivityMeshor) popupAction.owner).popup.dismiss();
                                ((ActivityMeshor) popupAction.owner).handler.sendEmptyMessage(2);
                                return;
                            }
                        } catch (JSONException e13) {
                            e13.printStackTrace();
                            AppUtils.showToastRes(((ActivityMeshor) popupAction.owner).rootActivity, R.string.jsonError);
                            return;
                        }
                    } else {
                        AppUtils.showToastRes(((ActivityMeshor) popupAction.owner).rootActivity, R.string.error);
                        return;
                    }
                case 17:
                    // Type 17 reaches ActivityMeshor through ActionClickListener6.owner and, on
                    // success, only sends empty message 1 to its handler, without touching the
                    // popup.
                    ActivityMeshor activityMeshor = (ActivityMeshor) ((ActionClickListener6) object).owner;
                    if (response != null) {
                        try {
                            int intValue6 = response.getInt("ret");
                            if (intValue6 > 0) {
                                AppUtils.showErrorDialog(activityMeshor.rootActivity, intValue6, response, null);
                                return;
                            } else {
                                activityMeshor.handler.sendEmptyMessage(1);
                                return;
                            }
                        } catch (JSONException e14) {
                            e14.printStackTrace();
                            AppUtils.showToastRes(activityMeshor.rootActivity, R.string.jsonError);
                            return;
                        }
                    } else {
                        AppUtils.showToastRes(activityMeshor.rootActivity, R.string.error);
                        return;
                    }
                case 18:
                    // Type 18: success removes the table row at ActivityMyNote.rowTotal, read when
                    // the reply arrives.
                    ActivityMyNote activityMyNote = (ActivityMyNote) ((ActionClickListener6) object).owner;
                    if (response != null) {
                        try {
                            int ret10 = response.getInt("ret");
                            if (ret10 > 0) {
                                AppUtils.showErrorDialog(activityMyNote.rootActivity, ret10, response, null);
                                return;
                            } else {
                                activityMyNote.tableHelper.removeRow(activityMyNote.rowTotal);
                                return;
                            }
                        } catch (JSONException e15) {
                            e15.printStackTrace();
                            AppUtils.showToastRes(activityMyNote.rootActivity, R.string.jsonError);
                            return;
                        }
                    } else {
                        AppUtils.showToastRes(activityMyNote.rootActivity, R.string.error);
                        return;
                    }
                case 19:
                    // Types 19 and 21 to 28 delegate to the private handlers above, and each
                    // handler casts target itself.
                    handlePersonPage(response);
                    break;
                case 20:
                    // Type 20 has the same shape as type 18: it removes the row at
                    // ActivityQrcode.pendingMode through its tableHelper.
                    ActivityQrcode activityQrcode = (ActivityQrcode) ((ActionClickListener3) object).owner;
                    if (response != null) {
                        try {
                            int ret12 = response.getInt("ret");
                            if (ret12 > 0) {
                                AppUtils.showErrorDialog(activityQrcode.rootActivity, ret12, response, null);
                                return;
                            } else {
                                activityQrcode.tableHelper.removeRow(activityQrcode.pendingMode);
                                return;
                            }
                        } catch (JSONException e17) {
                            e17.printStackTrace();
                            AppUtils.showToastRes(activityQrcode.rootActivity, R.string.jsonError);
                            return;
                        }
                    } else {
                        AppUtils.showToastRes(activityQrcode.rootActivity, R.string.error);
                        return;
                    }
                case 21:
                    handleScheduleResult(response);
                    break;
                case 22:
                    handleShopsPage(response);
                    break;
                case 23:
                    handleHouseRows(response);
                    break;
                case 24:
                    handleSubmitResult(response);
                    break;
                case 25:
                    handleSaveResult(response);
                    break;
                case 26:
                    handleUpdateResult(response);
                    break;
                case 27:
                    handleRefreshResult(response);
                    break;
                case 28:
                    handleMemberUpdate(response);
                break;
                default:
                    // Any type without its own case lands here and casts target to PickerDialog,
                    // whose host must be a BaseActivity. total is read but discarded, so it must
                    // still be present; a reply without it throws before data is replaced. Success
                    // replaces data with rows and rebuilds the log rows.
                    PickerDialog pickerDialog = (PickerDialog) object;
                    BaseActivity baseActivity2 = (BaseActivity) pickerDialog.host;
                    if (response != null) {
                        try {
                            int intValue7 = response.getInt("ret");
                            if (intValue7 > 0) {
                                AppUtils.showErrorDialog(baseActivity2, intValue7, response, null);
                                return;
                            } else {
                                response.getInt("total");
                                pickerDialog.data = response.getJSONArray("rows");
                                pickerDialog.rebuildLogRows();
                                return;
                            }
                        } catch (JSONException e18) {
                            e18.printStackTrace();
                            // JSON errors are printed only, which leaves the previous data in
                            // place.
                            return;
                        }
                    } else {
                        AppUtils.showToastRes(baseActivity2, R.string.error);
                        return;
                    }
        }
    }}
