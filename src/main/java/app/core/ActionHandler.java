/*
 * Serves as one callback object for many screens and helpers, with the int kind fixed in each
 * constructor deciding what primary and secondary hold and which branch runs. The per-screen
 * constructors pair a screen in secondary with a click listener built around this instance in
 * primary. setupMenu wires those listeners into a popup menu layout, and onAttach sets which menu
 * items are enabled from the screen's current selection. onResponse applies JSON replies to
 * spinners, an autocomplete field or a resident dialog. The other callbacks read their fields by
 * type and do not check kind: window insets for a ViewPager, a Glide decode check, a growable int
 * table, a name-to-list registry and delegation to a map WebView.
 */
package app.core;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ExceptionCatchingInputStream;

import com.amap.api.maps.IAMapJsCallback;
import com.amap.api.maps.IAMapWebView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dradevex.cims.ActivityBuilding;
import com.dradevex.cims.ActivityCar;
import com.dradevex.cims.ActivityHouse;
import com.dradevex.cims.ActivityLease;
import com.dradevex.cims.ActivityMain;
import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.ActivitySchedule;
import com.dradevex.cims.ActivityShops;
import com.dradevex.cims.ActivityUnits;
import com.dradevex.cims.ActivityUser;
import com.dradevex.cims.AutoCompleteTextViewEx;
import com.dradevex.cims.MapWebView;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.ui2.ActionCallback;
import app.ui2.AppUtils;
import app.ui2.ChangeResidentDialog;
import app.ui2.ExtendField;
import app.ui2.FamilyNode;
import app.ui2.JsonCallback4;
import app.ui2.LayoutCallback;
import app.ui2.Refreshable;
import app.ui2.UnitsClickListener;
import app.ui2.MenuClickListener;

import app.location.p4_2;
import app.location.StringCodec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Shared handler; the kind value selects which role an instance plays.
public final class ActionHandler implements Downsampler.DecodeCallbacks, OnApplyWindowInsetsListener, LayoutCallback, JsonCallback4, Refreshable, IAMapWebView, ActionCallback {

    /**
     * Holds the kind 0 instance that getInstance creates on its first call and returns on every
     * later call.
     */
    public static ActionHandler instance;

    /**
     * Only onAttach, setupMenu and onResponse switch on this value. The other callbacks assume
     * primary and secondary already hold the types they cast to.
     */
    private final int kind;
    /**
     * Untyped slot whose content depends on kind. A method that casts it to the wrong type throws
     * ClassCastException.
     */
    public Object primary;
    public Object secondary;

    /**
     * The flag is not stored, so primary and secondary stay null until a caller assigns them
     * through the public fields.
     */
    public ActionHandler(int kind, boolean flag) {
        this.kind = kind;
    }

    public ActionHandler(Object primary, int kind, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Takes secondary before primary, which is the reverse of the three-argument constructor. The
     * boolean only selects this overload.
     */
    public ActionHandler(Object secondary, Object primary, int kind, boolean flag) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Kind 21. The map callbacks below forward to this view. The constructor installs a WebClient
     * that wraps this handler before any page loads.
     */
    public ActionHandler(MapWebView amapWebView) {
        this.kind = 21;
        this.primary = amapWebView;
        if (amapWebView != null) {
            amapWebView.setWebViewClient(new app.ui2.WebClient(1, this));
        }
    }

    /**
     * Kind 0, used by getInstance. Keeps the application context so the singleton does not pin an
     * activity. Secondary holds whatever KeyValueStore returns for the decoded key.
     */
    public ActionHandler(Context context) {
        this.kind = 0;
        this.primary = context.getApplicationContext();
        this.secondary = KeyValueStore.get(StringCodec.decode("RYW1hcF9kZXZpY2VfYWRpdQ"));
    }

    /**
     * Kind 23 prepares the name list and name-to-entries map that getOrAddEntries needs. Kind 27
     * prepares two rectangles. Any other kind leaves both slots null.
     */
    public ActionHandler(int kind) {
        this.kind = kind;
        switch (kind) {
            case 23:
                primary = new ArrayList<>();
                secondary = new HashMap<>();
                return;
            case 27:
                primary = new Rect();
                secondary = new Rect();
                return;
        }
    }

    /**
     * Kind 9. Like the other screen constructors, it keeps the screen in secondary and a listener
     * that calls back into this handler in primary, which setupMenu later attaches to the menu
     * items.
     */
    public ActionHandler(ActivityBuilding memberFragment) {
        this.kind = 9;
        this.secondary = memberFragment;
        this.primary = new MenuClickListener(12, this);
    }

    /**
     * Kind 2 with an Animation. The Animator overload shares the kind, so exactly one of the two
     * slots is non-null and tells them apart.
     */
    public ActionHandler(Animation animation) {
        this.kind = 2;
        this.primary = animation;
        this.secondary = null;
    }

    public ActionHandler(Animator animator) {
        this.kind = 2;
        this.primary = null;
        this.secondary = animator;
    }

    public ActionHandler(ActivityUser format) {
        this.kind = 18;
        this.secondary = format;
        this.primary = new app.ui2.ClickListener(28, this);
    }

    public ActionHandler(ActivityUnits memberFragment) {
        this.kind = 17;
        this.secondary = memberFragment;
        this.primary = new UnitsClickListener(this, 0);
    }

    public ActionHandler(ActivityCar mainFragment) {
        this.kind = 10;
        this.secondary = mainFragment;
        this.primary = new MenuClickListener(14, this);
    }

    /**
     * Kind 25. The Rect in primary is scratch space that onApplyWindowInsets overwrites on each
     * call.
     */
    public ActionHandler(ViewPager viewPager) {
        this.kind = 25;
        this.secondary = viewPager;
        this.primary = new Rect();
    }

    public ActionHandler(ActivityMember appbar) {
        this.kind = 14;
        this.secondary = appbar;
        this.primary = new app.ui2.ClickListener(13, this);
    }

    public ActionHandler(ActivityShops activityShops) {
        this.kind = 16;
        this.secondary = activityShops;
        this.primary = new app.ui2.ClickListener(25, this);
    }

    public ActionHandler(ActivityMain activityMain) {
        this.kind = 13;
        this.secondary = activityMain;
        this.primary = new app.ui2.ClickListener(9, this);
    }

    /**
     * Double-checked locking, so only the first call pays for the synchronized block. The Context
     * argument is ignored once the instance exists.
     */
    public static ActionHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (ActionHandler.class) {
                if (instance == null) {
                    instance = new ActionHandler(context);
                }
            }
        }
        return instance;
    }

    /**
     * Maps only the exact text "[]" to an empty string. Any other value, null included, comes back
     * unchanged.
     */
    public static String emptyToNull(String text) {
        if ("[]".equals(text)) return "";
        return text;
    }

    private void attachLayout(LinearLayout layout) {

    }

    private void detachLayout(LinearLayout layout) {

    }

    @Override
    public void onAttach(LinearLayout layout) {
        // Updates the enabled state of menu items for the screen chosen by kind. Kinds 10 and 13
        // change nothing here.
        switch (kind) {
            case 9: {
                View editItem = layout.findViewById(R.id.menuEdit);
                ActivityBuilding activity = (ActivityBuilding) secondary;
                FamilyNode selected = activity.selectedItem;
                boolean unitEnabled = true;
                // Edit needs a selected node. Delete also requires that node to have no children,
                // so a node with 2 children can be edited but not deleted.
                editItem.setEnabled(selected != null);
                View delItem = layout.findViewById(R.id.menuDel);
                FamilyNode selectedForDel = activity.selectedItem;
                delItem.setEnabled(selectedForDel != null && selectedForDel.children.size() == 0);
                FamilyNode current = activity.selectedItem;
                if (current != null) {
                    int level = current.level;
                    // Add is enabled for every level except 0 and 3.
                    if (level != 0 && level != 3) {
                        layout.findViewById(R.id.menuAdd).setEnabled(true);
                    } else {
                        layout.findViewById(R.id.menuAdd).setEnabled(false);
                    }
                    int currentLevel = activity.selectedItem.level;
                    // Unit stays enabled only for a selected node whose level is not 0, 1, 2 or 6.
                    // For example, level 4 enables it and level 2 disables it.
                    if (currentLevel == 0 || currentLevel == 1 || currentLevel == 2 || currentLevel == 6) {
                        unitEnabled = false;
                    }
                } else {
                    unitEnabled = false;
                }
                layout.findViewById(R.id.menuUnit).setEnabled(unitEnabled);
                return;
            }
            case 10:
            case 13:
                break;
            case 14: {
                // Address is disabled whenever the member check with argument 1 returns true.
                boolean hasMore = ActivityMember.checkHeadSelected((ActivityMember) secondary, 1);
                layout.findViewById(R.id.menuAddress).setEnabled(!hasMore);
                break;
            }
            case 16: {
                ActivityShops shopsFragmentEx = (ActivityShops) secondary;
                JSONObject row = shopsFragmentEx.adapter.getItem(shopsFragmentEx.selectedPosition);
                // House is enabled only for a positive hid. A row without hid disables it, while a
                // parse failure leaves the previous state.
                if (row.has("hid")) {
                    try {
                        int hid = row.getInt("hid");
                        layout.findViewById(R.id.menuHouse).setEnabled(hid > 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    layout.findViewById(R.id.menuHouse).setEnabled(false);
                }
                return;
            }
            case 17: {
                ActivityUnits fragment = (ActivityUnits) secondary;
                // Note is enabled only while the note array is empty. When the key is absent, the
                // item keeps whatever state it had.
                if (fragment.unitData.has("note")) {
                    try {
                        JSONArray ja = fragment.unitData.getJSONArray("note");
                        layout.findViewById(R.id.menuNote).setEnabled(ja.length() == 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            default: {
                ActivityUser activityUser = (ActivityUser) secondary;
                if (activityUser.extraParams.has("uid")) {
                    try {
                        // pendingFlag keeps its previous value when uid is missing or unreadable,
                        // and the self-check below compares against that value.
                        activityUser.pendingFlag = activityUser.extraParams.getInt("uid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Activate is offered only to inactive users. Deactivate needs an active user that
                // is not the signed-in one and, outside all-groups mode, a cid equal to
                // AppUtils.currentCommunityId when cid is present.
                boolean active = false;
                if (activityUser.extraParams.has("active")) {
                    try {
                        active = activityUser.extraParams.getInt("active") != 0;
                        activityUser.extraParams.getString("name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Activate's state is taken from the raw active flag before the later checks
                // narrow it, so those checks affect only Deactivate.
                layout.findViewById(R.id.menuActive).setEnabled(!active);
                // The signed-in user cannot deactivate itself
                if (active && activityUser.pendingFlag == AppUtils.sessionUserId) {
                    active = false;
                }
                if (active && !activityUser.isAllGroups && activityUser.extraParams.has("cid")) {
                    try {
                        active = activityUser.extraParams.getInt("cid") == AppUtils.currentCommunityId;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                layout.findViewById(R.id.menuUnactive).setEnabled(active);
                return;
            }
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (kind) {
            default: {
                // The view handles the insets first. When it consumes them, the children are never
                // consulted and the result is returned unchanged.
                WindowInsetsCompat applied = ViewCompat.onApplyWindowInsets(view, insets);
                if (!applied.isConsumed()) {
                    Rect rect = (Rect) primary;
                    rect.left = applied.getSystemWindowInsetLeft();
                    rect.top = applied.getSystemWindowInsetTop();
                    rect.right = applied.getSystemWindowInsetRight();
                    rect.bottom = applied.getSystemWindowInsetBottom();
                    ViewGroup pager = (ViewPager) secondary;
                    int childCount = pager.getChildCount();
                    // Each page receives the full insets, and the rect keeps the smallest value
                    // per side. For example, a top of 24 with one page reporting 0 leaves top at
                    // 0.
                    for (int i = 0; i < childCount; i++) {
                        WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(pager.getChildAt(i), applied);
                        rect.left = Math.min(childInsets.getSystemWindowInsetLeft(), rect.left);
                        rect.top = Math.min(childInsets.getSystemWindowInsetTop(), rect.top);
                        rect.right = Math.min(childInsets.getSystemWindowInsetRight(), rect.right);
                        rect.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), rect.bottom);
                    }
                    // The caller gets back insets reduced to what every page left unconsumed.
                    applied = applied.replaceSystemWindowInsets(rect.left, rect.top, rect.right, rect.bottom);
                }
                return applied;
            }
        }
    }

    @Override
    public void addAMapJavascriptInterface(IAMapJsCallback callback, String name) {
        // Each map delegate checks for a null view and then does nothing, or reports 0 for the
        // size getters.
        MapWebView webView = (MapWebView) primary;
        if (webView != null) {
            webView.addJavascriptInterface(callback, name);
        }
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams params) {
        MapWebView webView = (MapWebView) primary;
        if (webView != null && view != null) {
            webView.addView(view, params);
        }
    }

    @Override
    public void onDone() {
        ActivitySchedule activity = (ActivitySchedule) secondary;
        // Rows created during the initial load are skipped and not appended.
        if (!activity.initialLoad) {
            app.ui2.RecordListAdapter loader = activity.adapter;
            // Only append when every known row is already shown
            if (loader.loadedCount == loader.totalCount) {
                loader.rows.put((JSONObject) primary);
                Object[] args = new Object[2];
                // With 20 of 20 shown, the new row makes both counts 21. The summary text is
                // reformatted and the adapter is told about one insertion at index 20.
                int shown = loader.loadedCount = loader.rows.length();
                loader.totalCount++;
                Locale locale = Locale.CHINA;
                args[0] = shown;
                args[1] = loader.totalCount;
                String text = String.format(locale, "\u52a0\u8f7d %d \u5171 %d \u6761", args);
                ((ActivitySchedule) loader.clickListener).resultText.setText(text);
                int position = loader.totalCount - 1;
                loader.notifyItemRangeInserted(position, 1);
            }
        }
    }

    @Override
    public void onDecodeComplete(BitmapPool pool, Bitmap bitmap) {
        try {
            // The stream in secondary records an IOException instead of throwing it during
            // decoding. It is checked here once decoding finishes.
            IOException exception = ((ExceptionCatchingInputStream) secondary).getException();
            if (exception != null) {
                if (bitmap != null) {
                    // The decoded bitmap goes back to the pool before the error propagates, so its
                    // memory can be reused.
                    pool.put(bitmap);
                }
                throw exception;
            }
        } catch (Throwable thrown) {
            // The catch also catches the IOException thrown just above and rethrows it unchanged,
            // even though this method declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        MapWebView webView = (MapWebView) primary;
        if (webView != null) {
            webView.evaluateJavascript(script, resultCallback);
        }
    }

    @Override
    public void onRefresh() {
        ExtendField field = (ExtendField) primary;
        // Empty text is not saved, so clearing the field leaves the stored value as it was.
        String value = field.idCardView.getText().toString();
        if (value.length() > 0) {
            AppUtils.saveField(secondary, field.idCardView, value);
        }
    }

    @Override
    public int getHeight() {
        MapWebView webView = (MapWebView) primary;
        if (webView != null) {
            return webView.getHeight();
        }
        return 0;
    }

    @Override
    public int getWidth() {
        MapWebView webView = (MapWebView) primary;
        if (webView != null) {
            return webView.getWidth();
        }
        return 0;
    }

    public void ensureCapacity(int size) {
        int[] data = (int[]) primary;
        if (data == null) {
            // A first call with size 5 creates 11 slots, the larger of size and 10 plus one, all
            // set to -1 as the empty marker.
            int[] created = new int[Math.max(size, 10) + 1];
            primary = created;
            Arrays.fill(created, -1);
        } else if (size >= data.length) {
            int length;
            // Doubles the length until it exceeds size. For example, length 11 and size 30 gives
            // 22 and then 44.
            for (length = data.length; length <= size; length *= 2) {
            }
            System.arraycopy(data, 0, primary = new int[length], 0, data.length);
            int[] grown = (int[]) primary;
            // Only the new tail is filled with -1. The copied entries keep their values.
            Arrays.fill(grown, data.length, grown.length, -1);
        }
    }

    /**
     * Synchronized because the name list and the map are updated together. Each name is recorded
     * once, in first-request order.
     */
    public synchronized List getOrAddEntries(String name) {
        if (!((ArrayList) primary).contains(name)) {
            ((ArrayList) primary).add(name);
        }
        // Returns the same live list on every call for a name, so entries a caller adds are
        // visible to later callers.
        List entries = (List) ((HashMap) secondary).get(name);
        if (entries == null) {
            entries = new ArrayList<>();
            ((HashMap) secondary).put(name, entries);
        }
        return entries;
    }

    @Override
    public void onObtainBounds() {
        RecyclableBufferedInputStream stream = (RecyclableBufferedInputStream) primary;
        // Called when Glide obtains image bounds. It adjusts the buffered stream's mark limit
        // before the stream is read again.
        stream.fixMarkLimit();
    }

    @Override
    public void loadUrl(String url) {
        MapWebView webView = (MapWebView) primary;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Only records the client in secondary. The view keeps the WebClient installed by the
        // constructor.
        this.secondary = client;
    }

    @Override
    public void onResponse(JSONObject object) {
        // Kinds 11 and 12 fill a unit spinner, kind 19 fills autocomplete suggestions, and any
        // other kind fills a resident dialog. A positive ret shows the server error and skips the
        // update.
        switch (kind) {
            case 11: {
                ActivityHouse activity = (ActivityHouse) primary;
                if (object != null) {
                    try {
                        int ret = object.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(activity.rootActivity, ret, object, null);
                            return;
                        }
                        // Secondary holds the query text that produced this reply. It is recorded
                        // only after a successful reply.
                        activity.lastUnitQuery = (String) secondary;
                        JSONArray jsonArray = object.getJSONArray("unit");
                        ArrayList units = activity.unitList;
                        // The list is cleared before refilling, so units from an earlier query
                        // never linger.
                        units.clear();
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            units.add(jsonArray.getString(i));
                        }
                        activity.unitSpinner.setItems(units);
                        SpinnerEx spinner = activity.unitSpinner;
                        // The spinner's current text is passed back after its items are replaced.
                        spinner.setSelected(spinner.getText().toString());
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToast(activity.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToast(activity.rootActivity, R.string.error);
                }
                return;
            }
            case 12: {
                ActivityLease activity = (ActivityLease) primary;
                if (object != null) {
                    try {
                        int ret = object.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(activity.rootActivity, ret, object, null);
                        } else {
                            // Same flow as kind 11, but for the lease screen.
                            activity.lastUnitQuery = (String) secondary;
                            JSONArray jsonArray = object.getJSONArray("unit");
                            activity.unitList.clear();
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                activity.unitList.add(jsonArray.getString(i));
                            }
                            activity.unitSpinner.setItems(activity.unitList);
                            SpinnerEx spinner = activity.unitSpinner;
                            spinner.setSelected(spinner.getText().toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToast(activity.rootActivity, R.string.jsonError);
                    }
                } else {
                    AppUtils.showToast(activity.rootActivity, R.string.error);
                }
                return;
            }
            case 19:
                if (object != null) {
                    try {
                        int ret = object.getInt("ret");
                        AutoCompleteTextViewEx textView = (AutoCompleteTextViewEx) primary;
                        if (ret > 0) {
                            AppUtils.showErrorDialog(textView.getContext(), ret, object, null);
                            return;
                        }
                        // Old suggestions are dropped even when the reply has no rows key, and the
                        // adapter is still notified so the cleared list is displayed.
                        textView.items.clear();
                        if (object.has("rows")) {
                            JSONArray jsonArray = object.getJSONArray("rows");
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                String value = jsonArray.getJSONObject(i).getString("v");
                                // Skip the text that is already typed
                                if (!value.equals((String) secondary)) {
                                    textView.items.add(value);
                                }
                            }
                            // The dropdown opens only when at least one suggestion differs from
                            // the typed text.
                            if (textView.items.size() > 0) {
                                textView.showDropDown();
                            }
                        }
                        textView.adapter.notifyDataSetChanged();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            default: {
                ChangeResidentDialog dialog = (ChangeResidentDialog) secondary;
                if (object != null) {
                    try {
                        int ret = object.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(dialog.activity, ret, object, null);
                        } else {
                            // Secondary is the dialog and primary is the JSON request whose name
                            // was searched. The table is redrawn from the new rows.
                            dialog.residents = object.getJSONArray("rows");
                            ChangeResidentDialog.fillTable(dialog);
                            // The name is stored even when empty, but only a non-empty name
                            // enables the add button. An empty name leaves the button's previous
                            // state.
                            if (!(dialog.searchName = ((JSONObject) primary).getString("name")).isEmpty()) {
                                dialog.addButton.setEnabled(true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToast(dialog.activity, R.string.error);
                }
                return;
            }
        }
    }

    @Override
    public void setupMenu(LinearLayout layout) {
        // Attaches this handler's listener from primary to the menu items for the screen chosen by
        // kind. Enabled states are set separately in onAttach.
        switch (kind) {
            case 9: {
                MenuClickListener listener = (MenuClickListener) primary;
                layout.findViewById(R.id.menuAdd).setOnClickListener(listener);
                layout.findViewById(R.id.menuEdit).setOnClickListener(listener);
                layout.findViewById(R.id.menuDel).setOnClickListener(listener);
                layout.findViewById(R.id.menuUnit).setOnClickListener(listener);
                return;
            }
            case 10: {
                MenuClickListener listener = (MenuClickListener) primary;
                layout.findViewById(R.id.menuPerson).setOnClickListener(listener);
                layout.findViewById(R.id.menuFamily).setOnClickListener(listener);
                // Kind 10 wires two items and hides the third instead of disabling it.
                layout.findViewById(R.id.menuKinsfolk).setVisibility(View.GONE);
                return;
            }
            case 13: {
                int count = AppUtils.communityIds.size();
                LayoutInflater inflater = LayoutInflater.from(((ActivityMain) secondary).rootActivity);
                // One item per entry in AppUtils.communityIds. The tag carries the key for the click
                // listener, and the entry equal to AppUtils.currentCommunityId is disabled.
                for (int i = 0; i < count; i++) {
                    Integer key = AppUtils.communityIds.get(i);
                    int keyValue = key;
                    View v = inflater.inflate(R.layout.pop_menu_item, null);
                    // Only the first inflated item gets the distinct background.
                    if (i == 0) {
                        v.setBackgroundResource(R.drawable.bg_menu_item_);
                    }
                    ((ImageView) v.findViewById(R.id.icon)).setImageResource(R.drawable.ic_community);
                    ((TextView) v.findViewById(R.id.text)).setText(AppUtils.communityName(keyValue));
                    v.setTag(key);
                    // Selecting the current community again is blocked. For example, with ids 3
                    // and 7 and current 7, only the item for 3 is clickable.
                    v.setEnabled(keyValue != AppUtils.currentCommunityId);
                    v.setOnClickListener((app.ui2.ClickListener) primary);
                    layout.addView(v);
                }
                return;
            }
            case 14: {
                app.ui2.ClickListener listener = (app.ui2.ClickListener) primary;
                layout.findViewById(R.id.menuPerson).setOnClickListener(listener);
                // When cTypeFilter is below 100, the edit items get listeners. Otherwise they are
                // disabled and get no listener.
                if (AppUtils.cTypeFilter < 100) {
                    layout.findViewById(R.id.menuEdit).setOnClickListener(listener);
                    layout.findViewById(R.id.menuAddress).setOnClickListener(listener);
                    layout.findViewById(R.id.menuKinsfolk).setOnClickListener(listener);
                } else {
                    layout.findViewById(R.id.menuEdit).setEnabled(false);
                    layout.findViewById(R.id.menuAddress).setEnabled(false);
                    layout.findViewById(R.id.menuKinsfolk).setEnabled(false);
                }
                return;
            }
            case 16: {
                app.ui2.ClickListener listener = (app.ui2.ClickListener) primary;
                layout.findViewById(R.id.menuShop).setOnClickListener(listener);
                layout.findViewById(R.id.menuHouse).setOnClickListener(listener);
                return;
            }
            case 17: {
                UnitsClickListener listener = (UnitsClickListener) primary;
                layout.findViewById(R.id.menuView).setOnClickListener(listener);
                // Each permission check either wires the item or disables it. View and Note are
                // always wired.
                if (AppUtils.hasPermission(1073745920L)) {
                    layout.findViewById(R.id.menuHouse).setOnClickListener(listener);
                } else {
                    layout.findViewById(R.id.menuHouse).setEnabled(false);
                }
                if (AppUtils.hasPermission(1073750016L)) {
                    layout.findViewById(R.id.menuLease).setOnClickListener(listener);
                } else {
                    layout.findViewById(R.id.menuLease).setEnabled(false);
                }
                if (AppUtils.hasPermission(1073758208L)) {
                    layout.findViewById(R.id.menuShop).setOnClickListener(listener);
                } else {
                    layout.findViewById(R.id.menuShop).setEnabled(false);
                }

                if (AppUtils.hasPermission(1073872896L)) {
                    layout.findViewById(R.id.menuFamily).setOnClickListener(listener);
                } else {
                    layout.findViewById(R.id.menuFamily).setEnabled(false);
                }

                layout.findViewById(R.id.menuNote).setOnClickListener(listener);
                return;
            }
            default: {
                ActivityUser fragment = (ActivityUser) secondary;
                app.ui2.ClickListener listener = (app.ui2.ClickListener) primary;
                // Edit is available in all-groups mode or with flagPower. Password requires
                // all-groups mode.
                if (fragment.isAllGroups || fragment.flagPower) {
                    layout.findViewById(R.id.menuEdit).setOnClickListener(listener);
                } else {
                    layout.findViewById(R.id.menuEdit).setEnabled(false);
                }
                if (fragment.isAllGroups) {
                    layout.findViewById(R.id.menuPassword).setOnClickListener(listener);
                } else {
                    layout.findViewById(R.id.menuPassword).setEnabled(false);
                }
                // Both items always get listeners. Their enabled state comes from onAttach.
                layout.findViewById(R.id.menuActive).setOnClickListener(listener);
                layout.findViewById(R.id.menuUnactive).setOnClickListener(listener);
                return;
            }
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so any Throwable, checked or not, is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...). The method
        // never returns.
        throw (T) thrown;
    }
}
