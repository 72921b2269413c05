/*
 * Drives the app's place screens the way a person would: each test logs in, taps views with tap,
 * waits for the screen it expects with open or backTo, then reads what server.store kept and what
 * the reopened screens show. The helpers share two kinds of state: the tap times in tapped, which
 * space repeated taps on one view id, and the app's static AppUtils fields (pendingCount,
 * dialogStack, optionListMap) that the waits poll. Most helpers call host.waitFor with a 5000 ms
 * limit and leave the failure to the assertion after it, so a timeout shows up as a failed assert
 * that lists the screen's texts. Screens are reached in order: main() first, then a tile or an
 * Intent, then the record, then its menu or dialog.
 */
package com.dradevex.cims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.ui2.AppUtils;
import stub.AppDriver;

/** The place jobs (buildings, units, houses, shops, leases, cars, lands, records, notes), run as a person would. */
@Config(qualifiers = "w411dp-h891dp")
public class PlaceJobsTest extends AppTest {

    /**
     * Runs after every test, failed ones included, so a position set with
     * LocationManager.setPosition (as the map test does) does not carry into later tests through
     * that class's static state.
     */
    @org.junit.After
    public void forgetPosition() {
        com.amap.api.location.LocationManager.clearPosition();
    }

    // ---- helpers: what a person does on any screen ---------------------------------------------

    /** Logs in, allows location (the place tiles ask for it) and shows the main screen. */
    private Activity main() throws Exception {
        // Every test here starts from main() with the admin account, except the notes test, which
        // calls loginAs itself with another account.
        Activity main = loginAs("admin", "admin123");
        // Granted after login and before any tile is tapped, so a screen that checks the
        // permission when it opens already holds it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        return main;
    }

    /** Taps a view; a person's taps on one button are over half a second apart (the app drops faster ones). */
    private void tap(View view) throws Exception {
        // Milliseconds still to wait so this tap lands at least 510 ms after the last tap on a
        // view with the same id. A view never tapped counts from 0 and never waits. Example: last
        // tap at 1000, now 1200, so wait = 510 - 200 = 310 ms. At 1600 the result is negative and
        // the tap goes at once. Views without an id all share the key View.NO_ID, so they are
        // spaced against each other.
        long wait = 510 - (System.currentTimeMillis() - tapped.getOrDefault(view.getId(), 0L));
        if (wait > 0)
            Thread.sleep(wait);
        // The time is taken after the sleep, so the next tap on this id is measured from when this
        // one fired.
        tapped.put(view.getId(), System.currentTimeMillis());
        // performClick runs the click listener at once on the test thread. Nothing waits for the
        // work it starts, which is why callers follow it with open, backTo, settle or a waitFor.
        view.performClick();
    }

    /**
     * Last tap time in milliseconds per view id. JUnit makes a new instance for each test, so the
     * map starts empty in every test.
     */
    private final java.util.Map<Integer, Long> tapped = new java.util.HashMap<>();

    /** Clicks a view and returns the screen it opens, once that screen is on top. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(View view, Class<T> screen) throws Exception {
        tap(view);
        // Polls the top screen for up to 5000 ms. The assertion below, not waitFor, reports a
        // miss, and it names the screen that was on top instead.
        host.waitFor(() -> screen.isInstance(top()), 5000);
        assertTrue("expected " + screen.getSimpleName() + ", got " + top(), screen.isInstance(top()));
        // The cast is unchecked, but the assertion above has just checked the type.
        return (T) top();
    }

    private Activity top() {
        // Any exception from host.top is rethrown as an IllegalStateException, so callers,
        // including the waitFor conditions, need not declare one.
        try {
            return host.top();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The row of a list that shows the given text. */
    private static View row(ViewGroup list, String text) {
        // Looks only at direct children. For list views these are the rows laid out right now, so
        // a row scrolled out of view is not found. The first child whose texts include the whole
        // string wins.
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppDriver.texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        // On a miss, the message lists every text under the list, so the failure shows what was
        // there.
        throw new AssertionError("no row with " + text + " in " + AppDriver.texts(list));
    }

    private static List<String> texts(Activity a) {
        // Texts of the whole window from the decor view down, in the order AppDriver.texts returns
        // them. Several tests compare positions in this list.
        return AppDriver.texts(a.getWindow().getDecorView());
    }

    /** Waits until the screen that was left is on top again (its result handed back). */
    private void backTo(Activity screen) throws Exception {
        // Compares by identity: the same Activity instance must be on top again, not a new one of
        // the same class.
        host.waitFor(() -> top() == screen, 5000);
        assertTrue(top() == screen);
    }

    /** Waits for the record that the stand-in server stores with that value, and returns it. */
    private JSONObject stored(String table, String field, Object value) throws Exception {
        // A one-element array carries the match out of the lambda, because a captured local must
        // be effectively final.
        JSONObject[] found = {null};
        host.waitFor(() -> {
            // The search runs under the store's lock, the same lock the tests take around their
            // own removal and term changes.
            synchronized (server.store) {
                try {
                    // Each poll searches again, so the record may appear at any time within the
                    // 5000 ms.
                    found[0] = server.store.find(table, field, value);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            return found[0] != null;
        }, 5000);
        // After a timeout found[0] is still null, and this fails with the table, field and value
        // in the message.
        assertNotNull(table + " has no " + field + " " + value, found[0]);
        return found[0];
    }

    /**
     * Waits until the app's requests are answered and handled: none running and the progress
     * counter back to 0 (answers to requests without progress count it down too, so the counter
     * alone can reach 0 early).
     */
    private void settle() throws Exception {
        host.waitFor(() -> AppUtils.pendingCount == 0, 5000);
        finishRequests();
    }

    // ---- 14, 15: houses and shops: an edit shows when the list and the screen open again ----------

    /** Opens the house list from its tile and searches the houses of an owner. */
    private ActivityHouses searchHouses(Activity main, String owner) throws Exception {
        ActivityHouses houses = open(main.findViewById(R.id.house), ActivityHouses.class);
        ((android.widget.TextView) houses.findViewById(R.id.owner)).setText(owner);
        tap(houses.findViewById(R.id.btnSearch));
        // Waits until the list holds more than one child view. With one child or none it times out
        // quietly, and the caller's row lookup then fails.
        host.waitFor(() -> houses.houseList.getChildCount() > 1, 5000);
        return houses;
    }

    /**
     * Edits a house from its screen: it opens edit mode from the main menu, changes built year,
     * remark and one form option, and saves. It then checks the record with id 1, the row in the
     * same list, a new search and the reopened screen.
     */
    @Test
    public void aHouseEditedOnItsScreenShowsWhenTheListAndScreenOpenAgain() throws Exception {
        Activity main = main();
        ActivityHouses houses = searchHouses(main, "张伟");
        ActivityHouse house = open(row(houses.houseList, "张伟"), ActivityHouse.class);
        tap(house.findViewById(R.id.btnMainMenu));
        // The item is looked up in the popup's content view, so the popup must have been opened by
        // the tap before.
        tap(house.popupMenu.popup.getContentView().findViewById(R.id.menuEdit));
        // Entering edit mode sends requests. The fields are filled only after these are answered
        // and handled.
        settle();
        house.builtYearEdit.setText("2006");
        house.remarkEdit.setText("已翻修");
        // Ticking 商用 under the group 用途 must be stored as {"用途":["商用"]}, a group name mapped to an
        // array of its ticked items, as the assertion below shows.
        pick(house.formSelect, "用途", "商用");
        tap(house.saveBtn);
        // Saving hands control back to the same list instance that opened the house.
        backTo(houses);

        // The test expects the house of 张伟 it just edited to be the record with id 1 in houses.
        JSONObject stored = server.store.byId("houses", 1);
        assertEquals("2006", stored.getString("builtYear"));
        assertEquals("{\"用途\":[\"商用\"]}", stored.getJSONObject("form").toString());
        assertEquals("已翻修", stored.getString("remark"));
        // The row in the list already shows the new year, with no new search.
        assertTrue(AppDriver.texts(row(houses.houseList, "张伟")).contains("2006"));

        // Leaving to the main screen and searching again checks that a list built by a fresh
        // search shows the edit too.
        tap(houses.findViewById(R.id.btnBack));
        ActivityHouses again = searchHouses(main, "张伟");
        assertTrue(AppDriver.texts(row(again.houseList, "张伟")).contains("2006"));
        house = open(row(again.houseList, "张伟"), ActivityHouse.class);
        assertTrue(texts(house).toString(), texts(house).contains("已翻修") && texts(house).contains("2006"));
        // After a reload, formTxt shows the group name 用途 rather than the item.
        assertEquals("用途", house.formTxt.getText().toString());
    }

    /** Ticks an item of a group in one of the app's option selects: opens its popup, the group, and taps the item. */
    private void pick(OptionSelect select, String group, String item) throws Exception {
        // Tapping the select opens its popup. Group and item are then found by view tag with
        // equals, so the strings must match the tags exactly. A missing tag gives null, and tap
        // then fails on it.
        tap(select);
        tap(select.headerLayout.findViewWithTag(group));
        tap(select.contentLayout.findViewWithTag(item));
    }

    private ActivityShops searchShops(Activity main) throws Exception {
        ActivityShops shops = open(main.findViewById(R.id.shop), ActivityShops.class);
        tap(shops.findViewById(R.id.btnSearch));
        // The shop list is searched with no filter set and is ready once it holds more than one
        // child.
        host.waitFor(() -> shops.listView.getChildCount() > 1, 5000);
        return shops;
    }

    /**
     * The shop version of the house edit: 老王面馆, record 2 in table places, gets a new manager, a
     * new remark and the 办公 item of the 居住 group.
     */
    @Test
    public void aShopEditedOnItsScreenShowsWhenTheListAndScreenOpenAgain() throws Exception {
        Activity main = main();
        ActivityShops shops = searchShops(main);
        ActivityShop shop = open(row(shops.listView, "老王面馆"), ActivityShop.class);
        tap(shop.findViewById(R.id.btnMainMenu));
        tap(shop.mainMenu.popup.getContentView().findViewById(R.id.menuEdit));
        settle();
        shop.managerEdit.setText("王小强");
        shop.remarkEdit.setText("新装油烟机");
        pick(shop.functionSelect, "居住", "办公");
        tap(shop.saveButton);
        backTo(shops);

        JSONObject stored = server.store.byId("places", 2);
        assertEquals("王小强", stored.getString("manager"));
        // Only the 居住 group's array is compared, so other groups kept in the function object do
        // not affect this check.
        assertEquals("[\"办公\"]", stored.getJSONObject("function").getJSONArray("居住").toString());
        assertEquals("新装油烟机", stored.getString("remark"));
        assertTrue(AppDriver.texts(row(shops.listView, "老王面馆")).contains("王小强"));

        tap(shops.findViewById(R.id.btnBack));
        ActivityShops again = searchShops(main);
        assertTrue(AppDriver.texts(row(again.listView, "老王面馆")).contains("王小强"));
        shop = open(row(again.listView, "老王面馆"), ActivityShop.class);
        assertTrue(texts(shop).toString(), texts(shop).contains("王小强") && texts(shop).contains("新装油烟机"));
        // After a reload, functionLabel shows the group name 居住.
        assertTrue(shop.functionLabel.getText().toString().contains("居住"));
    }

    /** Opens a screen's action-bar menu and presses one of its items. */
    private void menu(Activity screen, app.ui2.MenuPopup popup, int item) throws Exception {
        // Only the item is tapped. The caller has already opened the popup, with the main-menu
        // button or a long-press.
        tap(popup.popup.getContentView().findViewById(item));
    }

    /**
     * Picks the device position on the map for the house of 赵明, then checks that it is saved as
     * lat and lng and that the map opened again starts from it.
     */
    @Test
    public void aHouseGetsTheDevicePositionPickedOnTheMap() throws Exception {
        // Set before login, so the position is in place whenever the map asks for the device
        // location. The @After method clears it.
        com.amap.api.location.LocationManager.setPosition(30.2805, 120.1612);
        Activity main = main();
        ActivityHouses houses = searchHouses(main, "赵明");
        ActivityHouse house = open(row(houses.houseList, "赵明"), ActivityHouse.class);
        ActivityMap map = open(house.gpsBtn, ActivityMap.class);
        // The my-location item is used only once the screen has made its own marker, which means a
        // position has been received.
        host.waitFor(() -> map.myLocationMarker != null, 5000);
        tap(map.findViewById(R.id.btnMainMenu));
        menu(map, map.menuPopup, R.id.menuMyLocation);
        // The person taps the map where the camera now stands: the own position.
        map.map.onMapClickListener.onMapClick(map.map.cameraTarget);
        tap(map.findViewById(R.id.btnMainMenu));
        menu(map, map.menuPopup, R.id.menuSave);
        backTo(house);

        // The house of 赵明 is expected to be record 2. Both coordinates must match within 1e-9
        // degrees.
        JSONObject stored = server.store.byId("houses", 2);
        assertEquals(30.2805, stored.getDouble("lat"), 1e-9);
        assertEquals(120.1612, stored.getDouble("lng"), 1e-9);
        tap(house.findViewById(R.id.btnBack));
        // Back from the house comes to the same list instance, so its row can be tapped again
        // without a new search.
        backTo(houses);
        house = open(row(houses.houseList, "赵明"), ActivityHouse.class);
        ActivityMap again = open(house.gpsBtn, ActivityMap.class);
        // The reopened map's latitude and longitude fields hold the saved position it starts from.
        assertEquals(30.2805, again.latitude, 1e-9);
        assertEquals(120.1612, again.longitude, 1e-9);
    }

    /** The dialog on top (the app keeps its dialogs on AppUtils.dialogStack). */
    private static android.app.Dialog dialog() {
        // The last entry of AppUtils.dialogStack is taken as the dialog on top. The caller must
        // know a dialog is open, because with an empty stack the index is -1.
        return AppUtils.dialogStack.get(AppUtils.dialogStack.size() - 1);
    }

    /**
     * Sets a dialog field's text directly with setText: the field's text watchers run, but no key
     * events are sent.
     */
    private static void type(android.app.Dialog d, int id, String text) {
        ((android.widget.TextView) d.findViewById(id)).setText(text);
    }

    private ActivityEmployee openEmployees(ActivityShops shops) throws Exception {
        // Returns once 李梅 is listed, the sign that the first load of 幸福超市's employees has arrived.
        ActivityShop shop = open(row(shops.listView, "幸福超市"), ActivityShop.class);
        tap(shop.findViewById(R.id.btnMainMenu));
        ActivityEmployee employees = open(shop.mainMenu.popup.getContentView().findViewById(R.id.menuEmployee), ActivityEmployee.class);
        host.waitFor(() -> texts(employees).contains("李梅"), 5000);
        return employees;
    }

    /**
     * Adds 陈静 through the employee screen's add dialog. It then checks the stored phone and pid 1,
     * and that 陈静 is listed when the employees open again from a fresh shop screen.
     */
    @Test
    public void anEmployeeAddedToAShopIsListedWhenItsEmployeesOpenAgain() throws Exception {
        ActivityShops shops = searchShops(main());
        ActivityEmployee employees = openEmployees(shops);
        tap(employees.findViewById(R.id.btnMainMenu));
        menu(employees, employees.popupMenu, R.id.menuAdd);
        android.app.Dialog d = dialog();
        type(d, R.id.name, "陈静");
        type(d, R.id.phone, "13900000099");
        type(d, R.id.idCard, "330102199001011234");
        tap(d.findViewById(R.id.btnSave));
        // The test waits for the list to update before reading the store, so the save's answer has
        // been handled.
        host.waitFor(() -> texts(employees).contains("陈静"), 5000);

        JSONObject stored = stored("employees", "name", "陈静");
        // pid 1 is expected for 幸福超市, the shop whose employees were opened.
        assertEquals(1, stored.getInt("pid"));
        assertEquals("13900000099", stored.getString("phone"));
        tap(employees.findViewById(R.id.btnBack));
        // Back from the employees leaves the shop screen on top. It is read at once, without a
        // wait.
        ActivityShop shop = (ActivityShop) top();
        tap(shop.findViewById(R.id.btnBack));
        backTo(shops);
        assertTrue(texts(openEmployees(shops)).contains("陈静"));
    }

    /** Picks an option of one of the app's spinners: opens its list and taps the option. */
    private void pick(SpinnerEx spinner, String option) throws Exception {
        // Tapping the spinner fills its popupMenu list. Every child is cast to TextView, and the
        // option must equal a row's text exactly.
        tap(spinner);
        ViewGroup list = spinner.popupMenu.list;
        for (int i = 0; i < list.getChildCount(); i++)
            if (((android.widget.TextView) list.getChildAt(i)).getText().toString().equals(option)) {
                tap(list.getChildAt(i));
                return;
            }
        throw new AssertionError("no option " + option + " in " + AppDriver.texts(list));
    }

    /** Long-presses the row of a list view that shows the text (the list hands it to its long-click listener). */
    private static void longPress(android.widget.ListView list, String text) {
        // Calls the list's long-click listener directly instead of performLongClick, passing the
        // position and id the list gives for that row. The row must be laid out for row() to find
        // it.
        View row = row(list, text);
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
    }

    /** Taps the row of a list view that shows the text. */
    private static void clickRow(android.widget.ListView list, String text) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        // performItemClick calls the list's item click listener with the row's position and
        // adapter id.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    // ---- 12: buildings tree --------------------------------------------------------------------

    private ActivityBuilding openBuildings(Activity main) throws Exception {
        ActivityBuilding buildings = open(main.findViewById(R.id.building), ActivityBuilding.class);
        // Returns once 一组 is shown at the top level of the tree.
        host.waitFor(() -> texts(buildings).contains("一组"), 5000);
        return buildings;
    }

    /**
     * Adds the building 3幢 under 一组 by long-press and the item menu, and checks the values stored
     * in pid and t. It then checks that 3幢 appears once 一组 is opened in a fresh tree.
     */
    @Test
    public void aBuildingAddedInTheTreeShowsWhenTheTreeOpensAgain() throws Exception {
        Activity main = main();
        ActivityBuilding buildings = openBuildings(main);
        android.widget.ListView list = buildings.findViewById(R.id.list);
        longPress(list, "一组");
        menu(buildings, buildings.itemMenu, R.id.menuAdd);
        android.app.Dialog d = dialog();
        type(d, R.id.name, "3幢");
        // 楼栋 is one of the dialog's type options. The test expects it to be stored as t = 2.
        pick(d.findViewById(R.id.type), "楼栋");
        tap(d.findViewById(R.id.btn2));

        JSONObject stored = stored("buildings", "n", "3幢");
        assertEquals(1, stored.getInt("pid"));
        assertEquals(2, stored.getInt("t"));
        tap(buildings.findViewById(R.id.btnBack));
        ActivityBuilding again = openBuildings(main);
        // The person opens 一组 (again if the tree was reloaded meanwhile) and looks for 3幢.
        host.waitFor(() -> {
            // 1幢 is the sign that 一组 is open. While it is missing, the row is clicked again on
            // each poll, so a reload that collapses the tree is undone.
            if (!texts(again).contains("1幢"))
                clickRow(again.findViewById(R.id.list), "一组");
            return texts(again).contains("3幢");
        }, 5000);
        assertTrue(texts(again).toString(), texts(again).contains("3幢"));
    }

    /** The innermost shown view with that id whose texts include the text. */
    private static View find(View root, int id, String text) {
        // A view that is not VISIBLE, whether INVISIBLE or GONE, is skipped with its whole
        // subtree.
        if (root.getVisibility() != View.VISIBLE)
            return null;
        // Children are searched before the view itself, so the deepest match is returned. A parent
        // with the same id matches only if none of its children do.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id, text);
                if (v != null)
                    return v;
            }
        return root.getId() == id && AppDriver.texts(root).contains(text) ? root : null;
    }

    /** Long-presses the text on the screen (the nearest long-clickable view that holds it). */
    private static void longPressText(Activity screen, String text) {
        View at = findText(screen.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " on " + texts(screen), at);
        // Climbs to the nearest ancestor that takes long clicks, so the row or cell that wraps the
        // text gets the long-press.
        while (!at.isLongClickable())
            at = (View) at.getParent();
        at.performLongClick();
    }

    private static View findText(View root, String text) {
        // The view is tested before its children, so the first match in depth-first order wins.
        // Only a visible TextView whose text equals the string exactly matches.
        if (root instanceof android.widget.TextView && root.getVisibility() == View.VISIBLE
                && ((android.widget.TextView) root).getText().toString().equals(text))
            return root;
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }

    // ---- 13: units -----------------------------------------------------------------------------

    /** Opens the units screen from its tile and picks a building in its drawer, level by level. */
    private ActivityUnits openUnits(Activity main, String... path) throws Exception {
        ActivityUnits units = open(main.findViewById(R.id.unit), ActivityUnits.class);
        // The bar tap opens the drawer that holds the building levels.
        tap(units.findViewById(R.id.bar));
        // The drawer slides open as the screen draws its frames.
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888));
        host.waitFor(() -> {
            units.getWindow().getDecorView().draw(frame);
            return units.drawerLayout.isDrawerOpen(android.view.Gravity.START);
        }, 3000);
        // Each name is one level. For the path "一组", "1幢", the loop taps 一组 first and then 1幢
        // beneath it, each found as the innermost visible subBuilding view that holds the name.
        for (String name : path) {
            View node = find(units.getWindow().getDecorView(), R.id.subBuilding, name);
            assertNotNull(name + " not in " + texts(units), node);
            tap(node);
            // host.idle lets the tap's work run, so the next level is shown before it is searched.
            host.idle();
        }
        // Waits for a non-empty tableHelper.rows, meaning the chosen building's units have been
        // loaded.
        host.waitFor(() -> units.tableHelper.rows.length() > 0, 5000);
        return units;
    }

    /**
     * Adds a note to unit 1单元101 through the long-press menu on 张伟. It checks the stored building
     * and unit, then checks that the note shows when the units open again.
     */
    @Test
    public void aNoteAddedToAUnitShowsWhenTheUnitsOpenAgain() throws Exception {
        Activity main = main();
        ActivityUnits units = openUnits(main, "一组", "1幢");
        assertTrue(texts(units).toString(), texts(units).contains("1单元101"));
        longPressText(units, "张伟");
        // unitAdapter is passed as the MenuPopup here, the one the long-press on 张伟 opened.
        menu(units, units.unitAdapter, R.id.menuNote);
        units.noteEdit.setText("门禁损坏");
        // The note goes into a field held by the screen, while the save button is found on the
        // dialog on top.
        tap(dialog().findViewById(R.id.btn2));

        JSONObject stored = stored("unitNotes", "note", "门禁损坏");
        // The stored building is the drawer path joined with no separator: "一组" + "1幢" gives
        // "一组1幢".
        assertEquals("一组1幢", stored.getString("building"));
        assertEquals("1单元101", stored.getString("unit"));
        tap(units.findViewById(R.id.btnBack));
        ActivityUnits again = openUnits(main, "一组", "1幢");
        assertTrue(texts(again).toString(), texts(again).contains("门禁损坏"));
    }

    // ---- 16: leases ----------------------------------------------------------------------------

    private ActivityLeases searchLeases(Activity main) throws Exception {
        ActivityLeases leases = open(main.findViewById(R.id.lease), ActivityLeases.class);
        tap(leases.findViewById(R.id.btnSearch));
        // Ready once the lease list holds more than one child.
        host.waitFor(() -> leases.listView.getChildCount() > 1, 5000);
        return leases;
    }

    /**
     * Opens the lessee's lease and turns on edit mode. The caller sets fields and saves.
     */
    private ActivityLease editLease(ActivityLeases leases, String lessee) throws Exception {
        ActivityLease lease = open(row(leases.listView, lessee), ActivityLease.class);
        tap(lease.findViewById(R.id.btnMainMenu));
        menu(lease, lease.mainMenu, R.id.menuEdit);
        return lease;
    }

    /**
     * Changes the term and remark of 王芳's lease. It checks record 1, the row in the same list, and
     * the screen reopened from a fresh search.
     */
    @Test
    public void aLeaseEditedOnItsScreenShowsWhenTheListAndScreenOpenAgain() throws Exception {
        Activity main = main();
        ActivityLeases leases = searchLeases(main);
        ActivityLease lease = editLease(leases, "王芳");
        lease.termEdit.setText("2028-06-30");
        lease.remarkEdit.setText("续租两年");
        tap(lease.findViewById(R.id.btnSave));
        backTo(leases);

        JSONObject stored = server.store.byId("leases", 1);
        assertEquals("2028-06-30", stored.getString("term"));
        assertEquals("续租两年", stored.getString("remark"));
        // The row shows the new term right after the save, before any new search.
        assertTrue(AppDriver.texts(row(leases.listView, "王芳")).toString(), AppDriver.texts(row(leases.listView, "王芳")).contains("2028-06-30"));
        tap(leases.findViewById(R.id.btnBack));
        ActivityLeases again = searchLeases(main);
        lease = open(row(again.listView, "王芳"), ActivityLease.class);
        assertTrue(texts(lease).toString(), texts(lease).contains("续租两年") && texts(lease).contains("2028-06-30"));
    }

    // ---- 17: cars ------------------------------------------------------------------------------

    /** The family's cars, opened as the resident screen opens them (its menu's car item). */
    private ActivityCar familyCars() throws Exception {
        // The extras name family 1 and its resident. host.open starts the car screen directly,
        // without passing through another screen.
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), ActivityCar.class)
                .putExtra("fid", 1).putExtra("idCard", "330102197503121231").putExtra("name", "张伟");
        ActivityCar cars = (ActivityCar) host.open(intent);
        // The screen also fetches the car types, brands and colours its dialog offers.
        host.waitFor(() -> texts(cars).contains("浙A12345") && AppUtils.optionListMap.containsKey("carType")
                && AppUtils.optionListMap.containsKey("carBrand") && AppUtils.optionListMap.containsKey("carColor"), 5000);
        return cars;
    }

    /**
     * Adds the car 浙A88888 to family 1, with one refused seat value first. It then edits and saves
     * a car whose seats are null, and finally searches 88888 from the car tile.
     */
    @Test
    public void aCarAddedToAFamilyShowsInItsCarsAndInTheCarSearch() throws Exception {
        Activity main = main();
        ActivityCar cars = familyCars();
        // On the family car screen, the main-menu button opens the add dialog directly.
        tap(cars.findViewById(R.id.btnMainMenu));
        android.app.Dialog d = dialog();
        type(d, R.id.number, "浙A88888");
        pick(d.findViewById(R.id.type), "SUV");
        pick(d.findViewById(R.id.color), "银色");
        // Seats that are no number are refused, and the dialog stays for the person to mend them.
        type(d, R.id.seats, "5座");
        tap(d.findViewById(R.id.btn2));
        // The refusal is checked at once: the same dialog must still be on top and no car 浙A88888
        // may be stored.
        assertTrue(dialog() == d && server.store.find("cars", "number", "浙A88888") == null);
        type(d, R.id.seats, "5");
        tap(d.findViewById(R.id.btn2));
        host.waitFor(() -> texts(cars).contains("浙A88888"), 5000);

        JSONObject stored = stored("cars", "number", "浙A88888");
        // The new car belongs to family 1, from the Intent's fid extra.
        assertEquals(1, stored.getInt("fid"));
        assertEquals("SUV", stored.getString("type"));
        // A car whose seats the server holds as null still opens for editing and saves.
        server.store.byId("cars", 1).put("seats", JSONObject.NULL);
        ActivityCar again = familyCars();
        assertTrue(texts(again).contains("浙A88888"));
        row(again.resultList, "浙A12345").performLongClick();
        menu(again, again.popupMenu, R.id.menuEdit);
        // Saves the edit dialog unchanged.
        tap(dialog().findViewById(R.id.btn2));
        // Waits for no request pending and no dialog left, so the save has been answered and its
        // dialog closed.
        host.waitFor(() -> AppUtils.pendingCount == 0 && AppUtils.dialogStack.isEmpty(), 5000);
        // A null seat count comes back stored as 0.
        assertEquals(0, server.store.byId("cars", 1).getInt("seats"));
        // The car tile opens the same ActivityCar class without family extras, where it serves as
        // a search screen.
        ActivityCar search = open(main.findViewById(R.id.car), ActivityCar.class);
        search.searchInput.setText("88888");
        tap(search.findViewById(R.id.btnSearch));
        host.waitFor(() -> texts(search).contains("浙A88888"), 5000);
        // The search text 88888 must match 浙A88888 only, so 浙A12345 must be absent.
        assertTrue(texts(search).toString(), texts(search).contains("浙A88888") && !texts(search).contains("浙A12345"));
    }

    // ---- 18: lands, blocks and crops -----------------------------------------------------------

    /** From the farmland tile: the lands and the land of a contractor. */
    private ActivityLand openLand(Activity main, String contractor) throws Exception {
        ActivityLands lands = open(main.findViewById(R.id.farmland), ActivityLands.class);
        tap(lands.findViewById(R.id.btnSearch));
        // The lands list is searched with no filter and is ready once it holds more than one
        // child.
        host.waitFor(() -> lands.recyclerView.getChildCount() > 1, 5000);
        ActivityLand land = open(row(lands.recyclerView, contractor), ActivityLand.class);
        // The land screen counts as loaded once the contractor's name shows on it.
        host.waitFor(() -> texts(land).contains(contractor), 5000);
        return land;
    }

    /** The crops of a contractor's land. */
    private ActivityCrop openCrops(Activity main, String contractor) throws Exception {
        ActivityLand land = openLand(main, contractor);
        ActivityCrop crops = open(land.findViewById(R.id.btnCrop), ActivityCrop.class);
        // Ready once the crop table holds more than one child.
        host.waitFor(() -> crops.cropTable.getChildCount() > 1, 5000);
        return crops;
    }

    /**
     * Plants 小麦 on the block 西坡地 of 张建国's land. It checks the crop list once after saving, then
     * the stored block code and yield, and finally the list when the crops open anew.
     */
    @Test
    public void aCropPlantedOnABlockShowsWhenTheCropsOpenAgain() throws Exception {
        Activity main = main();
        ActivityCrop crops = openCrops(main, "张建国");
        tap(crops.findViewById(R.id.addCrop));
        // The add button first shows a block picker. Its OK opens the crop dialog, which becomes
        // the new top of the stack.
        android.app.Dialog picker = dialog();
        // The option text joins block name and code. The assertion below expects
        // "西坡地(3301020010010002)" to be stored with code "3301020010010002".
        pick(picker.findViewById(R.id.block), "西坡地(3301020010010002)");
        tap(picker.findViewById(R.id.btn2));
        android.app.Dialog d = dialog();
        type(d, R.id.date, "2026-03-01");
        type(d, R.id.date2, "2026-09-30");
        pick(d.findViewById(R.id.crop), "小麦");
        type(d, R.id.area, "1.4");
        type(d, R.id.yield, "700");
        tap(d.findViewById(R.id.btn2));
        host.waitFor(() -> texts(crops).contains("小麦"), 5000);
        // 水稻 must appear exactly once after the add, so the reloaded list shows the existing crop
        // only once.
        assertEquals(texts(crops).toString(), 1, java.util.Collections.frequency(texts(crops), "水稻"));

        JSONObject stored = stored("crops", "crop", "小麦");
        assertEquals("3301020010010002", stored.getString("code"));
        // yield is stored as the string "700", as typed.
        assertEquals("700", stored.getString("yield"));
        // Three back taps go from crops to land, land to lands, and lands to main. top() is read
        // each time without a wait.
        tap(crops.findViewById(R.id.btnBack));
        tap(top().findViewById(R.id.btnBack));
        tap(top().findViewById(R.id.btnBack));
        assertTrue(texts(openCrops(main, "张建国")).contains("小麦"));
    }

    @Test
    public void aBlockOpenedFromItsLandShowsItsSidesAndCrops() throws Exception {
        ActivityLand land = openLand(main(), "张建国");
        // settle lets the land's requests finish before the block row is looked up in blocksTable.
        settle();
        ActivityBlock block = open(row(land.blocksTable, "东头田"), ActivityBlock.class);
        settle();
        List<String> shown = texts(block);
        // The eight texts from 东 onward must be the four sides, each followed by its neighbour: 东
        // 道路, 南 水渠, 西 张家地, 北 村道.
        int east = shown.indexOf("东");
        assertEquals(shown.toString(), List.of("东", "道路", "南", "水渠", "西", "张家地", "北", "村道"), shown.subList(east, east + 8));
        assertTrue(shown.toString(), shown.contains("水稻"));
    }

    // ---- 19: FY and BZ records -----------------------------------------------------------------

    /** A resident's health records, opened as the resident screen's menu opens them. */
    private ActivityFY healthRecords(String idCard, String name) throws Exception {
        // Extras are the id card, the name and an empty disease string.
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), ActivityFY.class)
                .putExtra("idCard", idCard).putExtra("name", name).putExtra("disease", "");
        ActivityFY fy = (ActivityFY) host.open(intent);
        // Returns only after settle, so the records have been loaded.
        settle();
        return fy;
    }

    @Test
    public void aVaccinationAddedForAResidentShowsWhenTheRecordsOpenAgain() throws Exception {
        main();
        ActivityFY fy = healthRecords("33010219480115111X", "张建国");
        // Existing records show first: 流感疫苗 and the code 2025102001.
        assertTrue(texts(fy).toString(), texts(fy).contains("流感疫苗") && texts(fy).contains("2025102001"));
        tap(fy.findViewById(R.id.btnMainMenu));
        menu(fy, fy.popupMenu, R.id.menuAdd);
        android.app.Dialog d = dialog();
        pick(d.findViewById(R.id.type), "新冠疫苗");
        type(d, R.id.dose, "2");
        type(d, R.id.time, "2025-05-01");
        type(d, R.id.clinic, "幸福社区卫生服务站");
        tap(d.findViewById(R.id.btn2));
        host.waitFor(() -> texts(fy).contains("新冠疫苗"), 5000);

        JSONObject stored = stored("fys", "type", "新冠疫苗");
        // The new record is tied to the resident by the id card from the Intent.
        assertEquals("33010219480115111X", stored.getString("idCard"));
        assertEquals("2025-05-01", stored.getString("time"));
        tap(fy.findViewById(R.id.btnBack));
        assertTrue(texts(healthRecords("33010219480115111X", "张建国")).contains("新冠疫苗"));
    }

    @Test
    public void theHealthAndSecurityRecordsOfAResidentWithNoneShowNoDataUnderTheirHeaders() throws Exception {
        main();
        List<String> fy = texts(healthRecords("330102197503121231", "张伟"));
        // From the first "疫苗", the screen must show two tables, each a header row followed by one
        // "暂无数据". The ten texts from there cover both tables.
        int first = fy.indexOf("疫苗");
        assertEquals(fy.toString(), List.of("疫苗", "剂次", "接种日期", "接种单位", "暂无数据", "疫苗", "编码", "接种日期", "接种点", "暂无数据"),
                fy.subList(first, first + 10));
        // Resident 1 is opened directly with its rid, name and id card.
        ActivityBZ bz = (ActivityBZ) host.open(new android.content.Intent(RuntimeEnvironment.getApplication(), ActivityBZ.class)
                .putExtra("rid", 1).putExtra("name", "张伟").putExtra("idCard", "330102197503121231"));
        settle();
        List<String> shown = texts(bz);
        // From the first 地区, the next texts must be 暂无数据 and then 类别: the first table is empty.
        assertEquals(shown.toString(), List.of("地区", "暂无数据", "类别"), shown.subList(shown.indexOf("地区"), shown.indexOf("地区") + 3));
        // After the last 地区 comes 暂无数据 too, so the second table is empty as well.
        assertEquals(shown.toString(), "暂无数据", shown.get(shown.lastIndexOf("地区") + 1));
    }

    @Test
    public void aResidentsSocialSecurityShowsTheServersPensionAndMedicalRecords() throws Exception {
        main();
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), ActivityBZ.class)
                .putExtra("rid", 4).putExtra("name", "张建国").putExtra("idCard", "33010219480115111X");
        ActivityBZ bz = (ActivityBZ) host.open(intent);
        // Waits for a text from each kind of record, 住院报销 and 基础养老金.
        host.waitFor(() -> texts(bz).contains("住院报销") && texts(bz).contains("基础养老金"), 5000);
        List<String> shown = texts(bz);
        assertTrue(shown.toString(), shown.contains("城乡居民基本养老保险") && shown.contains("城乡居民基本医疗保险"));
        // Amounts must show grouping commas and two decimals, as in "2,400.00".
        assertTrue(shown.toString(), shown.contains("2,400.00") && shown.contains("3,560.50"));
    }

    // ---- 20: in and out records ----------------------------------------------------------------

    /** A resident's moves, opened as the resident screen's menu opens them. */
    private ActivityInOut moves(int rid, String name) throws Exception {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), ActivityInOut.class)
                .putExtra("name", name).putExtra("rid", rid).putExtra("active", true).putExtra("isOut", false);
        ActivityInOut inout = (ActivityInOut) host.open(intent);
        settle();
        return inout;
    }

    /** Adds a move (上学) from the screen's menu and waits until the list shows it. */
    private void addMove(ActivityInOut inout, String io, String dest, String time) throws Exception {
        // The main-menu button opens editMenu, whose add item shows the dialog.
        tap(inout.findViewById(R.id.btnMainMenu));
        menu(inout, inout.editMenu, R.id.menuAdd);
        android.app.Dialog d = dialog();
        // io picks the direction, while the type is always 上学.
        pick(d.findViewById(R.id.io), io);
        pick(d.findViewById(R.id.type), "上学");
        type(d, R.id.dest, dest);
        type(d, R.id.time, time);
        tap(d.findViewById(R.id.btn2));
        // Waits on the destination text, so each call needs a destination not yet listed.
        host.waitFor(() -> texts(inout).contains(dest), 5000);
    }

    /**
     * Adds a move out to 上海市 for resident 3 and checks what is stored and shown. It then adds a
     * move in right after, and checks the moves again from a fresh screen.
     */
    @Test
    public void aMoveOutAddedForAResidentShowsWhenTheMovesOpenAgain() throws Exception {
        main();
        ActivityInOut inout = moves(3, "张小明");
        addMove(inout, "流出", "上海市", "2025-09-01");

        JSONObject stored = stored("inouts", "dest", "上海市");
        assertEquals(3, stored.getInt("rid"));
        // 流出 must be stored as io 0.
        assertEquals(0, stored.getInt("io"));
        assertTrue(texts(inout).toString(), texts(inout).contains("已流出"));
        // A second record right after: the list shows each record once.
        addMove(inout, "流入", "杭州市", "2025-12-01");
        settle();
        // table.rows holds the records shown. A count of 2 means the second add did not list the
        // first record twice.
        assertEquals(2, inout.table.rows.length());
        tap(inout.findViewById(R.id.btnBack));
        ActivityInOut again = moves(3, "张小明");
        host.waitFor(() -> texts(again).contains("上海市"), 5000);
        assertTrue(texts(again).toString(), texts(again).contains("上海市") && texts(again).contains("2025-09-01"));
    }

    // ---- 21: grid workers and notes ------------------------------------------------------------

    @Test
    public void myNotesListTheNotesTheGridWorkerWroteAboutResidents() throws Exception {
        // Logs in with another account than main() uses, and without the location grant.
        Activity main = loginAs("wangwu", "wang123");
        ActivityMyNote notes = open(main.findViewById(R.id.myNote), ActivityMyNote.class);
        host.waitFor(() -> texts(notes).contains("张建国"), 5000);
        assertTrue(texts(notes).toString(), texts(notes).contains("老人血压偏高，每月上门随访") && texts(notes).contains("走访"));
    }

    /** The button with that id in the item of the screen that shows the name. */
    private static View buttonBeside(Activity screen, String name, int button) {
        // Finds the name's text view, then climbs until an ancestor holds a view with the button
        // id. findViewById searches that ancestor's subtree, so the button closest to the name in
        // the tree is returned.
        View at = findText(screen.getWindow().getDecorView(), name);
        assertNotNull("no " + name + " on " + texts(screen), at);
        while (at.findViewById(button) == null)
            at = (View) at.getParent();
        return at.findViewById(button);
    }

    private ActivityMeshor openMeshers(Activity main) throws Exception {
        ActivityMeshor meshor = open(main.findViewById(R.id.meshor), ActivityMeshor.class);
        // 王五 listed is the sign that the grid workers have loaded.
        host.waitFor(() -> texts(meshor).contains("王五"), 5000);
        return meshor;
    }

    /**
     * Binds 张管理 to the building 二组 from the button beside it. It checks the stored binding, then
     * checks that the worker is listed under 二组 when the screen opens again.
     */
    @Test
    public void aGridWorkerSetOnABuildingShowsWhenTheWorkersOpenAgain() throws Exception {
        Activity main = main();
        ActivityMeshor meshor = openMeshers(main);
        tap(buttonBeside(meshor, "二组", R.id.add));
        // host.idle lets the add tap's work fill the staff list before a row is clicked.
        host.idle();
        android.widget.ListView staff = meshor.listView;
        clickRow(staff, "张管理");
        tap(dialog().findViewById(R.id.btn2));

        // The test expects 张管理 as uid 1 and 二组 as bid 4.
        JSONObject stored = stored("meshBinds", "uid", 1);
        assertEquals(4, stored.getInt("bid"));
        tap(meshor.findViewById(R.id.btnBack));
        ActivityMeshor again = openMeshers(main);
        // The worker is listed under the building (the group's workers follow its name).
        List<String> shown = texts(again);
        // 张管理 must come exactly one position after 二组 in the window's texts.
        assertEquals(shown.toString(), shown.indexOf("二组") + 1, shown.indexOf("张管理"));
    }

    // ---- rules and error paths -----------------------------------------------------------------

    @Test
    public void aHouseOrLeaseWithARequiredFieldEmptiedIsRefusedAndNothingIsSent() throws Exception {
        Activity main = main();
        // The whole house record is kept as a string, so a change to any field fails the last
        // checks.
        String before = server.store.byId("houses", 1).toString();
        ActivityHouses houses = searchHouses(main, "张伟");
        ActivityHouse house = open(row(houses.houseList, "张伟"), ActivityHouse.class);
        tap(house.findViewById(R.id.btnMainMenu));
        menu(house, house.popupMenu, R.id.menuEdit);
        // The address is emptied after edit mode starts, so saving must be refused.
        house.addressView.setText("");
        tap(house.saveBtn);
        host.idle();
        // The toast names the empty field by its hint.
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains(house.addressView.getHint()));
        // The screen stays on top and in edit mode.
        assertTrue(top() == house && house.editing);

        // Cancel leaves edit mode before going back to the list.
        tap(house.findViewById(R.id.btnCancel));
        tap(houses.findViewById(R.id.btnBack));
        ActivityLeases leases = searchLeases(main);
        ActivityLease lease = editLease(leases, "王芳");
        lease.lesseeEdit.setText("");
        tap(lease.findViewById(R.id.btnSave));
        host.idle();
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains(lease.lesseeEdit.getHint()));
        assertTrue(top() == lease);
        // settle waits out any request before the store is compared.
        settle();
        assertEquals(before, server.store.byId("houses", 1).toString());
        // The lessee 王芳 is still stored for lease 1.
        assertEquals("王芳", server.store.byId("leases", 1).getString("lessee"));
    }

    @Test
    public void theServersErrorsOnOpeningAndSavingAHouseAreShownAndTheScreenStays() throws Exception {
        Activity main = main();
        ActivityHouses houses = searchHouses(main, "赵明");
        // Someone else removes the house after the list was loaded: opening it shows the server's message.
        synchronized (server.store) {
            // Removed under the store's lock after the list was loaded, so the row is still shown.
            server.store.remove("houses", 2);
        }
        tap(row(houses.houseList, "赵明"));
        // The server's error arrives as a dialog, and the list stays on top.
        host.waitFor(() -> !AppUtils.dialogStack.isEmpty(), 5000);
        assertTrue(AppDriver.texts(dialog().getWindow().getDecorView()).contains("房屋不存在"));
        assertTrue(top() == houses);
        // btn1 closes the error dialog.
        tap(dialog().findViewById(R.id.btn1));

        // From here, the house/modify answer is the JSON built here: ret 7 with that message.
        server.on("house/modify", c -> new JSONObject().put("ret", 7).put("msg", "房屋信息审核中，暂不能修改"));
        ActivityHouses others = searchHouses(main, "张伟");
        ActivityHouse house = open(row(others.houseList, "张伟"), ActivityHouse.class);
        tap(house.findViewById(R.id.btnMainMenu));
        menu(house, house.popupMenu, R.id.menuEdit);
        house.remarkEdit.setText("已翻修");
        tap(house.saveBtn);
        host.waitFor(() -> !AppUtils.dialogStack.isEmpty(), 5000);
        assertTrue(AppDriver.texts(dialog().getWindow().getDecorView()).contains("房屋信息审核中，暂不能修改"));
        assertTrue(top() == house);
        // The remark is still empty in the store, so the refused save changed nothing.
        assertEquals("", server.store.byId("houses", 1).getString("remark"));
    }

    @Test
    public void aHouseAddedFromTheListIsStoredAndListed() throws Exception {
        Activity main = main();
        ActivityHouses houses = searchHouses(main, "刘洋");
        // On this list, the main-menu button opens a blank house screen for adding.
        ActivityHouse house = open(houses.findViewById(R.id.btnMainMenu), ActivityHouse.class);
        // The address is typed into the address picker; its OK asks the server for the units there.
        if (house.addressView.pickerDialog == null || !house.addressView.pickerDialog.isShowing())
            tap(house.addressView);
        // pickerEdit belongs to the picker, which must be showing by now.
        house.addressView.pickerEdit.setText("一组1幢");
        tap(house.addressView.pickerDialog.findViewById(R.id.btnOK));
        // items stays null until the units arrive, so the wait checks both.
        host.waitFor(() -> house.unitSpinner.items != null && house.unitSpinner.items.contains("2单元202"), 5000);
        pick(house.unitSpinner, "2单元202");
        pick(house.useSpinner, "住宅");
        tap(house.findViewById(R.id.btnAddOwner));
        ((app.ui2.FormViews) house.ownerRows.get(house.ownerRows.size() - 1)).inputOne.setText("刘洋");
        tap(house.saveBtn);
        backTo(houses);

        // The stored name joins address and unit: "一组1幢" + "2单元202".
        JSONObject stored = stored("houses", "name", "一组1幢2单元202");
        assertEquals("刘洋", stored.getString("owner"));
        assertEquals("住宅", stored.getString("use"));
        // The count text must read 2 of 2 after the add.
        assertTrue(texts(houses).toString(), texts(houses).contains("加载 2 共 2 条"));
        // The new house is the second row and may be out of view. Scrolling to position 1 lays it
        // out so its text can appear.
        houses.houseList.scrollToPosition(1);
        host.waitFor(() -> texts(houses).contains("一组1幢2单元202"), 3000);
        assertTrue(texts(houses).toString(), texts(houses).contains("一组1幢2单元202"));
    }

    @Test
    public void theShopListShowsOperatingShopsFirstAndThoseThatLeftOnRequest() throws Exception {
        ActivityShops shops = searchShops(main());
        // Under the default status, 平安药店 is not listed.
        assertTrue(texts(shops).contains("幸福超市") && !texts(shops).contains("平安药店"));
        // The option text comes from the leave string resource, so it matches whatever the app
        // shows.
        pick(shops.statusSpinner, shops.getString(R.string.leave));
        tap(shops.findViewById(R.id.btnSearch));
        host.waitFor(() -> texts(shops).contains("平安药店"), 5000);
        assertTrue(texts(shops).toString(), texts(shops).contains("平安药店") && !texts(shops).contains("幸福超市"));
    }

    @Test
    public void theLeasesEndingSoonTileListsOnlyLeasesWhoseTermEndsWithinAMonth() throws Exception {
        Activity main = main();
        // Lease 1 ends in a week, lease 2 in a year; lease 3 has ended and was given up.
        synchronized (server.store) {
            // Terms are relative to today: 7 days falls within a month and one year does not.
            server.store.byId("leases", 1).put("term", java.time.LocalDate.now().plusDays(7).toString());
            server.store.byId("leases", 2).put("term", java.time.LocalDate.now().plusYears(1).toString());
        }
        // The leaseTeam tile opens the same ActivityLeases class, listing only the leases that end
        // soon.
        ActivityLeases ending = open(main.findViewById(R.id.leaseTeam), ActivityLeases.class);
        host.waitFor(() -> texts(ending).contains("王芳"), 5000);
        assertTrue(texts(ending).toString(), texts(ending).contains("王芳") && !texts(ending).contains("吴刚")
                && !texts(ending).contains("周婷"));
    }

    @Test
    public void aShopAddedFromTheListIsStoredAndListed() throws Exception {
        ActivityShops shops = searchShops(main());
        ActivityShop shop = open(shops.findViewById(R.id.btnMainMenu), ActivityShop.class);
        // The licence is scanned: its name fills the name, its empty code leaves the code empty.
        com.huawei.hms.hmsscankit.ScanKitActivity.setScanResult("名称：平价水果店\r\n统一社会信用代码：");
        tap(shop.scanButton);
        // The scan screen returns to the same shop screen.
        backTo(shop);
        // The empty text after the code's colon leaves the field empty.
        assertEquals("", shop.usccView.getText().toString());
        pick(shop.shopClassSpinner, "零售");
        // The building picker may already be open, as with the house address, so it is tapped only
        // if not showing.
        if (shop.buildingView.pickerDialog == null || !shop.buildingView.pickerDialog.isShowing())
            tap(shop.buildingView);
        shop.buildingView.pickerEdit.setText("商业街");
        tap(shop.buildingView.pickerDialog.findViewById(R.id.btnOK));
        // items stays null until the units of 商业街 arrive, so the wait checks both.
        host.waitFor(() -> shop.unitSpinner.items != null && shop.unitSpinner.items.contains("5号"), 5000);
        pick(shop.unitSpinner, "5号");
        shop.managerEdit.setText("郑敏");
        shop.enterEdit.setText("2026-12-01");
        tap(shop.saveButton);
        backTo(shops);

        // The stored name is the one filled in from the scan.
        JSONObject stored = stored("places", "name", "平价水果店");
        assertEquals("商业街", stored.getString("building"));
        assertEquals("5号", stored.getString("unit"));
        assertEquals("郑敏", stored.getString("manager"));
        // The count text must read 3 of 3 after the add.
        assertTrue(texts(shops).toString(), texts(shops).contains("加载 3 共 3 条"));
    }

    @Test
    public void anAddressWhoseUnitAndOwnerAreChangedAfterPickingAnOwnerIsNotLinkedToThatOwnersHouse() throws Exception {
        ActivityShop shop = open(row(searchShops(main()).listView, "老王面馆"), ActivityShop.class);
        settle();
        tap(shop.findViewById(R.id.addrAdd));
        android.app.Dialog d = dialog();
        settle();
        // Picking 1号 and querying lists the houses there. Tapping 孙丽 links the address to her
        // house.
        pick(d.findViewById(R.id.unit), "1号");
        tap(d.findViewById(R.id.btnQueryHouse));
        settle();
        tap(row(d.findViewById(R.id.queryHouseList), "孙丽"));
        // Changing the unit to 2号 and the owner to 李四 afterwards must drop that link, so hid is
        // stored as 0.
        pick(d.findViewById(R.id.unit), "2号");
        type(d, R.id.owner, "李四");
        tap(d.findViewById(R.id.btn2));
        assertEquals(0, stored("placeAddrs", "owner", "李四").getInt("hid"));
    }

    @Test
    public void theMovesListShowsTheMovesInThePickedDateRange() throws Exception {
        Activity main = main();
        ActivityInOuts moves = open(main.findViewById(R.id.inout), ActivityInOuts.class);
        // The start field opens one dialog holding both dates.
        tap(moves.startDateEdit);
        android.app.Dialog range = dialog();
        ((android.widget.DatePicker) range.findViewById(R.id.date)).updateDate(2022, 0, 1);
        ((android.widget.DatePicker) range.findViewById(R.id.date2)).updateDate(2022, 11, 31);
        // updateDate takes a zero-based month: (2022, 0, 1) is 1 January 2022 and (2022, 11, 31)
        // is 31 December 2022.
        tap(range.findViewById(R.id.btnOK));
        // OK fills both fields. Only the "2022-" prefix of each is checked.
        assertTrue(moves.startDateEdit.getText().toString().startsWith("2022-") && moves.endDateEdit.getText().toString().startsWith("2022-"));
        tap(moves.searchButton);
        host.waitFor(() -> texts(moves).contains("王芳"), 5000);
        List<String> listed = texts(moves);
        assertTrue(listed.toString(), listed.contains("王芳") && listed.contains("安徽省合肥市"));

        // A year without moves lists none.
        tap(moves.startDateEdit);
        ((android.widget.DatePicker) range.findViewById(R.id.date)).updateDate(2023, 0, 1);
        ((android.widget.DatePicker) range.findViewById(R.id.date2)).updateDate(2023, 11, 31);
        // This round sets the pickers on the dialog object from the first round, so tapping the
        // start field must show that same dialog again.
        tap(range.findViewById(R.id.btnOK));
        tap(moves.searchButton);
        // Waits for the count text 0 of 0.
        host.waitFor(() -> texts(moves).contains("加载 0 共 0 条"), 5000);
        assertTrue(texts(moves).toString(), texts(moves).contains("加载 0 共 0 条") && !texts(moves).contains("王芳"));
    }

    // ---- 39: a record's pictures: 上传图片 and 图片 of the resident, house and shop screens ----------

    /** The titles of the pictures that the stand-in keeps for that table's record. */
    private List<String> pictures(String table, int fid) throws Exception {
        List<String> titles = new java.util.ArrayList<>();
        // Keeps only images whose t equals the table name, with titles in the order where returns
        // them.
        for (JSONObject i : server.store.where("images", "fid", fid))
            if (i.getString("t").equals(table))
                titles.add(i.getString("title"));
        return titles;
    }

    /**
     * On a record's screen: uploads two pictures from the album with 上传图片, lists them with 图片,
     * views the first and deletes it.
     */
    private void uploadListViewAndDelete(Activity record, String table, int fid) throws Exception {
        // Grants image read permission before the album is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        for (String title : new String[]{"门头", "内景"}) {
            // settle before each round lets the previous upload's requests finish before the menu
            // opens.
            settle();
            tap(record.findViewById(R.id.btnMainMenu));
            // The record menu's popup is read through RecordJobsTest.popup().
            tap(RecordJobsTest.popup().findViewById(R.id.menuUploadImage));
            tap(dialog().findViewById(R.id.btn2)); // 相册
            // allow(record) answers the permission step on the record screen.
            allow(record);
            pickPicture(record, 70, 30); // the stored picture's 7:3 shape
            android.app.Dialog upload = dialog();
            ((android.widget.EditText) upload.findViewById(R.id.input)).setText(title);
            tap(upload.findViewById(R.id.btn2));
            settle();
        }
        // Both titles must be stored, in upload order.
        assertEquals(List.of("门头", "内景"), pictures(table, fid));

        tap(record.findViewById(R.id.btnMainMenu));
        tap(RecordJobsTest.popup().findViewById(R.id.menuImage));
        android.app.Dialog list = dialog();
        ViewGroup rows = list.findViewById(R.id.list);
        // Three children once both pictures are listed. Children 1 and 2 are the pictures, and
        // child 0 is not checked.
        host.waitFor(() -> rows.getChildCount() == 3, 5000);
        JSONObject first = server.store.where("images", "title", "门头").get(0);
        List<String> shown = AppDriver.texts(rows.getChildAt(1));
        // The row shows title, uploader and upload time. timer is in seconds, so it is multiplied
        // by 1000 for the milliseconds formatDateTime takes.
        assertEquals(List.of("门头", "张管理", AppUtils.formatDateTime(first.getLong("timer") * 1000)), shown);
        assertTrue(AppDriver.texts(rows.getChildAt(2)).contains("内景"));
        View view = list.findViewById(R.id.btn2), delete = list.findViewById(R.id.btn3);
        // View and delete stay disabled until a row is selected.
        assertTrue(!view.isEnabled() && !delete.isEnabled());

        tap(rows.getChildAt(1));
        assertTrue(view.isEnabled() && delete.isEnabled());
        ActivityPhoto photo = open(view, ActivityPhoto.class);
        // waitFor returns whether the condition held, and it is asserted here.
        assertTrue(host.waitFor(() -> RecordJobsTest.showsStoredPicture(photo.findViewById(R.id.image)), 5000));
        // finish closes the photo screen directly instead of a back tap.
        photo.finish();
        backTo(record);

        tap(delete);
        tap(dialog().findViewById(R.id.btn2)); // the confirmation's OK
        settle();
        assertEquals(List.of("内景"), pictures(table, fid));
        // After the delete, one picture row remains below child 0, now holding 内景.
        assertEquals(2, rows.getChildCount());
        assertEquals("内景", AppDriver.texts(rows.getChildAt(1)).get(0));
        assertTrue(!view.isEnabled() && !delete.isEnabled());
        // btn1 closes the list dialog.
        tap(list.findViewById(R.id.btn1));
    }

    /**
     * Runs the same upload, list, view and delete steps on 王芳's resident screen, 张伟's house and
     * the shop 老王面馆.
     */
    @Test
    public void picturesUploadedToAResidentAHouseAndAShopAreListedViewedAndDeleted() throws Exception {
        Activity main = main();
        ActivityPersonal people = open(main.findViewById(R.id.personal), ActivityPersonal.class);
        people.nameEdit.setText("王芳");
        tap(people.findViewById(R.id.btnSearch));
        host.waitFor(() -> AppDriver.texts(people.recyclerList).contains("王芳"), 5000);
        ActivityResidenter resident = open(row(people.recyclerList, "王芳"), ActivityResidenter.class);
        // 王芳 is expected as record 5 with t "resident".
        uploadListViewAndDelete(resident, "resident", 5);
        // finish leaves the resident screen, so the house search starts from the main screen.
        resident.finish();

        ActivityHouse house = open(row(searchHouses(main, "张伟").houseList, "张伟"), ActivityHouse.class);
        // The house of 张伟 is record 1 with t "house".
        uploadListViewAndDelete(house, "house", 1);
        house.finish();

        ActivityShop shop = open(row(searchShops(main).listView, "老王面馆"), ActivityShop.class);
        // 老王面馆 is record 2 with t "place".
        uploadListViewAndDelete(shop, "place", 2);
    }
}
