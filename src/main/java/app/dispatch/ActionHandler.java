/*
 * Gathers several unrelated roles in one class: the int kind chooses which role an instance plays,
 * and the two Object fields target and data hold that role's collaborators. For the car, crops,
 * leases and member screens, setupMenu binds menu listeners and onAttach sets each item's enabled
 * or visible state from the current selection. onResponse handles server JSON replies for several
 * edit screens, and encode with getEncodeStrategy lets an instance act as a Glide encoder. Each
 * method casts target and data to the types its kind expects, so calling a method on an instance
 * built for another kind fails with a cast or null error. The static helpers use no fields.
 */
package app.dispatch;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.emoji2.text.EmojiSpan;

import app.ui2.MenuClickListener;
import com.dradevex.cims.ActivityCar;
import com.dradevex.cims.ActivityCrops;
import com.dradevex.cims.ActivityInspectEdit;
import com.dradevex.cims.ActivityLeases;
import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.ActivityQrcode;
import com.dradevex.cims.ActivityResidenter;
import com.dradevex.cims.ActivityShop;
import com.dradevex.cims.ActivityTableEdit;
import com.dradevex.cims.ActivityUnits;
import com.dradevex.cims.ActivityUser;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import app.ui.ActionReceiver;


import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.ui2.Refreshable;
import app.ui2.BuildingClickListener;
import app.ui2.ActionClickListener3;
import app.ui2.BuildingDialog;
import app.ui2.LayoutCallback;
import app.ui2.SuccessCallback;
import app.ui2.CallbackDispatcher;
import app.ui2.AppUtils;
import app.ui2.CallbackDispatcher3;
import app.ui2.DialogHandler;
import app.ui2.ActionDispatcher;
import app.ui2.ClickListener;
import app.ui2.ExtendField;
import app.ui2.JsonCallback4;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Each instance uses only the interface methods its kind supports. The others would cast its
 * fields to the wrong types.
 */
public final class ActionHandler implements ResourceEncoder,
        LayoutCallback,
        JsonCallback4, Refreshable, SuccessCallback {
    /**
     * Selects the role: onAttach, setupMenu, onResponse and toString branch on it. It is final, so
     * an instance never changes role.
     */
    public final int kind;
    /**
     * Role-dependent primary object, such as a menu listener, the value sent with a request (a
     * String or JSONObject), a BitmapPool for encoding, an ExtendField, or an int array of colors.
     */
    public Object target;
    /**
     * Role-dependent companion object, usually the owning screen or a listener or dialog holder.
     * For color instances it is the matching float array of positions, and for encoding it is the
     * BitmapEncoder.
     */
    public Object data;

    /**
     * Builds an empty container pair: kind 21 gets an AtomicReference with an ArrayMap, and any
     * other kind gets two SparseIntArray instances. clear() works only in the second case, because
     * it casts target to SparseIntArray.
     */
    public ActionHandler(int i) {
        this.kind = i;
        switch (i) {
            case 21:
                this.target = new AtomicReference();
                this.data = new androidx.collection.ArrayMap();
                return;
            default:
                this.target = new SparseIntArray();
                this.data = new SparseIntArray();
                return;
        }
    }

    /**
     * General constructor for the response and callback roles. The caller must pass objects whose
     * types match what this kind's methods cast them to; for kind 14, that means a String target
     * and an ActivityResidenter data.
     */
    public ActionHandler(Object target, int kind, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    /**
     * Makes the same assignments as the three-argument form, but takes data first.
     */
    public ActionHandler(Object data, Object target, int kind, boolean flag) {
        this.kind = kind;
        this.data = data;
        this.target = target;
    }

    /**
     * Leaves target and data null, so any method that dereferences them throws
     * NullPointerException on such an instance.
     */
    public ActionHandler(int i, boolean flag) {
        this.kind = i;
    }

    /**
     * Copies two parallel lists into primitive arrays at the same index. positions must hold at
     * least as many entries as colors, and a null element fails on unboxing. For colors [c1, c2]
     * and positions [0.0, 1.0], target becomes an int[2] and data a float[2].
     */
    public ActionHandler(ArrayList colors, ArrayList positions) {
        this.kind = 0;
        int size = colors.size();
        this.target = new int[size];
        this.data = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) this.target)[i] = ((Integer) colors.get(i)).intValue();
            ((float[]) this.data)[i] = ((Float) positions.get(i)).floatValue();
        }
    }

    /**
     * Places the two colors at the ends, positions 0 and 1.
     */
    public ActionHandler(int startColor, int endColor) {
        this.kind = 0;
        this.target = new int[]{startColor, endColor};
        this.data = new float[]{0.0f, 1.0f};
    }

    /**
     * Places the middle color at 0.5, giving positions 0, 0.5 and 1.
     */
    public ActionHandler(int startColor, int centerColor, int endColor) {
        this.kind = 0;
        this.target = new int[]{startColor, centerColor, endColor};
        this.data = new float[]{0.0f, 0.5f, 1.0f};
    }

    /**
     * setupMenu binds this MenuClickListener to the add, delete and edit items of the car screen. Kind 10 binds
     * it to block and land, and kinds 12 and 13 use a ClickListener.
     */
    public ActionHandler(ActivityCar car) {
        this.kind = 9;
        this.data = car;
        this.target = new MenuClickListener(13, this);
    }

    public ActionHandler(ActivityCrops crops) {
        this.kind = 10;
        this.data = crops;
        this.target = new MenuClickListener(16, this);
    }

    /**
     * onAttach enables the house item bound to this listener only when the selected lease has a
     * positive hid.
     */
    public ActionHandler(ActivityLeases leases) {
        this.kind = 12;
        this.data = leases;
        this.target = new ClickListener(4, this);
    }

    /**
     * Kind 13 has no explicit case in onAttach or setupMenu, so their default branches handle the
     * member screen.
     */
    public ActionHandler(ActivityMember member) {
        this.kind = 13;
        this.data = member;
        this.target = new ClickListener(12, this);
    }

    /**
     * Counts how many full chunks of chunkSize fit in total by stepping one item at a time. For a
     * chunkSize of at least 1, filled resets to 0 after each full chunk and ends below chunkSize.
     * The final test is then false, and the result is total / chunkSize rounded down. For example,
     * (5, 2) fills at items 2 and 4, ends with filled 1, and returns 2.
     */
    public static int countChunks(int total, int chunkSize) {
        int filled = 0;
        int chunks = 0;
        for (int i = 0; i < total; i++) {
            filled++;
            if (filled == chunkSize) {
                chunks++;
                filled = 0;
            } else if (filled > chunkSize) {
                // Reached only when chunkSize is 0 or negative, since filled grows by one from
                // below. Each item then counts as a chunk and the final test adds one more, so (3,
                // 0) returns 4 and (0, 0) returns 1.
                chunks++;
                filled = 1;
            }
        }
        return filled + 1 > chunkSize ? chunks + 1 : chunks;
    }

    private final void clearLayout(LinearLayout linearLayout) {
    }

    /**
     * Returns a message saying why cls cannot be created, or null when it is a concrete class.
     */
    public static String instantiationError(Class<?> cls) {
        int modifiers = cls.getModifiers();
        // Checked before the abstract test because an interface's modifiers also include the
        // abstract bit. In the reverse order, interfaces would be reported as abstract classes.
        if (Modifier.isInterface(modifiers)) {
            return "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: " + cls.getName();
        } else if (!Modifier.isAbstract(modifiers)) {
            return null;
        } else {
            return "Abstract classes can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Class name: " + cls.getName();
        }
    }

    /**
     * Handles a delete key next to or inside an EmojiSpan so that the whole span is removed at once.
     * Returns true only when something was deleted; false leaves the key to normal handling.
     */
    public static boolean deleteSpanOnKey(Editable editable, KeyEvent keyEvent, boolean forwardDelete) {
        // Any held modifier, such as Shift or Alt, leaves the key to default handling.
        if (!KeyEvent.metaStateHasNoModifiers(keyEvent.getMetaState())) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        // Only a collapsed cursor qualifies. A missing selection (-1) or a range selection returns
        // false.
        if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
            // The tests below expect this lookup to also return spans that only touch the cursor
            // at their start or end.
            EmojiSpan[] spans = editable.getSpans(selectionStart, selectionEnd, EmojiSpan.class);
            if (spans != null && spans.length > 0) {
                for (EmojiSpan span : spans) {
                    int spanStart = editable.getSpanStart(span);
                    int spanEnd = editable.getSpanEnd(span);
                    // Worked cases for a span covering [3, 5): forward delete at 3, backspace at
                    // 5, or either key at 4 removes characters 3 to 5 in one step. The first
                    // matching span wins.
                    if (forwardDelete && spanStart == selectionStart) {
                        editable.delete(spanStart, spanEnd);
                        return true;
                    } else if (!forwardDelete && spanEnd == selectionStart) {
                        editable.delete(spanStart, spanEnd);
                        return true;
                    } else if (selectionStart > spanStart && selectionStart < spanEnd) {
                        editable.delete(spanStart, spanEnd);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override // ResourceEncoder
    public boolean encode(Object source, File file, Options options) {
        // Unwraps the drawable to its bitmap and pairs it with target, so target must be the
        // BitmapPool given at construction. The write itself is delegated to data.
        BitmapResource resource = new BitmapResource(((BitmapDrawable) ((Resource) source).get()).getBitmap(), (BitmapPool) this.target);
        return ((BitmapEncoder) this.data).encode(resource, file, options);
    }

    @Override // LayoutCallback
    public void onAttach(LinearLayout linearLayout) {
        // Sets only the enabled or visible state of menu items from the screen's current
        // selection; setupMenu attaches the listeners. Kind 9 changes nothing here.
        switch (this.kind) {
            case 9:
                break;
            case 10:
                ActivityCrops activityCrops = (ActivityCrops) this.data;
                // The selected crop row decides the land item: a positive fid shows it, and a
                // missing or non-positive fid hides it.
                JSONObject row = activityCrops.cropAdapter.getItem(activityCrops.selectedPosition);
                if (!row.has("fid")) {
                    linearLayout.findViewById(R.id.menuLand).setVisibility(View.GONE);
                    return;
                } else try {
                    if (row.getInt("fid") > 0) {
                        linearLayout.findViewById(R.id.menuLand).setVisibility(View.VISIBLE);
                        return;
                    } else {
                        linearLayout.findViewById(R.id.menuLand).setVisibility(View.GONE);
                        return;
                    }
                } catch (JSONException e) {
                    // A non-numeric fid is rethrown unchecked here, while the lease branch only
                    // logs its parse error.
                    throw new RuntimeException(e);
                }
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            default:
                // Serves the member screen (kind 13) and every kind without its own case.
                ActivityMember activityMember = (ActivityMember) this.data;
                boolean canAddNew = false;
                boolean hasFirstKind = ActivityMember.checkHeadSelected(activityMember, 0);
                boolean hasSecondKind = ActivityMember.checkHeadSelected(activityMember, 1);
                // With a filter of 100 or more nothing changes here, so the items keep the
                // disabled state setupMenu gave them.
                if (AppUtils.cTypeFilter < 100) {
                    // Birth and move-in need room for another member: they stay enabled at 98
                    // members and are disabled at 99.
                    linearLayout.findViewById(R.id.menuChangesBirth).setEnabled(activityMember.memberCount < 99);
                    linearLayout.findViewById(R.id.menuChangesIn).setEnabled(activityMember.memberCount < 99);
                    // Out, death and to require a selected row (selectedRow of 0 or more) and
                    // checkHeadSelected false for index 1.
                    linearLayout.findViewById(R.id.menuChangesOut).setEnabled(activityMember.selectedRow >= 0 && !hasSecondKind);
                    linearLayout.findViewById(R.id.menuChangesDeath).setEnabled(activityMember.selectedRow >= 0 && !hasSecondKind);
                    linearLayout.findViewById(R.id.menuChangesTo).setEnabled(activityMember.selectedRow >= 0 && !hasSecondKind);
                    // New and householder require a selected row and checkHeadSelected false for
                    // index 0. With selectedRow -1, both are disabled.
                    if (activityMember.selectedRow >= 0 && !hasFirstKind) {
                        canAddNew = true;
                    }
                    linearLayout.findViewById(R.id.menuChangesNew).setEnabled(canAddNew);
                    linearLayout.findViewById(R.id.menuChangesHouseholder).setEnabled(canAddNew);
                    return;
                }
                return;
            case 12:
                ActivityLeases activityLeases = (ActivityLeases) this.data;
                // Enables the house item only for a lease whose hid is above 0. A lease without
                // hid disables it.
                JSONObject lease = activityLeases.adapter.getItem(activityLeases.selectedPosition);
                if (!lease.has("hid")) {
                    linearLayout.findViewById(R.id.menuHouse).setEnabled(false);
                    return;
                } else try {
                    linearLayout.findViewById(R.id.menuHouse).setEnabled(lease.getInt("hid") > 0);
                    return;
                } catch (JSONException e) {
                    // A non-numeric hid is logged, and the item keeps its previous enabled state.
                    e.printStackTrace();
                    return;
                }
        }
    }

    /**
     * Empties only target; data keeps its entries.
     */
    public void clear() {
        ((SparseIntArray) this.target).clear();
    }

    @Override // Refreshable
    public void onRefresh() {
        // target is the extended field and data the table edit screen, whose root activity
        // processes the text. An empty ID-card field is skipped.
        ExtendField field = (ExtendField) this.target;
        String text = field.idCardView.getText().toString();
        if (text.length() > 0) {
            AppUtils.processFieldText(((ActivityTableEdit) this.data).rootActivity, field.idCardView, text);
        }
    }

    @Override // ResourceEncoder
    public EncodeStrategy getEncodeStrategy(Options options) {
        // TRANSFORMED tells Glide that this encoder writes the transformed resource rather than
        // the original source data.
        return EncodeStrategy.TRANSFORMED;
    }

    @Override // SuccessCallback
    public void onSuccess() {
        // Wraps the single row held in target in an array and appends it at index totalCount + 1
        // of the user table. A JSON failure is only logged.
        JSONArray rows = new JSONArray();
        rows.put((JSONObject) this.target);
        try {
            ActivityUser user = (ActivityUser) this.data;
            user.tableHelper.appendRows(rows, user.totalCount + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Kind 8 prints the lower and upper Insets held in target and data, and kind 29 delegates
        // to the map in target. Other kinds use the identity form from Object.
        switch (this.kind) {
            case 8:
                return "Bounds{lower=" + ((androidx.core.graphics.Insets) this.target) + " upper=" + ((androidx.core.graphics.Insets) this.data) + "}";
            case 29:
                return ((Map) this.target).toString();
            default:
                return super.toString();
        }
    }

    @Override // JsonCallback4
    public void onResponse(JSONObject jSONObject) {
        // Most branches share one pattern: a null reply shows an error toast, a positive ret shows
        // the server's error dialog, and a ret of 0 or below applies the change. target carries
        // the value that was sent, and data the screen or listener to update. Kinds 17 and 19 do
        // nothing on a null reply.
        switch (this.kind) {
            case 11:
                if (jSONObject == null) {
                    AppUtils.showToastRes(((ActivityInspectEdit) this.data).rootActivity, R.string.error);
                } else {
                    try {
                        int ret = jSONObject.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(((ActivityInspectEdit) this.data).rootActivity, ret, jSONObject, null);
                        } else {
                            ((ActivityInspectEdit) this.data).lastUnitQuery = (String) this.target;
                            // The unit list is refilled from the reply's unit array only after the
                            // sent query in target has been recorded as lastUnitQuery.
                            JSONArray units = jSONObject.getJSONArray("unit");
                            ((ActivityInspectEdit) this.data).unitList.clear();
                            int length = units.length();
                            for (int i = 0; i < length; i++) {
                                ((ArrayList) ((ActivityInspectEdit) this.data).unitList).add(units.getString(i));
                            }
                            ((ActivityInspectEdit) this.data).unitSpinner.setItems(((ActivityInspectEdit) this.data).unitList);
                            SpinnerEx spinnerEx = ((ActivityInspectEdit) this.data).unitSpinner;
                            // Re-selects the text the spinner already shows, so the current choice
                            // survives the new item list.
                            spinnerEx.setSelected(((ActivityInspectEdit) this.data).unitSpinner.getText().toString());
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing ret or unit field lands here, showing a JSON error toast
                        // instead of updating the list.
                        AppUtils.showToastRes(((ActivityInspectEdit) this.data).rootActivity, R.string.jsonError);
                    }
                }
                break;
            case 14:
                // target is the new open-id value. An empty string means the value was cleared, so
                // the clear icon is hidden after the text is set.
                String str = (String) this.target;
                if (jSONObject == null) {
                    AppUtils.showToastRes(((ActivityResidenter) this.data).rootActivity, R.string.error);
                } else {
                    try {
                        int ret = jSONObject.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(((ActivityResidenter) this.data).rootActivity, ret, jSONObject, null);
                        } else {
                            AppUtils.showToastRes(((ActivityResidenter) this.data).rootActivity, R.string.success);
                            ((ActivityResidenter) this.data).openIdText.setText(str);
                            if (str.isEmpty()) {
                                ((ActivityResidenter) this.data).openIdClearImage.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        // Parse errors in this branch are only logged, with no toast.
                        e.printStackTrace();
                    }
                }
                return;
            case 15:
                // Follows the same flow as kind 11 on the shop screen: record the query in
                // lastQuery, refill unitOptions, then keep the spinner's current text selected.
                if (jSONObject == null) {
                    AppUtils.showToastRes(((ActivityShop) this.data).rootActivity, R.string.error);
                } else {
                    try {
                        int ret = jSONObject.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(((ActivityShop) this.data).rootActivity, ret, jSONObject, null);
                        } else {
                            ((ActivityShop) this.data).lastQuery = (String) this.target;
                            JSONArray units = jSONObject.getJSONArray("unit");
                            ((ActivityShop) this.data).unitOptions.clear();
                            int length = units.length();
                            for (int i = 0; i < length; i++) {
                                ((ActivityShop) this.data).unitOptions.add(units.getString(i));
                            }
                            ((ActivityShop) this.data).unitSpinner.setItems(((ActivityShop) this.data).unitOptions);
                            SpinnerEx spinnerEx = ((ActivityShop) this.data).unitSpinner;
                            spinnerEx.setSelected(((ActivityShop) this.data).unitSpinner.getText().toString());
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastRes(((ActivityShop) this.data).rootActivity, R.string.jsonError);
                    }
                }
                break;
            case 17:
                if (jSONObject != null) {
                    try {
                        int ret = jSONObject.getInt("ret");
                        // data is the listener that opened the note editor. Its id picks the note,
                        // and its owner is the units screen.
                        ActionClickListener3 listener = (ActionClickListener3) this.data;
                        if (ret <= 0) {
                            ActivityUnits owner = (ActivityUnits) listener.owner;
                            // Without a note array, or with no note matching the id, the reply is
                            // accepted but nothing changes.
                            if (owner.unitData.has("note")) {
                                JSONArray notes = owner.unitData.getJSONArray("note");
                                int length = notes.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject note = notes.getJSONObject(i);
                                    if (note.getInt("id") == listener.id) {
                                        // An empty new text removes the note from the array, and
                                        // any other text replaces it. Either way, the edited unit
                                        // data is written back to the table row at pageIndex and
                                        // the details view is redrawn; the search stops at the
                                        // first matching note.
                                        if (((String) this.target).equals("")) {
                                            notes.remove(i);
                                        } else {
                                            note.put("note", (String) this.target);
                                        }
                                        owner.tableHelper.replaceRow(owner.pageIndex, owner.unitData);
                                        ActivityUnits.showUnitDetails(owner);
                                        return;
                                    }
                                }
                            }
                        } else {
                            AppUtils.showErrorDialog(((ActivityUnits) listener.owner).rootActivity, ret, jSONObject, null);
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 19:
                if (jSONObject != null) {
                    try {
                        int ret = jSONObject.getInt("ret");
                        BuildingDialog dialog = ((BuildingClickListener) this.data).owner;
                        if (ret <= 0) {
                            AppUtils.showToastRes(dialog.activity, R.string.success);
                            dialog.shortNameField.setText((String) this.target);
                            // The alias map is updated along with the field. After that, an Intent
                            // with action "short" is sent through LocalBroadcastManager.
                            AppUtils.aliasMap.put(dialog.buildingName, (String) this.target);
                            dialog.deleteButton.setEnabled(true);
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(dialog.activity).sendBroadcast(new Intent("short"));
                        } else {
                            AppUtils.showErrorDialog(dialog.activity, ret, jSONObject, null);
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                if (jSONObject == null) {
                    // The default kind finishes saving a row from the QR code screen. data is a
                    // DialogHandler whose activity is that screen and whose remark holds a
                    // registered receiver, and target is the row that was sent.
                    AppUtils.showToastRes((ActivityQrcode) ((DialogHandler) this.data).activity, R.string.error);
                } else {
                    try {
                        int ret = jSONObject.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog((ActivityQrcode) ((DialogHandler) this.data).activity, ret, jSONObject, null);
                        } else {
                            AppUtils.showToastRes((ActivityQrcode) ((DialogHandler) this.data).activity, R.string.success);
                            // An id assigned by the server is copied into the row, so the appended
                            // row carries it.
                            boolean has = jSONObject.has("id");
                            JSONObject row = (JSONObject) this.target;
                            if (has) {
                                row.put("id", jSONObject.getInt("id"));
                            }
                            // The dialog's receiver is unregistered and the top dialog dismissed
                            // before the row is appended to the screen's table.
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance((ActivityQrcode) ((DialogHandler) this.data).activity).unregisterReceiver((ActionReceiver) ((DialogHandler) this.data).remark);
                            AppUtils.dismissTopDialog();
                            CallbackDispatcher3 callbackDispatcher3 = (CallbackDispatcher3) ((DialogHandler) this.data).listener;
                            // getClass() throws NullPointerException when the listener is null,
                            // stopping here before the append.
                            callbackDispatcher3.getClass();
                            JSONArray rows = new JSONArray();
                            rows.put(row);
                            try {
                                ActivityQrcode activityQrcode = (ActivityQrcode) callbackDispatcher3.target;
                                // The saved row is appended at index totalCount + 1, as in
                                // onSuccess.
                                activityQrcode.tableHelper.appendRows(rows, activityQrcode.totalCount + 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override // LayoutCallback
    public void setupMenu(LinearLayout linearLayout) {
        // Attaches click listeners to the menu layout for this kind; onAttach sets the
        // selection-dependent state.
        switch (this.kind) {
            case 9:
                MenuClickListener carListener = (MenuClickListener) this.target;
                linearLayout.findViewById(R.id.menuAdd).setOnClickListener(carListener);
                linearLayout.findViewById(R.id.menuDel).setOnClickListener(carListener);
                linearLayout.findViewById(R.id.menuEdit).setOnClickListener(carListener);
                // Without an owner ID card, all three car actions are disabled after their
                // listeners are bound.
                if (((ActivityCar) this.data).ownerIdCard.isEmpty()) {
                    linearLayout.findViewById(R.id.menuAdd).setEnabled(false);
                    linearLayout.findViewById(R.id.menuDel).setEnabled(false);
                    linearLayout.findViewById(R.id.menuEdit).setEnabled(false);
                    return;
                }
                return;
            case 10:
                MenuClickListener cropsListener = (MenuClickListener) this.target;
                linearLayout.findViewById(R.id.menuBlock).setOnClickListener(cropsListener);
                linearLayout.findViewById(R.id.menuLand).setOnClickListener(cropsListener);
                return;
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            default:
                int filter = AppUtils.cTypeFilter;
                ClickListener clickListener = (ClickListener) this.target;
                // Below 100, all nine change items get the listener, including the two extra out
                // items. At 100 or more, seven of them are disabled and the two extra out items
                // are left untouched.
                if (filter < 100) {
                    linearLayout.findViewById(R.id.menuChangesBirth).setOnClickListener(clickListener);
                    linearLayout.findViewById(R.id.menuChangesIn).setOnClickListener(clickListener);
                    linearLayout.findViewById(R.id.menuChangesOut).setOnClickListener(clickListener);
                    linearLayout.findViewById(R.id.menuChangesOut1).setOnClickListener(clickListener);
                    linearLayout.findViewById(R.id.menuChangesOut2).setOnClickListener(clickListener);
                    linearLayout.findViewById(R.id.menuChangesDeath).setOnClickListener(clickListener);
                    linearLayout.findViewById(R.id.menuChangesNew).setOnClickListener(clickListener);
                    linearLayout.findViewById(R.id.menuChangesTo).setOnClickListener(clickListener);
                    linearLayout.findViewById(R.id.menuChangesHouseholder).setOnClickListener(clickListener);
                } else {
                    linearLayout.findViewById(R.id.menuChangesBirth).setEnabled(false);
                    linearLayout.findViewById(R.id.menuChangesIn).setEnabled(false);
                    linearLayout.findViewById(R.id.menuChangesOut).setEnabled(false);
                    linearLayout.findViewById(R.id.menuChangesDeath).setEnabled(false);
                    linearLayout.findViewById(R.id.menuChangesNew).setEnabled(false);
                    linearLayout.findViewById(R.id.menuChangesTo).setEnabled(false);
                    linearLayout.findViewById(R.id.menuChangesHouseholder).setEnabled(false);
                }
                // House, car and refresh are bound whatever the filter. The point item is bound
                // only when the server config enables points, and hidden otherwise.
                linearLayout.findViewById(R.id.menuHouse).setOnClickListener(clickListener);
                linearLayout.findViewById(R.id.menuCar).setOnClickListener(clickListener);
                if (AppUtils.serverConfig.pointEnabled) {
                    linearLayout.findViewById(R.id.menuPoint).setOnClickListener(clickListener);
                } else {
                    linearLayout.findViewById(R.id.menuPoint).setVisibility(View.GONE);
                }
                linearLayout.findViewById(R.id.menuRefresh).setOnClickListener(clickListener);
                return;
            case 12:
                // Lease and house share one listener.
                ClickListener leaseListener = (ClickListener) this.target;
                linearLayout.findViewById(R.id.menuLease).setOnClickListener(leaseListener);
                linearLayout.findViewById(R.id.menuHouse).setOnClickListener(leaseListener);
                return;
        }
    }
}
