/*
 * Routes many unrelated callbacks through one class: the int kind, fixed at construction, picks
 * the branch, and target is cast to whatever object that branch expects. JSON replies in
 * onResponse all follow one pattern: a null reply shows an error toast, a positive "ret" shows an
 * error dialog, and anything else applies the reply to the target screen. A JSONException prints
 * its stack trace and, in most branches, shows a toast. Screens pass JSON to each other through
 * the static AppUtils.settingsJson, which some branches write just before finishing or
 * broadcasting so that the receiver can read it. Kind 20 handles the WebSocket events, and the
 * ActivityMap constructor sets kind 25 and fills target with the object that release() later acts
 * on.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.util.ObjectsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.APSService;
import com.amap.api.maps.AMapCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.dradevex.cims.ActivityMain;
import com.dradevex.cims.ActivityMap;
import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.ActivityNotification;
import com.dradevex.cims.ActivityPhotos;
import com.dradevex.cims.ActivityQrcode;
import com.dradevex.cims.ActivitySchedule;
import com.dradevex.cims.ActivityShops;
import com.dradevex.cims.ActivityTable;
import com.dradevex.cims.ActivityTableEdit;
import com.dradevex.cims.ActivityTotal;
import com.dradevex.cims.ActivityUnits;
import com.dradevex.cims.ActivityUser;
import com.dradevex.cims.AddressEditView;
import com.dradevex.cims.WebSocketService;
import com.dradevex.cims.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.location.PrivacyCheckResult;
import app.location.PrivacyStates;

/**
 * Each callback either switches on kind or assumes a single target type no matter what kind is.
 * The date-range onResult, the photo onResult, onBind and release() have no switch. A target whose
 * type does not match the kind fails with ClassCastException only when the callback actually
 * fires.
 */
public final class CallbackDispatcher2 extends okhttp3.WebSocketListener implements JsonCallback4, JsonCallback3, ActivityResultCallback, Callback, SizeListener, ResultListener {
    /**
     * Kinds shown are 0 to 3, 5, 6, 8 to 10, 12 and 14 in onResponse, 7 in onActivityResult, 13
     * and 15 in onSizeChanged and onComplete, 20 for the socket, and 25 from the ActivityMap
     * constructor. Any other kind falls into the default branch of whichever method fires.
     */
    public final int kind;
    /**
     * Not final because the ActivityMap constructor assigns it only after its check passes, and it
     * stays null if creating the object throws.
     */
    public Object target;

            /**
             * Performs no validation, so a wrong kind and target pairing shows up only later, as a
             * cast failure inside the callback.
             */
            public CallbackDispatcher2(int kind, Object target) {
                this.kind = kind;
                this.target = target;

            }

    // Runs the privacy compliance check before the location manager is created.
    public CallbackDispatcher2(ActivityMap map) {
        // The whole body is wrapped so that any checked exception, including the one thrown when
        // the check fails, is rethrown unchecked through sneakyThrow.
        try {
            kind = 25;
            // A null value here gives result code 9, skips every other step in the synchronized
            // block, and ends in the throw below.
            m4.y4_2 sdkInfo = m4.j2_2.x();
            PrivacyCheckResult checkResult;
            // Locking on m4.w4.class makes reading and updating its static fields one step, so two
            // constructions cannot both run the one-time call or both send the same report.
            synchronized (m4.w4.class) {
                if (sdkInfo == null) {
                    checkResult = new PrivacyCheckResult(9, sdkInfo);
                } else {
                    // The flag makes m4.w4.h(map) run only on the first construction in the
                    // process.
                    if (!m4.w4.l) {
                        m4.w4.h(map);
                        m4.w4.l = true;
                    }
                    // Three fields are checked in order, b then a then f, and each one passes only
                    // when it equals 3. A value of 1 or 2 records a specific code: 2 or 3 for b, 4
                    // or 5 for a, 6 or 7 for f. Later checks run only while passed is still 1, so
                    // the first failing check decides the code. For example, b = 3 and a = 2 give
                    // code 5, and f is never examined.
                    int showState = m4.w4.b;
                    checkResult = null;
                    int passed;
                    if (showState != 3) {
                        if (m4.w4.b == 1) {
                            checkResult = new PrivacyCheckResult(2, sdkInfo);
                        } else if (m4.w4.b == 2) {
                            checkResult = new PrivacyCheckResult(3, sdkInfo);
                        }
                        passed = 0;
                    } else {
                        passed = 1;
                    }
                    if (passed == 1 && m4.w4.a != 3) {
                        if (m4.w4.a == 1) {
                            checkResult = new PrivacyCheckResult(4, sdkInfo);
                        } else if (m4.w4.a == 2) {
                            checkResult = new PrivacyCheckResult(5, sdkInfo);
                        }
                        passed = 0;
                    }
                    if (passed == 1 && m4.w4.f != 3) {
                        if (m4.w4.f == 1) {
                            checkResult = new PrivacyCheckResult(6, sdkInfo);
                        } else if (m4.w4.f == 2) {
                            checkResult = new PrivacyCheckResult(7, sdkInfo);
                        }
                        passed = 0;
                    }
                    // The label lets a failure while building the JSON leave this block without
                    // scheduling anything, while the rest of the method still runs.
                    report: {
                        m4.q1_2 executor;
                        m4.p1_2 task;
                        // A report is sent only when j has changed since the last one sent.
                        // Copying j into k before scheduling stops the same value from being
                        // reported twice. When nothing changed but m is set, a different task is
                        // queued instead.
                        if (m4.w4.k != m4.w4.j) {
                            long stamp = m4.w4.j;
                            m4.w4.k = m4.w4.j;
                            JSONObject object;
                            try {
                                object = new JSONObject();
                                object.put("privacyInfo", PrivacyStates.contained(m4.w4.a));
                                object.put("privacyShow", PrivacyStates.shown(m4.w4.b));
                                object.put("showTime", m4.w4.e);
                                object.put("show2SDK", m4.w4.c);
                                object.put("show2SDKVer", m4.w4.d);
                                object.put("privacyAgree", PrivacyStates.agreed(m4.w4.f));
                                object.put("agreeTime", m4.w4.g);
                                object.put("agree2SDK", m4.w4.h);
                                object.put("agree2SDKVer", m4.w4.i);
                            } catch (Throwable e) {
                                break report;
                            }
                            // The flag is captured before it is cleared below, so the scheduled
                            // task sees the value from before this construction.
                            boolean pending = m4.w4.m;
                            executor = m4.o1_2.d;
                            task = new m4.v4_2(pending, map, stamp, object);
                            executor.a(task);
                        } else if (m4.w4.m) {
                            executor = m4.o1_2.d;
                            task = new m4.v1_2(map, 1);
                            executor.a(task);
                        }
                    }
                    // Cleared on every path through the block, including when building the JSON
                    // failed.
                    m4.w4.m = false;
                    // A missing or empty key is logged as code 8 with error code 10001. If all
                    // three checks passed, the branch below replaces this result with code 1, so a
                    // missing key alone does not fail construction.
                    String apiKey = m4.p4_2.H(map);
                    if (apiKey == null || apiKey.length() <= 0) {
                        Object[] args = new Object[2];
                        checkResult = new PrivacyCheckResult(8, sdkInfo);
                        String tag = sdkInfo.a();
                        args[0] = 10001;
                        args[1] = (String) checkResult.reason;
                        Log.e(tag,
                                String.format("\u83b7\u53d6apikey\u5931\u8d25\uff1a\nerrorCode : %d\n\u539f\u56e0\uff1a%s",
                                args));
                    }
                    // passed is nonzero only when all three checks returned 3. Otherwise
                    // checkResult keeps the first failure's code, or code 8 if the key lookup set
                    // it afterwards.
                    if (passed != 0) {
                        checkResult = new PrivacyCheckResult(1, sdkInfo);
                    } else {
                        String tag = sdkInfo.a();
                        int errorCode;
                        // Turns the result code into the numeric error code written to the log.
                        // Code 8 gives 10001, the same value the key log above uses.
                        switch (checkResult.code) {
                            case 1:
                                errorCode = 0;
                                break;
                            case 2:
                                errorCode = 555570;
                                break;
                            case 3:
                                errorCode = 555571;
                                break;
                            case 4:
                                errorCode = 555572;
                                break;
                            case 5:
                                errorCode = 555573;
                                break;
                            case 6:
                                errorCode = 555574;
                                break;
                            case 7:
                                errorCode = 555575;
                                break;
                            case 8:
                                errorCode = 10001;
                                break;
                            case 9:
                                errorCode = 20001;
                                break;
                            default:
                                throw null;
                        }
                        Log.e(tag,
                                String.format("\u9690\u79c1\u5408\u89c4\u6821\u9a8c\u5931\u8d25\uff1a\nerrorCode : %d\n\u539f\u56e0\uff1a%s",
                                Integer.valueOf(errorCode), (String) checkResult.reason));
                    }
                }
            }
            // Any result other than 1 is logged and thrown, so construction fails and target stays
            // unset.
            if (checkResult.code != 1) {
                Log.e("AMapLocationClient", (String) checkResult.reason);
                throw new Exception((String) checkResult.reason);
            }
            // A failure to create the object is only logged and swallowed, leaving target null.
            // release() checks for null before using it.
            try {
                map.getApplicationContext();
                target = new m4.z1_2(map);
            } catch (Throwable e) {
                m4.j2_2.p("AMClt", "ne1", e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

            /**
             * A null reply, a positive "ret" and a JSONException are handled alike in each branch,
             * as the overview describes; the branches differ in how a successful reply changes the
             * target. A missing "ret" key also throws JSONException.
             */
            @Override
            public void onResponse(JSONObject jsonObject) {
                switch (kind) {
                    case 0: {
        // The ActivityMain is reached through listener, holder and secondary. On success the
        // branch stores the reply's community fields in AppUtils statics, refreshes the menus and
        // action bar, and starts the "group" and "building" fetches.
        ActionClickListener4 actionClickListener4 = (ActionClickListener4) this.target;
        if (jsonObject != null) {
                        try {
                            int ret = jsonObject.getInt("ret");
                            if (ret > 0) {
        AppUtils.showErrorDialog(((ActivityMain) ((app.core.ActionHandler) ((ClickListener) actionClickListener4.listener).holder).secondary).rootActivity, ret, jsonObject, null);
            } else {
                            ActivityMain activityMain = (ActivityMain) ((app.core.ActionHandler) ((ClickListener) actionClickListener4.listener).holder).secondary;
                            // The four built flags and the cached community menu are reset before
                            // the new community's values are stored.
                            activityMain.tagsBuilt = true;
                            activityMain.inspectsBuilt = true;
                            activityMain.archiveBuilt = true;
                            activityMain.tablesBuilt = true;
                            activityMain.communityMenu = null;

                            // Each of these getters throws JSONException when its key is missing.
                            // The catch then shows the jsonError toast, but any fields assigned
                            // before the missing key stay changed.
                            AppUtils.currentCommunityId = jsonObject.getInt("cid");
                            AppUtils.permissionMask = jsonObject.getLong("power");
                            AppUtils.currentCommunityName = jsonObject.getString("name");
                            AppUtils.cTypeFilter = jsonObject.getInt("ctype");

                            // "group" is optional, so without it userGroup keeps the previous
                            // value, whereas "groupName" is required.
                            if (jsonObject.has("group")) {
        AppUtils.userGroup = jsonObject.getString("group");
                            }
        AppUtils.residentGroupLabel = jsonObject.getString("groupName");
                            // The list is cleared first, so a reply without "must" leaves it empty
                            // instead of keeping the previous entries.
                            AppUtils.serverConfig.mustFields.clear();
                            if (jsonObject.has("must")) {
        JSONArray jsonArray = jsonObject.getJSONArray("must");
                                for (int i = 0; i < jsonArray.length(); i++) {
        AppUtils.serverConfig.mustFields.add(jsonArray.getString(i));
        }
                                    }

        ((ActivityMain) ((app.core.ActionHandler) ((ClickListener) actionClickListener4.listener).holder).secondary).updateMenuVisibility();
                            ((ActivityMain) ((app.core.ActionHandler) ((ClickListener) actionClickListener4.listener).holder).secondary).setupActionBar(false);

            ActivityMain activityMain2 = (ActivityMain) ((app.core.ActionHandler) ((ClickListener) actionClickListener4.listener).holder).secondary;
                            // The progress counters and the bar restart at 0 before the two
                            // fetches below are started.
                            activityMain2.progressValue = 0;
                            activityMain2.progressMax = 2;
                            activityMain2.loadingBar.setProgress(0);
                            ((ActivityMain) ((app.core.ActionHandler) ((ClickListener) actionClickListener4.listener).holder).secondary).loadingBar.setMax(4);
                            ((ActivityMain) ((app.core.ActionHandler) ((ClickListener) actionClickListener4.listener).holder).secondary).loadingBar.show();

                            // Removing these four entries from the shared menus map drops the data
                            // held for them before the new fetches run.
                            HashMap hashMap = AppUtils.menus;
                            hashMap.remove("archive");
                            hashMap.remove("tables");
                            hashMap.remove("tags");
                            hashMap.remove("inspects");
                            AppUtils.fetchJsonData(((ActivityMain) ((app.core.ActionHandler) ((ClickListener) actionClickListener4.listener).holder).secondary).rootActivity, "group");
                            AppUtils.fetchJsonData(((ActivityMain) ((app.core.ActionHandler) ((ClickListener) actionClickListener4.listener).holder).secondary).rootActivity, "building");
                                }

        return;
        } catch (JSONException e) {
        e.printStackTrace();
            AppUtils.showToastRes(((ActivityMain) ((app.core.ActionHandler) ((ClickListener) actionClickListener4.listener).holder).secondary).rootActivity, R.string.jsonError);
                        }
        } else {
        AppUtils.showToastRes(((ActivityMain) ((app.core.ActionHandler) ((ClickListener) actionClickListener4.listener).holder).secondary).rootActivity, R.string.error);
                    }
        return;
    }
    // Errors go to currentActivity and the success toast goes to rootActivity. A JSONException
    // here is only printed, with no toast.
    case 1: {
        ActionClickListener2 actionClickListener2 = (ActionClickListener2) this.target;
        if (jsonObject != null) {
        try {
            int ret = jsonObject.getInt("ret");
            if (ret > 0) {
        AppUtils.showErrorDialog(((ActivityMain) actionClickListener2.target).currentActivity, ret, jsonObject, null);
            } else {
        AppUtils.showToastRes(((ActivityMain) actionClickListener2.target).rootActivity, R.string.success);
            }
        } catch (JSONException e) {
        e.printStackTrace();
        }
        } else {
        AppUtils.showToastRes(((ActivityMain) actionClickListener2.target).currentActivity, R.string.error);
        }
        return;
    }
    // On success the member screen switches to edit mode and rebinds its extended fields.
    case 2: {
        ActivityMember activityMember = (ActivityMember) this.target;
        if (jsonObject != null) {
        try {
            int ret = jsonObject.getInt("ret");
            if (ret > 0) {
        AppUtils.showErrorDialog(activityMember.rootActivity, ret, jsonObject, null);
            } else {
        AppUtils.showToastRes(activityMember.rootActivity, R.string.success);
        activityMember.setEditMode(true);
        activityMember.bindExtend();
            }
        } catch (JSONException e) {
        e.printStackTrace();
        AppUtils.showToastRes(activityMember.rootActivity, R.string.jsonError);
        }
        } else {
        AppUtils.showToastRes(activityMember.rootActivity, R.string.error);
        }
        return;
    }
    // On success the top dialog is dismissed and the notification screen finishes.
    case 3: {
        ActivityNotification activityNotification = (ActivityNotification) this.target;
        if (jsonObject != null) {
        try {
            int ret = jsonObject.getInt("ret");
            if (ret > 0) {
        AppUtils.showErrorDialog(activityNotification.notifier, ret, jsonObject, null);
            } else {
        AppUtils.showToastRes(activityNotification.notifier, R.string.success);
        AppUtils.dismissTopDialog();
        activityNotification.finish();
            }
        } catch (JSONException e) {
        e.printStackTrace();
        AppUtils.showToastRes(activityNotification.notifier, R.string.jsonError);
        }
        } else {
        AppUtils.showToastRes(activityNotification.notifier, R.string.error);
        }
        return;
    }
    // The loading view is hidden and firstLoad is set before the reply is examined, so both happen
    // even for a null or failed reply.
    case 5: {
        ActivityQrcode activityQrcode = (ActivityQrcode) this.target;
        activityQrcode.loadingLayout.setVisibility(View.GONE);
        activityQrcode.firstLoad = true;
        if (jsonObject != null) {
        try {
            int ret = jsonObject.getInt("ret");
            if (ret > 0) {
        AppUtils.showErrorDialog(activityQrcode.rootActivity, ret, jsonObject, null);
            } else {
            activityQrcode.totalCount = jsonObject.getInt("total");
                // "rows" is optional: without it totalCount still changes but loadedCount keeps
                // its old value.
                if (jsonObject.has("rows")) {
            activityQrcode.loadedCount = activityQrcode.tableHelper.appendRows(jsonObject.getJSONArray("rows"), activityQrcode.totalCount);
                }
        ActivityQrcode.updateResultText(activityQrcode);
            }
        } catch (JSONException e) {
        e.printStackTrace();
        }
        } else {
        AppUtils.showToastRes(activityQrcode.rootActivity, R.string.error);
        }
        return;
    }
    // hasMore is set before the reply is checked, so it becomes true even on error.
    case 6: {
        RecordListAdapter recordListAdapter = (RecordListAdapter) this.target;
        recordListAdapter.hasMore = true;
        ActivitySchedule activitySchedule = (ActivitySchedule) recordListAdapter.clickListener;
        if (jsonObject != null) {
        try {
            int ret = jsonObject.getInt("ret");
            if (ret > 0) {
        AppUtils.showErrorDialog(activitySchedule.rootActivity, ret, jsonObject, null);
            } else {
            recordListAdapter.totalCount = jsonObject.getInt("total");
                JSONArray rows = jsonObject.getJSONArray("rows");
                int loadedCount = rows.length();
                int i = 0;
                while (i < loadedCount) {
            // Rows are appended to the adapter's existing array, so each reply extends the list
            // instead of replacing it.
            recordListAdapter.rows.put(rows.get(i));
                    i++;
                }

            // The old count must be read before it is updated so the inserted range starts in the
            // right place. For example, 20 loaded plus a reply with 10 rows gives loadedCount 30,
            // notifyItemRangeInserted(20, 10), and then a change notice at position 30, the slot
            // just after the last row.
            int previousLoadedCount = recordListAdapter.loadedCount;
            recordListAdapter.loadedCount = recordListAdapter.rows.length();
            activitySchedule.resultText.setText(String.format(Locale.CHINA, "加载 %d 共 %d 条", recordListAdapter.loadedCount, recordListAdapter.totalCount));
            if (previousLoadedCount > 0) {
            recordListAdapter.notifyItemRangeInserted(previousLoadedCount, loadedCount);
            } else {
            // For a first page there is nothing to insert after, so the first loadedCount
            // positions are refreshed instead.
            recordListAdapter.notifyItemRangeChanged(0, loadedCount);
            }
        recordListAdapter.notifyItemChanged(recordListAdapter.loadedCount);
            }
        } catch (JSONException e) {
        e.printStackTrace();
            AppUtils.showToastRes(activitySchedule.rootActivity, R.string.jsonError);
        }
        } else {
        AppUtils.showToastRes(activitySchedule.rootActivity, R.string.error);
        }
        return;
    }
    // On success the row at itemCount is removed, loadedCount takes the count returned by
    // removeRow, and the total drops by one.
    case 8: {
        ActivityTable activityTable = (ActivityTable) this.target;
        if (jsonObject != null) {
        try {
            int ret = jsonObject.getInt("ret");
            if (ret > 0) {
        AppUtils.showErrorDialog(activityTable.rootActivity, ret, jsonObject, null);
            } else {
            activityTable.loadedCount = activityTable.pager.removeRow(activityTable.itemCount);
                activityTable.totalCount--;
        ActivityTable.updateResultText(activityTable);
            }
        } catch (JSONException e) {
        e.printStackTrace();
        }
        } else {
        AppUtils.showToastRes(activityTable.rootActivity, R.string.error);
        }
        return;
    }
    case 9: {
        ActivityTableEdit activityTableEdit = (ActivityTableEdit) this.target;
        if (jsonObject != null) {
        try {
            int ret = jsonObject.getInt("ret");
            if (ret > 0) {
        AppUtils.showErrorDialog(activityTableEdit.rootActivity, ret, jsonObject, null);
            } else {
        AppUtils.showToastRes(activityTableEdit.rootActivity, R.string.success);
                if (jsonObject.has("id")) {
            // The id from the reply is stored in formData only when present. The result intent
            // carries rowId, not this id.
            activityTableEdit.formData.put("id", jsonObject.getInt("id"));
                }
            activityTableEdit.launchIntent.putExtra("id", activityTableEdit.rowId);
            // settingsJson is set before finish so that whoever receives this result, such as kind
            // 7's handler, can read the saved row from it.
            AppUtils.settingsJson = activityTableEdit.formData;
            activityTableEdit.setResult(Activity.RESULT_OK, activityTableEdit.launchIntent);
            activityTableEdit.finish();
            }
        } catch (JSONException e) {
        e.printStackTrace();
        AppUtils.showToastRes(activityTableEdit.rootActivity, R.string.jsonError);
        }
        } else {
        AppUtils.showToastRes(activityTableEdit.rootActivity, R.string.error);
        }
        return;
    }
    // The button label and the result and loading views are reset first, whatever the reply turns
    // out to be.
    case 10: {
        ActivityTotal activityTotal = (ActivityTotal) this.target;
        activityTotal.totalButton.setText(R.string.btn_total);
        activityTotal.resultView.setVisibility(View.VISIBLE);
        activityTotal.loadingView.setVisibility(View.GONE);
        if (jsonObject != null) {
        try {
            int ret = jsonObject.getInt("ret");
            if (ret > 0) {
        AppUtils.showErrorDialog(activityTotal.rootActivity, ret, jsonObject, null);
            } else {
            // All three counts come from the nested "user" object, and any missing key skips the
            // rest with only a stack trace.
            JSONObject user = jsonObject.getJSONObject("user");
            activityTotal.totalText.setText(user.getString("all"));
            activityTotal.maleText.setText(user.getString("male"));
            activityTotal.femaleText.setText(user.getString("female"));
            }
        } catch (JSONException e) {
        e.printStackTrace();
        }
        } else {
        AppUtils.showToastRes(activityTotal.rootActivity, R.string.error);
        }
        return;
    }
    // The target here is the ActionClickListener4, whose listener is cast to ActivityUser.
    case 12: {
        ActionClickListener4 actionClickListener4 = (ActionClickListener4) this.target;
        if (jsonObject != null) {
                        try {
                            int ret = jsonObject.getInt("ret");
                            if (ret > 0) {
        AppUtils.showErrorDialog(((ActivityUser) actionClickListener4.listener).rootActivity, ret, jsonObject, null);
            } else {
        AppUtils.showToastRes(((ActivityUser) actionClickListener4.listener).rootActivity, R.string.success);
            }
        } catch (JSONException e) {
        e.printStackTrace();
        AppUtils.showToastRes(((ActivityUser) actionClickListener4.listener).rootActivity, R.string.jsonError);
                        }
        } else {
        AppUtils.showToastRes(((ActivityUser) actionClickListener4.listener).rootActivity, R.string.error);
                    }
        return;
    }
    // On success the new id from the reply, the dialog's houseId and the three field texts are
    // passed to the listener, and then the top dialog is dismissed.
    case 14: {
        AddAddressDialog addAddressDialog = (AddAddressDialog) this.target;
        if (jsonObject != null) {
                try {
                    int result = jsonObject.getInt("ret");
                    if (result > 0) {
        AppUtils.showErrorDialog(addAddressDialog.host, result, jsonObject, null);
        } else {
                        addAddressDialog.listener.addAddress(jsonObject.getInt("id"),
                            addAddressDialog.houseId,
                            addAddressDialog.buildingView.getText().toString(),
                            addAddressDialog.unitView.getText().toString(),
                            addAddressDialog.ownerView.getText().toString());
        AppUtils.dismissTopDialog();
                    }
                } catch (JSONException e) {
        e.printStackTrace();
        AppUtils.showToastRes(addAddressDialog.host, R.string.jsonError);
        }
        } else {
        AppUtils.showToastRes(addAddressDialog.host, R.string.error);
        }
        return;
    }
    // Used for every kind without its own case above. On success the timer spinner is locked,
    // submit is hidden and copy is shown.
    default:
                        TempPasswordDialog tempPasswordDialog = (TempPasswordDialog) this.target;
                if (jsonObject != null) {
                    try {
                        int ret = jsonObject.getInt("ret");
                        if (ret > 0) {
        AppUtils.showErrorDialog(tempPasswordDialog.activity, ret, jsonObject, null);
        } else {
                            tempPasswordDialog.timerSpinner.setEnabled(false);
                            tempPasswordDialog.submitButton.setVisibility(View.GONE);
                            tempPasswordDialog.copyButton.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
        e.printStackTrace();
        AppUtils.showToastRes(tempPasswordDialog.activity, R.string.jsonError);
        }
        } else {
        AppUtils.showToastRes(tempPasswordDialog.activity, R.string.error);
                }
        return;
    }
            }

            /**
             * No kind switch: both strings are written into the ResidentSearchForm's two birthday
             * fields, so only an instance whose target is that form can receive this callback.
             */
            @Override
            public void onResult(String str, String str2) {
        ResidentSearchForm residentSearchForm = (ResidentSearchForm) this.target;
        residentSearchForm.birthdayView.setText(str);
        residentSearchForm.birthday2View.setText(str2);
    }

            /**
             * Both branches ignore any result code other than RESULT_OK.
             */
            @Override
            public void onActivityResult(Object value) {
        switch (kind) {
            case 7: {
                ActivityResult result = (ActivityResult) value;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    // With RESULT_OK, "add" true means a new shop. Otherwise "edit" carries the
                    // position of the changed row.
                    boolean isAdd = data.getBooleanExtra("add", false);
                    ActivityShops shopsActivity = (ActivityShops) this.target;
                    if (isAdd) {
                        ListAdapter adapter = shopsActivity.adapter;
                        JSONObject proxy = AppUtils.settingsJson;
                        // A new item is appended only when every row is already loaded; otherwise
                        // the list is left unchanged. For example, 15 of 15 loaded gives
                        // notifyInserted(15, 1) and counts of 16 and 16.
                        if (adapter.loadedCount >= adapter.totalCount) {
                            adapter.items.put(proxy);
                            adapter.notifyInserted(adapter.totalCount, 1);
                            adapter.loadedCount = adapter.loadedCount + 1;
                            adapter.totalCount = adapter.totalCount + 1;
                            ((ActivityShops) adapter.activity).resultText.setText(String.format(Locale.CHINA, "加载 %d 共 %d 条", adapter.loadedCount, adapter.totalCount));
                        }
                    } else {
                        // The default of -1 together with the range check means an edit is applied
                        // only for a position from 0 up to loadedCount - 1.
                        int position = data.getIntExtra("edit", -1);
                        ListAdapter adapter = shopsActivity.adapter;
                        JSONObject proxy2 = AppUtils.settingsJson;
                        if (position >= 0) {
                            if (position < adapter.loadedCount) {
                                try {
                                    adapter.items.put(position, proxy2);
                                    adapter.notifyItemChanged(position);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                return;
            }
            // Units are reloaded only when settingsJson has a "building" that matches the text
            // currently in the building field. With no such key nothing happens.
            default:
                if (((ActivityResult) value).getResultCode() == Activity.RESULT_OK) {
                        ActivityUnits activityUnits = (ActivityUnits) this.target;
                        CharSequence buildingName = activityUnits.buildingView.getText();
                        if (AppUtils.settingsJson.has("building")) {
                            try {
                                if (AppUtils.settingsJson.getString("building").equals(buildingName)) {
                                    activityUnits.loadUnits();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                return;
        }
    }

            /**
             * width and height are not used; the event only triggers a refresh chosen by kind.
             */
            @Override
            public void onSizeChanged(int width, int height) {
                switch (kind) {
                        case 13:
                                // The address dialog's unit spinner: a new unit updates the address as a building completion does.
                                onComplete();
                                return;
                        case 15:
                                // requireNonNull throws NullPointerException if either field has
                                // no text. Passing false to refreshUnit differs from the true that
                                // kind 13 passes to updateAddress.
                                ResidentEditDialog residentEditDialog = (ResidentEditDialog) this.target;
                                Editable buildingText = residentEditDialog.buildingView.getText();
                                Objects.requireNonNull(buildingText);
                                String code = buildingText.toString();
                                Editable unitText = residentEditDialog.unitSpinner.getText();
                                Objects.requireNonNull(unitText);
                                String unitName = unitText.toString();
                                ResidentEditDialog.refreshUnit(residentEditDialog, code, unitName, false);
                                return;
                        default:
                        UserEditDialog userEditDialog = (UserEditDialog) this.target;
                        Editable roleText = userEditDialog.roleSpinner.getText();
                        Objects.requireNonNull(roleText);
                        String roleName = roleText.toString();
                        // A role name missing from rolePowers gives a power of 0, and the adapter
                        // is then refreshed so its items are drawn against the new value.
                        userEditDialog.rolePower = ((Integer) userEditDialog.rolePowers.getOrDefault(roleName, 0)).intValue();
            userEditDialog.powerAdapter.notifyDataSetChanged();
                }

    }

            /**
             * Kind 13 rebuilds the address from the building and unit texts. Any other kind treats
             * target as a DialogHandler and requests the unit list for the typed building.
             */
            @Override
            public void onComplete() {
                switch (kind) {
                        case 13: {
        AddressDialog addressDialog = (AddressDialog) this.target;
                                AddressEditView addressEditView = (AddressEditView) addressDialog.buildingField;
                                Editable buildingText = addressEditView.getText();
                                Objects.requireNonNull(buildingText);
                                String buildingName = buildingText.toString();
                                Editable unitText = addressDialog.unitSpinner.getText();
                                Objects.requireNonNull(unitText);
                                String selectedUnit = unitText.toString();
                                AddressDialog.updateAddress(addressDialog, buildingName, selectedUnit, true);
                                return;
                        }
                default:
        DialogHandler dialogHandler = (DialogHandler) this.target;
                                AddressEditView addressEditView = (AddressEditView) dialogHandler.data;
                                String buildingName = addressEditView.getText().toString();
            // A request is sent only when the text differs from lastValue. This method does not
            // update lastValue itself.
            if (!buildingName.equals(dialogHandler.lastValue)) {
                try {
                    // URL-encoding keeps spaces and symbols from breaking the query; for example,
                    // a building named A 1 gives "a=unit&q=A+1".
                    String params = "a=unit&q=" + URLEncoder.encode(buildingName, "UTF-8");
                    AppUtils.showProgress((ActivityQrcode) dialogHandler.activity);
                    // The building name is handed to the reply handler with code 13 so the reply
                    // can be matched to the text that was queried.
                    new JsonRequestTask("json.gsp", params, new RequestReplyHandler(dialogHandler, 13, buildingName), true).execute(new Void[0]);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return;
}

    }

            /**
             * Reads four intent extras. "a" is stored and a task is queued only when it is
             * non-empty and the context is non-null. "b" is stored even when absent, "d" only when
             * non-empty, and "as" equal to "true" sends message 9 after 100 ms.
             */
            public IBinder onBind(Intent intent) {
        m4.l2_2 apsManager = (m4.l2_2) this.target;
        String token = intent.getStringExtra("a");
            if (!TextUtils.isEmpty(token)) {
        Context context = apsManager.h;

                // Reading this field forces the class's static initialisation.
                int ignored = m4.l4.a;
            if (!TextUtils.isEmpty(token)) {
            m4.p4_2.E = token;
                if (context != null) {
        m4.o1_2.d.a(new m4.e4_2(context, token));
                }
            }
        }
        m4.p4_2.C = intent.getStringExtra("b");
                String inputSource = intent.getStringExtra("d");
        if (!TextUtils.isEmpty(inputSource)) {
            m4.p4_2.d = inputSource;
            }
        String status = intent.getStringExtra("as");
            if ("true".equals(status)) {
        Handler handler = apsManager.g;
                if (handler != null)
                    handler.sendEmptyMessageDelayed(9, 100L);
            }
        // The returned binder wraps a Messenger over the same handler that message 9 is sent to.
        return new Messenger(apsManager.g).getBinder();
    }

            /**
             * Runs only on a target created by the ActivityMap constructor. q is set only if the
             * call before it did not throw, and each failure is logged under its own tag.
             */
            public void release() {
        try {
            m4.z1_2 locationManager = (m4.z1_2) this.target;
            if (locationManager != null) {
                try {
                    locationManager.e(null, 0L, 1011);
                    locationManager.q = true;
                } catch (Throwable th) {
                    m4.j2_2.p("ALManager", "onDestroy", th);
                }
        }
        } catch (Throwable th) {
        m4.j2_2.p("AMClt", "onDy", th);
        }
    }

            /**
             * Does nothing unless the reply has an "image" object. Its title becomes the item key,
             * and its id, the screen's recordId and its timer fill the three query parameters of
             * the image address.
             */
            @Override
            public void onResult(JSONObject jSONObject) {
                if (jSONObject.has("image")) {
        try {
            JSONObject imageJson = jSONObject.getJSONObject("image");
                KeyValue photoItem = new KeyValue();
                photoItem.key = imageJson.getString("title");
                Locale locale = Locale.CHINA;
            String str = AppUtils.baseUrl;
                int imageId = imageJson.getInt("id");
                String baseUrl = str;
                photoItem.value = String.format(locale, "%s/cims/image.gsp?id=%d&aid=%d&ts=%d", baseUrl, imageId, ((ActivityPhotos) this.target).recordId, imageJson.getInt("timer"));

            PhotoListData adapter = ((ActivityPhotos) this.target).pagerAdapter;
            adapter.photoList.add(photoItem);
            adapter.notifyDataSetChanged();
            // imageCount is set to the list size after the add, keeping the two counts equal.
            int countA = adapter.photoList.size();
            adapter.photos.imageCount = countA;
            // settingsJson is set before the "image" broadcast so receivers read the new image. A
            // JSONException before this point skips the add, the broadcast and autoHideEnabled
            // together.
            AppUtils.settingsJson = imageJson;
            LocalBroadcastManager.getInstance(((ActivityPhotos) this.target).currentActivity)
                    .sendBroadcast(new Intent("image"));
        ((ActivityPhotos) this.target).autoHideEnabled = true;
        } catch (JSONException e) {
        e.printStackTrace();
        }
        }
    }

    // Kind 20 is WebSocketService's socket listener (target is the service). state: 1 connecting,
    // 2 open, 3 closing, 4 closed; only the service's current socket changes it, under the lock
    // that connect() and disconnect() hold.
    @Override
    public void onOpen(okhttp3.WebSocket webSocket, okhttp3.Response response) {
        // Only kind 20 acts here. The identity check makes a callback from a socket that has
        // already been replaced leave state alone.
        switch (kind) {
            case 20: {
                WebSocketService service = (WebSocketService) this.target;
                synchronized (app.socket.ServiceLock.class) {
                    if (service.webSocket == webSocket) {
                        service.state = 2;
                    }
                }
                Log.d("服务", "连接成功");
                return;
            }
        }
    }

    /**
     * A frame holds one or more lines "cmd:json\r\n" (the form the app sends): "login" is the
     * reply to the connect or the join, "users" the user lists and online changes, "chat" the chat
     * replies and new-message notices, "alarm" the schedule alarms, "backup" the backup progress.
     */
    @Override
    public void onMessage(okhttp3.WebSocket webSocket, String text) {
        switch (kind) {
            case 20: {
                WebSocketService service = (WebSocketService) this.target;
                Log.d("接收", text);
                // A line is skipped when it has no colon or starts with one. The JSON is
                // everything after the first colon, so it may contain more colons; for example,
                // chat:{"a":1} gives command chat and text {"a":1}. Unknown commands are ignored.
                for (String line : text.split("\r\n")) {
                    int colon = line.indexOf(':');
                    if (colon <= 0) {
                        continue;
                    }
                    String json = line.substring(colon + 1);
                    // The try sits inside the loop, so a bad line is printed and skipped while the
                    // following lines are still handled.
                    try {
                        switch (line.substring(0, colon)) {
                            case "login":
                                service.handleLoginReply(json);
                                break;
                            case "users":
                                service.handleUserUpdate(json);
                                break;
                            case "chat":
                                service.handleChatMessage(json);
                                break;
                            case "alarm":
                                service.showAlarmNotification(json);
                                break;
                            case "backup":
                                // BackupClickListener.handleBackupResult reads the reply from
                                // settingsJson.
                                AppUtils.settingsJson = new JSONObject(json);
                                // Sent only after settingsJson holds the parsed reply, so the
                                // receiver always sees this frame's data.
                                service.broadcaster.sendBroadcast(new Intent("backup"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
        // state changes only for the current socket, but close(1000, null) is sent for any socket
        // that reaches this callback.
        switch (kind) {
            case 20: {
                WebSocketService service = (WebSocketService) this.target;
                synchronized (app.socket.ServiceLock.class) {
                    if (service.webSocket == webSocket) {
                        service.state = 3;
                    }
                }
                // The server closed its side; closing ours completes the handshake.
                webSocket.close(1000, null);
                return;
            }
        }
    }

    @Override
    public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
        // A normal close and a failure both end in socketEnded, since a failure can arrive without
        // onClosing ever being called.
        switch (kind) {
            case 20:
                socketEnded((WebSocketService) this.target, webSocket);
                return;
        }
    }

    @Override
    public void onFailure(okhttp3.WebSocket webSocket, Throwable t, okhttp3.Response response) {
        switch (kind) {
            case 20:
                Log.d("服务", "连接失败: " + t);
                socketEnded((WebSocketService) this.target, webSocket);
                return;
        }
    }

    // The ended socket is dropped, so the next "connect" broadcast or sendMessage() opens another.
    private static void socketEnded(WebSocketService service, okhttp3.WebSocket webSocket) {
        // The identity check under the same lock stops a late callback from an old socket from
        // clearing a newer one that connect() has already installed.
        synchronized (app.socket.ServiceLock.class) {
            if (service.webSocket == webSocket) {
                service.webSocket = null;
                service.state = 4;
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(t) so that
        // statement ends the path. The method itself never returns, and the cast to T is not
        // checked at run time.
        throw (T) thrown;
    }
}
