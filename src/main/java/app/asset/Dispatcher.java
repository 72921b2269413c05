package app.asset;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.l0_2;
import androidx.recyclerview.widget.RecyclerView;

import app.core.CallbackRouter;
import app.core.MultiCallback;
import app.ui.DelegateImpl;
import app.ui.PanelState;
import app.ui.ToolbarDelegate;
import app.ui.cell.LayoutParams;
import app.ui.cell.RecyclerRecycler;
import app.ui.cell.UpdateOp;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.ui2.AppUtils;
import app.ui2.DialogHandler;
import app.ui2.JsonCallback;
import app.ui2.JsonCallback4;
import app.ui2.ListAdapter;
import app.ui2.PickCallback;
import app.ui2.ResultListener;
import app.ui2.SizeListener;
import app.ui2.UnitCallback;

import com.dradevex.cims.ActivityArchives;
import com.dradevex.cims.ActivityAsk4Leave;
import com.dradevex.cims.ActivityAsk4Leaves;
import com.dradevex.cims.ActivityCar;
import com.dradevex.cims.ActivityCrop;
import com.dradevex.cims.ActivityEAppointments;
import com.dradevex.cims.ActivityEReport;
import com.dradevex.cims.ActivityEReports;
import com.dradevex.cims.ActivityEmployee;
import com.dradevex.cims.ActivityFY;
import com.dradevex.cims.ActivityHouse;
import com.dradevex.cims.ActivityHouses;
import com.dradevex.cims.ActivityInOut;
import com.dradevex.cims.ActivityInOuts;
import com.dradevex.cims.ActivityInspectLog;
import com.dradevex.cims.R;

import header.EndOfStreamException;
import header.ReadableSource;

import menu.CascadingMenuInfo;
import menu.CascadingMenuPopup;
import menu.MenuBuilder;
import menu.MenuBuilder2;
import menu.MenuItemImpl;
import menu.MenuItemRunnable;
import menu.MenuPresenter;

import manager.Fragment;
import manager.FragmentHost;

import widget.ActionCallback;
import widget.ActionListener;
import widget.ActionModeCallback;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.ResourceLoader;
import com.bumptech.glide.load.model.UriLoader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves many callback roles. Each method casts target to the type its role expects, so
 * a kind or target that does not match the method called throws ClassCastException.
 */
public final class Dispatcher
        implements ModelLoaderFactory, Host, ActivityResultCallback, ReadableSource, UriLoader.LocalUriFetcherFactory, MenuPresenter,
        ActionListener, FragmentHost, MenuBuilder, JsonCallback4, JsonCallback, SizeListener, UnitCallback,
        PickCallback, ResultListener {
    // Selects which of the callback roles below this instance serves.
    public final int kind;
    public Object target;

    /**
     * Leaves target null, so any method that dereferences target fails until it is assigned.
     */
    public Dispatcher() {
        this.kind = 3;
    }

    public Dispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Arguments pass through in order to CollectionItemInfo.obtain as row index, row span, column
     * index, column span, heading and selected.
     */
    public static Dispatcher obtainCollectionItem(int former, int later, int columnPresent, int present, boolean forward, boolean heading) {
        return new Dispatcher(13, AccessibilityNodeInfo.CollectionItemInfo.obtain(former, later, columnPresent, present, forward, heading));
    }

    /**
     * The second argument is stored under the key "code". A JSON failure is rethrown unchecked.
     */
    public void uploadCrop(String name, String pw) {
        JSONObject params = new JSONObject();
        try {
            params.put("name", name);
            params.put("code", pw);
            ActivityCrop activity = (ActivityCrop) this.target;
            new DialogHandler(activity.rootActivity, params, new MultiCallback(18, this));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onMenuClosed(MenuBuilder2 menuBuilder2, boolean allMenusAreClosing) {
        // A submenu closing is handled by the panel that owns its root menu.
        MenuBuilder2 rootMenu = menuBuilder2.getRootMenu();
        boolean isSubMenu = rootMenu != menuBuilder2;
        if (isSubMenu) {
            menuBuilder2 = rootMenu;
        }
        DelegateImpl delegate = (DelegateImpl) this.target;
        PanelState[] panelStateArr = delegate.panels;
        int length = panelStateArr != null ? panelStateArr.length : 0;
        int index = 0;
        PanelState panel;
        // Linear search over the panels. A null array or no matching panel leaves panel null, and
        // then nothing is closed.
        while (true) {
            if (index >= length) {
                panel = null;
                break;
            }
            panel = panelStateArr[index];
            if (panel != null && panel.menu == menuBuilder2) {
                break;
            }
            index++;
        }
        if (panel != null) {
            // For a submenu the root panel is reopened on its root menu, then closed with
            // allMenusAreClosing forced to true.
            if (isSubMenu) {
                delegate.openPanel(panel.featureId, panel, rootMenu);
                delegate.closePanel(panel, true);
            } else {
                delegate.closePanel(panel, allMenusAreClosing);
            }
        }
    }

    @Override
    public void onNothing() {
    }

    @Override
    public void onMenuChanged(MenuBuilder2 menuBuilder2) {
        // Changes are forwarded only when a menu callback is set on the view.
        ActionMenuView menuView = (ActionMenuView) this.target;
        MenuBuilder callback = menuView.w;
        if (callback != null) {
            callback.onMenuChanged(menuBuilder2);
        }
    }

    // Rewinds the wrapped buffer before handing it out.
    @Override
    public Object rewindBuffer() {
        // Going through Buffer links to Buffer.position(int) instead of the covariant ByteBuffer
        // override, which older runtimes lack. The limit is left unchanged.
        ByteBuffer dataBuffer = (ByteBuffer) this.target;
        ((Buffer) dataBuffer).position(0);
        return dataBuffer;
    }

    @Override
    public boolean onSubMenuOpened(MenuBuilder2 menuBuilder2) {
        // Only a root menu notifies the window. 108 is AppCompat's support action bar feature id.
        // The method reports true whether or not a callback ran.
        if (menuBuilder2 == menuBuilder2.getRootMenu()) {
            DelegateImpl delegate = (DelegateImpl) this.target;
            if (delegate.hasActionBar) {
                Window.Callback callback = delegate.window.getCallback();
                if (callback != null && !delegate.destroyed) {
                    callback.onMenuOpened(108, menuBuilder2);
                }
            }
        }
        return true;
    }

    // The toolbar's menu host gets the item first, then its own click listener.
    @Override
    public boolean dispatchMenuItem(MenuBuilder2 menuBuilder2, MenuItem menuItem) {
        ActionModeCallback listener = ((ActionMenuView) this.target).B;
        boolean handled = false;
        if (listener != null) {
            Toolbar toolbar = (Toolbar) ((CallbackRouter) listener).target;
            boolean consumed;
            // When toolbar.H.a() returns true the item counts as consumed, and the window callback
            // is not asked. Without a listener the method returns false.
            if (toolbar.H.a()) {
                consumed = true;
            } else {
                ActionCallback clickListener = toolbar.J;
                consumed = clickListener != null
                        ? ((ToolbarDelegate) ((Forwarder) clickListener).target).windowCallback.wrapped.onMenuItemSelected(0, menuItem)
                        : false;
            }
            if (consumed) {
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void onActivityResult(Object obj) {
        switch (this.kind) {
            case 2: {
                Map resultsMap = (Map) obj;
                // Granted maps to 0 and denied to -1, matching PackageManager's PERMISSION_GRANTED
                // and PERMISSION_DENIED.
                String[] permissions = (String[]) resultsMap.keySet().toArray(new String[0]);
                ArrayList permissionResults = new ArrayList(resultsMap.values());
                int[] grantResults = new int[permissionResults.size()];
                for (int i = 0; i < permissionResults.size(); i++) {
                    grantResults[i] = ((Boolean) permissionResults.get(i)).booleanValue() ? 0 : -1;
                }
                FragmentManager fragmentManager = (FragmentManager) this.target;
                // pollFirst removes the oldest pending request. An empty queue only logs a
                // warning.
                l0_2 requestedPermissionState = (l0_2) fragmentManager.D.pollFirst();
                if (requestedPermissionState == null) {
                    Log.w("FragmentManager", "No permissions were requested for " + this);
                } else {
                    androidx.emoji2.text.v_2 fragmentStore = fragmentManager.c;
                    String str = requestedPermissionState.b;
                    if (fragmentStore.o(str) == null) {
                        Log.w("FragmentManager", "Permission request result delivered for unknown Fragment " + str);
                    }
                }
                break;
            }
            case 16: {
                // -1 is Activity.RESULT_OK; any other result leaves the list untouched.
                if (((ActivityResult) obj).getResultCode() == -1) {
                    int requestCode = ActivityAsk4Leaves.INIT_VALUE;
                    ((ActivityAsk4Leaves) this.target).reload();
                }
                break;
            }
            case 19: {
                if (((ActivityResult) obj).getResultCode() == -1) {
                    ActivityEAppointments activity = (ActivityEAppointments) this.target;
                    activity.tableHelper.setCell(activity.selectedIndex, AppUtils.settingsJson);
                }
                break;
            }
            default: {
                ActivityResult result = (ActivityResult) obj;
                if (result.getResultCode() == -1) {
                    ActivityEReports activity = (ActivityEReports) this.target;
                    activity.tableHelper.setCell(activity.selectedIndex, AppUtils.settingsJson);
                }
                break;
            }
        }
    }

    @Override
    public DataFetcher build(Uri uri) {
        return new FileDescriptorLocalUriFetcher((ContentResolver) this.target, uri);
    }

    @Override
    public void onResult(String resultString, String codeString) {
        ActivityInOuts activity = (ActivityInOuts) this.target;
        activity.startDateEdit.setText(resultString);
        activity.endDateEdit.setText(codeString);
        // Search is enabled only when resultString is non-empty; codeString does not affect it.
        activity.searchButton.setEnabled(!resultString.isEmpty());
    }

    @Override
    public void cancelMenuCallbacks(MenuBuilder2 menuBuilder2, MenuItemImpl item) {
        ((CascadingMenuPopup) this.target).handler.removeCallbacksAndMessages(menuBuilder2);
    }

    @Override
    public void onPicked(int resultCode, int errorCode, String errorMessage, String errorCode2, String errorMessage2) {
        ActivityFY activity = (ActivityFY) this.target;
        JSONObject record = new JSONObject();
        try {
            record.put("id", resultCode);
            record.put("type", errorMessage);
            record.put("dose", errorCode);
            record.put("time", errorCode2);
            record.put("clinic", errorMessage2);
            // JSONArray.put(index, value) replaces the entry at selectedIndex. An index past the
            // end pads the gap with nulls.
            activity.records.put(activity.selectedIndex, record);
            activity.showRecords(activity.records);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * In the default branch width is a field index: only the search field at that index is shown.
     * With 3 fields, width 1 shows field 1 and hides extendEdit, and width 3 hides all fields and
     * shows extendEdit.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        switch (this.kind) {
            case 24:
                int offset = ActivityHouse.DEFAULT_ID;
                ActivityHouse activity = (ActivityHouse) this.target;
                break;
            case 20:
                ActivityEReport activity2 = (ActivityEReport) this.target;
                // Locale.CHINA fixes the formatting locale for the remark text regardless of the
                // device setting.
                activity2.remarkEdit.setText(String.format(Locale.CHINA, "该问题已经转交给%s处理", activity2.cidSpinner.getText()));
                break;
            default:
                ActivityHouses activity3 = (ActivityHouses) this.target;
                for (int i = 0; i < activity3.searchFields.length; i++) {
                    activity3.searchFields[i].setVisibility(i == width ? View.VISIBLE : View.GONE);
                }
                if (width < activity3.searchFields.length) {
                    activity3.extendEdit.setVisibility(View.GONE);
                    break;
                } else {
                    activity3.extendEdit.setVisibility(View.VISIBLE);
                    break;
                }
        }
    }

    @Override
    public void scheduleMenuOpen(MenuBuilder2 menuBuilder2, MenuItemImpl menu) {
        CascadingMenuPopup popup = (CascadingMenuPopup) this.target;
        MenuBuilder2 parent = menuBuilder2;
        // A null token clears every pending open, including ones posted for other menus.
        popup.handler.removeCallbacksAndMessages(null);
        ArrayList<CascadingMenuInfo> infos = popup.menuInfos;
        int index = 0;
        int size = infos.size();
        // Finds the index of the given menu among the open menus; -1 means it is not open, and
        // then nothing is scheduled.
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            } else if (parent != infos.get(index).menu) {
                index++;
            } else {
                break;
            }
        }
        if (index != -1) {
            int index2 = index + 1;
            // The entry after the menu's own index is the menu opened from it, if there is one.
            CascadingMenuInfo nextInfo = index2 < infos.size() ? infos.get(index2) : null;
            MenuItemRunnable runnable = new MenuItemRunnable(this, nextInfo, menu, parent);
            long uptimeMillis = SystemClock.uptimeMillis();
            long time = uptimeMillis + 200;
            Handler handler = popup.handler;
            // The parent menu is the token, so cancelMenuCallbacks for that menu can drop this
            // runnable. With an uptime of 5000 ms it runs at 5200.
            handler.postAtTime(runnable, parent, time);
        }
    }

    // Forwards an adapter update (1 add, 2 remove, 4 update, 8 move) to the layout manager.
    public void dispatchUpdate(UpdateOp op) {
        // Command values other than 1, 2, 4 and 8 are ignored.
        int cmd = op.cmd;
        RecyclerView recyclerView = (RecyclerView) this.target;
        if (cmd != 1) {
            if (cmd != 2) {
                if (cmd != 4) {
                    if (cmd == 8) {
                        recyclerView.n.onItemsMoved(op.positionStart, op.itemCount);
                    }
                } else {
                    recyclerView.n.onItemsUpdated(op.positionStart, op.itemCount);
                }
            } else {
                recyclerView.n.onItemsRemoved(op.positionStart, op.itemCount);
            }
        } else {
            recyclerView.n.onItemsAdded(op.positionStart, op.itemCount);
        }
    }

    /**
     * The range is end-exclusive: offset 3 with count 2 touches positions 3 and 4 only.
     */
    public void invalidateRange(int offset, int count, Object obj) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        int childCount = recyclerView.f.getChildCount();
        int end = offset + count;
        for (int i = 0; i < childCount; i++) {
            View view = recyclerView.f.getChildAt(i);
            ViewHolder holder = RecyclerView.I(view);
            if (holder != null && !holder.shouldIgnore()) {
                int position = holder.position;
                if (position >= offset && position < end) {
                    holder.addFlags(2);
                    // A null payload sets flag 1024, and once that flag is set no further payloads
                    // are collected for the holder.
                    if (obj == null) {
                        holder.addFlags(1024);
                    } else if ((holder.flags & 1024) == 0) {
                        // The payload list is created lazily, and the unmodifiable view wraps that
                        // same list, so later additions show through it.
                        if (holder.payloads == null) {
                            holder.payloads = new ArrayList();
                            holder.unmodifiablePayloads = Collections.unmodifiableList(holder.payloads);
                        }
                        holder.payloads.add(obj);
                    }
                    ((LayoutParams) view.getLayoutParams()).insetsDirty = true;
                }
            }
        }
        RecyclerRecycler recycler = recyclerView.c;
        ArrayList<ViewHolder> cachedViews = recycler.cachedViews;
        // Walks backwards so that removing a cached entry does not shift entries not yet visited.
        for (int i = cachedViews.size() - 1; i >= 0; i--) {
            ViewHolder cachedHolder = cachedViews.get(i);
            if (cachedHolder != null) {
                int position2 = cachedHolder.position;
                if (position2 >= offset && position2 < end) {
                    cachedHolder.addFlags(2);
                    recycler.removeCachedAt(i);
                }
            }
        }
        recyclerView.j0_3 = true;
    }

    // A hidden holder is only a fallback; it is never returned.
    public ViewHolder findViewHolderForPosition(int position) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        int childCount = recyclerView.f.getChildCount();
        ViewHolder result = null;
        // Keeps scanning after a hidden match, because a later visible holder for the same
        // position takes precedence; removed holders never match.
        for (int i = 0; i < childCount; i++) {
            ViewHolder holder = RecyclerView.I(recyclerView.f.getChildAt(i));
            if (holder != null && !holder.isRemoved() && holder.position == position) {
                if (!recyclerView.f.hiddenViews.contains(holder.itemView)) {
                    result = holder;
                    break;
                }
                result = holder;
            }
        }
        if (result == null) {
            return null;
        }
        if (!recyclerView.f.hiddenViews.contains(result.itemView)) {
            return result;
        }
        return null;
    }

    /**
     * Moves the holder at position trackCount to port and shifts everything between by one. Moving
     * 2 to 5 makes 2 become 5 and 3, 4, 5 become 2, 3, 4; moving 5 to 2 makes 5 become 2 and 2, 3,
     * 4 become 3, 4, 5.
     */
    public void onItemMoved(int trackCount, int port) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        int childCount = recyclerView.f.getChildCount();
        int present;
        int previous;
        int forward;
        if (trackCount < port) {
            present = trackCount;
            previous = port;
            forward = -1;
        } else {
            previous = trackCount;
            present = port;
            forward = 1;
        }
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.f.getChildAt(i);
            ViewHolder holder = RecyclerView.I(child);
            if (holder != null) {
                int position = holder.position;
                if (position >= present && position <= previous) {
                    if (position == trackCount) {
                        holder.offsetPosition(port - trackCount, false);
                    } else {
                        holder.offsetPosition(forward, false);
                    }
                    recyclerView.f0_3.structureChanged = true;
                }
            }
        }
        // Cached holders follow the same rule as attached ones so that both agree on positions
        // after the move.
        RecyclerRecycler recycler = recyclerView.c;
        int present2;
        int previous2;
        int backward2 = -1;
        if (trackCount < port) {
            present2 = trackCount;
            previous2 = port;
        } else {
            previous2 = trackCount;
            present2 = port;
            backward2 = 1;
        }
        ArrayList<ViewHolder> cachedViews = recycler.cachedViews;
        int cachedCount = cachedViews.size();
        for (int i = 0; i < cachedCount; i++) {
            ViewHolder cachedHolder = cachedViews.get(i);
            if (cachedHolder != null) {
                int cachedPosition = cachedHolder.position;
                if (cachedPosition >= present2 && cachedPosition <= previous2) {
                    if (cachedPosition == trackCount) {
                        cachedHolder.offsetPosition(port - trackCount, false);
                    } else {
                        cachedHolder.offsetPosition(backward2, false);
                    }
                }
            }
        }
        recyclerView.requestLayout();
        recyclerView.i0 = true;
    }

    @Override
    public void onResult2(JSONObject jsonObject) {
        ActivityCar activity = (ActivityCar) this.target;
        ListAdapter listAdapter = activity.carAdapter;
        // Only appends while every known row is loaded, so the new row lands at the end and both
        // counts stay equal: 20 of 20 inserts at index 20 and becomes 21 of 21. Otherwise the row
        // is ignored.
        if (listAdapter.loadedCount >= listAdapter.totalCount) {
            listAdapter.items.put(jsonObject);
            listAdapter.notifyInserted(listAdapter.totalCount, 1);
            listAdapter.loadedCount++;
            listAdapter.totalCount++;
            String result = String.format(Locale.CHINA, "加载 %d 共 %d 条", Integer.valueOf(listAdapter.loadedCount), Integer.valueOf(listAdapter.totalCount));
            ActivityCar activityCar = (ActivityCar) listAdapter.activity;
            activityCar.resultView.setText(result);
        }
    }

    @Override
    public int readUInt16() throws IOException {
        // Big-endian: the first byte is the high byte, so bytes 0x01 then 0x02 give 258. End of
        // stream on either read throws.
        return readByte() << 8 | readByte();
    }

    @Override
    public short readByte() throws IOException {
        InputStream inputStream = (InputStream) this.target;
        int value = inputStream.read();
        // read() gives 0 to 255 or -1, so every returned value is unsigned.
        if (value != -1) {
            return (short) value;
        }
        throw new EndOfStreamException();
    }

    @Override
    public long skip(long count) throws IOException {
        // A negative count skips nothing.
        if (count < 0L) {
            return 0L;
        }
        long remaining = count;
        while (remaining > 0L) {
            InputStream inputStream = (InputStream) this.target;
            long skipped = inputStream.skip(remaining);
            if (skipped > 0L) {
                remaining -= skipped;
                continue;
            }
            // skip() may make no progress; fall back to reading one byte to detect the end.
            if (inputStream.read() == -1) {
                break;
            }
            remaining -= 1L;
        }
        // Returns the bytes actually skipped. It is less than count only when the stream ends;
        // count 10 with 4 bytes left returns 4.
        return count - remaining;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        switch (this.kind) {
            case 14:
                ActivityArchives activity2 = (ActivityArchives) this.target;
                // Across all cases, a null response shows the error toast and a positive "ret"
                // shows the server's error dialog.
                if (jsonObject != null) {
                    try {
                        int error = jsonObject.getInt("ret");
                        if (error > 0) {
                            AppUtils.showErrorDialog(activity2.rootActivity, error, jsonObject, null);
                        } else {
                            JSONArray permJson = jsonObject.getJSONObject("type").getJSONArray("opers");
                            // The flag from hasPermission sets loading on its own. Otherwise
                            // loading is set by an empty opers list or by one entry equal to
                            // plainLabel.
                            activity2.loading = AppUtils.hasPermission(1073741824L);
                            if (!activity2.loading) {
                                int count = permJson.length();
                                if (count > 0) {
                                    for (int index = 0; index < count; index++) {
                                        if (permJson.getString(index).equals(AppUtils.plainLabel)) {
                                            activity2.loading = true;
                                        }
                                    }
                                } else {
                                    activity2.loading = true;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToastRes(activity2.rootActivity, R.string.error);
                }
                break;
            case 15:
                ActivityAsk4Leave activity3 = (ActivityAsk4Leave) this.target;
                if (jsonObject != null) {
                    try {
                        int error2 = jsonObject.getInt("ret");
                        if (error2 > 0) {
                            AppUtils.showErrorDialog(activity3.rootActivity, error2, jsonObject, null);
                        } else {
                            // -1 is Activity.RESULT_OK. The caller gets the activity's intent back
                            // before the screen finishes.
                            activity3.setResult(-1, activity3.intent);
                            activity3.finish();
                        }
                    } catch (JSONException e2) {
                        Log.e(activity3.getLocalClassName(), e2.toString());
                        AppUtils.showToastRes(activity3.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToastRes(activity3.rootActivity, R.string.error);
                }
                break;
            case 26:
                ActivityInOut activity4 = (ActivityInOut) this.target;
                if (jsonObject != null) {
                    try {
                        int error3 = jsonObject.getInt("ret");
                        if (error3 > 0) {
                            AppUtils.showErrorDialog(activity4.rootActivity, error3, jsonObject, null);
                        } else {
                            AppUtils.showToastRes(activity4.rootActivity, R.string.success);
                            // The row is read while selectedRow still holds the selection, so this
                            // must happen before selectedRow is reset to -1.
                            activity4.index = activity4.table.getRow(activity4.selectedRow);
                            activity4.selectedRow = -1;
                            // The out state changes only when active is set and the response has
                            // "out"; isOut is true only for a value above 0.
                            if (activity4.active && jsonObject.has("out")) {
                                boolean out = true;
                                if (jsonObject.getInt("out") <= 0) {
                                    out = false;
                                }
                                activity4.isOut = out;
                                activity4.isOutView.setText(out ? "已流出" : "");
                                activity4.changed = true;
                            }
                        }
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }
                } else {
                    AppUtils.showToastRes(activity4.rootActivity, R.string.error);
                }
                break;
            default:
                ActivityInspectLog activity5 = (ActivityInspectLog) this.target;
                // The loading view and canLoad are reset before any check, so a failed or empty
                // response still allows another load.
                activity5.loadingView.setVisibility(View.GONE);
                activity5.canLoad = true;
                if (jsonObject != null && activity5.adapter != null) {
                    try {
                        int error4 = jsonObject.getInt("ret");
                        if (error4 > 0) {
                            AppUtils.showErrorDialog(activity5.rootActivity, error4, jsonObject, null);
                        } else {
                            // A missing "total" throws, and then the count text is not updated;
                            // loadedCount changes only when "rows" is present.
                            activity5.totalCount = jsonObject.getInt("total");
                            if (jsonObject.has("rows")) {
                                activity5.loadedCount = activity5.listController.buildRows(jsonObject.getJSONArray("rows"), activity5.totalCount);
                            }
                            ActivityInspectLog.updateCountText(activity5);
                        }
                    } catch (JSONException e4) {
                        e4.printStackTrace();
                    }
                } else {
                    AppUtils.showToastRes(activity5.rootActivity, R.string.error);
                }
                break;
        }
    }

    @Override
    public void onCancel() {
        ActivityEmployee activity = (ActivityEmployee) this.target;
        // The row count is read before totalPages is decremented and the label is refreshed.
        activity.totalRows = activity.tableHelper.getRow(activity.selectedIndex);
        activity.totalPages--;
        ActivityEmployee.updateCountLabel(activity);
    }

    @Override
    public void onRowUpdated(JSONObject row) {
        ActivityEmployee activity = (ActivityEmployee) this.target;
        int selected = activity.selectedIndex;
        // A negative selectedIndex means no row is selected, and the update is dropped.
        if (selected >= 0) {
            activity.currentRow = row;
            activity.tableHelper.setCell(selected, row);
        }
    }

    @Override
    public ModelLoader build(MultiModelLoaderFactory cookie) {
        switch (this.kind) {
            case 0: {
                // Kind 0 builds a resource loader on top of the factory's Uri to
                // ParcelFileDescriptor loader. Every other kind opens URIs through this object.
                ModelLoader uriLoader = cookie.build(Uri.class, ParcelFileDescriptor.class);
                Resources resources = (Resources) this.target;
                return new ResourceLoader(resources, uriLoader);
            }
            default:
                return new UriLoader(this);
        }
    }

    @Override
    public void teardown() {
    }

    /**
     * Shifts every holder at or after start by offset, so start 4 with offset 2 turns position 4
     * into 6. A negative offset moves holders toward the front.
     */
    public void offsetPositions(int start, int offset) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        int childCount = recyclerView.f.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewHolder holder = RecyclerView.I(recyclerView.f.getChildAt(i));
            if (holder != null && !holder.shouldIgnore() && holder.position >= start) {
                holder.offsetPosition(offset, false);
                recyclerView.f0_3.structureChanged = true;
            }
        }
        ArrayList<ViewHolder> cachedViews = recyclerView.c.cachedViews;
        int cachedCount = cachedViews.size();
        for (int i = 0; i < cachedCount; i++) {
            ViewHolder cachedHolder = cachedViews.get(i);
            if (cachedHolder != null && cachedHolder.position >= start) {
                cachedHolder.offsetPosition(offset, true);
            }
        }
        recyclerView.requestLayout();
        recyclerView.i0 = true;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 11:
                // Kind 11 appends the wrapped fragment to the default identity string.
                StringBuilder builder = new StringBuilder(super.toString());
                builder.append("{fragment=");
                Fragment fragment = (Fragment) this.target;
                builder.append(fragment);
                builder.append("}");
                return builder.toString();
            default:
                return super.toString();
        }
    }
}
