/*
 * Routes several kinds of callbacks through one class, choosing the behavior by the integer kind
 * fixed at construction and acting on whatever object target holds. setupMenu and onAttach handle
 * popup menu layouts: kinds 0, 2 and 5 serve map, personal and tag screens, and every other kind
 * treats target as a SpinnerEx. onResponse handles JSON server replies for report, unit, user,
 * address, image, schedule and upload screens. onActivityResult takes a scan result, and onResult
 * and onSizeChanged pass values straight on to a form or dialog. For the spinner, onAttach reads
 * the item rows by position, so it needs setupMenu to have filled the layout first.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.amap.api.maps.IAMapWebView;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.dradevex.cims.ActivityMap;
import com.dradevex.cims.ActivityPersonal;
import com.dradevex.cims.ActivityQrcode;
import com.dradevex.cims.ActivityReport;
import com.dradevex.cims.ActivityTag;
import com.dradevex.cims.ActivityUnits;
import com.dradevex.cims.ActivityUser;
import com.dradevex.cims.AddressEditView;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import androidx.core.view.ViewCompat;
import app.core.ActionHandler;
import app.core.AppInfo;
import app.core.DeviceSettings;
import app.core.DeviceUtils;
import app.core.GeoUtil;
import app.core.MapCore;
import app.location.LocationClient;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import thread.WorkerThreadFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActionDispatcher implements LayoutCallback, ActivityResultCallback, JsonCallback4, SizeListener, ResultListener {
    /**
     * Picks the branch each callback method takes; it is final, so one instance keeps a single
     * role for its whole life.
     */
    public final int kind;
    /**
     * Cast in each method to the type its kind expects; a target of another type throws
     * ClassCastException at that cast.
     */
    public Object target;

    public ActionDispatcher(int kind) {
        this.kind = kind;
    }

    public ActionDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 16 starts with a new empty ArrayList as its target.
     */
    public ActionDispatcher() {
        this.kind = 16;
        this.target = new ArrayList<>();
    }

    /**
     * Kind 21 puts the current time into GeoUtil.cache under both amap_3dmap keys before building
     * the MapCore target. The two keys read the clock separately, so their values can differ
     * slightly.
     */
    public ActionDispatcher(Context context, IAMapWebView mapWeb) {
        this.kind = 21;
        GeoUtil.cache.put("amap_3dmap_rendertime", System.currentTimeMillis());
        GeoUtil.cache.put("amap_3dmap_launchtime", System.currentTimeMillis());
        this.target = new MapCore(context, mapWeb);
    }

    /**
     * Kind 17 targets the given button.
     */
    public ActionDispatcher(ConstraintLayout constraintLayout, Button btn) {
        this.kind = 17;
        this.target = btn;
    }

    /**
     * Kind 25 targets a new LocationClient built from the context.
     */
    public ActionDispatcher(Context context) {
        this.kind = 25;
        this.target = new LocationClient(context);
    }

    public ActionDispatcher(WorkerThreadFactory factory) {
        this.kind = 19;
        // No core threads and no upper bound. A SynchronousQueue holds no tasks, so each submit
        // goes to an idle thread or starts a new one from the factory, and a thread left idle for
        // 60 seconds ends.
        this.target = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), factory);
    }

    @Override
    public void onAttach(LinearLayout linearLayout) {
        // Sets the enabled and visible state of rows that setupMenu created or wired; this method
        // adds no listeners itself.
        switch (this.kind) {
            case 0:
                ActivityMap activityMap = (ActivityMap) this.target;
                // Without power Save is left alone, because setupMenu has already disabled it.
                // Type 0 needs an end marker before saving; any other type needs the user's
                // location marker.
                if (activityMap.power) {
                    if (activityMap.type == 0) {
                        linearLayout.findViewById(R.id.menuSave).setEnabled(activityMap.endMarker != null);
                    } else {
                        linearLayout.findViewById(R.id.menuSave).setEnabled(activityMap.myLocationMarker != null);
                    }
                }
                return;
            case 2:
                // Family is shown first and then hidden only when the selected person has an
                // active value of 0. A missing active key leaves it visible.
                linearLayout.findViewById(R.id.menuFamily).setVisibility(View.VISIBLE);
                ActivityPersonal activityPersonal = (ActivityPersonal) this.target;
                if (activityPersonal.selectedPerson.has("active")) {
                    try {
                        if (activityPersonal.selectedPerson.getInt("active") == 0) {
                            linearLayout.findViewById(R.id.menuFamily).setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        // If active is not an int, the row stays visible.
                        e.printStackTrace();
                    }
                }
                return;
            case 5:
                linearLayout.findViewById(R.id.menuFamily).setVisibility(View.VISIBLE);
                ActivityTag activityTag = (ActivityTag) this.target;
                // With a familyId above 0, the name is copied and the family row always stays
                // visible. Otherwise the row is hidden for active 0, and the name is copied only
                // when an active key exists; without that key, displayName keeps its previous
                // value.
                if (activityTag.familyId > 0) {
                    // Cleared first, so a failing getString leaves an empty name rather than the
                    // previous item's.
                    activityTag.displayName = "";
                    try {
                        activityTag.displayName = activityTag.selectedItem.getString("name");
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                } else if (activityTag.selectedItem.has("active")) {
                    activityTag.displayName = "";
                    try {
                        if (activityTag.selectedItem.getInt("active") == 0) {
                            linearLayout.findViewById(R.id.menuFamily).setVisibility(View.GONE);
                        }
                        // Reached only if getInt succeeded; a non-int active value skips the copy
                        // and leaves the name empty.
                        activityTag.displayName = activityTag.selectedItem.getString("name");
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }
                }
                return;
            default:
                SpinnerEx spinnerEx = (SpinnerEx) this.target;
                // A value of -1 means nothing is selected, and it matches no row index; only the
                // first selected index counts.
                int selected = -1;
                int count = spinnerEx.items.size();
                if (!spinnerEx.selectedIndices.isEmpty()) {
                    selected = spinnerEx.selectedIndices.get(0).intValue();
                }
                // The selected entry and disabled entries cannot be picked
                for (int i = 0; i < count; i++) {
                    // Example: items A, B, C with selected index 1 and enabled flags true, true,
                    // false leave only row 0 enabled. Rows 0 to count-1 are the item rows
                    // setupMenu added in order; the custom row after them is not touched.
                    linearLayout.getChildAt(i).setEnabled(i != selected && spinnerEx.enabledFlags.get(i).booleanValue());
                }
                return;
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        // Reads the HmsScan parcel stored under SCAN_RESULT, strips a configured prefix and routes
        // the code by the QR screen's input mode. A cancelled scan or a missing parcel does
        // nothing.
        ActivityResult scanResult = (ActivityResult) obj;
        if (scanResult.getResultCode() == Activity.RESULT_OK && scanResult.getData() != null) {
            HmsScanBase scanData = (HmsScan) scanResult.getData().getParcelableExtra("SCAN_RESULT");
            if (scanData != null) {
                String result = scanData.showResult;
                Log.d("结果", result);
                // A null prefix list leaves the scanned text as it is.
                String[] matchs = AppUtils.serverConfig.qrPrefixes;
                // Strip the first known prefix from the scanned text
                if (matchs != null) {
                    int i = 0;
                    while (true) {
                        // Prefixes are tried in order and only the first match is used. For
                        // example, with prefixes "A-" and "B-", the text "B-42" fails the first
                        // check, matches the second and becomes "42". replace removes every
                        // occurrence of that prefix, not only the leading one.
                        if (i >= matchs.length) {
                            break;
                        } else if (result.startsWith(matchs[i])) {
                            result = result.replace(matchs[i], "");
                            break;
                        } else {
                            i++;
                        }
                    }
                }
                ActivityQrcode activityQrcode = (ActivityQrcode) this.target;
                int inputMode = activityQrcode.inputMode;
                // Mode 0 writes the code into the input field, and mode 1 sends it as a local
                // broadcast with action qrcode and extra code. Any other mode drops it.
                if (inputMode == 0) {
                    activityQrcode.codeInput.setText(result);
                } else if (inputMode == 1) {
                    Intent intent = new Intent("qrcode");
                    intent.putExtra("code", result);
                    // A local broadcast only reaches receivers registered with this process's
                    // LocalBroadcastManager.
                    LocalBroadcastManager.getInstance(activityQrcode.rootActivity).sendBroadcast(intent);
                }
            }
        }
    }

    /** Kind 19: the death-date range picked for the resident search form. */
    @Override
    public void onResult(String first, String second) {
        // Both fields are overwritten: first goes to deathdayView and second to deathday2View.
        ResidentSearchForm form = (ResidentSearchForm) this.target;
        form.deathdayView.setText(first);
        form.deathday2View.setText(second);
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // Only the width is passed on, and the dialog recomputes its labels from it.
        InOutDialog dlg = (InOutDialog) this.target;
        dlg.updateLabels(w);
    }

    @Override
    public void onResponse(JSONObject jsonObj) {
        UnitsClickListener holder;
        // Each branch follows the same pattern. A null reply shows the generic error toast, except
        // kind 6, which returns silently. A ret above 0 shows the server error dialog, and ret 0
        // or below is treated as success. JSON errors are printed, and kinds 9 and 13 also toast a
        // JSON error.
        switch (this.kind) {
            case 4:
                ActivityReport activity = (ActivityReport) this.target;
                // The indicator is hidden and idle is set true before the reply is checked, so
                // both are restored on every path, including errors.
                activity.loadingView.setVisibility(View.GONE);
                activity.idle = true;
                if (jsonObj != null) {
                    try {
                        int ret = jsonObj.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(activity.rootActivity, ret, jsonObj, null);
                            return;
                        }
                        // total is read first. A reply without rows keeps the old loadedCount, so
                        // the label shows the previous count against the new total.
                        activity.totalCount = jsonObj.getInt("total");
                        if (jsonObj.has("rows")) {
                            activity.loadedCount = activity.tableHelper.appendRows(jsonObj.getJSONArray("rows"), activity.totalCount);
                        }
                        // For example, 20 loaded of 53 produces the label 加载 20 共 53 条.
                        activity.resultText.setText(String.format(Locale.getDefault(), "加载 %d 共 %d 条",
                                Integer.valueOf(activity.loadedCount), Integer.valueOf(activity.totalCount)));
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    AppUtils.showToastRes(activity.rootActivity, R.string.error);
                    return;
                }
            case 6:
                if (jsonObj != null) {
                    // The listener's holder.secondary must be an ActivityUnits; every later step
                    // reaches the activity through it.
                    holder = (UnitsClickListener) this.target;
                    try {
                        int ret2 = jsonObj.getInt("ret");
                        if (ret2 > 0) {
                            AppUtils.showErrorDialog(((ActivityUnits) holder.holder.secondary).rootActivity, ret2, jsonObj, null);
                            return;
                        }
                        // A note is appended only when unitData already holds a note array. Its id
                        // comes from the reply when present, and its text comes from noteEdit. The
                        // table row at pageIndex is then replaced with the updated unitData.
                        if (((ActivityUnits) holder.holder.secondary).unitData.has("note")) {
                            ActionHandler handler = holder.holder;
                            JSONArray notes = ((ActivityUnits) handler.secondary).unitData.getJSONArray("note");
                            ActionHandler handler2 = holder.holder;
                            JSONObject jsonNote = new JSONObject();
                            if (jsonObj.has("id")) {
                                jsonNote.put("id", jsonObj.getInt("id"));
                            }
                            jsonNote.put("note", ((ActivityUnits) handler2.secondary).noteEdit.getText().toString());
                            notes.put(jsonNote);
                            ((ActivityUnits) holder.holder.secondary).tableHelper.replaceRow(((ActivityUnits) holder.holder.secondary).pageIndex, ((ActivityUnits) holder.holder.secondary).unitData);
                            return;
                        }
                        return;
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
            case 7:
                ActivityUnits activity2 = (ActivityUnits) this.target;
                if (jsonObj != null) {
                    try {
                        int ret3 = jsonObj.getInt("ret");
                        if (ret3 > 0) {
                            AppUtils.showErrorDialog(activity2.rootActivity, ret3, jsonObj, null);
                            return;
                        }
                        // Set before building and unit are read from the reply; if either key is
                        // missing, the exception is printed and fromQrcode stays true without a
                        // load.
                        activity2.fromQrcode = true;
                        activity2.loadUnit(jsonObj.getString("building"), jsonObj.getString("unit"));
                        return;
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                        return;
                    }
                } else {
                    AppUtils.showToastRes(activity2.rootActivity, R.string.error);
                    return;
                }
            case 8:
                ActivityUser activity3 = (ActivityUser) this.target;
                // Same ordering as kind 4: loading is hidden and canLoad restored before the reply
                // is examined.
                activity3.loadingView.setVisibility(View.GONE);
                activity3.canLoad = true;
                if (jsonObj != null) {
                    try {
                        int ret4 = jsonObj.getInt("ret");
                        if (ret4 > 0) {
                            AppUtils.showErrorDialog(activity3.rootActivity, ret4, jsonObj, null);
                            return;
                        }
                        activity3.totalCount = jsonObj.getInt("total");
                        if (jsonObj.has("rows")) {
                            activity3.loadedCount = activity3.tableHelper.appendRows(jsonObj.getJSONArray("rows"), activity3.totalCount);
                        }
                        ActivityUser.updateResultText(activity3);
                        return;
                    } catch (JSONException e4) {
                        e4.printStackTrace();
                        return;
                    }
                } else {
                    AppUtils.showToastRes(activity3.rootActivity, R.string.error);
                    return;
                }
            case 9:
                // The address dialog is dismissed only on success, so after an error or a null
                // reply it stays open for another try.
                AddressDialog dlg = (AddressDialog) this.target;
                if (jsonObj != null) {
                    try {
                        int ret5 = jsonObj.getInt("ret");
                        if (ret5 > 0) {
                            AppUtils.showErrorDialog(dlg.activity, ret5, jsonObj, null);
                            return;
                        }
                        ((ResidenterHandler) dlg.clinicField).addAddress(jsonObj.getInt("id"), ((AddressEditView) dlg.buildingField).getText().toString(), dlg.unitSpinner.getText().toString(), dlg.doseField.getText().toString());
                        AppUtils.dismissTopDialog();
                        return;
                    } catch (JSONException e5) {
                        e5.printStackTrace();
                        AppUtils.showToastRes(dlg.activity, R.string.jsonError);
                        return;
                    }
                } else {
                    AppUtils.showToastRes(dlg.activity, R.string.error);
                    return;
                }
            case 10:
                ActionClickListener4 clickListener = (ActionClickListener4) this.target;
                // The deleted row is identified by the dialog's selectedIndex at the moment the
                // reply arrives.
                if (jsonObj != null) {
                    try {
                        int ret6 = jsonObj.getInt("ret");
                        if (ret6 > 0) {
                            AppUtils.showErrorDialog(((ImageListDialog) clickListener.listener).activity, ret6, jsonObj, null);
                            return;
                        }
                        AppUtils.showToastRes(((ImageListDialog) clickListener.listener).activity, R.string.success);
                        ((ImageListDialog) clickListener.listener).deleteButton.setEnabled(false);
                        ((ImageListDialog) clickListener.listener).viewButton.setEnabled(false);
                        ((ImageListDialog) clickListener.listener).rows.remove(((ImageListDialog) clickListener.listener).selectedIndex);
                        ((ImageListDialog) clickListener.listener).selectedIndex = -1;
                        // Runs after the row at the old index is removed and selectedIndex is
                        // reset to -1. Delete and view are disabled because no row is selected any
                        // more.
                        ImageListDialog.renderRows((ImageListDialog) clickListener.listener);
                        return;
                    } catch (JSONException e6) {
                        e6.printStackTrace();
                        return;
                    }
                } else {
                    AppUtils.showToastRes(((ImageListDialog) clickListener.listener).activity, R.string.error);
                    return;
                }
            case 12:
                ScheduleDialog dlg2 = (ScheduleDialog) this.target;
                if (jsonObj != null) {
                    try {
                        int ret8 = jsonObj.getInt("ret");
                        if (ret8 > 0) {
                            AppUtils.showErrorDialog(dlg2.activity, ret8, jsonObj, null);
                            return;
                        }
                        AppUtils.showToastRes(dlg2.activity, R.string.success);
                        AppUtils.dismissTopDialog();
                        // The top dialog is already dismissed. data gets the reply's id only if
                        // one is sent, and callback.onDone runs either way after that update.
                        if (jsonObj.has("id")) {
                            dlg2.data.put("id", jsonObj.getInt("id"));
                        }
                        dlg2.callback.onDone();
                        return;
                    } catch (JSONException e8) {
                        e8.printStackTrace();
                        return;
                    }
                } else {
                    AppUtils.showToastRes(dlg2.activity, R.string.error);
                    return;
                }
            case 13:
                ImageUploadDialog dialog = (ImageUploadDialog) this.target;
                if (jsonObj != null) {
                    try {
                        int ret9 = jsonObj.getInt("ret");
                        if (ret9 > 0) {
                            AppUtils.showErrorDialog(dialog.activity, ret9, jsonObj, null);
                            return;
                        }
                        // The dialog closes and the success toast shows before the optional
                        // listener receives the whole reply.
                        AppUtils.dismissTopDialog();
                        AppUtils.showToastRes(dialog.activity, R.string.success);
                        if (dialog.listener != null) {
                            dialog.listener.onResult(jsonObj);
                            return;
                        }
                        return;
                    } catch (JSONException e9) {
                        AppUtils.showToastRes(dialog.activity, R.string.jsonError);
                        Log.e("Err", e9.toString());
                        return;
                    }
                } else {
                    AppUtils.showToastRes(dialog.activity, R.string.error);
                    return;
                }
            default:
                // Every kind without its own case lands here, so target must be a
                // MainMenuClickListener.
                MainMenuClickListener mainMenuClickListener = (MainMenuClickListener) this.target;
                if (jsonObj != null) {
                    try {
                        int ret7 = jsonObj.getInt("ret");
                        if (ret7 > 0) {
                            // Unlike the other kinds, this one dismisses the top dialog before
                            // showing the error dialog.
                            AppUtils.dismissTopDialog();
                            AppUtils.showErrorDialog(mainMenuClickListener.activity, ret7, jsonObj, null);
                            return;
                        }
                        // rows replaces the whole unit list before the listener is notified. A
                        // reply without rows throws here and keeps the old list.
                        mainMenuClickListener.unitList = jsonObj.getJSONArray("rows");
                        mainMenuClickListener.listener.notifyDataSetChanged();
                        return;
                    } catch (JSONException e7) {
                        e7.printStackTrace();
                        return;
                    }
                } else {
                    AppUtils.showToastRes(mainMenuClickListener.activity, R.string.error);
                    return;
                }
        }
    }

    @Override
    public void setupMenu(LinearLayout linearLayout) {
        // Wires click listeners onto the popup rows, or builds the rows for a spinner; onAttach
        // later adjusts their state.
        switch (this.kind) {
            case 0:
                ActivityMap activityMap = (ActivityMap) this.target;
                // Without power, Save gets no listener and is disabled. My location is enabled
                // only when a location marker exists.
                if (activityMap.power) {
                    linearLayout.findViewById(R.id.menuSave).setOnClickListener(activityMap);
                } else {
                    linearLayout.findViewById(R.id.menuSave).setEnabled(false);
                }
                linearLayout.findViewById(R.id.menuMyLocation).setOnClickListener(activityMap);
                linearLayout.findViewById(R.id.menuMyLocation).setEnabled(activityMap.myLocationMarker != null);
                return;
            case 2:
                View personView = linearLayout.findViewById(R.id.menuPerson);
                ActivityPersonal activityPersonal = (ActivityPersonal) this.target;
                // All three rows share the activity as their click listener.
                personView.setOnClickListener(activityPersonal);
                linearLayout.findViewById(R.id.menuFamily).setOnClickListener(activityPersonal);
                linearLayout.findViewById(R.id.menuKinsfolk).setOnClickListener(activityPersonal);
                return;
            case 5:
                ActivityTag activityTag = (ActivityTag) this.target;
                if (activityTag.canEdit) {
                    linearLayout.findViewById(R.id.menuRemark).setOnClickListener(activityTag);
                    linearLayout.findViewById(R.id.menuRemove).setOnClickListener(activityTag);
                    // Remark is enabled when the tag has fields, or when members are allowed
                    // (memberMax above 0) and at least one exists. For example, no fields,
                    // memberMax 3 and two members enables it.
                    linearLayout.findViewById(R.id.menuRemark).setEnabled(activityTag.fields.length() > 0 || (activityTag.memberMax > 0 && activityTag.members.length() > 0));
                } else {
                    linearLayout.findViewById(R.id.menuRemark).setVisibility(View.GONE);
                    linearLayout.findViewById(R.id.menuRemove).setVisibility(View.GONE);
                }
                // The person row gets a listener only when familyId is 0.
                if (activityTag.familyId == 0) {
                    linearLayout.findViewById(R.id.menuPerson).setOnClickListener(activityTag);
                }
                linearLayout.findViewById(R.id.menuFamily).setOnClickListener(activityTag);
                return;
            default:
                SpinnerEx spinnerEx = (SpinnerEx) this.target;
                int count = spinnerEx.items.size();
                LayoutInflater inflater = LayoutInflater.from(spinnerEx.getContext());
                // The spinner's container now points at this layout, which receives its rows
                // below.
                spinnerEx.container = linearLayout;
                for (int i = 0; i < count; i++) {
                    TextView textView = (TextView) inflater.inflate(R.layout.spinner_item, null);
                    textView.setText((CharSequence) spinnerEx.items.get(i));
                    // Each item row's id is its index, from 0 to count-1. The custom row below
                    // uses -1, which is no item index.
                    textView.setId(i);
                    textView.setOnClickListener(spinnerEx.clickListener);
                    linearLayout.addView(textView);
                }
                // A read-only spinner gets no custom entry.
                if (!spinnerEx.readonly) {
                    TextView textView2 = (TextView) inflater.inflate(R.layout.spinner_item_add, null);
                    textView2.setId(-1);
                    textView2.setText(R.string.btn_custom);
                    textView2.setOnClickListener(spinnerEx.clickListener);
                    linearLayout.addView(textView2);
                }
                // Keeps the popup at least as wide as the spinner.
                linearLayout.setMinimumWidth(spinnerEx.getWidth());
                return;
        }
    }
}
