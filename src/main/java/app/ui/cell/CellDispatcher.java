/*
 * Combines three unrelated roles in one class, and the final kind field picks which one an
 * instance plays. For kinds 1 to 9, target is a list activity and value is the last click time;
 * the callbacks cast target, write the activity's selection or query fields, and call its paging,
 * popup or open methods. For kind 0, each instance holds 64 bits in value and links the next 64
 * through target, so bit i lives in word i / 64 at position i % 64, and the bit methods recurse
 * down that chain. For kind 10, readHeaders takes lines from an okio BufferedSource and charges
 * each one against the budget kept in value. Methods cast target to the type their kind stores, so
 * each group of methods is meant only for dispatchers of that kind.
 */
package app.ui.cell;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.dradevex.cims.ActivityEAppointment;
import com.dradevex.cims.ActivityEAppointments;
import com.dradevex.cims.ActivityEReport;
import com.dradevex.cims.ActivityEReports;
import com.dradevex.cims.ActivityEResident;
import com.dradevex.cims.ActivityInspect;
import com.dradevex.cims.ActivityInspectLog;
import com.dradevex.cims.ActivityInspectTask;
import com.dradevex.cims.ActivityMyNote;
import com.dradevex.cims.ActivityTable;
import com.dradevex.cims.ActivityTag;
import com.dradevex.cims.ActivityUser;
import com.dradevex.cims.R;

import java.io.EOFException;

import app.callback.ResponseHandler;
import app.core.ActionHandler;
import app.ui2.ActionDispatcher;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.InspectCallback;
import app.ui2.MenuPopup;
import app.ui2.MenuPopulator;
import app.ui2.ResidentInfoDialog;
import app.ui2.TableDataHandler;
import app.ui2.TaskMenuBinder;
import app.ui2.UnitInfo;
import app.ui2.ViewCallback;

import kotlin.text.StringsKt;
import okhttp3.Headers;
import okio.BufferedSource;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ViewCallback so one instance can act as a list activity's cell callback; each
 * callback switches on kind to reach the code for that activity.
 */
public final class CellDispatcher implements ViewCallback {
    // 1..9: list activity callbacks, 0: bit set chained through target, 10: header line reader
    public final int kind;
    // last click time, bit word or remaining byte budget, depending on kind
    public long value;
    // owning activity, next bit word or line source, depending on kind
    public Object target;

    /**
     * Builds a list callback whose kind must match the activity class that the switches cast
     * target to. Value starts at 0, so the first row click is far from it in time and never counts
     * as a double click.
     */
    public CellDispatcher(BaseActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
        this.value = 0L;
    }

    public CellDispatcher(BufferedSource source) {
        this.kind = 10;
        // Kotlin's intrinsic check throws for a null source before anything is stored.
        Intrinsics.checkNotNullParameter(source, "source");
        this.target = source;
        // The budget starts at 262144; readHeaders lowers it by each line's length, so all header
        // lines together must fit within it.
        this.value = 262144;
    }

    /**
     * Creates an empty 64-bit word with no next word; ensureTarget uses this constructor to grow
     * the chain.
     */
    public CellDispatcher() {
        this.kind = 0;
        this.value = 0L;
    }

    /**
     * Moves the bound activity on to its next page. Each branch checks that activity's own
     * more-data flag, raises its page counter before calling its page request, and does nothing
     * while the flag is off.
     */
    @Override
    public void onShow() {
        switch (kind) {
            case 1:
                {
                    ActivityEAppointments activity = (ActivityEAppointments) this.target;
                    if (activity.loadEnabled) {
                        activity.currentPage++;
                        activity.loadList();
                    }
                    return;
                }
            case 2:
                {
                    ActivityEReports activity = (ActivityEReports) this.target;
                    if (activity.canLoad) {
                        activity.currentPage++;
                        activity.fetchPage();
                    }
                    return;
                }
            case 3:
                {
                    ActivityEResident activity = (ActivityEResident) this.target;
                    if (activity.canLoad) {
                        activity.currentPage++;
                        activity.fetchPage();
                    }
                    return;
                }
            case 4:
                {
                    ActivityInspect activity = (ActivityInspect) this.target;
                    if (activity.firstLoad) {
                        activity.page++;
                        activity.requestList();
                    }
                    return;
                }
            case 5:
                {
                    ActivityInspectTask activity = (ActivityInspectTask) this.target;
                    if (activity.loadAllowed) {
                        activity.currentPage++;
                        activity.requestTaskPage();
                    }
                    return;
                }
            case 6:
                {
                    ActivityMyNote activity = (ActivityMyNote) this.target;
                    if (activity.hasMore) {
                        activity.page++;
                        activity.requestPage();
                    }
                    return;
                }
            case 7:
                {
                    ActivityTable activity = (ActivityTable) this.target;
                    if (activity.canReload) {
                        activity.currentPage++;
                        activity.requestPage();
                    }
                    return;
                }
            case 8:
                {
                    ActivityTag activity = (ActivityTag) this.target;
                    if (activity.hasMore) {
                        activity.page++;
                        activity.loadPage();
                    }
                    return;
                }
            // Kind 9, and any kind not listed above, ends up here and casts target to
            // ActivityUser.
            default:
                {
                    ActivityUser activity = (ActivityUser) this.target;
                    if (activity.canLoad) {
                        activity.currentPage++;
                        activity.requestPage();
                    }
                    return;
                }
        }
    }

    /**
     * Handles a long press on a row. Each branch stores the position and JSON item in the
     * activity's selection fields, builds that activity's popup menu the first time, and shows the
     * menu anchored to the pressed view. Every branch returns true.
     */
    @Override
    public boolean onItemLongClick(View view, int position, JSONObject item) {
        switch (kind) {
            case 1:
                {
                    ActivityEAppointments activity = (ActivityEAppointments) this.target;
                    activity.pageTotal = position;
                    activity.cachedParams = item;
                    if (activity.menuPopup == null) {
                        (activity.menuPopup = new MenuPopup()).init(activity, R.layout.pop_menu_e_report, false, new MenuPopulator(activity));
                    }
                    // The popup is cached in an activity field after it is first created, so later
                    // long presses reuse the same menu and its handler.
                    activity.menuPopup.show(view, false, 0, 0, 2, 2);
                    return true;
                }
            case 2:
                {
                    ActivityEReports activity = (ActivityEReports) this.target;
                    activity.selectedIndex = position;
                    activity.lastResponse = item;
                    if (activity.popupMenu == null) {
                        (activity.popupMenu = new MenuPopup()).init(activity, R.layout.pop_menu_e_report, false, new MenuPopulator(activity));
                    }
                    activity.popupMenu.show(view, false, 0, 0, 2, 2);
                    return true;
                }
            case 3:
                {
                    ActivityEResident activity = (ActivityEResident) this.target;
                    activity.pendingCount = position;
                    activity.lastResponse = item;
                    if (activity.popupMenu == null) {
                        (activity.popupMenu = new MenuPopup()).init(activity, R.layout.pop_menu_e_resident, false, new MenuPopulator(activity));
                    }
                    activity.popupMenu.show(view, false, 0, 0, 2, 2);
                    return true;
                }
            case 4:
                {
                    ActivityInspect activity = (ActivityInspect) this.target;
                    activity.selectedIndex = position;
                    activity.selectedRow = item;
                    if (activity.editMenu == null) {
                        (activity.editMenu = new MenuPopup()).init(activity, R.layout.pop_menu_inspect_item, false, new InspectCallback(activity));
                    }
                    activity.editMenu.show(view, false, 0, 0, 2, 2);
                    return true;
                }
            case 5:
                {
                    ActivityInspectTask activity = (ActivityInspectTask) this.target;
                    // Unlike the other kinds, this branch stores only the item and not the
                    // position.
                    activity.selectedRow = item;
                    if (activity.itemMenu == null) {
                        (activity.itemMenu = new MenuPopup()).init(activity, R.layout.pop_menu_inspect_task, false, new TaskMenuBinder(activity, 1));
                    }
                    activity.itemMenu.show(view, false, 0, 0, 2, 2);
                    return true;
                }
            case 6:
                {
                    ActivityMyNote activity = (ActivityMyNote) this.target;
                    activity.rowTotal = position;
                    activity.pendingParams = item;
                    if (activity.pager == null) {
                        (activity.pager = new MenuPopup()).init(activity, R.layout.pop_menu_note_item, false, new MenuPopulator(activity));
                    }
                    activity.pager.show(view, false, 0, 0, 2, 2);
                    return true;
                }
            case 7:
                {
                    ActivityTable activity = (ActivityTable) this.target;
                    activity.itemCount = position;
                    activity.selectedRow = item;
                    if (activity.rowMenu == null) {
                        (activity.rowMenu = new MenuPopup()).init(activity, R.layout.pop_menu_table_item, false, new TableDataHandler(activity));
                    }
                    activity.rowMenu.show(view, false, 0, 0, 2, 2);
                    return true;
                }
            case 8:
                {
                    ActivityTag activity = (ActivityTag) this.target;
                    activity.selectedPosition = position;
                    activity.selectedItem = item;
                    // The layout is chosen from familyId only when the menu is first built, and
                    // the cached popup keeps that layout even if familyId changes later.
                    if (activity.itemMenu == null) {
                        (activity.itemMenu = new MenuPopup())
                                .init(activity, activity.familyId > 0 ? R.layout.pop_menu_tag_item4family : R.layout.pop_menu_tag_item, false,
                                new ActionDispatcher(5, activity));
                    }
                    activity.itemMenu.show(view, false, 0, 0, 2, 2);
                    return true;
                }
            default:
                {
                    ActivityUser activity = (ActivityUser) this.target;
                    activity.pendingCount = position;
                    activity.extraParams = item;
                    if (activity.subMenu == null) {
                        (activity.subMenu = new MenuPopup()).init(activity, R.layout.pop_menu_user_item, false, new ActionHandler(activity));
                    }
                    activity.subMenu.show(view, false, 0, 0, 2, 2);
                    return true;
                }
        }
    }

    /**
     * Turns one field of a row into display text in unitInfo.text. The key variable starts as the
     * field name and is overwritten by the formatted value, so a missing field, an unmatched key
     * or an out-of-range index shows the field name itself; kinds 7 and 8 default to an empty
     * string instead. Timer values are multiplied by 1000 before AppUtils.formatDate, so 1700
     * becomes 1700000.
     */
    @Override
    public void setItemText(JSONObject object, String key, UnitInfo unitInfo) {
        switch (kind) {
            case 1:
                try {
                    switch (key) {
                        case "state":
                            if (object.has(key)) {
                                int index = object.getInt(key);
                                // Maps a state code to a label with a bounds check. If
                                // resultOptions has 3 entries, state 2 gives resultOptions[2],
                                // while -1 or 3 leaves the text as the word state.
                                if (index >= 0) {
                                    String[] stateNames = ((ActivityEAppointments) this.target).resultOptions;
                                    if (index < stateNames.length) {
                                        key = stateNames[index];
                                    }
                                }
                            }
                            break;
                        case "timer":
                            if (object.has(key)) {
                                // This timer is guarded by has(), so an absent value shows the
                                // field name and throws no exception.
                                key = AppUtils.formatDate(object.getLong(key) * 1000L);
                            }
                            break;
                        case "aname":
                            if (object.has(key)) {
                                // Only the presence of aname matters; its value is never read.
                                key = "\u2714\ufe0f";
                            } else {
                                key = "";
                            }
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The text is written after the try block, so it is set even when a JSON error cut
                // a branch short; key keeps whatever it held at the throw.
                unitInfo.text = key;
                return;
            case 2:
                try {
                    switch (key) {
                        case "cid":
                            if (object.has(key)) {
                                // The integer id goes to AppUtils.communityName; an absent cid
                                // leaves the field name.
                                key = AppUtils.communityName(object.getInt(key));
                            }
                            break;
                        case "state":
                            if (object.has(key)) {
                                int index = object.getInt(key);
                                if (index >= 0) {
                                    String[] stateNames = ((ActivityEReports) this.target).processStatusLabels;
                                    if (index < stateNames.length) {
                                        key = stateNames[index];
                                    }
                                }
                            }
                            break;
                        case "uid":
                            if (object.has(key)) {
                                int uid = object.getInt(key);
                                if (uid > 0) {
                                    // A positive uid gives one of two fixed strings, depending on
                                    // whether it equals AppUtils.sessionUserId. Zero or a negative
                                    // uid gives an empty string, and an absent uid leaves the
                                    // field name.
                                    if (uid != AppUtils.sessionUserId) {
                                        key = "\u6307\u5b9a";
                                    } else {
                                        key = "\u6211";
                                    }
                                } else {
                                    key = "";
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                unitInfo.text = key;
                return;
            case 3:
                try {
                    switch (key) {
                        case "state":
                            if (object.has(key)) {
                                int index = object.getInt(key);
                                if (index >= 0) {
                                    String[] stateNames = ((ActivityEResident) this.target).reviewLabels;
                                    if (index < stateNames.length) {
                                        key = stateNames[index];
                                    }
                                }
                            }
                            break;
                        case "timer":
                            // There is no has() check here, so a missing timer makes getLong
                            // throw; the catch prints the error and the text becomes the field
                            // name.
                            key = AppUtils.formatDate(object.getLong(key) * 1000L);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                unitInfo.text = key;
                return;
            case 4:
                try {
                    ActivityInspect activity = (ActivityInspect) this.target;
                    if (key.startsWith(".")) {
                        // keys starting with "." are read from the nested "data" object
                        key = key.substring(1);
                        // getJSONObject throws when the row has no data object. Key has already
                        // lost its dot by then, so the text is the bare name; for example .color
                        // shows as color.
                        JSONObject data = object.getJSONObject("data");
                        if (data.has(key)) {
                            // Fields listed in extraList hold arrays and are joined by
                            // AppUtils.joinArray; all other nested fields are read as strings.
                            if (activity.extraList.contains(key)) {
                                key = AppUtils.joinArray(data.getJSONArray(key));
                            } else {
                                key = data.getString(key);
                            }
                        }
                    } else {
                        switch (key) {
                            case "image":
                            case "image2":
                                // A positive count is shown as its number, so 3 gives the text 3;
                                // zero, a negative value or a missing field gives an empty string.
                                if (object.has(key) && object.getInt(key) > 0) {
                                    key = "" + object.getInt(key);
                                } else {
                                    key = "";
                                }
                                break;
                            case "sign":
                            case "sign2":
                            case "qrcode":
                                if (object.has(key) && object.getInt(key) > 0) {
                                    key = "\u2714";
                                } else {
                                    key = "";
                                }
                                break;
                            case "building":
                                if (object.has(key)) {
                                    key = object.getString(key);
                                    // The unit is appended after a space only when the row has one
                                    // and unitEnabled is set, so building A with unit 2 gives A 2.
                                    if (object.has("unit") && activity.unitEnabled) {
                                        key = key + " ";
                                        key = key + object.getString("unit");
                                    }
                                } else {
                                    key = "";
                                }
                                break;
                            case "timer":
                                // Unlike kind 1, the timer here has no presence check, so a
                                // missing value throws and the field name is shown.
                                key = AppUtils.formatDate(object.getLong(key) * 1000L);
                                break;
                            case "cid":
                                if (object.has(key)) {
                                    key = AppUtils.communityName(object.getInt(key));
                                } else {
                                    key = "";
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    Log.e("jsonE", e.getMessage());
                }
                unitInfo.text = key;
                return;
            case 5:
                try {
                    switch (key) {
                        case "active":
                            // active is read without has(), so a row lacking it throws, the catch
                            // prints the error, and the text stays as the field name.
                            if (object.getInt("active") == 0) {
                                String status = key = object.getString("status");
                                unitInfo.text = status;
                                // Only this branch writes index and count in unitInfo; the
                                // method's other branches leave those fields untouched.
                                unitInfo.index = -1;
                                // The status string picks the drawable: a status equal to
                                // AppUtils.serverConfig.deathStatus gives bg_active_death and any
                                // other gives bg_active_out. A nonzero active clears the text.
                                if (status.equals(AppUtils.serverConfig.deathStatus)) {
                                    unitInfo.count = R.drawable.bg_active_death;
                                    break;
                                }
                                unitInfo.count = R.drawable.bg_active_out;
                                break;
                            }
                            key = "";
                            break;
                        case "task":
                            // A positive task value becomes a fixed marker; zero or a missing
                            // value gives an empty string.
                            if (object.has(key) && object.getInt(key) > 0) {
                                key = "\u2714";
                                break;
                            }
                            key = "";
                            break;
                        case "building":
                            if (object.has(key)) {
                                key = object.getString(key);
                                if (object.has("unit")) {
                                    key = key + " ";
                                    key = key + object.getString("unit");
                                }
                                break;
                            }
                            key = "";
                            break;
                        case "timer":
                            key = AppUtils.formatDate(object.getLong(key) * 1000L);
                            break;
                        case "cyc":
                            // cyc uses the same bounds-checked lookup as state, but against the
                            // activity's periodOptions.
                            if (object.has("cyc")) {
                                int index = object.getInt("cyc");
                                if (index >= 0) {
                                    String[] cycleNames = ((ActivityInspectTask) this.target).periodOptions;
                                    if (index < cycleNames.length) {
                                        key = cycleNames[index];
                                    }
                                }
                            }
                            break;
                        case "cid":
                        case "rcid":
                            if (object.has(key)) {
                                key = AppUtils.communityName(object.getInt(key));
                                break;
                            }
                            key = "";
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                unitInfo.text = key;
                return;
            case 6:
                try {
                    if (key.equals("timer")) {
                        // Only timer is formatted in this kind; every other key shows its own name
                        // as text.
                        key = AppUtils.formatDate(object.getLong(key) * 1000L);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                unitInfo.text = key;
                return;
            case 7:
                unitInfo.text = "";
                // Only keys in the activity's selectedItems are filled, by joining their JSON
                // array. Any other key, or a listed key the row lacks, stays empty.
                if (((ActivityTable) this.target).selectedItems.contains(key)) {
                    try {
                        if (object.has(key)) {
                            unitInfo.text = AppUtils.joinArray(object.getJSONArray(key));
                        }
                    } catch (JSONException e) {
                        Log.e("err", e.getMessage());
                    }
                }
                return;
            case 8:
                unitInfo.text = "";
                // Same rule as kind 7, but checked against ActivityTag.arrayFields.
                if (((ActivityTag) this.target).arrayFields.contains(key)) {
                    try {
                        if (object.has(key)) {
                            unitInfo.text = AppUtils.joinArray(object.getJSONArray(key));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            default:
                // None of these reads checks has() first, so a missing or mistyped field throws.
                // The error is logged under the activity's local class name and the field name is
                // left as the text.
                try {
                    switch (key) {
                        case "active":
                        case "chat":
                            if (object.getInt(key) == 0) {
                                key = "";
                            } else {
                                key = "\u2714";
                            }
                            break;
                        case "show":
                            // show is read as a JSON boolean, while active and chat above are read
                            // as integers where zero means off.
                            if (!object.getBoolean(key)) {
                                key = "";
                            } else {
                                key = "\u2714";
                            }
                            break;
                        case "cid":
                            key = AppUtils.communityName(object.getInt(key));
                            break;
                        case "power":
                            // power is shown as unsigned hex, so 255 gives ff and -1 gives sixteen
                            // f digits.
                            key = Long.toHexString(object.getLong(key));
                            break;
                        case "timer":
                            key = AppUtils.formatDate(object.getLong(key) * 1000L);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    Log.e(((ActivityUser) this.target).getLocalClassName(), e.toString());
                }
                unitInfo.text = key;
                return;
        }
    }

    /**
     * In every branch the current time is compared with the time kept in value, the open action
     * runs only when the gap is under 300 ms, and the current time is then stored. The stored time
     * belongs to the dispatcher, not to a row, so clicks on two different rows within 300 ms open
     * the second row.
     */
    @Override
    public void onRowAction(int position, JSONObject item) {
        // two clicks within 300 ms count as a double click
        switch (kind) {
            case 1:
                {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Worked case: clicks at 1000 and 1250 ms differ by 250 and open the item. A
                    // third click at 1400 differs by 150 from the stored 1250 and opens it again.
                    if (currentTimeMillis - value < 300L) {
                        ActivityEAppointments activity = (ActivityEAppointments) this.target;
                        activity.pageTotal = position;
                        activity.cachedParams = item;
                        // The item is passed through AppUtils.settingsJson; the intent carries no
                        // extras.
                        AppUtils.settingsJson = item;
                        Intent intent = new Intent(activity, ActivityEAppointment.class);
                        activity.launcher.launch(intent);
                    }
                    // Stored on every click, whether or not anything opened, so the next click is
                    // measured against this one.
                    value = currentTimeMillis;
                    return;
                }
            case 2:
                {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - value < 300L) {
                        ActivityEReports activity = (ActivityEReports) this.target;
                        activity.selectedIndex = position;
                        activity.lastResponse = item;
                        // The item reaches ActivityEReport only through the shared static
                        // AppUtils.settingsJson, which is set before the launch.
                        AppUtils.settingsJson = item;
                        Intent intent = new Intent(activity, ActivityEReport.class);
                        activity.activityLauncher.launch(intent);
                    }
                    value = currentTimeMillis;
                    return;
                }
            case 3:
                {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - value < 300L) {
                        ActivityEResident activity = (ActivityEResident) this.target;
                        activity.pendingCount = position;
                        activity.lastResponse = item;
                        try {
                            // The dialog receives this dispatcher wrapped in a ResponseHandler of
                            // kind 7. Its constructor can throw JSONException, which is only
                            // printed.
                            new ResidentInfoDialog(activity.rootActivity, item, new ResponseHandler(7, this));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    value = currentTimeMillis;
                    return;
                }
            case 4:
                {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - value < 300L) {
                        ActivityInspect activity = (ActivityInspect) this.target;
                        activity.selectedIndex = position;
                        activity.selectedRow = item;
                        activity.startEditActivity();
                    }
                    value = currentTimeMillis;
                    return;
                }
            case 5:
                {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - value < 300L) {
                        ActivityInspectTask activity = (ActivityInspectTask) this.target;
                        activity.selectedRow = item;
                        Intent intent = new Intent(activity, ActivityInspectLog.class);
                        // selectedRow was set to item just above, so this hands over the clicked
                        // row.
                        AppUtils.settingsJson = activity.selectedRow;
                        activity.activityLauncher.launch(intent);
                    }
                    value = currentTimeMillis;
                    return;
                }
            case 6:
                {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - value < 300L) {
                        ActivityMyNote activity = (ActivityMyNote) this.target;
                        activity.rowTotal = position;
                        activity.pendingParams = item;
                        ActivityMyNote.openResidenter(activity, item);
                    }
                    value = currentTimeMillis;
                    return;
                }
            case 7:
                {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - value < 300L) {
                        ActivityTable activity = (ActivityTable) this.target;
                        activity.itemCount = position;
                        activity.selectedRow = item;
                        activity.openEditor();
                    }
                    value = currentTimeMillis;
                    return;
                }
            case 8:
                {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - value < 300L) {
                        ActivityTag activity = (ActivityTag) this.target;
                        // A familyId above zero selects the family variant of the tag view, the
                        // same test the long-press menu uses.
                        if (activity.familyId > 0) {
                            activity.showFamilyTagItem(item);
                        } else {
                            activity.showTagItem(item);
                        }
                    }
                    value = currentTimeMillis;
                    return;
                }
            default:
                {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - value < 300L) {
                        ActivityUser activity = (ActivityUser) this.target;
                        activity.pendingCount = position;
                        activity.extraParams = item;
                        ActivityUser.saveUser(activity, item);
                    }
                    value = currentTimeMillis;
                    return;
                }
        }
    }

    /**
     * Writes the new sort value under the key sort in the activity's request JSON, then calls its
     * reload method. If put throws, the error is only logged, the params keep their old sort, and
     * the reload still runs.
     */
    @Override
    public void onQueryChanged(String sort) {
        switch (kind) {
            case 1:
                {
                    ActivityEAppointments activity = (ActivityEAppointments) this.target;
                    try {
                        activity.queryParams.put("sort", sort);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    activity.reload();
                    return;
                }
            case 2:
                {
                    ActivityEReports activity = (ActivityEReports) this.target;
                    try {
                        activity.requestParams.put("sort", sort);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    activity.refresh();
                    return;
                }
            case 3:
                {
                    ActivityEResident activity = (ActivityEResident) this.target;
                    try {
                        activity.requestParams.put("sort", sort);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    activity.refresh();
                    return;
                }
            case 4:
                {
                    ActivityInspect activity = (ActivityInspect) this.target;
                    try {
                        activity.queryParams.put("sort", sort);
                    } catch (JSONException e) {
                        Log.e("jsonErr", e.getMessage());
                    }
                    // ActivityInspect reloads through reloadIfFirst rather than a plain reload.
                    activity.reloadIfFirst();
                    return;
                }
            case 5:
                {
                    ActivityInspectTask activity = (ActivityInspectTask) this.target;
                    try {
                        activity.requestParams.put("sort", sort);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    activity.reloadTasks();
                    return;
                }
            case 6:
                {
                    ActivityMyNote activity = (ActivityMyNote) this.target;
                    try {
                        activity.requestParams.put("sort", sort);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    activity.reload();
                    return;
                }
            case 7:
                {
                    ActivityTable activity = (ActivityTable) this.target;
                    try {
                        activity.queryParams.put("sort", sort);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    activity.reload();
                    return;
                }
            case 8:
                {
                    ActivityTag activity = (ActivityTag) this.target;
                    try {
                        activity.query.put("sort", sort);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    activity.reload();
                    return;
                }
            default:
                {
                    ActivityUser activity = (ActivityUser) this.target;
                    try {
                        activity.requestParams.put("sort", sort);
                    } catch (JSONException e) {
                        Log.e("Err", e.toString());
                    }
                    activity.reload();
                    return;
                }
        }
    }

    // Bits at index 64 and above live in the next word, chained through target.
    public void clearBit(int index) {
        // No word is created here; clearing past the end of the chain does nothing.
        if (index >= 64) {
            CellDispatcher next = (CellDispatcher) this.target;
            if (next != null) {
                next.clearBit(index - 64);
            }
        } else {
            // Example: value 0b1110 with index 1 becomes 0b1100.
            value &= ~(1L << index);
        }
    }

    /**
     * Counts the set bits strictly below index across the chain. Value 0b1011 with index 2 keeps
     * the low two bits, 0b11, for a count of 2. With a next word and index 70, all set bits of
     * this word count, plus next.countBitsBelow(6).
     */
    public int countBitsBelow(int index) {
        CellDispatcher next = (CellDispatcher) this.target;
        // On the last word, any index of 64 or more counts every set bit here.
        if (next == null) {
            if (index >= 64) {
                return Long.bitCount(value);
            }
            // (1L << index) - 1 has ones in bits 0 to index-1; index 0 gives mask 0 and a count of
            // 0.
            return Long.bitCount(value & (1L << index) - 1L);
        }
        if (index < 64) {
            return Long.bitCount(value & (1L << index) - 1L);
        }
        int count = next.countBitsBelow(index - 64);
        return Long.bitCount(value) + count;
    }

    /**
     * Appends an empty word when this is the last one. getBit, setBit, insertBit and removeBit
     * call it before recursing, so the chain grows on demand.
     */
    public void ensureTarget() {
        if ((CellDispatcher) target == null) {
            target = new CellDispatcher();
        }
    }

    public boolean getBit(int index) {
        if (index >= 64) {
            // Reading past the end allocates the missing words, all empty, so the answer for those
            // bits is false.
            ensureTarget();
            return ((CellDispatcher) target).getBit(index - 64);
        }
        return (value & 1L << index) != 0L;
    }

    // Shifts the bits from index upward by one and stores the given bit at index.
    public void insertBit(int index, boolean bit) {
        if (index >= 64) {
            ensureTarget();
            ((CellDispatcher) target).insertBit(index - 64, bit);
        } else {
            long word = value;
            boolean carry;
            // The insert shifts the top bit out of this word, so it is saved first to carry into
            // the next word.
            if ((0x8000000000000000L & word) != 0L) {
                carry = true;
            } else {
                carry = false;
            }
            // lowMask keeps the bits below index in place, and bits at index and above move up
            // one. Example: value 0b1010 with index 1 shifts the high part to 0b10100 and keeps
            // low part 0, giving 0b10100 with bit 1 empty.
            long lowMask = (1L << index) - 1L;
            value = (word & ~lowMask) << 1 | word & lowMask;
            // Position index is always zero after the shift, so setting or clearing writes the new
            // bit; with bit true the example becomes 0b10110.
            if (bit) {
                setBit(index);
            } else {
                clearBit(index);
            }
            // The carry becomes the next word's bit 0, which shifts that word in turn. A new word
            // is made only when the carry is set, but an existing next word is always shifted so
            // the whole chain stays aligned.
            if (carry || (CellDispatcher) target != null) {
                ensureTarget();
                ((CellDispatcher) target).insertBit(0, carry);
            }
        }
    }

    // Reads header lines until an empty line; value is the remaining byte budget.
    public Headers readHeaders() throws java.io.IOException {
        Headers.Builder builder = new Headers.Builder();
        while (true) {
            // okio's readUtf8LineStrict throws EOFException when no line break appears within the
            // remaining budget or the source ends first.
            String line = ((BufferedSource) target).readUtf8LineStrict(value);
            // The budget drops by each line's character count, so later lines get a smaller limit.
            value -= (long) line.length();
            // An empty line ends the header block and returns what was collected; this check also
            // keeps the charAt(0) below from running on an empty line.
            if (line.length() == 0) {
                return builder.build();
            }
            // The search starts at position 1, so a colon in the first position is never taken as
            // the separator. For example, a:b splits into name a and value b, and :x:y splits into
            // :x and y.
            int index = StringsKt.indexOf(line, ':', 1, false);
            if (index != -1) {
                String name = line.substring(0, index);
                Intrinsics.checkNotNullExpressionValue(name, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                // Skips the separator itself; any space after it stays in the value passed to
                // addLenient.
                index++;
                String headerValue = line.substring(index);
                Intrinsics.checkNotNullExpressionValue(headerValue, "(this as java.lang.String).substring(startIndex)");
                builder.addLenient$okhttp(name, headerValue);
                continue;
            }
            // A line whose only colon is its first character becomes a header with an empty name,
            // so :x gives name empty and value x.
            if (line.charAt(0) == ':') {
                String headerValue = line.substring(1);
                Intrinsics.checkNotNullExpressionValue(headerValue, "(this as java.lang.String).substring(startIndex)");
                builder.addLenient$okhttp("", headerValue);
                continue;
            }
            // A line with no colon is stored whole as the value, with an empty name.
            builder.addLenient$okhttp("", line);
        }
    }

    // Removes the bit at index, shifting the higher bits down by one; returns whether it was set.
    public boolean removeBit(int index) {
        // Past the end, ensureTarget creates empty words and the removal is done there, returning
        // false.
        if (index >= 64) {
            ensureTarget();
            return ((CellDispatcher) this.target).removeBit(index - 64);
        }
        long mask = 1L << index;
        long word = value;
        // Records whether the bit was set before clearing it; this is the return value.
        boolean wasSet = (word & mask) != 0L;
        long cleared = word & ~mask;
        value = cleared;
        long lowMask = mask - 1L;
        // Bits below index stay put, and the cleared bit with everything above it is rotated right
        // by one, so each higher bit moves down a place. Example: value 0b10110 with index 2 gives
        // cleared 0b10010, low part 0b10, and high part 0b10000 shifted to 0b1000, for a result of
        // 0b1010 and a return of true.
        value = cleared & lowMask | Long.rotateRight(~lowMask & cleared, 1);
        // After the rotation bit 63 is always zero, because the rotated part never has bit 0 set.
        // It is refilled from the next word's bit 0, and that bit is then removed from the next
        // word so the rest of the chain shifts down too.
        CellDispatcher next = (CellDispatcher) this.target;
        if (next != null) {
            if (next.getBit(0)) {
                setBit(63);
            }
            ((CellDispatcher) this.target).removeBit(0);
        }
        return wasSet;
    }

    /**
     * Zeros every word in the chain but keeps the words linked, so later writes reuse them.
     */
    public void clearAll() {
        value = 0L;
        CellDispatcher next = (CellDispatcher) this.target;
        if (next != null) {
            next.clearAll();
        }
    }

    /**
     * Creates words as needed; for example, index 130 lands in the third word at bit 2.
     */
    public void setBit(int index) {
        if (index >= 64) {
            ensureTarget();
            ((CellDispatcher) target).setBit(index - 64);
        } else {
            value |= 1L << index;
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 0:
                // Prints the highest word first and the lower ones after it, joined by xx.
                // Long.toBinaryString drops leading zeros, so only the separator marks where one
                // word ends. Any kind other than 0 falls back to Object.toString.
                return (CellDispatcher) target == null ? Long.toBinaryString(value) : ((CellDispatcher) target).toString() + "xx" + Long.toBinaryString(value);
            default:
                return super.toString();
        }
    }
}
