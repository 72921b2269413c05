/*
 * Routes many unrelated callbacks through one class, using the int kind fixed at construction to
 * pick which branch of each interface method runs. The target field holds the object that branch
 * casts to and works on: an activity, adapter, listener, layout manager, asset manager, content
 * resolver, resources, context or Hashtable. The Glide loader factory methods build asset,
 * resource, URI and video-thumbnail loaders, and pass this router back in as the fetcher factory
 * where a loader needs one. Activity results and JSON responses update list rows, counters and
 * menus on screens, and layout hooks enable, hide or wire menu buttons. The shared instance from
 * getInstance keeps a Hashtable in target, and cacheLocation and flushCache use that table as a
 * small location cache gated by cacheEnabled.
 */
package app.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.LatLng;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.dradevex.cims.ActivityAbout;
import com.dradevex.cims.ActivityAsk4Leave;
import com.dradevex.cims.ActivityAsk4LeaveSubmit;
import com.dradevex.cims.ActivityBlock;
import com.dradevex.cims.ActivityCar;
import com.dradevex.cims.ActivityEAppointment;
import com.dradevex.cims.ActivityEmployee;
import com.dradevex.cims.ActivityFY;
import com.dradevex.cims.ActivityFamily;
import com.dradevex.cims.ActivityHouse;
import com.dradevex.cims.ActivityInspect;
import com.dradevex.cims.ActivityInspectTask;
import com.dradevex.cims.ActivityLease;
import com.dradevex.cims.ActivityLeases;
import com.dradevex.cims.ActivityMain;
import com.dradevex.cims.R;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.recyclerview.widget.RecyclerView.ItemAnimator.ItemHolderInfo;
import app.asset.DefaultLoader;
import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.StreamAssetPathFetcher;
import com.bumptech.glide.load.model.AssetUriLoader;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.ResourceLoader;
import com.bumptech.glide.load.model.UriLoader;
import com.bumptech.glide.load.model.stream.MediaStoreVideoThumbLoader;
import menu.MenuCallback;
import androidx.appcompat.view.menu.MenuBuilder;
import app.ui.cell.LayoutHook;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.ui2.ActionCallback2;
import app.ui2.ActionClickListener;
import app.ui2.AppUtils;
import app.ui2.AttendanceStatusMenu;
import app.ui2.ClickListener;
import app.ui2.JsonCallback3;
import app.ui2.JsonResponseCallback;
import app.ui2.JsonResultCallback;
import app.ui2.LayoutCallback;
import app.ui2.ListAdapter;
import app.ui2.MenuPopulator;
import app.ui2.MenuPopup;
import app.ui2.ActionClickListener4;
import app.ui2.UpgradeDialog;
import app.ui2.MenuClickListener;
import com.google.android.material.snackbar.Snackbar;

/**
 * Each instance serves one role chosen by kind, and every method casts target to the type that
 * role expects. Calling a method whose cast does not match the target's type throws
 * ClassCastException.
 */
public final class CallbackRouter implements ModelLoaderFactory, AssetUriLoader.AssetFetcherFactory, UriLoader.LocalUriFetcherFactory, ActivityResultCallback, JsonCallback3, MenuCallback, LayoutHook, JsonResultCallback, JsonResponseCallback, ActionCallback2, LayoutCallback {
    /**
     * Global switch for the location cache. When it is false, cacheLocation and flushCache only
     * clear the table.
     */
    public static boolean cacheEnabled;
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    public static volatile CallbackRouter instance;
    /**
     * Branch selector. The shown code uses 1 to 3 for loaders, 20 and 21 for layout hooks, and 24
     * for activity results. It uses 14, 15, 18, 19, 22, 23, 25 and 28 for responses. Any other
     * value takes each method's default branch.
     */
    public final int kind;
    /**
     * Its runtime type must match what the branches for kind cast it to. It is not final, because
     * getInstance sets it after construction.
     */
    public Object target;

    public CallbackRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Lazy singleton with double-checked locking. The Hashtable is put into target before the
     * instance is published, so no thread sees the shared router without its table. This instance
     * has kind 0.
     */
    public static CallbackRouter getInstance() {
        if (instance == null) {
            synchronized (CallbackRouter.class) {
                if (instance == null) {
                    CallbackRouter callbackRouter = new CallbackRouter();
                    callbackRouter.target = new Hashtable();
                    instance = callbackRouter;
                }
            }
        }
        return instance;
    }

    @Override
    public final void onAttach(LinearLayout layout) {
        // Adjusts menu buttons as the menu layout is attached. The branch depends on kind, and
        // kinds other than 20 and 21 treat target as a lease screen.
        switch (this.kind) {
            case 20:
                ActivityEmployee activityEmployee = (ActivityEmployee) this.target;
                // Kind 20 only reads the employee's "name" parameter when it is present and leaves
                // the layout untouched. A JSONException is printed and swallowed.
                if (activityEmployee.requestParams.has("name")) {
                    try {
                        activityEmployee.requestParams.getString("name");
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            case 21:
                // Kind 21 treats a negative selectedIndex as no row selected, so delete and edit
                // are disabled. For example, -1 disables both buttons and 0 enables them.
                if (((ActivityFY) this.target).selectedIndex < 0) {
                    layout.findViewById(R.id.menuDel).setEnabled(false);
                    layout.findViewById(R.id.menuEdit).setEnabled(false);
                    return;
                } else {
                    layout.findViewById(R.id.menuDel).setEnabled(true);
                    layout.findViewById(R.id.menuEdit).setEnabled(true);
                    return;
                }
            default:
                // While the lease is being edited, the edit button is set to GONE, so it also
                // gives up its space in the row. Otherwise it is made visible again.
                if (((ActivityLease) this.target).editing) {
                    layout.findViewById(R.id.menuEdit).setVisibility(View.GONE);
                    return;
                } else {
                    layout.findViewById(R.id.menuEdit).setVisibility(View.VISIBLE);
                    return;
                }
        }
    }

    @Override
    public final void onResult(JSONObject result) {
        // Each finished upload moves the submit screen's index forward by one and asks it to
        // upload the next image. The images are therefore sent one after another through this
        // callback.
        ActivityAsk4LeaveSubmit activityAsk4LeaveSubmit = (ActivityAsk4LeaveSubmit) this.target;
        activityAsk4LeaveSubmit.uploadIndex++;
        activityAsk4LeaveSubmit.uploadNextImage();
    }

    @Override
    public final void execute() {
        // Reloads the crop list on the block screen whenever the action callback fires.
        int defaultValue = ActivityBlock.DEFAULT_INT;
        ((ActivityBlock) this.target).loadCrops();
    }

    @Override
    public final DataFetcher buildFetcher(AssetManager assetManager, String path) {
        // Used by the AssetUriLoader built for kind 1. It streams the asset at path from the given
        // manager.
        return new StreamAssetPathFetcher(assetManager, path);
    }

    /**
     * Adds a location to the shared cache as a hand-built JSON string. For example, latitude 30.5,
     * longitude 114.3, title "A" and a null snippet give
     * {"lon":114.3,"lat":30.5,"title":"A","snippet":""}.
     */
    public final void cacheLocation(LatLng latLng, String title, String snippet) {
        boolean enabled = cacheEnabled;
        Hashtable hashtable = (Hashtable) this.target;
        // When caching is switched off, the call skips storing and only empties the table.
        if (enabled) {
            // A null location or an empty title stores nothing. A missing snippet is written as an
            // empty string.
            if (latLng != null && !TextUtils.isEmpty(title)) {
                String json = new StringBuffer().append("{\"lon\":").append(latLng.longitude).append(",\"lat\":").append(latLng.latitude).append(",\"title\":\"").append(title).append("\",\"snippet\":\"").append(TextUtils.isEmpty(snippet) ? "" : snippet).append("\"}").toString();
                if (json != null && hashtable != null) {
                    // Locking the table keeps the insert, the size check and any flush together,
                    // so concurrent callers cannot interleave between them.
                    synchronized (hashtable) {
                        // The key is CryptoUtils.digest of the JSON text, so the same location
                        // with the same title and snippet always maps to the same key.
                        String digest = CryptoUtils.digest(json);
                        Hashtable hashtable2 = (Hashtable) this.target;
                        if (hashtable2 != null && !hashtable2.contains(digest)) {
                            ((Hashtable) this.target).put(digest, json);
                        }
                        Hashtable hashtable3 = (Hashtable) this.target;
                        // Once the table holds more than 20 entries, it is flushed. The 21st
                        // stored entry is the one that triggers the flush.
                        if (hashtable3 != null && hashtable3.size() > 20) {
                            flushCache();
                        }
                    }
                    return;
                }
                return;
            }
            return;
        }
        hashtable.clear();
    }

    /**
     * Joins every cached JSON value into one JSON array string and then empties the table. When
     * caching is disabled, it only clears. The element order follows the Hashtable's value
     * iteration, not insertion order.
     */
    public final void flushCache() {
        boolean enabled = cacheEnabled;
        Object obj = this.target;
        if (enabled) {
            if (((Hashtable) obj) != null) {
                StringBuffer stringBuffer = new StringBuffer();
                int size = ((Hashtable) this.target).size();
                // i counts the values already written, starting from 1 after the first one. For
                // example, with 3 values commas follow the first and second but not the third,
                // which gives "[a,b,c]".
                int i = 0;
                if (size > 0) {
                    stringBuffer.append("[");
                    for (String str : (Collection<String>) ((Hashtable) this.target).values()) {
                        i++;
                        stringBuffer.append(str);
                        if (i < size) {
                            stringBuffer.append(",");
                        }
                    }
                    TextUtils.isEmpty(stringBuffer.append("]").toString());
                }
                ((Hashtable) this.target).clear();
                return;
            }
            return;
        }
        ((Hashtable) obj).clear();
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
        // Returns false, so the selection is not consumed here.
        return false;
    }

    @Override
    public final void onActivityResult(Object obj) {
        // Kind 24 handles the inspection editor, and the default branch handles the lease editor.
        switch (this.kind) {
            case 24:
                ActivityResult inspectResult = (ActivityResult) obj;
                // Only RESULT_OK is handled; any other result code leaves the list untouched. The
                // edited or new row comes through the static AppUtils.settingsJson, not through the
                // intent.
                if (inspectResult.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = inspectResult.getData();
                    // An id of 0 or less, including the default when the extra is absent, marks a
                    // newly created inspection. A positive id marks an existing one that was
                    // deleted or edited.
                    int intExtra = intent.getIntExtra("id", 0);
                    ActivityInspect activityInspect = (ActivityInspect) this.target;
                    if (intExtra <= 0) {
                        // The new row is appended only when every row is already loaded. For
                        // example, with 10 loaded of 10 it lands at index 10, gets selected, and
                        // both counts become 11. If more pages remain, the selection is cleared to
                        // -1 instead.
                        if (activityInspect.loadedCount >= activityInspect.totalCount) {
                            JSONArray rows = new JSONArray();
                            rows.put(AppUtils.settingsJson);
                            try {
                                activityInspect.listController.appendRows(rows, activityInspect.totalCount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int position = activityInspect.totalCount;
                            activityInspect.selectedIndex = position;
                            activityInspect.loadedCount++;
                            activityInspect.totalCount = position + 1;
                            ActivityInspect.updateCountText(activityInspect);
                        } else {
                            activityInspect.selectedIndex = -1;
                        }
                        // In both cases the new row becomes selectedRow before startEditActivity
                        // is called.
                        activityInspect.selectedRow = AppUtils.settingsJson;
                        activityInspect.startEditActivity();
                        return;
                    } else if (intent.getBooleanExtra("del", false)) {
                        activityInspect.loadedCount = activityInspect.listController.removeRow(activityInspect.selectedIndex);
                        activityInspect.totalCount--;
                        ActivityInspect.updateCountText(activityInspect);
                        return;
                    } else {
                        // The returned row replaces the selected one only while a row is selected.
                        // It is also stored as selectedRow so that the screen matches the list.
                        int editIndex = activityInspect.selectedIndex;
                        if (editIndex >= 0) {
                            JSONObject row = AppUtils.settingsJson;
                            activityInspect.selectedRow = row;
                            activityInspect.listController.replaceRow(editIndex, row);
                            return;
                        }
                        return;
                    }
                }
                return;
            default:
                ActivityResult leasesResult = (ActivityResult) obj;
                if (leasesResult.getResultCode() == Activity.RESULT_OK) {
                    Intent data = leasesResult.getData();
                    // The lease editor reports a new lease through the "add" flag, and the row
                    // itself comes from AppUtils.settingsJson.
                    boolean booleanExtra = data.getBooleanExtra("add", false);
                    ActivityLeases activityLeases = (ActivityLeases) this.target;
                    if (booleanExtra) {
                        ListAdapter listAdapter = activityLeases.adapter;
                        JSONObject addedRow = AppUtils.settingsJson;
                        // The row is appended and counted only when all rows are already loaded,
                        // in the same way as for inspections. Otherwise the adapter is left
                        // unchanged.
                        if (listAdapter.loadedCount >= listAdapter.totalCount) {
                            listAdapter.items.put(addedRow);
                            int total = listAdapter.totalCount;
                            listAdapter.notifyInserted(total, 1);
                            listAdapter.loadedCount++;
                            listAdapter.totalCount = total + 1;
                            Locale locale = Locale.CHINA;
                            ActivityLeases leasesActivity = (ActivityLeases) listAdapter.activity;
                            // The counter text shows the loaded count first and the total second.
                            // For example, after appending to 10 of 10 it reads 11 and 11.
                            leasesActivity.resultText.setText(String.format(locale, "加载 %d 共 %d 条", Integer.valueOf(listAdapter.loadedCount), Integer.valueOf(listAdapter.totalCount)));
                            return;
                        }
                        return;
                    }
                    // An "edit" extra of -1, the default, means no existing row was edited, and
                    // nothing changes.
                    int editIndex = data.getIntExtra("edit", -1);
                    ListAdapter editAdapter = activityLeases.adapter;
                    JSONObject editedRow = AppUtils.settingsJson;
                    if (editIndex < 0) {
                        editAdapter.getClass();
                        return;
                    }
                    try {
                        // Only positions inside the loaded rows are replaced. JSONArray.put with
                        // an index overwrites that slot, and notifyItemChanged redraws just that
                        // item.
                        if (editIndex < editAdapter.loadedCount) {
                            editAdapter.items.put(editIndex, editedRow);
                            editAdapter.notifyItemChanged(editIndex);
                            return;
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
        }
    }

    @Override
    public final View findChildView(int index) {
        // Delegates to the layout manager in target. The geometry methods below all measure
        // children of that same manager.
        return ((RecyclerView.LayoutManager) this.target).getChildAt(index);
    }

    @Override
    public final DataFetcher build(Uri uri) {
        // Used by the UriLoader built for kind 3. It opens local URIs through the ContentResolver
        // in target.
        return new AssetFileDescriptorLocalUriFetcher((ContentResolver) this.target, uri);
    }

    @Override
    public final int getParentEnd() {
        RecyclerView.LayoutManager layoutManager = (RecyclerView.LayoutManager) this.target;
        // The end edge is the width minus the right padding. For example, a width of 1080 with 16
        // padding gives 1064.
        return layoutManager.getWidth() - layoutManager.getPaddingRight();
    }

    @Override
    public final int getParentStart() {
        // The start edge is just the left padding, because the content starts after it.
        return ((RecyclerView.LayoutManager) this.target).getPaddingLeft();
    }

    /**
     * Shows an upgrade prompt over the main list. The duration -2 is Snackbar.LENGTH_INDEFINITE,
     * so the bar stays until it is acted on or dismissed. The action is a ClickListener of kind 10
     * that holds this router.
     */
    public final void showUpgradeSnackbar() {
        ActivityMain activityMain = (ActivityMain) this.target;
        View listView = activityMain.findViewById(R.id.list);
        Snackbar snackbar = Snackbar.make(listView, listView.getResources().getText(R.string.upgrade), -2);
        ClickListener clickListener = new ClickListener(10, this);
        CharSequence text = snackbar.getContext().getText(R.string.btn_upgrade);
        Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
        // An empty label hides the action and clears its listener, so the bar never shows a blank
        // button; the action dismisses the bar after the listener runs.
        snackbar.setAction(text, clickListener);
        ((SnackbarContentLayout) snackbarView.getChildAt(0)).getActionView().setTextColor(-256);
        // The red background is applied to the snackbar's own layout, after the action text color
        // is set on its content child.
        snackbarView.setBackgroundColor(activityMain.getColor(R.color.btn_red_normal));
        snackbar.show();
    }

    @Override
    public final int getDecoratedRight(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        ((RecyclerView.LayoutManager) this.target).getClass();
        // The decorated right edge is the view's right plus the right decoration width plus the
        // right margin. For example, 200 + 8 + 4 gives 212.
        return view.getRight() + ((RecyclerView.LayoutManager) this.target).getRightDecorationWidth(view) + layoutParams.rightMargin;
    }

    @Override
    public final void onResponse(JSONObject response) {
        // Handles a server reply for the screen selected by kind. A null response means the
        // request failed and shows the error toast. In the numbered branches, a "ret" above 0 is
        // an error code.
        switch (this.kind) {
            case 14:
                ActivityAbout activityAbout = (ActivityAbout) this.target;
                if (response != null) {
                    try {
                        // A positive "ret" makes the about screen fall back to built-in text and
                        // two links decoded from Base64 constants. Otherwise the text and both
                        // links come from the response's "about", "url" and "url2".
                        if (response.getInt("ret") > 0) {
                            String url = new String(Base64.decode("aHR0cHM6Ly9jaW1zLm5kdHkuY29tLmNuLw==", 2));
                            String url2 = new String(Base64.decode("aHR0cDovL3d3dy5jaW1zLnZpcC8=", 2));
                            activityAbout.aboutText = "　　本系统由示例开发团队制作，如果您在使用中有任何问题，请与我们联系。";
                            activityAbout.url = url;
                            activityAbout.url2 = url2;
                        } else {
                            activityAbout.aboutText = response.getString("about");
                            activityAbout.url = response.getString("url");
                            activityAbout.url2 = response.getString("url2");
                        }
                        // Runs after either source has filled the fields, so the screen is drawn
                        // from whichever values were set.
                        ActivityAbout.fillContent(activityAbout);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToastRes(activityAbout.rootActivity, R.string.error);
                }
                return;
            case 15:
                ActivityAsk4Leave activityAsk4Leave = (ActivityAsk4Leave) this.target;
                if (response != null) {
                    try {
                        int ret = response.getInt("ret");
                        if (ret > 0) {
                            // An error code opens the error dialog with a MenuClickListener of
                            // kind 8 that holds this router. Success binds the "data" object to
                            // the leave detail.
                            AppUtils.showErrorDialog(activityAsk4Leave.rootActivity, ret, response, new MenuClickListener(8, this));
                        } else {
                            ActivityAsk4Leave.bindLeaveDetail(activityAsk4Leave, response.getJSONObject("data"));
                        }
                    } catch (JSONException e) {
                        // A malformed reply is logged under the activity's class name and shown as
                        // a JSON error toast.
                        Log.e(activityAsk4Leave.getLocalClassName(), e.toString());
                        AppUtils.showToastRes(activityAsk4Leave.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(activityAsk4Leave.rootActivity, R.string.error);
                }
                return;
            case 18:
                ActivityCar activityCar = (ActivityCar) this.target;
                if (response != null) {
                    try {
                        int ret = response.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(activityCar.rootActivity, ret, response, null);
                        } else {
                            // On success a toast confirms the action and the panel is reloaded. A
                            // parse failure is only printed.
                            AppUtils.showToastRes(activityCar.rootActivity, R.string.success);
                            activityCar.loadPanel();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToastRes(activityCar.rootActivity, R.string.error);
                }
                return;
            case 19:
                ActivityEAppointment activityEAppointment = (ActivityEAppointment) this.target;
                if (response != null) {
                    try {
                        int ret = response.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(activityEAppointment.rootActivity, ret, response, null);
                            return;
                        }
                        // The record is updated first and then published through
                        // AppUtils.settingsJson before setResult(RESULT_OK) and finish, so the caller's
                        // result handler reads the updated row. "oper" and "timer" are copied only
                        // when present.
                        activityEAppointment.data.put("state", 1);
                        boolean has = response.has("oper");
                        JSONObject data = activityEAppointment.data;
                        if (has) {
                            data.put("oper", response.getString("oper"));
                        }
                        if (response.has("timer")) {
                            data.put("timer", response.getLong("timer"));
                        }
                        data.put("result", activityEAppointment.resultInput.getText());
                        AppUtils.settingsJson = data;
                        activityEAppointment.setResult(Activity.RESULT_OK, activityEAppointment.intent);
                        activityEAppointment.finish();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(activityEAppointment.rootActivity, R.string.jsonError);
                        return;
                    }
                }
                AppUtils.showToastRes(activityEAppointment.rootActivity, R.string.error);
                return;
            case 22:
                ListAdapter listAdapter = (ListAdapter) this.target;
                // The flag is set to true at entry, before the reply is checked. It is therefore
                // set whether the page succeeds, fails or is null.
                listAdapter.hasMore = true;
                ActivityFamily activityFamily = (ActivityFamily) listAdapter.activity;
                if (response != null) {
                    try {
                        int ret = response.getInt("ret");
                        if (ret <= 0) {
                            // "total" is optional, and the previous total is kept when it is
                            // absent. "rows" is required, and its absence ends up in the JSON
                            // error toast.
                            if (response.has("total")) {
                                listAdapter.totalCount = response.getInt("total");
                            }
                            JSONArray rows = response.getJSONArray("rows");
                            int length = rows.length();
                            int i = 0;
                            while (i < length) {
                                listAdapter.items.put(rows.get(i));
                                i++;
                            }
                            int previousCount = listAdapter.loadedCount;
                            // The loaded count becomes the array's new length, so it covers every
                            // row appended so far.
                            listAdapter.loadedCount = listAdapter.items.length();
                            Locale locale = Locale.CHINA;
                            activityFamily.resultText.setText(String.format(locale, "加载 %d 共 %d 条", Integer.valueOf(listAdapter.loadedCount), Integer.valueOf(listAdapter.totalCount)));
                            // With 20 rows already shown and 10 new ones, the adapter gets
                            // notifyInserted(20, 10). A first page (previous count 0) reports
                            // its rows as inserted from position 0.
                            if (previousCount > 0) {
                                activityFamily.adapter.notifyInserted(previousCount, length);
                            } else {
                                activityFamily.adapter.notifyItemRangeInserted(0, length);
                            }
                            // Also refreshes the position just after the last loaded row, at index
                            // loadedCount.
                            activityFamily.adapter.notifyItemChanged(listAdapter.loadedCount);
                        } else {
                            AppUtils.showErrorDialog(activityFamily.rootActivity, ret, response, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(activityFamily.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(activityFamily.rootActivity, R.string.error);
                }
                return;
            case 23:
                ActivityHouse activityHouse = (ActivityHouse) this.target;
                if (response != null) {
                    try {
                        int ret = response.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(activityHouse.rootActivity, ret, response, null);
                        } else {
                            // The returned rows are stored for the MenuPopulator, and a fresh tag
                            // popup menu is built and shown at the view that was clicked.
                            activityHouse.dataArray = response.getJSONArray("rows");
                            activityHouse.spareMenu = new MenuPopup();
                            activityHouse.spareMenu.init(activityHouse, R.layout.pop_menu_tags, true, new MenuPopulator(activityHouse));
                            activityHouse.spareMenu.show(activityHouse.clickedView, false, 0, 0, 2, 2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(activityHouse.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(activityHouse.rootActivity, R.string.error);
                }
                return;
            case 25:
                ActivityInspectTask activityInspectTask = (ActivityInspectTask) this.target;
                // The spinner is hidden and loading is allowed again before the reply is checked,
                // so a failed or null reply still lets the next request run. A closed screen,
                // where currentActivity is null, shows the error toast.
                activityInspectTask.loading.setVisibility(View.GONE);
                activityInspectTask.loadAllowed = true;
                if (response != null && activityInspectTask.currentActivity != null) {
                    try {
                        int ret = response.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(activityInspectTask.rootActivity, ret, response, null);
                        } else {
                            // "total" is required and "rows" is optional. appendRows returns the
                            // new loaded count, which feeds the counter text.
                            activityInspectTask.pendingCount = response.getInt("total");
                            if (response.has("rows")) {
                                activityInspectTask.loadedCount = activityInspectTask.listLoader.appendRows(response.getJSONArray("rows"), activityInspectTask.pendingCount);
                            }
                            activityInspectTask.result.setText(String.format(Locale.getDefault(), "加载 %d 共 %d 条", Integer.valueOf(activityInspectTask.loadedCount), Integer.valueOf(activityInspectTask.pendingCount)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToastRes(activityInspectTask.rootActivity, R.string.error);
                }
                return;
            case 28:
                // For kind 28 the target is a status click listener. Its listener's holder is an
                // AttendanceStatusMenu, whose activity supplies the root activity for every
                // message.
                ActionClickListener4 statusClickListener = (ActionClickListener4) this.target;
                if (response != null) {
                    try {
                        int ret = response.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(((AttendanceStatusMenu) ((ClickListener) statusClickListener.listener).holder).activity.rootActivity, ret, response, null);
                        } else {
                            AppUtils.showToastRes(((AttendanceStatusMenu) ((ClickListener) statusClickListener.listener).holder).activity.rootActivity, R.string.success);
                            // On success, the listener's value is stored in AppUtils.workStatus.
                            AppUtils.workStatus = statusClickListener.value;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(((AttendanceStatusMenu) ((ClickListener) statusClickListener.listener).holder).activity.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(((AttendanceStatusMenu) ((ClickListener) statusClickListener.listener).holder).activity.rootActivity, R.string.error);
                }
                return;
            default:
                ActivityMain activityMain = (ActivityMain) this.target;
                if (response != null) {
                    try {
                        if (response.has("build")) {
                            int build = response.getInt("build");
                            // An upgrade is offered only when the server's "build" is greater than
                            // the installed versionCode. For example, a build of 42 against an
                            // installed 41 qualifies, and at least one of "version", "changes" or
                            // "url" must also be present.
                            if (build > activityMain.getPackageManager().getPackageInfo(activityMain.getPackageName(), 0).versionCode && (response.has("version") || response.has("changes") || response.has("url"))) {
                                UpgradeDialog.versionCode = build;
                                // All three fields are read with getString, so a missing one
                                // throws. The exception is logged and no snackbar is shown. "map"
                                // is optional.
                                UpgradeDialog.version = response.getString("version");
                                UpgradeDialog.changes = response.getString("changes");
                                UpgradeDialog.downloadUrl = response.getString("url");
                                if (response.has("map")) {
                                    UpgradeDialog.upgradeInfo = response.getJSONObject("map");
                                }
                                showUpgradeSnackbar();
                            }
                        }
                    } catch (JSONException | PackageManager.NameNotFoundException e) {
                        Log.e(activityMain.getLocalClassName(), e.toString());
                    }
                }
                return;
        }
    }

    @Override
    public final ModelLoader build(MultiModelLoaderFactory loadRequest) {
        // Glide model loader factory. Kind 1 builds an asset URI loader that uses this router's
        // buildFetcher. Kind 2 builds a resource loader over Resources with
        // DefaultLoader.INSTANCE. Kind 3 builds a URI loader that uses this router's build(Uri).
        // Any other kind builds a video thumbnail loader over a Context.
        switch (this.kind) {
            case 1:
                return new AssetUriLoader((AssetManager) this.target, this);
            case 2:
                return new ResourceLoader((Resources) this.target, DefaultLoader.INSTANCE);
            case 3:
                return new UriLoader(this);
            default:
                return new MediaStoreVideoThumbLoader((Context) this.target);
        }
    }

    /**
     * Nothing is held by the factory, so teardown has nothing to release.
     */
    @Override
    public final void teardown() {
    }

    @Override
    public final void setupMenu(LinearLayout layout) {
        // Wires menu buttons to the screen in target, which also acts as their OnClickListener.
        switch (this.kind) {
            case 20:
                // Kind 20 wires the edit button only when hasPower is true. Otherwise the button
                // stays visible but disabled.
                if (((ActivityEmployee) this.target).hasPower) {
                    layout.findViewById(R.id.menuEdit).setOnClickListener((ActivityEmployee) this.target);
                    return;
                } else {
                    layout.findViewById(R.id.menuEdit).setEnabled(false);
                    return;
                }
            case 21:
                // Kind 21 wires add, delete and edit without conditions. onAttach enables or
                // disables delete and edit based on the current selection.
                layout.findViewById(R.id.menuAdd).setOnClickListener((ActivityFY) this.target);
                layout.findViewById(R.id.menuDel).setOnClickListener((ActivityFY) this.target);
                layout.findViewById(R.id.menuEdit).setOnClickListener((ActivityFY) this.target);
                return;
            default:
                // A positive leaseId wires the log button, and otherwise it is disabled. The edit
                // button follows canEdit in the same way.
                if (((ActivityLease) this.target).leaseId > 0) {
                    layout.findViewById(R.id.menuLog).setOnClickListener((ActivityLease) this.target);
                } else {
                    layout.findViewById(R.id.menuLog).setEnabled(false);
                }
                if (((ActivityLease) this.target).canEdit) {
                    layout.findViewById(R.id.menuEdit).setOnClickListener((ActivityLease) this.target);
                    return;
                } else {
                    layout.findViewById(R.id.menuEdit).setEnabled(false);
                    return;
                }
        }
    }

    @Override
    public final int getDecoratedLeft(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        ((RecyclerView.LayoutManager) this.target).getClass();
        // The decorated left edge is the view's left minus the left decoration width minus the
        // left margin. For example, 40 - 8 - 4 gives 28.
        return view.getLeft() - ((RecyclerView.LayoutManager) this.target).getLeftDecorationWidth(view) - layoutParams.leftMargin;
    }

    /**
     * Constructor used by getInstance. It gives kind 0 and leaves target null until getInstance
     * assigns the Hashtable.
     */
    public CallbackRouter() {
        this.kind = 0;
    }
}
