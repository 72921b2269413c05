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

import androidx.viewpager.widget.ViewPager;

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

import app.location.p4_2;
import app.location.z3_2;
import app.location.StringCodec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Shared handler; the kind value selects which role an instance plays.
public final class ActionHandler implements d2.m_2, j0.w_2, LayoutCallback, JsonCallback4, Refreshable, IAMapWebView, ActionCallback {

    public static ActionHandler instance;

    private final int kind;
    public Object primary;
    public Object secondary;

    public ActionHandler(int kind, boolean flag) {
        this.kind = kind;
    }

    public ActionHandler(Object primary, int kind, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    public ActionHandler(Object secondary, Object primary, int kind, boolean flag) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    public ActionHandler(MapWebView amapWebView) {
        this.kind = 21;
        this.primary = amapWebView;
        if (amapWebView != null) {
            amapWebView.setWebViewClient(new app.ui2.WebClient(1, this));
        }
    }

    /**
     * Keeps the application context rather than the caller's, so the shared instance does not hold
     * an activity.
     */
    public ActionHandler(Context context) {
        this.kind = 0;
        this.primary = context.getApplicationContext();
        this.secondary = KeyValueStore.get(StringCodec.decode("RYW1hcF9kZXZpY2VfYWRpdQ"));
    }

    /**
     * Kind 23 backs the class registry methods, kind 27 holds two reusable rects, and the default
     * backs the holder record methods.
     */
    public ActionHandler(int kind) {
        this.kind = kind;
        switch (kind) {
            case 23:
                primary = new ArrayList<>();
                secondary = new HashMap<>();
                return;
            case 24:
                primary = new StringBuilder();
                secondary = new q1.b_2();
                return;
            case 27:
                primary = new Rect();
                secondary = new Rect();
                return;
            default:
                primary = new n.k_2();
                secondary = new n.e_2();
                return;
        }
    }

    public ActionHandler(ActivityBuilding memberFragment) {
        this.kind = 9;
        this.secondary = memberFragment;
        this.primary = new com.google.android.material.datepicker.l_2(12, this);
    }

    /**
     * Kind 2 holds either an Animation in primary or an Animator in secondary, never both.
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

    public ActionHandler(EditText editText) {
        this.kind = 26;
        this.primary = editText;
        t0.j_2 watcher = new t0.j_2(editText);
        this.secondary = watcher;
        editText.addTextChangedListener(watcher);
        // The factory is created once under the lock. If the class lookup fails, the error is
        // dropped and the factory is still installed.
        if (t0.a_2.b == null) {
            Object lock = t0.a_2.a;
            synchronized (lock) {
                if (t0.a_2.b == null) {
                    t0.a_2 factory = new t0.a_2();
                    try {
                        t0.a_2.c = Class.forName("android.text.DynamicLayout$ChangeWatcher", false,
                                t0.a_2.class.getClassLoader());
                    } catch (Throwable e) {
                    }
                    t0.a_2.b = factory;
                }
            }
        }
        editText.setEditableFactory(t0.a_2.b);
    }

    public ActionHandler(ActivityUnits memberFragment) {
        this.kind = 17;
        this.secondary = memberFragment;
        this.primary = new UnitsClickListener(this, 0);
    }

    public ActionHandler(ActivityCar mainFragment) {
        this.kind = 10;
        this.secondary = mainFragment;
        this.primary = new com.google.android.material.datepicker.l_2(14, this);
    }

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
     * Creates the shared instance on first call. Later calls return it whatever context they pass.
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
     * Through optString an empty JSON array field reads as "[]". That text is mapped to an empty
     * string; null is never produced.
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
        switch (kind) {
            case 9: {
                View editItem = layout.findViewById(R.id.menuEdit);
                ActivityBuilding activity = (ActivityBuilding) secondary;
                FamilyNode selected = activity.selectedItem;
                // Unit stays enabled unless nothing is selected or the level is 0, 1, 2 or 6.
                boolean unitEnabled = true;
                editItem.setEnabled(selected != null);
                View delItem = layout.findViewById(R.id.menuDel);
                FamilyNode selectedForDel = activity.selectedItem;
                // Delete is allowed only for a selected node without children.
                delItem.setEnabled(selectedForDel != null && selectedForDel.children.size() == 0);
                FamilyNode current = activity.selectedItem;
                if (current != null) {
                    int level = current.level;
                    // Add is allowed for any selected level except 0 and 3.
                    if (level != 0 && level != 3) {
                        layout.findViewById(R.id.menuAdd).setEnabled(true);
                    } else {
                        layout.findViewById(R.id.menuAdd).setEnabled(false);
                    }
                    int currentLevel = activity.selectedItem.level;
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
                boolean hasMore = ActivityMember.hasMoreRows((ActivityMember) secondary, 1);
                layout.findViewById(R.id.menuAddress).setEnabled(!hasMore);
                break;
            }
            case 16: {
                ActivityShops shopsFragmentEx = (ActivityShops) secondary;
                JSONObject row = shopsFragmentEx.adapter.getRow(shopsFragmentEx.selectedPosition);
                // A missing hid disables the house item. A JSON error leaves its state unchanged.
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
                // The note item is enabled only for an empty note array. Without a "note" key the
                // item keeps its state.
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
                        activityUser.pendingFlag = activityUser.extraParams.getInt("uid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Activate is offered only to inactive users. Deactivate needs an active user that
                // is not the signed-in one and, outside all-groups mode, a cid equal to
                // AppUtils.loadedCount when cid is present.
                boolean active = false;
                if (activityUser.extraParams.has("active")) {
                    try {
                        active = activityUser.extraParams.getInt("active") != 0;
                        activityUser.extraParams.getString("name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                layout.findViewById(R.id.menuActive).setEnabled(!active);
                // The signed-in user cannot deactivate itself
                if (active && activityUser.pendingFlag == AppUtils.sessionUserId) {
                    active = false;
                }
                if (active && !activityUser.isAllGroups && activityUser.extraParams.has("cid")) {
                    try {
                        active = activityUser.extraParams.getInt("cid") == AppUtils.loadedCount;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                layout.findViewById(R.id.menuUnactive).setEnabled(active);
                return;
            }
        }
    }

    /**
     * In kind 8 the view's padding and margins follow the window insets. In other kinds the insets
     * are dispatched to each ViewPager child.
     */
    @Override
    public j0.a2_2 C(View view, j0.a2_2 insets) {
        switch (kind) {
            case 8: {
                i3.b0_2 initialPadding = (i3.b0_2) secondary;
                int startPadding = initialPadding.a;
                f.i0_2 holder = (f.i0_2) primary;
                j0.y1_2 impl = insets.a;
                b0.c_2 barInsets = impl.f(7);
                b0.c_2 gestureInsets = impl.f(32);
                int topInset = barInsets.b;
                BottomSheetBehavior behavior = (BottomSheetBehavior) holder.c;
                behavior.x = topInset;
                boolean rtl = i3.z_2.f(view);
                int paddingBottom = view.getPaddingBottom();
                int paddingLeft = view.getPaddingLeft();
                int paddingRight = view.getPaddingRight();
                boolean fitBottom = behavior.p;
                if (fitBottom) {
                    paddingBottom = (behavior.w = insets.a()) + initialPadding.c;
                }
                int endPadding = initialPadding.b;
                boolean fitLeft = behavior.q;
                int leftInset = barInsets.a;
                if (fitLeft) {
                    // In RTL layouts the start and end paddings swap sides before the bar inset is
                    // added.
                    paddingLeft = (rtl ? endPadding : startPadding) + leftInset;
                }
                boolean fitRight = behavior.r;
                int rightInset = barInsets.c;
                if (fitRight) {
                    paddingRight = (!rtl ? endPadding : startPadding) + rightInset;
                }
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                boolean changed = false;
                // Margins are written back only when one actually changed, which avoids an extra
                // layout pass.
                if (behavior.t && layoutParams.leftMargin != leftInset) {
                    layoutParams.leftMargin = leftInset;
                    changed = true;
                }
                if (behavior.u && layoutParams.rightMargin != rightInset) {
                    layoutParams.rightMargin = rightInset;
                    changed = true;
                }
                if (behavior.v && layoutParams.topMargin != barInsets.b) {
                    layoutParams.topMargin = barInsets.b;
                    changed = true;
                }
                if (changed) {
                    view.setLayoutParams(layoutParams);
                }
                view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
                boolean handleGestures = holder.b;
                if (handleGestures) {
                    behavior.n = gestureInsets.d;
                }
                // behavior.N() runs only when a value it reads (bottom inset or gesture inset) may
                // have changed.
                if (fitBottom || handleGestures) {
                    behavior.N();
                }
                return insets;
            }
            default: {
                j0.a2_2 applied = j0.w0_2.i(view, insets);
                // The rect from primary is reused across calls. Each side ends as the smallest
                // inset any child left, starting from the inset applied to the pager itself.
                if (!applied.a.m()) {
                    Rect rect = (Rect) primary;
                    rect.left = applied.b();
                    rect.top = applied.d();
                    rect.right = applied.c();
                    rect.bottom = applied.a();
                    ViewGroup pager = (ViewPager) secondary;
                    int childCount = pager.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        j0.a2_2 childInsets = j0.w0_2.b(pager.getChildAt(i), applied);
                        rect.left = Math.min(childInsets.b(), rect.left);
                        rect.top = Math.min(childInsets.d(), rect.top);
                        rect.right = Math.min(childInsets.c(), rect.right);
                        rect.bottom = Math.min(childInsets.a(), rect.bottom);
                    }
                    applied = applied.f(rect.left, rect.top, rect.right, rect.bottom);
                }
                return applied;
            }
        }
    }

    /**
     * Any missing object or array (regeocode, addressComponent, streetNumber, pois, aois) throws
     * inside the try, and the whole parse then returns null.
     */
    public m4.z2_2 parseRegeocode(String result) {
        try {
            m4.z2_2 regeocode = new m4.z2_2();
            JSONObject regeoJsonObject = new JSONObject(result).optJSONObject("regeocode");
            JSONObject addressJsonObject = regeoJsonObject.optJSONObject("addressComponent");
            regeocode.i = emptyToNull(addressJsonObject.optString("country"));
            String province = emptyToNull(addressJsonObject.optString("province"));
            regeocode.b = province;
            String cityCode = emptyToNull(addressJsonObject.optString("citycode"));
            regeocode.e = cityCode;
            String city = addressJsonObject.optString("city");
            // For city codes ending in these suffixes, the province replaces the city when the
            // province is non-empty. Other codes keep the city field.
            if (!cityCode.endsWith("010") && !cityCode.endsWith("021") && !cityCode.endsWith("022") && !cityCode.endsWith("023")) {
                city = emptyToNull(city);
                regeocode.c = city;
            } else if (province != null && province.length() > 0) {
                regeocode.c = province;
                city = province;
            }
            // An empty city, from either branch, falls back to the province.
            if (TextUtils.isEmpty(city)) {
                regeocode.c = province;
                city = province;
            }

            String district = regeocode.d = emptyToNull(addressJsonObject.optString("district"));
            String adCode = regeocode.f = emptyToNull(addressJsonObject.optString("adcode"));
            JSONObject streeNumberObject = addressJsonObject.optJSONObject("streetNumber");
            String street = emptyToNull(streeNumberObject.optString("street"));
            regeocode.k = street;
            regeocode.j = street;
            String streetNumber = regeocode.l = emptyToNull(streeNumberObject.optString("number"));

            JSONArray pois = regeoJsonObject.optJSONArray("pois");
            // Only the first POI and the first AOI are used. An empty array leaves the field
            // untouched.
            String poiName = pois.length() > 0
                    ? (regeocode.h = emptyToNull(pois.getJSONObject(0).optString("name")))
                    : null;

            JSONArray aois = regeoJsonObject.optJSONArray("aois");
            if (aois.length() > 0) {
                regeocode.z = emptyToNull(aois.getJSONObject(0).optString("name"));
            }

            buildAddressText(regeocode, province, city, district, street, streetNumber, poiName, adCode);

            return regeocode;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The map delegations do nothing when no web view was given.
     */
    @Override
    public void addAMapJavascriptInterface(IAMapJsCallback callback, String name) {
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

    /**
     * The shared builder in primary collects the error text. It is copied into result.p and
     * emptied at the end so the next call starts blank.
     */
    public m4.z2_2 parseAuthResult(String response, Context context, m4.w0_2 request, m4.s2_2 reply) {
        StringBuilder message = (StringBuilder) primary;
        m4.z2_2 result = new m4.z2_2();
        result.c(7);
        // Failures while collecting the signature and session ids are ignored, and the text is
        // simply shorter.
        StringBuffer ps = new StringBuffer();
        try {
            ps.append("#SHA1AndPackage#").append(p4_2.E(context));
            String gsid = (String) ((List) ((Map) request.d).get("gsid")).get(0);
            if (!TextUtils.isEmpty(gsid)) {
                ps.append("#gsid#").append(gsid);
            }
            String csid = request.a;
            if (!TextUtils.isEmpty(csid)) {
                ps.append("#csid#").append(csid);
            }
        } catch (Throwable e) {
        }
        try {
            JSONObject json = new JSONObject(response);
            if (!json.has("status") || !json.has("info")) {
                reply.i = "#0702";
                message.append("json is error:").append(response).append(ps).append("#0702");
            }
            String status = json.getString("status");
            String info = json.getString("info");
            // A missing key throws and ends up in the "#0703" branch.
            String infoCode = json.getString("infocode");
            if ("0".equals(status)) {
                reply.i = "#0701";

                message.append("auth fail:").append(info).append(ps).append("#0701");

                String key = (String) request.e;
                ArrayList logData = z3_2.g;
                // Errors from the reporting call are swallowed so the auth reply codes stay as
                // set.
                try {
                    m4.t_2.e(m4.j2_2.x(), "/mobile/binary", info, key, "", infoCode);
                } catch (Throwable t) {
                }
            }
        } catch (Throwable e) {
            reply.i = "#0703";

            message.append("json exception error:").append(e.getMessage()).append(ps).append("#0703");
            m4.j2_2.p("parser", "paseAuthFailurJson", e);
        }
        result.p = message.toString();
        if (message.length() > 0) {
            message.delete(0, message.length());
        }
        return result;
    }

    @Override
    public void onRefresh() {
        ActivitySchedule activity = (ActivitySchedule) secondary;
        if (!activity.stopped) {
            app.ui2.PageLoader loader = activity.loader;
            // Only append when every known row is already shown
            if (loader.shownCount == loader.totalCount) {
                loader.rows.put((JSONObject) primary);
                Object[] args = new Object[2];
                int shown = loader.shownCount = loader.rows.length();
                loader.totalCount++;
                Locale locale = Locale.CHINA;
                args[0] = shown;
                args[1] = loader.totalCount;
                String text = String.format(locale, "\u52a0\u8f7d %d \u5171 %d \u6761", args);
                ((ActivitySchedule) loader.owner).countText.setText(text);
                int position = loader.totalCount - 1;
                loader.adapter.d(position, 1);
            }
        }
    }

    /**
     * When a stored IOException exists, the bitmap goes back to the pool first so it is not lost,
     * and then the exception is rethrown unchanged.
     */
    @Override
    public void e(Bitmap bitmap, x1.a_2 pool) {
        try {
            IOException exception = ((q2.e_2) secondary).c;
            if (exception != null) {
                if (bitmap != null) {
                    pool.f(bitmap);
                }
                throw exception;
            }
        } catch (Throwable thrown) {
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

    /**
     * Joins the non-empty parts with single trailing spaces into the description. Example:
     * province "P", district "D" and road "R" give "P D R ".
     */
    public void buildAddressText(m4.z2_2 regeocode,
                                 String province, String city, String district, String road, String streetNumber, String poiName, String adCode) {
        StringBuilder whole = new StringBuilder();
        if (!TextUtils.isEmpty(province)) {
            whole.append(province).append(" ");
        }
        q1.b_2 option = (q1.b_2) secondary;
        if (!TextUtils.isEmpty(city)
                && (option.v == 3 ? !city.equals(province) : !province.contains("\u5e02") || !province.equals(city))) {
            whole.append(city).append(" ");
        }
        if (!TextUtils.isEmpty(district)) {
            whole.append(district).append(" ");
        }
        if (!TextUtils.isEmpty(road)) {
            whole.append(road).append(" ");
        }
        if (!TextUtils.isEmpty(streetNumber)) {
            whole.append(streetNumber).append(" ");
        }

        if (!TextUtils.isEmpty(poiName)) {
            String nearby;
            // The first form ends in a space. The "Near" form appends without one, so it is always
            // the last part.
            if (!TextUtils.isEmpty(adCode) && ((q1.b_2) secondary).v != 3) {
                whole.append("\u9760\u8fd1").append(poiName).append(" ");
                nearby = "\u5728" + poiName + "\u9644\u8fd1";
            } else {
                whole.append("Near " + poiName);
                nearby = "Near " + poiName;
            }
            regeocode.C = nearby;
        }

        Bundle bundle = new Bundle();
        bundle.putString("citycode", regeocode.e);
        bundle.putString("desc", whole.toString());
        bundle.putString("adcode", regeocode.f);
        regeocode.setExtras(bundle);
        regeocode.K = whole.toString();

        String resolvedAdCode = regeocode.f;
        // With a non-blank adcode and option.v != 3, field g removes every space ("P D R " becomes
        // "PDR"). Otherwise g keeps the spaced text.
        if (resolvedAdCode != null && resolvedAdCode.trim().length() > 0 && ((q1.b_2) secondary).v != 3) {
            regeocode.g = whole.toString().replace(" ", "");
            return;
        }
        regeocode.g = whole.toString();
    }

    @Override
    public void onAction() {
        ExtendField field = (ExtendField) primary;
        String value = field.input.getValue();
        // An empty value is not saved.
        if (value.length() > 0) {
            AppUtils.saveField((app.ui2.EditHost) secondary, field.input, value);
        }
    }

    /**
     * Without a web view, width and height report 0.
     */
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

    /**
     * Creates a pooled record for the holder on first use and stores the post info under bit 8.
     * This is the counterpart of popInfo(holder, 8).
     */
    public void addPostInfo(g1.z0_2 holder, b1.c0_2 info) {
        n.k_2 records = (n.k_2) primary;
        g1.k1_2 record = (g1.k1_2) records.getOrDefault(holder, null);
        if (record == null) {
            record = g1.k1_2.a();
            records.put(holder, record);
        }
        record.c = info;
        record.a |= 8;
    }

    /**
     * Grows the int array so that index size is valid. New cells are -1. A first call allocates
     * max(size, 10) + 1 cells: size 3 gives 11. Growth doubles from the current length until it
     * passes size: 11 becomes 22, then 44 for size 30.
     */
    public void ensureCapacity(int size) {
        int[] data = (int[]) primary;
        if (data == null) {
            int[] created = new int[Math.max(size, 10) + 1];
            primary = created;
            Arrays.fill(created, -1);
        } else if (size >= data.length) {
            int length;
            // The empty loop body is deliberate. It only doubles length until length > size.
            for (length = data.length; length <= size; length *= 2) {
            }
            System.arraycopy(data, 0, primary = new int[length], 0, data.length);
            int[] grown = (int[]) primary;
            Arrays.fill(grown, data.length, grown.length, -1);
        }
    }

    /**
     * Names keep their first-registration order without duplicates. Each name gets its own list,
     * created on first use.
     */
    public synchronized List getOrAddEntries(String name) {
        if (!((ArrayList) primary).contains(name)) {
            ((ArrayList) primary).add(name);
        }
        List entries = (List) ((HashMap) secondary).get(name);
        if (entries == null) {
            entries = new ArrayList<>();
            ((HashMap) secondary).put(name, entries);
        }
        return entries;
    }

    @Override
    public void l() {
        d2.v_2 stream = (d2.v_2) primary;
        // Sets d to the buffer length while holding the stream's own lock.
        synchronized (stream) {
            stream.d = stream.b.length;
        }
    }

    @Override
    public void loadUrl(String url) {
        MapWebView webView = (MapWebView) primary;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Walks names in registration order. An entry matches when its a accepts dataClass and its b
     * is a resourceClass. Each b appears once in the result.
     */
    public synchronized ArrayList getMatchingClasses(Class dataClass, Class resourceClass) {
        ArrayList result = new ArrayList<>();
        for (String name : (ArrayList<String>) primary) {
            List entries = (List) ((HashMap) secondary).get(name);
            if (entries == null) {
                continue;
            }
            for (l2.c_2 entry : (List<l2.c_2>) entries) {
                if (entry.a.isAssignableFrom(dataClass) && resourceClass.isAssignableFrom(entry.b)
                        && !result.contains(entry.b)) {
                    result.add(entry.b);
                }
            }
        }
        return result;
    }

    public void insertRange(int start, int count) {
        int[] data = (int[]) primary;
        if (data != null && start < data.length) {
            int end = start + count;
            ensureCapacity(end);
            int[] grown = (int[]) primary;
            // After ensureCapacity(end) the array is longer than end, so this length stays
            // non-negative. Cells from start move up by count and anything pushed past the end is
            // dropped. Example: start 2, count 3 moves cell 2 to cell 5.
            System.arraycopy(grown, start, grown, end, grown.length - start - count);
            // The opened gap [start, end) is marked unset with -1, the same marker the array is
            // filled with.
            Arrays.fill((int[]) primary, start, end, -1);
            List items = (ArrayList) secondary;
            if (items != null) {
                // Items at or after start shift up by count so their positions still match the
                // array. Example: start 2, count 3 turns position 4 into 7 and leaves 1 as it is.
                for (int index = items.size() - 1; index >= 0; index--) {
                    g1.f1_2 item = (g1.f1_2) ((ArrayList) secondary).get(index);
                    int position = item.b;
                    if (position >= start) {
                        item.b = position + count;
                    }
                }
            }
        }
    }

    public void removeRange(int start, int count) {
        int[] data = (int[]) primary;
        if (data != null && start < data.length) {
            int end = start + count;
            ensureCapacity(end);
            int[] grown = (int[]) primary;
            // Cells from end slide down to start, and the tail freed by the shift is refilled with
            // -1 below.
            System.arraycopy(grown, end, grown, start, grown.length - start - count);
            int[] current = (int[]) primary;
            Arrays.fill(current, current.length - count, current.length, -1);
            List items = (ArrayList) secondary;
            if (items != null) {
                // The loop runs backwards so removing an item does not skip the next index. Items
                // inside [start, end) are dropped and later ones move down by count. Example:
                // start 2, count 3 drops positions 2 to 4 and turns 6 into 3.
                for (int index = items.size() - 1; index >= 0; index--) {
                    g1.f1_2 item = (g1.f1_2) ((ArrayList) secondary).get(index);
                    int position = item.b;
                    if (position >= start) {
                        if (position < end) {
                            ((ArrayList) secondary).remove(index);
                        } else {
                            item.b = position - count;
                        }
                    }
                }
            }
        }
    }

    /**
     * Status 0 posts the success callback with result.a. Any other status posts the failure
     * callback with that status. Both run on the handler's thread.
     */
    public void postResult(g0.h result) {
        int status = result.b;
        Handler handler = (Handler) secondary;
        a2.b0_2 callback = (a2.b0_2) primary;
        if (status == 0) {
            handler.post(new g0.a_2(callback, 0, result.a));
        } else {
            handler.post(new androidx.emoji2.text.j_2(status, 2, callback));
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // The client is only stored, not set on the web view.
        this.secondary = client;
    }

    /**
     * Returns and clears the pre (4) or post (8) info of a holder's record. It returns null when
     * the holder has no record or the bit is not set. The flag is checked only after the bit test,
     * so any other flag throws only when that bit happens to be set.
     */
    public b1.c0_2 popInfo(g1.z0_2 holder, int flag) {
        n.k_2 records = (n.k_2) primary;
        int index = records.e(holder);
        if (index < 0) {
            return null;
        }
        g1.k1_2 record = (g1.k1_2) records.l(index);
        if (record != null) {
            int flags = record.a;
            if ((flags & flag) != 0) {
                int remaining = record.a = flags & ~flag;
                b1.c0_2 info;
                if (flag == 4) {
                    info = record.b;
                } else {
                    if (flag != 8) {
                        throw new IllegalArgumentException("Must provide flag PRE or POST");
                    }
                    info = record.c;
                }
                // Release the record once neither pre nor post info remains
                if ((remaining & 0xc) == 0) {
                    records.j(index);
                    record.a = 0;
                    record.b = null;
                    record.c = null;
                    g1.k1_2.d.c(record);
                }
                return info;
            }
        }
        return null;
    }

    public void clearLowFlag(g1.z0_2 holder) {
        g1.k1_2 record = (g1.k1_2) ((n.k_2) primary).getOrDefault(holder, null);
        if (record == null) {
            return;
        }
        // Clears only bit 1. Pre and post info stay in place, so the record is not released here.
        record.a &= ~1;
    }

    /**
     * Scans holders from the end and replaces only the first match found with the shared deleted
     * marker. The record is then taken out of the map, wiped and returned to the pool.
     */
    public void removeHolder(g1.z0_2 holder) {
        n.e_2 holders = (n.e_2) secondary;
        int index = holders.e() - 1;
        while (index >= 0) {
            if (holder != holders.f(index)) {
                index--;
                continue;
            }
            Object[] values = holders.d;
            Object value = values[index];
            Object deleted = n.e_2.f;
            if (value != deleted) {
                values[index] = deleted;
                holders.b = true;
            }
            break;
        }
        g1.k1_2 record = (g1.k1_2) ((n.k_2) primary).remove(holder);
        if (record != null) {
            record.a = 0;
            record.b = null;
            record.c = null;
            g1.k1_2.d.c(record);
        }
    }

    @Override
    public void onResult(JSONObject object) {
        switch (kind) {
            case 11: {
                ActivityHouse activity = (ActivityHouse) primary;
                if (object != null) {
                    try {
                        int ret = object.getInt("ret");
                        // A positive ret goes to AppUtils.handleRet and leaves the unit list
                        // untouched. lastUnitQuery is recorded only on success.
                        if (ret > 0) {
                            AppUtils.handleRet(activity.rootActivity, ret, object, null);
                            return;
                        }
                        activity.lastUnitQuery = (String) secondary;
                        JSONArray jsonArray = object.getJSONArray("unit");
                        ArrayList units = activity.units;
                        units.clear();
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            units.add(jsonArray.getString(i));
                        }
                        activity.unitSpinner.setItems(units);
                        SpinnerEx spinner = activity.unitSpinner;
                        // Re-selects the current text after the items are replaced.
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
                            AppUtils.handleRet(activity.rootActivity, ret, object, null);
                        } else {
                            activity.lastUnitQuery = (String) secondary;
                            JSONArray jsonArray = object.getJSONArray("unit");
                            activity.units.clear();
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                activity.units.add(jsonArray.getString(i));
                            }
                            activity.unitSpinner.setItems(activity.units);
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
                            AppUtils.handleRet(textView.getContext(), ret, object, null);
                            return;
                        }
                        // The list is cleared and the adapter notified even when "rows" is absent.
                        // The dropdown opens only when at least one suggestion remains.
                        textView.suggestions.clear();
                        if (object.has("rows")) {
                            JSONArray jsonArray = object.getJSONArray("rows");
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                String value = jsonArray.getJSONObject(i).getString("v");
                                // Skip the text that is already typed
                                if (!value.equals((String) secondary)) {
                                    textView.suggestions.add(value);
                                }
                            }
                            if (textView.suggestions.size() > 0) {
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
                            AppUtils.handleRet(dialog.context, ret, object, null);
                        } else {
                            dialog.rows = object.getJSONArray("rows");
                            ChangeResidentDialog.showRows(dialog);
                            // OK is enabled only for a non-empty name taken from the row in
                            // primary.
                            if (!(dialog.name = ((JSONObject) primary).getString("name")).isEmpty()) {
                                dialog.okButton.setEnabled(true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToast(dialog.context, R.string.error);
                }
                return;
            }
        }
    }

    @Override
    public void setupMenu(LinearLayout layout) {
        switch (kind) {
            case 9: {
                com.google.android.material.datepicker.l_2 listener = (com.google.android.material.datepicker.l_2) primary;
                layout.findViewById(R.id.menuAdd).setOnClickListener(listener);
                layout.findViewById(R.id.menuEdit).setOnClickListener(listener);
                layout.findViewById(R.id.menuDel).setOnClickListener(listener);
                layout.findViewById(R.id.menuUnit).setOnClickListener(listener);
                return;
            }
            case 10: {
                com.google.android.material.datepicker.l_2 listener = (com.google.android.material.datepicker.l_2) primary;
                layout.findViewById(R.id.menuPerson).setOnClickListener(listener);
                layout.findViewById(R.id.menuFamily).setOnClickListener(listener);
                layout.findViewById(R.id.menuKinsfolk).setVisibility(View.GONE);
                return;
            }
            case 13: {
                int count = AppUtils.tempList.size();
                LayoutInflater inflater = LayoutInflater.from(((ActivityMain) secondary).rootActivity);
                // One item per entry in AppUtils.tempList. The tag carries the key for the click
                // listener, and the entry equal to AppUtils.loadedCount is disabled.
                for (int i = 0; i < count; i++) {
                    Integer key = (Integer) AppUtils.tempList.get(i);
                    int keyValue = key;
                    View v = inflater.inflate(R.layout.pop_menu_item, null);
                    if (i == 0) {
                        v.setBackgroundResource(R.drawable.bg_menu_item_);
                    }
                    ((ImageView) v.findViewById(R.id.icon)).setImageResource(R.drawable.ic_community);
                    ((TextView) v.findViewById(R.id.text)).setText(AppUtils.getTypeName(keyValue));
                    v.setTag(key);
                    v.setEnabled(keyValue != AppUtils.loadedCount);
                    v.setOnClickListener((app.ui2.ClickListener) primary);
                    layout.addView(v);
                }
                return;
            }
            case 14: {
                app.ui2.ClickListener listener = (app.ui2.ClickListener) primary;
                layout.findViewById(R.id.menuPerson).setOnClickListener(listener);
                // Values of 100 and above disable the editing items instead of wiring them.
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
                // View and note are always wired. The other items depend on their permission
                // check.
                layout.findViewById(R.id.menuView).setOnClickListener(listener);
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
                // Edit needs all-groups mode or flagPower. Password needs all-groups mode.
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
                layout.findViewById(R.id.menuActive).setOnClickListener(listener);
                layout.findViewById(R.id.menuUnactive).setOnClickListener(listener);
                return;
            }
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so it never fails. The original throwable, checked or
        // not, propagates as is. The RuntimeException return type lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }
}
