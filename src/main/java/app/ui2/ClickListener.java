/*
 * Handles taps for many screens through one View.OnClickListener, where the kind given to the
 * constructor picks a branch in onClick and holder supplies the object that branch casts and works
 * on. Most branches follow the same pattern: dismiss the popup that was tapped, read the tapped
 * view's id or tag, then start an activity, open a confirm dialog, or send a JsonRequestTask whose
 * callback receives this listener or the screen. Sort-header branches share one toggle rule for
 * the sort order, and several branches pass JSON between screens through static AppUtils fields.
 * Kind and holder must match, because each branch casts holder without checking.
 */
package app.ui2;

import app.ui2.AppUtils;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dradevex.cims.ActivityCar;
import com.dradevex.cims.ActivityHouses;
import com.dradevex.cims.ActivityInput;
import com.dradevex.cims.ActivityKinsfolk;
import com.dradevex.cims.ActivityLands;
import com.dradevex.cims.ActivityLeases;
import com.dradevex.cims.ActivityMain;
import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.ActivityMeshor;
import com.dradevex.cims.ActivityMyNote;
import com.dradevex.cims.ActivityPersonal;
import com.dradevex.cims.ActivityPhotos;
import com.dradevex.cims.ActivityPoint;
import com.dradevex.cims.ActivityQrcode;
import com.dradevex.cims.ActivitySchedule;
import com.dradevex.cims.ActivityShop;
import com.dradevex.cims.ActivityShops;
import com.dradevex.cims.ActivityTable;
import com.dradevex.cims.ActivityTag;
import com.dradevex.cims.ActivityUser;
import com.dradevex.cims.DateEditTextEx;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

/**
 * Immutable pairing of a branch selector and its context object; a new instance is made for each
 * wiring, and several branches hand this instance to callbacks so that later steps can reach the
 * same holder.
 */
public final class ClickListener implements View.OnClickListener {

    /**
     * Picks the branch in onClick: 0 to 28 each have their own case, and any other value,
     * including a negative one, falls to the date-picker default branch.
     */
    public final int kind;

    /**
     * Context object whose concrete type depends on kind, for example a SortCallback for sort
     * headers, a MenuPopulator for popup menus, an activity, or a DateEditTextEx for the default
     * branch; a mismatch throws ClassCastException at the first cast.
     */
    public final Object holder;

    /**
     * Stores both values unchanged; nothing is checked here, so a wrong kind and holder pairing
     * fails only when the view is first tapped.
     */
    public ClickListener(int kind, Object holder) {
        this.kind = kind;
        this.holder = holder;
    }

    // Sort header of the shop list: a second click on the same header flips the order
    private final void onShopSortClick(View clickedView) {
        // The SortCallback remembers which header LinearLayout is currently selected, so it can
        // tell a first tap on a header from a repeat tap on it.
        SortCallback helper = (SortCallback) holder;
        ((ActivityShops) helper.owner).sortMenu.dismiss();
        // selectedHeader must already be set before the first tap, because setSelected(false) is
        // called on it directly.
        LinearLayout selected = (LinearLayout) helper.selectedHeader;
        // A tap on a different header selects it and starts in descending order; a repeat tap only
        // inverts the order. For example, tapping a new header gives descending, tapping it again
        // gives ascending and the up icon, and a third tap gives descending again.
        if (selected != clickedView) {
            selected.setSelected(false);
            LinearLayout header = (LinearLayout) clickedView;
            helper.selectedHeader = header;
            header.setSelected(true);
            ((ActivityShops) helper.owner).sortDescending = true;
        } else {
            ActivityShops shops = (ActivityShops) helper.owner;
            shops.sortDescending = !shops.sortDescending;
        }
        ((ActivityShops) helper.owner).sortField = (String) clickedView.getTag();
        ActivityShops shops = (ActivityShops) helper.owner;
        // The icon reflects the new order: ascending shows ic_sort_up_alt and descending shows
        // ic_sort_down_alt; search() then reloads the list with the updated field and order.
        shops.sortButton.setImageResource(!shops.sortDescending ? R.drawable.ic_sort_up_alt : R.drawable.ic_sort_down_alt);
        ((ActivityShops) helper.owner).search();
    }

    /**
     * Context menu on a shop row: menuShop opens the shop at the remembered row position, and
     * menuHouse loads the house linked to that shop row from the server.
     */
    private final void onShopMenuClick(View clickedView) {
        app.core.ActionHandler handler = (app.core.ActionHandler) holder;
        ((ActivityShops) handler.secondary).contextMenu.dismiss();
        // Ids other than menuHouse and menuShop only close the menu, because it is dismissed
        // before the id is examined.
        int id = clickedView.getId();
        ActivityShops shops = (ActivityShops) handler.secondary;
        if (id != R.id.menuHouse) {
            if (id == R.id.menuShop) {
                ActivityShops.loadShop(shops, shops.selectedPosition);
            }
        } else {
            Object[] args = new Object[1];
            int position = shops.selectedPosition;
            try {
                // The row's "hid" value is the house id sent to the server; a missing hid raises
                // JSONException, which is printed and leaves the request unsent and no progress
                // shown.
                JSONObject item = shops.adapter.getItem(position);
                Locale locale = Locale.CHINA;
                args[0] = item.getInt("hid");
                // Builds the body with a fixed locale so that %d always prints ASCII digits
                // whatever the device language is; for example, hid 42 gives {"id":42}.
                String json = String.format(locale, "{\"id\":%d}", args);
                // Progress is shown only after the body is built, so a JSON failure never leaves a
                // spinner up; ShopOrHouseResponse gets the row position and mode 1 to handle the
                // reply.
                AppUtils.showProgress(shops);
                new JsonRequestTask("house.gsp?a=load", json, new ShopOrHouseResponse(shops, position, 1))
                        .execute(new Void[0]);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Context menu on the user screen; every action uses pendingFlag as the id of the user the
     * menu was opened for.
     */
    private final void onUserMenuClick(View clickedView) {
        app.core.ActionHandler handler = (app.core.ActionHandler) holder;
        ((ActivityUser) handler.secondary).subMenu.dismiss();
        int id = clickedView.getId();
        ActivityUser user = (ActivityUser) handler.secondary;
        switch (id) {
            case R.id.menuActive:
                // menuActive and menuUnactive share confirmToggle and differ only in the boolean:
                // true for activating and false for deactivating.
                ActivityUser.confirmToggle(user, user.pendingFlag, true);
                break;
            case R.id.menuEdit:
                // Editing goes through saveUser with the extraParams the screen stored when the
                // menu was opened.
                ActivityUser.saveUser(user, user.extraParams);
                break;
            case R.id.menuPassword:
                {
                    int userId = user.pendingFlag;
                    String title = user.getResources().getString(R.string.titlePassword);
                    // The EditText returned by the input dialog is kept in inputEdit, and
                    // ActionClickListener4 with mode 2 and the user id is the dialog's confirm
                    // action.
                    user.inputEdit = AppUtils.showInputDialog(R.string.password_new_hint, 0, user,
                            new ActionClickListener4(user, userId, 2), title);
                    break;
                }
            case R.id.menuUnactive:
                ActivityUser.confirmToggle(user, user.pendingFlag, false);
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on kind. Every case returns or breaks on its own, so no branch falls into the
     * next, and every kind without its own case reaches the default branch.
     */
    @Override
    public final void onClick(View clickedView) {
        Object target = holder;
        switch (this.kind) {
            // Kinsfolk row menu: menuPerson opens the resident at the selected position;
            // menuKinsfolk reloads the screen for the relative in that row and retitles the action
            // bar.
            case 0:
                {
                    MenuPopulator contextHolder = (MenuPopulator) target;
                    ((ActivityKinsfolk) contextHolder.activity).popupMenu.dismiss();
                    int id = clickedView.getId();
                    ActivityKinsfolk activity = (ActivityKinsfolk) contextHolder.activity;
                    if (id != R.id.menuKinsfolk) {
                        if (id == R.id.menuPerson) {
                            ActivityKinsfolk.openResidenterAt(activity, activity.selectedPosition);
                        }
                    } else {
                        int position = activity.selectedPosition;
                        KinsfolkAdapter adapter = activity.adapter;
                        JSONObject json;
                        try {
                            // The selected row is read from the adapter's JSONArray by position; a
                            // bad position is printed and json is left null.
                            json = adapter.items.getJSONObject(position);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            json = null;
                        }
                        try {
                            // Loads the relative by its "id" and "fid", then puts the row's "name"
                            // into the titleKinsfolk string; the title is set only when the action
                            // bar and its custom view both exist.
                            activity.loadKinsfolk(json.getInt("id"), json.getInt("fid"));
                            androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
                            if (actionBar != null) {
                                String name = json.getString("name");
                                View customView = actionBar.getCustomView();
                                if (customView != null) {
                                    ((TextView) customView.findViewById(R.id.title))
                                            .setText(activity.getString(R.string.titleKinsfolk, name));
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            // A missing id, fid or name shows the generic error toast instead of
                            // the new title.
                            AppUtils.showToastRes(activity, R.string.error);
                        }
                    }
                    return;
                }
            // Sort header for the land list; it uses the same toggle rule as the shop list: a new
            // header starts descending and a repeat tap inverts the order with an XOR.
            case 1:
                {
                    SortCallback helper = (SortCallback) target;
                    ((ActivityLands) helper.owner).sortMenu.dismiss();
                    LinearLayout selected = (LinearLayout) helper.selectedHeader;
                    if (selected != clickedView) {
                        selected.setSelected(false);
                        LinearLayout header = (LinearLayout) clickedView;
                        helper.selectedHeader = header;
                        header.setSelected(true);
                        ((ActivityLands) helper.owner).sortDesc = true;
                    } else {
                        ((ActivityLands) helper.owner).sortDesc ^= true;
                    }
                    ((ActivityLands) helper.owner).sortField = (String) clickedView.getTag();
                    ActivityLands lands = (ActivityLands) helper.owner;
                    lands.sortButton.setImageResource(!lands.sortDesc ? R.drawable.ic_sort_up_alt : R.drawable.ic_sort_down_alt);
                    ((ActivityLands) helper.owner).search();
                    return;
                }
            // Land row menu; only menuLand does anything, and it opens the land at selectedPos.
            case 2:
                {
                    MenuPopulator contextHolder = (MenuPopulator) target;
                    ((ActivityLands) contextHolder.activity).contextMenu.dismiss();
                    if (clickedView.getId() == R.id.menuLand) {
                        ((ActivityLands) contextHolder.activity).contextMenu.dismiss();
                        ActivityLands lands = (ActivityLands) contextHolder.activity;
                        ActivityLands.openLand(lands, lands.selectedPos);
                    }
                    return;
                }
            // Sort header for the lease list, with the same first-tap-descending and
            // repeat-tap-inverts rule and a search() reload afterwards.
            case 3:
                {
                    SortCallback helper = (SortCallback) target;
                    ((ActivityLeases) helper.owner).sortMenu.dismiss();
                    LinearLayout selected = (LinearLayout) helper.selectedHeader;
                    if (selected != clickedView) {
                        selected.setSelected(false);
                        LinearLayout header = (LinearLayout) clickedView;
                        helper.selectedHeader = header;
                        header.setSelected(true);
                        ((ActivityLeases) helper.owner).sortDescending = true;
                    } else {
                        ((ActivityLeases) helper.owner).sortDescending ^= true;
                    }
                    ((ActivityLeases) helper.owner).sortField = (String) clickedView.getTag();
                    ActivityLeases leases = (ActivityLeases) helper.owner;
                    leases.sortButton.setImageResource(!leases.sortDescending ? R.drawable.ic_sort_up_alt : R.drawable.ic_sort_down_alt);
                    ((ActivityLeases) helper.owner).search();
                    return;
                }
            // Lease row menu: menuLease opens the lease at the selected position, and menuHouse
            // fetches the house linked to the lease through its "hid", the same way the shop menu
            // does.
            case 4:
                {
                    app.dispatch.ActionHandler actionHolder = (app.dispatch.ActionHandler) target;
                    ((ActivityLeases) actionHolder.data).itemMenu.dismiss();
                    int id = clickedView.getId();
                    ActivityLeases leases = (ActivityLeases) actionHolder.data;
                    if (id != R.id.menuHouse) {
                        if (id == R.id.menuLease) {
                            ActivityLeases.openLease(leases, leases.selectedPosition);
                        }
                    } else {
                        Object[] args = new Object[1];
                        int position = leases.selectedPosition;
                        try {
                            JSONObject item = leases.adapter.getItem(position);
                            Locale locale = Locale.CHINA;
                            args[0] = item.getInt("hid");
                            // Same fixed-locale body as the shop path; for example, hid 7 is sent
                            // as {"id":7}, and ResponseHandler gets the row position and mode 1.
                            String json = String.format(locale, "{\"id\":%d}", args);
                            AppUtils.showProgress(leases);
                            ResponseHandler handler = new ResponseHandler(position, 1, leases);
                            new JsonRequestTask("house.gsp?a=load", json, handler).execute(new Void[0]);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    return;
                }
            // Main menu: only the QR scan entry does anything, and it asks for the camera
            // permission on the current activity with request code 4.
            case 5:
                {
                    MenuPopulator contextHolder = (MenuPopulator) target;
                    ((ActivityMain) contextHolder.activity).mainMenu.dismiss();
                    if (clickedView.getId() == R.id.menuScanQrcode) {
                        int sdk = Build.VERSION.SDK_INT;
                        BaseActivity activity = (ActivityMain) contextHolder.activity;
                        if (sdk >= 33) {
                            AppUtils.requestPermissions(activity.currentActivity, new String[]{"android.permission.CAMERA"}, 4);
                        } else {
                            AppUtils.requestPermissions(activity.currentActivity, new String[]{"android.permission.CAMERA"}, 4);
                        }
                    }
                    return;
                }
            // Notification menu: the tapped view's tag holds an Integer archive id that is sent to
            // archive.gsp?a=load.
            case 6:
                {
                    MenuPopulator contextHolder = (MenuPopulator) target;
                    ((ActivityMain) contextHolder.activity).notifyMenu.dismiss();
                    // The tag must be an Integer; unboxing a null tag throws NullPointerException
                    // before any request is made.
                    int id = (Integer) clickedView.getTag();
                    try {
                        JSONObject params = new JSONObject();
                        params.put("id", id);
                        AppUtils.showProgress(((ActivityMain) contextHolder.activity).rootActivity);
                        String json = params.toString();
                        // The ResponseHandler gets this listener with mode 2, so the reply can
                        // reach the main screen through holder.
                        ResponseHandler handler = new ResponseHandler(id, 2, this);
                        new JsonRequestTask("archive.gsp?a=load", json, handler).execute(new Void[0]);
                    } catch (JSONException ex) {
                        // A JSON failure only logs; no progress is shown, because showProgress
                        // comes after params.put.
                        Log.e("Err", ex.toString());
                    }
                    return;
                }
            // Work-status menu: the tapped view's Integer tag indexes statusLabels, and that label
            // is placed into the confirm_set_work message.
            case 7:
                {
                    Object[] args = new Object[1];
                    AttendanceStatusMenu menu = (AttendanceStatusMenu) target;
                    menu.activity.setWorkMenu.dismiss();
                    int index = (Integer) clickedView.getTag();
                    ActivityMain activity = menu.activity;
                    Resources resources = activity.getResources();
                    // The index must lie within statusLabels, or an ArrayIndexOutOfBoundsException
                    // is thrown before the dialog appears.
                    args[0] = menu.statusLabels[index];
                    String message = resources.getString(R.string.confirm_set_work, args);
                    // Nothing changes until the user confirms; ActionClickListener4 with mode 0
                    // and the index does the change from the OK button.
                    AppUtils.showDualButtonMixed(activity.rootActivity, R.string.confirm_title, message,
                            R.string.alert_btn_cancel, R.string.alert_btn_ok, 0,
                            new ActionClickListener4(this, index, 0));
                    return;
                }
            // Exit confirmation on the main screen: any tap closes the top dialog, and only btn2
            // sends the exit request with an empty JSON body, handled by MultiCallback mode 29.
            case 8:
                AppUtils.dismissTopDialog();
                if (clickedView.getId() == R.id.btn2) {
                    AppUtils.showProgress(((ActivityMain) target).rootActivity);
                    app.core.MultiCallback callback = new app.core.MultiCallback(29, this);
                    new JsonRequestTask("setup.gsp?a=exitPC", "{}", callback).execute(new Void[0]);
                }
                return;
            // Community menu: the tapped view's Integer tag is the chosen community id, and
            // AppUtils.communityName turns it into the name shown in the confirm message.
            case 9:
                {
                    app.core.ActionHandler handler = (app.core.ActionHandler) target;
                    ((ActivityMain) handler.secondary).communityMenu.dismiss();
                    Object[] args = new Object[2];
                    int id = (Integer) clickedView.getTag();
                    String typeName = AppUtils.communityName(id);
                    ActivityMain activity = (ActivityMain) handler.secondary;
                    Resources resources = activity.getResources();
                    // The message names both the current community and the chosen one, in that
                    // order, matching the two placeholders of confirm_change_community.
                    args[0] = AppUtils.currentCommunityName;
                    args[1] = typeName;
                    String message = resources.getString(R.string.confirm_change_community, args);
                    AppUtils.showDualButtonMixed(activity.rootActivity, R.string.confirm_title, message,
                            R.string.alert_btn_cancel, R.string.alert_btn_ok, 0,
                            new ActionClickListener4(this, id, 1));
                    return;
                }
            case 10:
                {
                    // The holder is a CallbackRouter whose target is the main screen; the upgrade
                    // dialog is built on its root activity, and its constructor alone is enough to
                    // show it.
                    BaseActivity root = ((ActivityMain) ((app.core.CallbackRouter) target).target).rootActivity;
                    new UpgradeDialog(root);
                    return;
                }
            // Member table row tap: selects the row every time and opens the resident only on the
            // second of two quick taps.
            case 11:
                {
                    ActivityMember member = (ActivityMember) target;
                    member.selectRow(clickedView);
                    // Two clicks within 300 ms open the person
                    long currentTimeMillis = System.currentTimeMillis();
                    // For example, taps at 1000 ms and 1250 ms differ by 250, which opens the
                    // person; taps at 1000 ms and 1300 ms differ by exactly 300 and do not.
                    // lastClickTime is updated after every tap, so a third quick tap counts as a
                    // new double tap.
                    if (currentTimeMillis - member.lastClickTime < 300L) {
                        ActivityMember.openResidenter(member, member.selectedJson);
                    }
                    member.lastClickTime = currentTimeMillis;
                    return;
                }
            // Member screen main menu: house, point and refresh are handled first, and every other
            // id goes to the switch of change actions below.
            case 12:
                {
                    app.dispatch.ActionHandler actionHolder = (app.dispatch.ActionHandler) target;
                    ((ActivityMember) actionHolder.data).mainMenu.dismiss();
                    int id = clickedView.getId();
                    ActivityMember member = (ActivityMember) actionHolder.data;
                    // The nested ifs send menuHouse to ActivityHouses, menuPoint to ActivityPoint
                    // and menuRefresh to loadMembers(); every other id falls through to the
                    // switch.
                    if (id != R.id.menuHouse) {
                        if (id != R.id.menuPoint) {
                            if (id != R.id.menuRefresh) {
                                switch (id) {
                                    case R.id.menuCar:
                                        {
                                            // The car screen gets the family id, the selected
                                            // member's idCard and the name; a missing idCard is
                                            // rethrown as an unchecked RuntimeException, so the
                                            // activity is not started.
                                            Intent intent = new Intent(member, ActivityCar.class);
                                            intent.putExtra("fid", member.familyId);
                                            try {
                                                intent.putExtra("idCard", member.selectedJson.getString("idCard"));
                                            } catch (JSONException ex) {
                                                throw new RuntimeException(ex);
                                            }
                                            intent.putExtra("name", member.selectedName);
                                            member.startActivity(intent);
                                            break;
                                        }
                                    case R.id.menuChangesBirth:
                                        // Birth and death registrations open icon dialogs whose
                                        // buttons go to MemberActionListener, with mode 5 for
                                        // birth and mode 4 for death; the Window is kept in
                                        // dialogWindow.
                                        member.dialogWindow = AppUtils.showIconTextDialog(member, R.layout.dialog_birth,
                                                R.drawable.ic_person_plus,
                                                member.getResources().getString(R.string.changes_birth), 0,
                                                new MemberActionListener(member, 5));
                                        break;
                                    case R.id.menuChangesDeath:
                                        member.dialogWindow = AppUtils.showIconTextDialog(member, R.layout.dialog_death,
                                                R.drawable.ic_person_x,
                                                StringUtils.concat(new StringBuilder(), member.selectedName,
                                                        " \u6b7b\u4ea1\u767b\u8bb0"),
                                                0, new MemberActionListener(member, 4));
                                        break;
                                    case R.id.menuChangesHouseholder:
                                        {
                                            // Change of householder: FamilyMemberDialog receives
                                            // the family, the selected row as the current
                                            // householder, and memberList to pick from;
                                            // ActionDispatcher mode 1 handles the result.
                                            BaseActivity current = member.currentActivity;
                                            int familyId = member.familyId;
                                            int householderId = member.selectedRow;
                                            String name = member.selectedName;
                                            JSONArray members = member.memberList;
                                            ActionDispatcher callback = new ActionDispatcher(1, member);
                                            new FamilyMemberDialog(current, familyId, householderId, name, members,
                                                    callback);
                                            break;
                                        }
                                    case R.id.menuChangesIn:
                                        {
                                            // Moving someone into the family: ResidentEditDialog
                                            // is pre-filled with the family id, name, building and
                                            // unit, and CallbackDispatcher mode 5 receives the
                                            // saved resident.
                                            int familyId = member.familyId;
                                            String familyName = member.familyName;
                                            String familyAddress = member.building;
                                            String familyGroup = member.unit;
                                            CallbackDispatcher callback = new CallbackDispatcher(5, member);
                                            new ResidentEditDialog(member, familyId, familyName, familyAddress, familyGroup,
                                                    callback);
                                            break;
                                        }
                                    case R.id.menuChangesNew:
                                        // A new-member change only asks for confirmation here;
                                        // MemberActionListener mode 0 does the work from the OK
                                        // button.
                                        AppUtils.showDualButtonMixed(member, R.string.confirm_title,
                                                member.getResources().getString(R.string.changes_new_confirm,
                                                        member.selectedName),
                                                R.string.alert_btn_cancel, R.string.alert_btn_ok, 0,
                                                new MemberActionListener(member, 0));
                                        break;
                                    case R.id.menuChangesOut:
                                        // The three move-out entries differ only in the type
                                        // number passed to applyMemberType: 0, 1 or 2.
                                        ActivityMember.applyMemberType(member, 0);
                                        break;
                                    case R.id.menuChangesOut1:
                                        ActivityMember.applyMemberType(member, 1);
                                        break;
                                    case R.id.menuChangesOut2:
                                        ActivityMember.applyMemberType(member, 2);
                                        break;
                                    case R.id.menuChangesTo:
                                        {
                                            // Move to another household: builds a MemberTablePage,
                                            // which serves as the dialog's click listener and
                                            // search state, and fills in its fields before the
                                            // window is shown.
                                            String name = member.selectedName;
                                            MemberResultCallback callback = new MemberResultCallback(member, 8);
                                            MemberTablePage dialog = new MemberTablePage();
                                            dialog.rowClickListener = new ActionClickListener(8, dialog);
                                            // -1 means that no household row has been picked yet.
                                            dialog.selectedRow = -1;
                                            dialog.activity = member;
                                            dialog.resultCallback = callback;
                                            dialog.inflater = member.getLayoutInflater();
                                            Window window = AppUtils.showIconTextDialog(member, R.layout.dialog_to_family,
                                                    R.drawable.ic_person_to,
                                                    StringUtils.join(name, " \u79fb\u5230\u5176\u4ed6\u6237"), 0,
                                                    dialog);
                                            // Once the dialog is shown, its views are looked up in
                                            // the returned Window, so the layout must contain
                                            // btnSearch, householder, relation, list, group and
                                            // btn2.
                                            CommonUtils.addOverlayToWindow(member, window);
                                            window.findViewById(R.id.btnSearch).setOnClickListener(dialog);
                                            dialog.searchInput = (EditText) window.findViewById(R.id.householder);
                                            SpinnerEx relationSpinner = (SpinnerEx) window.findViewById(R.id.relation);
                                            dialog.relationInput = relationSpinner;
                                            relationSpinner.setReadonly(false);
                                            // The relation choices come from the shared option map
                                            // under "relation"; the same list backs both the
                                            // spinner and dialog.items, so an index means the same
                                            // relation in both.
                                            ArrayList relations = (ArrayList) AppUtils.optionListMap.get("relation");
                                            dialog.items = relations;
                                            relationSpinner.setupFromList(member, relations, SpinnerEx.DISPLAY_MODE_SINGLE, false);
                                            int size = relations.size();
                                            // Selects the spinner entry equal to the server's
                                            // default relation; if several match, the last match
                                            // wins, and if none match the spinner keeps its own
                                            // starting selection.
                                            for (int index = 0; index < size; index++) {
                                                if (AppUtils.serverConfig.defaultRelation.equals(dialog.items.get(index))) {
                                                    dialog.relationInput.setSelected(index);
                                                }
                                            }
                                            // The result table and the group label come next; the
                                            // group TextView shows AppUtils.residentGroupLabel.
                                            dialog.table = (TableLayout) window.findViewById(R.id.list);
                                            ((TextView) window.findViewById(R.id.group)).setText(AppUtils.residentGroupLabel);
                                            (dialog.searchButton = (Button) window.findViewById(R.id.btn2))
                                                    .setEnabled(false);
                                            // ALWAYS_VISIBLE, so the
                                            // keyboard opens together with the focused householder
                                            // field.
                                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                            // Focus goes to the householder field so that the
                                            // typed search text lands there.
                                            dialog.searchInput.requestFocus();
                                            break;
                                        }
                                    default:
                                        break;
                                }
                            } else {
                                // Refresh reloads the member list in place.
                                member.loadMembers();
                            }
                        } else {
                            // The point screen gets the family id and name as extras, while the
                            // member array is passed through AppUtils.sharedArray because it is
                            // not put in the Intent.
                            Intent intent = new Intent(member, ActivityPoint.class);
                            intent.putExtra("fid", member.familyId);
                            intent.putExtra("name", member.familyName);
                            AppUtils.sharedArray = member.memberList;
                            member.startActivity(intent);
                        }
                    } else {
                        // The house screen gets the family id and name, and the selected member's
                        // JSON is passed through AppUtils.settingsJson.
                        Intent intent = new Intent(member, ActivityHouses.class);
                        intent.putExtra("fid", member.familyId);
                        intent.putExtra("name", member.familyName);
                        AppUtils.settingsJson = member.selectedJson;
                        member.startActivity(intent);
                    }
                    return;
                }
            // Member row menu: the use-address, edit, kinsfolk and view-person actions all act on
            // selectedJson, the row the menu was opened for.
            case 13:
                {
                    app.core.ActionHandler handler = (app.core.ActionHandler) target;
                    ((ActivityMember) handler.secondary).memberItemMenu.dismiss();
                    int id = clickedView.getId();
                    ActivityMember member = (ActivityMember) handler.secondary;
                    switch (id) {
                        case R.id.menuAddress:
                            {
                                JSONObject memberJson = member.selectedJson;
                                JSONObject params = new JSONObject();
                                try {
                                    // The server is told to give the member with this id the
                                    // family address of familyId; MemberResultCallback mode 7
                                    // handles the reply.
                                    params.put("id", memberJson.getInt("id"));
                                    params.put("fid", member.familyId);
                                    AppUtils.showProgress(member.rootActivity);
                                    String json = params.toString();
                                    MemberResultCallback callback = new MemberResultCallback(member, 7);
                                    new JsonRequestTask("resident.gsp?a=useFamilyAddress", json, callback)
                                            .execute(new Void[0]);
                                    break;
                                } catch (JSONException ex) {
                                    // Without an "id" the request is skipped and no progress
                                    // dialog is left open, because showProgress comes after the
                                    // puts.
                                    ex.printStackTrace();
                                    break;
                                }
                            }
                        case R.id.menuEdit:
                            {
                                JSONObject memberJson = member.selectedJson;
                                Intent intent = new Intent(member, ActivityInput.class);
                                // The member JSON is handed over through a static field before
                                // launch. The result comes back through pickLauncher.
                                AppUtils.settingsJson = memberJson;
                                member.pickLauncher.launch(intent);
                                break;
                            }
                        case R.id.menuKinsfolk:
                            {
                                JSONObject memberJson = member.selectedJson;
                                Intent intent = new Intent(member, ActivityKinsfolk.class);
                                try {
                                    // Kinsfolk for the member needs "id", "fid" and "name" from
                                    // the row; if any is missing, an error toast is shown and no
                                    // activity starts.
                                    intent.putExtra("id", memberJson.getInt("id"));
                                    intent.putExtra("fid", memberJson.getInt("fid"));
                                    intent.putExtra("name", memberJson.getString("name"));
                                    member.startActivity(intent);
                                    break;
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    AppUtils.showToastRes(member, R.string.error);
                                    break;
                                }
                            }
                        case R.id.menuPerson:
                            // Opens the resident for the same selectedJson, as a double tap on the
                            // row does.
                            ActivityMember.openResidenter(member, member.selectedJson);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            // Tag menu item: the tapped view's tag is a JSONObject whose "t" string becomes
            // lastTag, and that tag's fields are then requested from the server.
            case 14:
                {
                    SortCallback helper = (SortCallback) target;
                    ActivityMember member = (ActivityMember) helper.owner;
                    try {
                        // extendJson and lastTag are kept on the screen so that MemberSaveCallback
                        // can read them when the fields arrive.
                        member.extendJson = (JSONObject) clickedView.getTag();
                        member.tagMenu.dismiss();
                        // A missing "t" throws after the menu is already dismissed, so the menu
                        // closes with no request sent.
                        member.lastTag = member.extendJson.getString("t");
                        JSONObject params = new JSONObject();
                        params.put("tag", member.lastTag);
                        AppUtils.showProgress(member.currentActivity);
                        String json = params.toString();
                        MemberSaveCallback callback = new MemberSaveCallback(this);
                        new JsonRequestTask("tag.gsp?a=fields", json, callback).execute(new Void[0]);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
            case 15:
                {
                    // The holder here is the case 16 listener, whose own holder is the SortCallback
                    // of the member screen.
                    ClickListener parent = (ClickListener) target;
                    // btn2 sends a family-level removal of lastTag, with "family" set to 1, for
                    // the screen's familyId; btn1 only closes the dialog; any other id returns and
                    // leaves the dialog open.
                    int id = clickedView.getId();
                    if (id != R.id.btn1) {
                        if (id != R.id.btn2) {
                            return;
                        }
                        JSONObject params = new JSONObject();
                        try {
                            params.put("id", ((ActivityMember) ((SortCallback) parent.holder).owner).familyId);
                            params.put("type", ((ActivityMember) ((SortCallback) parent.holder).owner).lastTag);
                            params.put("family", 1);
                            String json = params.toString();
                            // ResponseHandler mode 15 gets this listener, whose chain leads back
                            // through holder to the member screen.
                            app.callback.ResponseHandler callback = new app.callback.ResponseHandler(15, this);
                            new JsonRequestTask("tag.gsp?a=remove", json, callback).execute(new Void[0]);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            AppUtils.showToastRes(((ActivityMember) ((SortCallback) parent.holder).owner).rootActivity,
                                    R.string.error);
                        }
                    }
                    AppUtils.dismissTopDialog();
                    return;
                }
            // Tag removal from the tag menu: stores the chosen tag like kind 14 does, then asks
            // for confirmation before anything is removed.
            case 16:
                {
                    Object[] args = new Object[1];
                    SortCallback helper = (SortCallback) target;
                    ActivityMember member = (ActivityMember) helper.owner;
                    try {
                        member.extendJson = (JSONObject) clickedView.getTag();
                        member.tagMenu.dismiss();
                        member.lastTag = member.extendJson.getString("t");
                        BaseActivity root = member.rootActivity;
                        Resources resources = member.getResources();
                        args[0] = member.lastTag;
                        AppUtils.showDualButtonMixed(root, R.string.alert_delete_title,
                                resources.getString(R.string.alert_tag_remove, args),
                                R.string.alert_btn_cancel, R.string.alert_btn_ok, 0, new ClickListener(15, this));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
            // Binding confirmation: any tap closes the dialog, and only btn2 binds the selected
            // building to the item's member.
            case 17:
                {
                    MeshorHolder meshorHolder = (MeshorHolder) target;
                    AppUtils.dismissTopDialog();
                    if (clickedView.getId() == R.id.btn2) {
                        try {
                            JSONObject params = new JSONObject();
                            ActivityMeshor meshor = (ActivityMeshor) meshorHolder.owner;
                            // buildPath gives the text path of the selected building id, and it is
                            // sent as "building" next to "bid" and "uid" to mesh.gsp?a=bind.
                            String building = meshor.buildPath(meshor.selectedId);
                            params.put("bid", meshor.selectedId);
                            params.put("uid", meshor.item.memberId);
                            params.put("building", building);
                            AppUtils.showProgress(meshor.rootActivity);
                            String json = params.toString();
                            // ResponseHandler mode 16 handles the bind reply, and this listener
                            // travels with it.
                            app.callback.ResponseHandler callback = new app.callback.ResponseHandler(16, this);
                            new JsonRequestTask("mesh.gsp?a=bind", json, callback).execute(new Void[0]);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    return;
                }
            // Note menu: menuView opens the resident for the pending note, and menuDel asks for
            // confirmation before deleting it.
            case 18:
                {
                    MenuPopulator contextHolder = (MenuPopulator) target;
                    ((ActivityMyNote) contextHolder.activity).pager.dismiss();
                    int id = clickedView.getId();
                    ActivityMyNote notes = (ActivityMyNote) contextHolder.activity;
                    if (id != R.id.menuDel) {
                        if (id == R.id.menuView) {
                            ActivityMyNote.openResidenter(notes, notes.pendingParams);
                        }
                    } else {
                        Object[] args = new Object[2];
                        JSONObject note = notes.pendingParams;
                        try {
                            // The note's "id" and "rid" both go to ActionClickListener6 mode 1,
                            // and its "name" and "note" fill the alert_delete_note message; a
                            // missing key skips the dialog.
                            int noteId = note.getInt("id");
                            int recordId = note.getInt("rid");
                            args[0] = note.getString("name");
                            args[1] = note.getString("note");
                            AppUtils.showDualButtonMixed(notes, R.string.confirm_title,
                                    notes.getString(R.string.alert_delete_note, args),
                                    R.string.alert_btn_cancel, R.string.alert_btn_ok, 0,
                                    new ActionClickListener6(notes, noteId, recordId, 1));
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    return;
                }
            // Sort header for the personal list, with the same toggle rule, except that the reload
            // goes through loadList with the screen's current searchMode instead of search().
            case 19:
                {
                    SortCallback helper = (SortCallback) target;
                    ((ActivityPersonal) helper.owner).sortMenu.dismiss();
                    LinearLayout selected = (LinearLayout) helper.selectedHeader;
                    ActivityPersonal personal = (ActivityPersonal) helper.owner;
                    if (selected != clickedView) {
                        selected.setSelected(false);
                        LinearLayout header = (LinearLayout) clickedView;
                        helper.selectedHeader = header;
                        header.setSelected(true);
                        personal.sortDescending = true;
                    } else {
                        personal.sortDescending ^= true;
                    }
                    personal.sortField = (String) clickedView.getTag();
                    personal.sortButton.setImageResource(!personal.sortDescending ? R.drawable.ic_sort_up_alt : R.drawable.ic_sort_down_alt);
                    personal.loadList(personal.searchMode);
                    return;
                }
            // Photo source picker: closes the dialog, checks that the "photo" data is loaded, then
            // requests permissions. btn1 (camera) asks for the camera plus image access with
            // request code 4, and btn2 (gallery) asks for image access only with request code 7.
            case 20:
                {
                    AppUtils.dismissTopDialog();
                    BaseActivity activity = (ActivityPhotos) target;
                    AppUtils.ensureDataLoaded(activity.currentActivity, "photo");
                    int id = clickedView.getId();
                    if (id != R.id.btn1) {
                        if (id == R.id.btn2) {
                            // API 33 and above use READ_MEDIA_IMAGES, because
                            // READ_EXTERNAL_STORAGE no longer gives access to images there; older
                            // versions use READ_EXTERNAL_STORAGE.
                            if (Build.VERSION.SDK_INT >= 33) {
                                AppUtils.requestPermissions(activity.currentActivity,
                                        new String[]{"android.permission.READ_MEDIA_IMAGES"}, 7);
                            } else {
                                AppUtils.requestPermissions(activity.currentActivity,
                                        new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 7);
                            }
                        }
                    } else if (Build.VERSION.SDK_INT >= 33) {
                        AppUtils.requestPermissions(activity.currentActivity,
                                new String[]{"android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES"}, 4);
                    } else {
                        AppUtils.requestPermissions(activity.currentActivity,
                                new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"},
                                4);
                    }
                    return;
                }
            // QR code menu: only menuDel does anything, and it confirms deletion of the code
            // stored in lastParams, showing the code text in the message.
            case 21:
                {
                    MenuPopulator contextHolder = (MenuPopulator) target;
                    ((ActivityQrcode) contextHolder.activity).secondaryPopup.dismiss();
                    if (clickedView.getId() == R.id.menuDel) {
                        Object[] args = new Object[1];
                        ActivityQrcode qrcode = (ActivityQrcode) contextHolder.activity;
                        JSONObject selectedCode = qrcode.lastParams;
                        try {
                            // ActionClickListener3 mode 0 receives both the numeric id and the
                            // code string, so it can delete the code and refer to it afterwards.
                            int codeId = selectedCode.getInt("id");
                            String code = selectedCode.getString("code");
                            args[0] = code;
                            AppUtils.showDualButtonMixed(qrcode, R.string.confirm_title,
                                    qrcode.getString(R.string.alert_delete, args),
                                    R.string.alert_btn_cancel, R.string.alert_btn_ok, 0,
                                    new ActionClickListener3(qrcode, codeId, code, 0));
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    return;
                }
            // Schedule row "fulfil" button: the duplicate-click check runs first for every id, so
            // a quick repeat tap is ignored before the id is compared.
            case 22:
                {
                    int id = clickedView.getId();
                    if (!AppUtils.isDuplicateClick(id) && id == R.id.btnFulfil) {
                        Object[] args = new Object[1];
                        // The holder is the list adapter, and its clickListener field is the
                        // schedule screen; the button's Integer tag is the row position in that
                        // adapter.
                        ActivitySchedule schedule = (ActivitySchedule) ((RecordListAdapter) target).clickListener;
                        int position = (Integer) clickedView.getTag();
                        JSONObject item = schedule.adapter.getRow(position);
                        try {
                            // The row's "title" fills the confirm_fulfil message; the row JSON and
                            // position go to ActionClickListener3, which does the fulfilment on
                            // OK.
                            args[0] = item.getString("title");
                            String message = schedule.getString(R.string.confirm_fulfil, args);
                            AppUtils.showDualButtonMixed(schedule.currentActivity, R.string.confirm_title, message,
                                    R.string.alert_btn_cancel, R.string.alert_btn_ok, 0,
                                    new ActionClickListener3(schedule, item, position));
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    return;
                }
            // Shop photo picker, matching kind 20: btn1 asks for the camera and image access with
            // code 4, and btn2 asks for image access only with code 7, with the permission name
            // chosen by API level.
            case 23:
                {
                    AppUtils.dismissTopDialog();
                    BaseActivity activity = (ActivityShop) target;
                    AppUtils.ensureDataLoaded(activity.currentActivity, "photo");
                    int id = clickedView.getId();
                    if (id != R.id.btn1) {
                        if (id == R.id.btn2) {
                            if (Build.VERSION.SDK_INT >= 33) {
                                AppUtils.requestPermissions(activity.currentActivity,
                                        new String[]{"android.permission.READ_MEDIA_IMAGES"}, 7);
                            } else {
                                AppUtils.requestPermissions(activity.currentActivity,
                                        new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 7);
                            }
                        }
                    } else if (Build.VERSION.SDK_INT >= 33) {
                        AppUtils.requestPermissions(activity.currentActivity,
                                new String[]{"android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES"}, 4);
                    } else {
                        AppUtils.requestPermissions(activity.currentActivity,
                                new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"},
                                4);
                    }
                    return;
                }
            // Kinds 24, 25 and 28 are handled by the private helpers above.
            case 24:
                onShopSortClick(clickedView);
                return;
            case 25:
                onShopMenuClick(clickedView);
                return;
            // Kinds 26 and 27 close their screen; for 26 the activity is reached through a
            // CallbackDispatcher's target.
            case 26:
                ((ActivityTable) ((CallbackDispatcher) target).target).finish();
                return;
            case 27:
                ((ActivityTag) target).finish();
                return;
            case 28:
                onUserMenuClick(clickedView);
                return;
            // Date picker dialog for a DateEditTextEx, used for any kind without its own case: the
            // dialog always closes, btnOK writes the picked date and btnClear empties the field.
            default:
                {
                    DateEditTextEx dateEdit = (DateEditTextEx) target;
                    dateEdit.dialog.dismiss();
                    int id = clickedView.getId();
                    if (id != R.id.btnClear) {
                        if (id == R.id.btnOK) {
                            // DatePicker months start at 0, so 1 is added; year, month and day are
                            // zero-padded to yyyy-MM-dd, for example month index 0 and day 5
                            // become "-01-05".
                            dateEdit.setText(String.format(Locale.CHINA, "%04d-%02d-%02d",
                                    Integer.valueOf(dateEdit.datePicker.getYear()),
                                    Integer.valueOf(dateEdit.datePicker.getMonth() + 1),
                                    Integer.valueOf(dateEdit.datePicker.getDayOfMonth())));
                            // edited is set only when the text actually changes through OK or
                            // Clear; closing the dialog any other way leaves it unchanged.
                            dateEdit.edited = true;
                        }
                    } else {
                        // Clearing sets an empty text and still counts as an edit.
                        dateEdit.setText("");
                        dateEdit.edited = true;
                    }
                    return;
                }
        }
    }
}
