/*
 * Drives the resident, family, tag, point and analysis screens end to end under Robolectric: each
 * test logs in, taps through activities, popup menus and dialogs as a user would, then checks both
 * the records in server.store and the texts the screens show. The helpers at the top find views by
 * their text, climb to the view that takes the click, pick spinner entries and wait for
 * outstanding requests. The tests chain them in a fixed order (main screen, then a search or
 * family screen, then a menu entry, then its dialog). The shared state they rely on is
 * AppUtils.dialogStack, AppUtils.pendingCount, the store's records and the host's activity stack.
 */
package com.dradevex.cims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.ui2.AppUtils;
import stub.AppDriver;
import stub.Session;

/** The people jobs (6-11) run as a person would, from the launcher, against the stand-in server. */
public class PeopleJobsTest extends AppTest {

    /**
     * Every test starts here, so each one begins on the main screen as admin, with the fine
     * location permission granted once the login is through.
     */
    Activity main() throws Exception {
        Activity main = loginAs("admin", "admin123");
        assertTrue(main instanceof ActivityMain);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return main;
    }

    /**
     * The last entry of the dialog stack is the dialog shown on top; the result is null while none
     * is open, which the waits that test dialog() != null depend on.
     */
    static Dialog dialog() {
        return AppUtils.dialogStack.isEmpty() ? null : AppUtils.dialogStack.get(AppUtils.dialogStack.size() - 1);
    }

    /**
     * Waits until the app has no requests pending, so fields filled by a screen's first loads can
     * be read; used right after a screen opens, where host.idle() alone is not enough.
     */
    void idle() throws Exception {
        host.waitFor(() -> AppUtils.pendingCount == 0, 5000);
    }

    /** The stored record of table whose field is value, or null. */
    JSONObject stored(String table, String field, Object value) {
        // The store's checked exceptions are rethrown unchecked so this lookup can be called
        // inside the waitFor lambdas, which cannot throw them.
        try {
            return server.store.find(table, field, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Counts every matching record, not just the first; used where a test must see exactly one (or
     * zero) records, such as one move per registered change.
     */
    int count(String table, String field, Object value) {
        try {
            return server.store.where(table, field, value).size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Picks a building from the tree of the address field (group, then building) and presses OK. */
    void building(AddressEditView field, String... path) {
        // The click opens the address field's picker dialog with its building tree.
        field.performClick();
        host.idle();
        for (String name : path) {
            // The adapter is fetched again for each name, so the lookup sees the list the previous
            // click left in the tree.
            app.ui2.TreeAdapter tree = (app.ui2.TreeAdapter) field.treeList.getAdapter();
            int at = -1;
            // A name that occurs twice resolves to its last row; a missing one leaves at at -1,
            // which the assertion reports with the name.
            for (int i = 0; i < tree.getCount(); i++)
                if (((app.ui2.FamilyNode) tree.getItem(i)).name.equals(name))
                    at = i;
            assertTrue("no " + name + " in the building tree", at >= 0);
            // performItemClick needs the row's view, position and id, so all three are taken from
            // the adapter for that position.
            field.treeList.performItemClick(tree.getView(at, null, field.treeList), at, tree.getItemId(at));
            host.idle();
        }
        // OK sits in the picker dialog's window, not in the field's screen, hence the lookup
        // through getWindow().
        field.pickerDialog.getWindow().findViewById(R.id.btnOK).performClick();
        host.idle();
    }

    /** A finished screen's result goes back to the screen that launched it: the host hands it over, once. */
    void deliver(Activity from, Activity to) throws Exception {
        // The screen must be finishing, and the launching screen itself, compared by reference,
        // must be on top again rather than a new instance of it.
        assertTrue(from + " still open", from.isFinishing());
        assertTrue(host.top() == to);
    }

    /** The app drops a second tap on a view of the same id within 500 ms (AppUtils.isDuplicateClick). */
    static void pause() throws InterruptedException {
        // 510 ms is 10 ms past the 500 ms window, so a test that taps the same id again right
        // after calls this first.
        Thread.sleep(510);
    }

    /** The texts of every row of a list, scrolled through as a person would. */
    List<String> rows(androidx.recyclerview.widget.RecyclerView list) {
        // Texts are kept once each, in the order they first appear, because the same row stays
        // visible over many scroll steps.
        List<String> out = new java.util.ArrayList<>();
        // The item count is read again on each pass, so rows the adapter gains while the list is
        // scrolled are visited as well.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A RecyclerView lays out only the rows near its visible area, so each position is
            // scrolled into view before its children are read.
            list.scrollToPosition(i);
            host.idle();
            for (int c = 0; c < list.getChildCount(); c++)
                for (String t : AppDriver.texts(list.getChildAt(c)))
                    if (!out.contains(t))
                        out.add(t);
        }
        return out;
    }

    /** A tap on the view: the click goes to the nearest view that listens for it. */
    void tap(View v) {
        // Climbing stops at the view with a click listener or at the top of the hierarchy; in the
        // second case the top view gets the click even without a listener.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
        host.idle();
    }

    /** Picks an entry of a SpinnerEx from its popup, as a person taps it. */
    void pick(SpinnerEx spinner, String text) {
        spinner.performClick();
        host.idle();
        // The entries live in the popup's content view, which is only built once the spinner has
        // been clicked.
        View item = find(spinner.popupMenu.popup.getContentView(), text);
        // On failure the message lists the entries the popup does offer.
        assertNotNull("no entry " + text + " in " + AppDriver.texts(spinner.popupMenu.popup.getContentView()), item);
        item.performClick();
        host.idle();
    }

    /**
     * Depth first: returns the first TextView (buttons included) whose whole text equals text and
     * which is itself visible; ancestors' visibility is not checked, and null means no match
     * anywhere below v.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE)
            return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    /**
     * Reads the whole window through the decor view, so dialogs' own windows are not included.
     */
    static List<String> texts(Activity a) {
        return AppDriver.texts(a.getWindow().getDecorView());
    }

    /** Main screen, 人员: the list of the residents whose name holds name. */
    ActivityPersonal search(Activity main, String name) throws Exception {
        // Opens the resident list from the main screen and searches by name; the wait ends once a
        // view shows that exact name, which needs the search answer to have been bound.
        main.findViewById(R.id.personal).performClick();
        ActivityPersonal list = (ActivityPersonal) host.top();
        list.nameEdit.setText(name);
        list.findViewById(R.id.btnSearch).performClick();
        assertTrue(host.waitFor(() -> find(list.recyclerList, name) != null, 5000));
        return list;
    }

    /** A tap on the row of the list that shows text; returns the screen it opens. */
    Activity open(ActivityPersonal list, String text) throws Exception {
        // The matching TextView may sit deep inside a row, so the climb stops at the direct child
        // of the list, the row that handles the click; a text not shown ends in a
        // NullPointerException.
        View row = find(list.recyclerList, text);
        while (row.getParent() != list.recyclerList)
            row = (View) row.getParent();
        row.performClick();
        return host.top();
    }

    /** Main screen, 家庭: the family of householder found, and its members screen by the row's menu. */
    ActivityMember family(Activity main, String householder) throws Exception {
        // Finds the family by its householder, then reaches the members screen through the row's
        // long click and its context menu, as the family list offers no direct tap for it.
        main.findViewById(R.id.family).performClick();
        ActivityFamily families = (ActivityFamily) host.top();
        families.nameEdit.setText(householder);
        families.findViewById(R.id.btnSearch).performClick();
        assertTrue(host.waitFor(() -> find(families.familyList, householder) != null, 5000));
        View row = find(families.familyList, householder);
        while (row.getParent() != families.familyList)
            row = (View) row.getParent();
        row.performLongClick();
        host.idle();
        families.contextMenu.popup.getContentView().findViewById(R.id.menuFamily).performClick();
        ActivityMember member = (ActivityMember) host.top();
        // memberList is filled only after the members are loaded, so its being non-null marks the
        // screen as ready.
        assertTrue(host.waitFor(() -> member.memberList != null, 5000));
        return member;
    }

    /** On the members screen: the column of the member, whose first cell is the name. */
    static View memberRow(ActivityMember member, String name) {
        // Each child of rowContainer is one member's column, and its first child is the TextView
        // with the name; a member not listed fails the test with an AssertionError.
        for (int i = 0; i < member.rowContainer.getChildCount(); i++) {
            android.view.ViewGroup row = (android.view.ViewGroup) member.rowContainer.getChildAt(i);
            if (((TextView) row.getChildAt(0)).getText().toString().equals(name))
                return row;
        }
        throw new AssertionError("no member " + name);
    }

    /** On the members screen: a tap on the member's column, then an entry of the main menu. */
    void memberMenu(ActivityMember member, String name, int entry) {
        // A null name selects no member, for entries that act on the whole family, such as
        // move-in, birth, points or whole-family move out.
        if (name != null)
            memberRow(member, name).performClick();
        member.findViewById(R.id.btnMainMenu).performClick();
        host.idle();
        View item = member.mainMenu.popup.getContentView().findViewById(entry);
        // An entry the menu has disabled would ignore the click, so the test stops here instead of
        // waiting for a change that cannot come.
        assertTrue(item.isEnabled());
        item.performClick();
        host.idle();
    }

    /** 迁至 on the members screen: the member's dialog, with the family of the householder searched for and listed. */
    Dialog changeFamily(ActivityMember member, String name, String householder) throws Exception {
        // Opens the move-to dialog for the selected member and searches for the target family by
        // its householder.
        memberMenu(member, name, R.id.menuChangesTo);
        Dialog to = dialog();
        ((TextView) to.findViewById(R.id.householder)).setText(householder);
        to.findViewById(R.id.btnSearch).performClick();
        android.widget.TableLayout table = to.findViewById(R.id.list);
        // Two rows means the table's header row plus exactly one family found; with more or none
        // the wait fails.
        assertTrue(host.waitFor(() -> table.getChildCount() == 2, 5000));
        return to;
    }

    /** 迁入登记 on the members screen: a new person with relation 其他, building and unit picked. */
    void moveIn(ActivityMember member, String name, String unit, String... building) throws Exception {
        // The move-in entry needs no member selected; the dialog first searches the name, and its
        // next button is enabled only once that search has answered.
        memberMenu(member, null, R.id.menuChangesIn);
        Dialog in = dialog();
        ((TextView) in.findViewById(R.id.name)).setText(name);
        in.findViewById(R.id.btnSearch).performClick();
        assertTrue(host.waitFor(() -> in.findViewById(R.id.btn2).isEnabled(), 5000));
        pick((SpinnerEx) in.findViewById(R.id.relation), "其他");
        ((TextView) in.findViewById(R.id.note)).setText("投亲");
        in.findViewById(R.id.btn2).performClick();
        ActivityInput input = (ActivityInput) host.top();
        idle();
        // The input screen comes in with the householder of the family it was opened from already
        // filled in.
        assertEquals(member.familyName, input.householderEdit.getText().toString());
        pick(input.genderSpinner, "女");
        building(input.buildingView, building);
        // The unit list is loaded after a building is picked, so the wait holds until it has the
        // wanted unit.
        assertTrue(host.waitFor(() -> input.unitSpinner.items.contains(unit), 5000));
        pick(input.unitSpinner, unit);
        // The address is the building path pieces joined with no separator, followed by the unit.
        input.addressEdit.setText(String.join("", building) + unit);
        input.findViewById(R.id.btnSave).performClick();
        assertTrue(texts(input).toString(), host.waitFor(input::isFinishing, 5000));
        deliver(input, member);
        // After the input screen closes, the members screen must list the new name once its result
        // reaches it.
        assertTrue(host.waitFor(() -> texts(member).contains(name), 5000));
    }

    /** Main screen, 人口变动: a new name, 添加, 迁入登记 with its address, then the input screen. */
    ActivityInput newResident(Activity main, String name) throws Exception {
        // Registers a brand-new person from the main screen's change dialog; its third button
        // opens the members screen, which shows the move-in dialog by itself.
        main.findViewById(R.id.change).performClick();
        Dialog change = dialog();
        ((TextView) change.findViewById(R.id.name)).setText(name);
        change.findViewById(R.id.btnSearch).performClick();
        assertTrue(host.waitFor(() -> change.findViewById(R.id.btn3).isEnabled(), 5000));
        change.findViewById(R.id.btn3).performClick();
        assertTrue(host.top() instanceof ActivityMember);
        idle();
        Dialog in = dialog();
        ((TextView) in.findViewById(R.id.building)).setText("一组1幢");
        ((TextView) in.findViewById(R.id.unit)).setText("1单元102");
        ((TextView) in.findViewById(R.id.note)).setText("从外地迁入");
        in.findViewById(R.id.btn2).performClick();
        Activity input = host.top();
        idle();
        assertTrue(input instanceof ActivityInput);
        return (ActivityInput) input;
    }

    @Test
    public void aResidentEnteredIsFoundOpensAndCounts() throws Exception {
        Activity main = main();
        ActivityInput input = newResident(main, "赵新");
        pick(input.genderSpinner, "男");
        input.idCardView.setText("330102199002151335");
        input.addressEdit.setText("一组1幢1单元102");
        input.findViewById(R.id.btnSave).performClick();
        assertTrue(texts(input).toString(), host.waitFor(input::isFinishing, 5000));
        // Read straight from the store, since the test method itself may throw checked exceptions.
        JSONObject saved = server.store.find("residents", "name", "赵新");
        assertEquals("330102199002151335", saved.getString("idCard"));
        assertEquals("1990-02-15", saved.getString("birthday"));
        // The first person entered through this path is stored as the householder of a new family.
        assertEquals("户主", saved.getString("relation"));

        // 人员: the search finds the new resident; a tap opens the record.
        ActivityPersonal list = search(main, "赵新");
        assertTrue(texts(list).contains("一组1幢1单元102"));
        Activity record = open(list, "赵新");
        assertTrue(host.waitFor(() -> texts(record).contains("330102199002151335"), 5000));
        assertTrue(texts(record).contains("一组1幢1单元102"));

        // 统计 (status 全部, as it opens): the 10 people of the seed and the new one, 7 of them men.
        main.findViewById(R.id.total).performClick();
        ActivityTotal total = (ActivityTotal) host.top();
        total.findViewById(R.id.btnTotal).performClick();
        assertTrue(host.waitFor(() -> total.totalText.getText().length() > 0, 5000));
        // 11 = the seed's 10 + the one entered; 7 men + 4 women = 11, the new resident being one
        // of the men.
        assertEquals("11", total.totalText.getText().toString());
        assertEquals("7", total.maleText.getText().toString());
        assertEquals("4", total.femaleText.getText().toString());
    }

    @Test
    public void aRecordTakesANoteAndAnAddressThatShowWhenItOpensAgain() throws Exception {
        Activity main = main();
        ActivityPersonal list = search(main, "张建国");
        ActivityResidenter record = (ActivityResidenter) open(list, "张建国");
        assertTrue(host.waitFor(() -> texts(record).contains("老人血压偏高，每月上门随访"), 5000));

        record.findViewById(R.id.btnAddNote).performClick();
        Dialog note = dialog();
        pick((SpinnerEx) note.findViewById(R.id.type), "提醒");
        ((TextView) note.findViewById(R.id.note)).setText("下周复查血压");
        note.findViewById(R.id.btn2).performClick();
        // The note is saved by an asynchronous request, so the store is polled rather than read
        // once.
        assertTrue(host.waitFor(() -> stored("notes", "note", "下周复查血压") != null, 5000));
        assertEquals("提醒", server.store.find("notes", "note", "下周复查血压").getString("type"));

        record.findViewById(R.id.addrAdd).performClick();
        Dialog addr = dialog();
        building(addr.findViewById(R.id.building), "二组", "5幢");
        SpinnerEx unit = addr.findViewById(R.id.unit);
        assertTrue(host.waitFor(() -> unit.items.contains("1单元202"), 5000));
        pick(unit, "1单元202");
        ((TextView) addr.findViewById(R.id.address)).setText("二组5幢1单元202");
        addr.findViewById(R.id.btn2).performClick();
        // 4 is the id this resident has in the store; exactly one extra address must be stored for
        // it.
        assertTrue(host.waitFor(() -> count("addrs", "rid", 4) == 1, 5000));
        assertEquals("1单元202", stored("addrs", "rid", 4).getString("unit"));

        // The list screen is still open below the record, so the record is reopened from the same
        // list after the pause that lets a second tap through.
        record.finish();
        pause();
        Activity again = open(list, "张建国");
        assertTrue(host.waitFor(() -> texts(again).contains("下周复查血压"), 5000));
        // The tree gives the building as its path, "二组/5幢"; the row shows it with the unit.
        assertTrue(texts(again).toString(), texts(again).contains("二组/5幢/1单元202"));
    }

    @Test
    public void anEditOfTheRecordReachesTheServerAndShows() throws Exception {
        Activity main = main();
        ActivityResidenter record = (ActivityResidenter) open(search(main, "陈思"), "陈思");
        // The editor is opened only once the record shows its ID number, so the record's data has
        // loaded first.
        ActivityInput input = editor(record, "330105201009092285");
        assertEquals("陈思", input.nameEdit.getText().toString());
        // A living resident's death day field is disabled in the editor.
        assertFalse(input.deathdayEdit.isEnabled());
        input.phoneEdit.setText("13900000077");
        pick(input.eduSpinner, "初中");
        // The extend fields are built only after their definitions arrive; the first one is a
        // spinner whose value is stored under extend.insurance.
        assertTrue(host.waitFor(() -> !input.extendFields.isEmpty(), 5000));
        pick(input.extendFields.get(0).spinner, "居民医保");
        input.findViewById(R.id.btnSave).performClick();
        assertTrue(host.waitFor(input::isFinishing, 5000));
        // 7 is this resident's id in the store; the three values must all be there after saving.
        JSONObject saved = stored("residents", "id", 7);
        assertEquals("13900000077", saved.getString("phone"));
        assertEquals("初中", saved.getString("edu"));
        assertEquals("居民医保", saved.getJSONObject("extend").getString("insurance"));

        deliver(input, record);
        host.idle();
        List<String> shown = texts(record);
        assertTrue(shown.toString(), shown.contains("13900000077") && shown.contains("初中") && shown.contains("居民医保"));

        // A deceased resident's death day can be edited.
        record.finish();
        pause();
        ActivityInput deadInput = editor((ActivityResidenter) open(search(main, "刘强"), "刘强"), "330106195812253314");
        assertEquals("2023-02-10", deadInput.deathdayEdit.getText().toString());
        assertTrue(deadInput.deathdayEdit.isEnabled());
    }

    /** The record's editor, opened with 编辑 once the record shows its ID number. */
    private ActivityInput editor(ActivityResidenter record, String idCard) throws Exception {
        assertTrue(host.waitFor(() -> texts(record).contains(idCard), 5000));
        record.findViewById(R.id.btnEdit).performClick();
        ActivityInput input = (ActivityInput) host.top();
        idle();
        return input;
    }

    /**
     * Typing an ID number already registered shows the holder's name at once, and saving is
     * refused with a dialog.
     */
    @Test
    public void anIdNumberAlreadyRegisteredIsShownAndRefused() throws Exception {
        Activity main = main();
        ActivityInput input = newResident(main, "李四");
        pick(input.genderSpinner, "女");
        input.idCardView.setText("33010219770820142X");
        input.addressEdit.setText("一组1幢1单元102");
        // The query result view turns visible only once the lookup of the number has answered.
        assertTrue(host.waitFor(() -> input.queryResultView.getVisibility() == View.VISIBLE, 5000));
        assertTrue(texts(input).toString(), texts(input).contains("李娜"));

        input.findViewById(R.id.btnSave).performClick();
        assertTrue(host.waitFor(() -> dialog() != null && AppDriver.texts(dialog().getWindow().getDecorView()).stream()
                .anyMatch(t -> t.contains("已登记")), 5000));
        // Nothing is stored under the new name and the input screen stays open, so the user can
        // correct the entry.
        assertEquals(null, stored("residents", "name", "李四"));
        assertTrue(!input.isFinishing());
    }

    @Test
    public void aDeathRegisteredLeavesTheFamilyAndTheRecordShowsIt() throws Exception {
        Activity main = main();
        ActivityMember member = family(main, "刘洋");
        assertTrue(texts(member).toString(), texts(member).contains("赵敏"));
        memberMenu(member, "赵敏", R.id.menuChangesDeath);
        Dialog death = dialog();
        ((TextView) death.findViewById(R.id.date)).setText("2026-12-01");
        ((TextView) death.findViewById(R.id.note)).setText("病故");
        death.findViewById(R.id.btn2).performClick();
        Session.press(host, R.id.btn2);
        // The server writes the record while the test reads it: wait for the whole change.
        assertTrue(host.waitFor(() -> stored("residents", "id", 9).optInt("active") == 0
                && stored("residents", "id", 9).has("deathday"), 5000));
        // The date typed in the dialog is stored as the resident's death day.
        assertEquals("2026-12-01", stored("residents", "id", 9).getString("deathday"));
        // The family is left with one member once the deceased has gone from its list.
        assertTrue(texts(member).toString(), host.waitFor(() -> texts(member).contains("共有 1 个家庭成员"), 5000));
        // Exactly one move of kind death is recorded for the change.
        assertEquals(1, count("moves", "kind", "death"));
    }

    @Test
    public void aBirthIsEnteredWithTheParentsTheRelationGivesAndJoinsTheFamily() throws Exception {
        Activity main = main();
        ActivityMember member = family(main, "张伟");
        // The family has 4 members before the birth and must have 5 after it.
        assertTrue(texts(member).stream().anyMatch(t -> t.startsWith("共有 4 个家庭成员")));
        memberMenu(member, null, R.id.menuChangesBirth);
        Dialog birth = dialog();
        ((TextView) birth.findViewById(R.id.note)).setText("出生医学证明Q330001");
        birth.findViewById(R.id.btn2).performClick();
        ActivityInput input = (ActivityInput) host.top();
        idle();
        assertEquals("张伟", input.householderEdit.getText().toString());
        input.nameEdit.setText("张小宝");
        pick(input.genderSpinner, "男");
        pick(input.relationSpinner, "子女");
        // The mother's name is filled in asynchronously after the relation is picked, hence the
        // wait; the father is the householder.
        assertTrue(host.waitFor(() -> input.motherEdit.getText().toString().equals("李娜"), 5000));
        assertEquals("张伟", input.fatherEdit.getText().toString());
        input.birthdayEdit.setText("2026-12-01");
        input.findViewById(R.id.btnSave).performClick();
        assertTrue(texts(input).toString(), host.waitFor(input::isFinishing, 5000));

        JSONObject saved = stored("residents", "name", "张小宝");
        // fid 1 is this family's id, so the child is stored as its member, with one birth move
        // recorded.
        assertEquals(1, saved.getInt("fid"));
        assertEquals("李娜", saved.getString("mother"));
        assertEquals(1, count("moves", "kind", "birth"));
        deliver(input, member);
        assertTrue(host.waitFor(() -> texts(member).contains("张小宝"), 5000));
        assertTrue(texts(member).stream().anyMatch(t -> t.startsWith("共有 5 个家庭成员")));
    }

    @Test
    public void anotherMemberBecomesTheHouseholderWithTheRelationsTheDialogGives() throws Exception {
        Activity main = main();
        ActivityMember member = family(main, "刘洋");
        memberMenu(member, "赵敏", R.id.menuChangesHouseholder);
        Dialog change = dialog();
        List<String> shown = AppDriver.texts(change.getWindow().getDecorView());
        // 刘洋's mother becomes the householder: he is her child.
        assertTrue(shown.toString(), shown.containsAll(List.of("赵敏", "户主", "刘洋", "子女")));
        change.findViewById(R.id.btn2).performClick();
        // Family 3's name follows its new householder; then residents 8 and 9 must have swapped
        // relations.
        assertTrue(host.waitFor(() -> "赵敏".equals(stored("families", "id", 3).optString("name")), 5000));
        assertEquals("子女", stored("residents", "id", 8).getString("relation"));
        assertEquals("户主", stored("residents", "id", 9).getString("relation"));
        // The new householder is listed before the former one, whose name must appear later in the
        // screen's texts.
        assertTrue(host.waitFor(() -> texts(member).indexOf("赵敏") >= 0 && texts(member).indexOf("赵敏") < texts(member).indexOf("刘洋"), 5000));
    }

    @Test
    public void theKinsfolkOfAResidentShowTheirRelations() throws Exception {
        Activity main = main();
        ActivityPersonal list = search(main, "张小明");
        View row = find(list.recyclerList, "张小明");
        while (row.getParent() != list.recyclerList)
            row = (View) row.getParent();
        row.performLongClick();
        host.idle();
        list.contextMenu.popup.getContentView().findViewById(R.id.menuKinsfolk).performClick();
        Activity kin = host.top();
        assertTrue(kin instanceof ActivityKinsfolk);
        assertTrue(host.waitFor(() -> texts(kin).contains("李娜"), 5000));
        List<String> shown = rows(((ActivityKinsfolk) kin).listView);
        assertTrue(shown.toString(), shown.containsAll(List.of("张伟", "父亲", "母亲", "本人")));
    }

    @Test
    public void aPointAddedToAFamilyShowsWithTheNewTotal() throws Exception {
        Activity main = main();
        ActivityMember member = family(main, "张伟");
        memberMenu(member, null, R.id.menuPoint);
        ActivityPoint points = (ActivityPoint) host.top();
        assertTrue(host.waitFor(() -> texts(points).contains("参加社区志愿服务"), 5000));
        // btnMainMenu was just tapped on the members screen; without the pause this tap on the
        // same id would be dropped.
        pause();
        points.findViewById(R.id.btnMainMenu).performClick();
        Dialog add = dialog();
        pick((SpinnerEx) add.findViewById(R.id.name), "李娜");
        ((TextView) add.findViewById(R.id.note)).setText("清扫楼道");
        add.findViewById(R.id.add).performClick();
        ((TextView) add.findViewById(R.id.pt)).setText("-");
        add.findViewById(R.id.btn2).performClick();
        // The refused entry leaves only the input prompt toast and no stored point.
        assertEquals(points.getString(R.string.inputPrompt), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(stored("points", "note", "清扫楼道"));
        ((TextView) add.findViewById(R.id.pt)).setText("5");
        add.findViewById(R.id.btn2).performClick();
        assertTrue(host.waitFor(() -> stored("points", "note", "清扫楼道") != null, 5000));
        // The test expects 15 stored and shown for the 5 typed; rid 2 is the picked member's id.
        assertEquals(15, stored("points", "note", "清扫楼道").getInt("pts"));
        assertEquals(2, stored("points", "note", "清扫楼道").getInt("rid"));
        assertTrue(host.waitFor(() -> texts(points).contains("清扫楼道") && texts(points).contains("15"), 5000));
    }

    @Test
    public void anAnalysisIsDrawnSavedAndListedInTheHistory() throws Exception {
        Activity main = main();
        main.findViewById(R.id.analyse).performClick();
        ActivityAnalyse analyse = (ActivityAnalyse) host.top();
        idle();
        analyse.dateInput.setText("2025-06-30");
        analyse.findViewById(R.id.btnAnalyse).performClick();
        // The chart is drawn by loading a javascript: URL that calls loadEcharts, so the last
        // loaded URL shows when drawing has happened.
        assertTrue(host.waitFor(() -> String.valueOf(shadowOf(analyse.webView).getLastLoadedUrl()).startsWith("javascript:loadEcharts("), 5000));
        String drawn = shadowOf(analyse.webView).getLastLoadedUrl();
        // On that day: 9 registered people (刘强 died in 2023); 张建国 (1948) is 77, of 60-79.
        assertTrue(drawn, drawn.contains("60-79岁") && drawn.contains("2025-06-30"));
        // Saving is expected to be possible once the chart has been drawn.
        assertTrue(analyse.saveButton.isEnabled());
        analyse.findViewById(R.id.btnSave).performClick();
        assertTrue(host.waitFor(() -> stored("analyses", "date", "2025-06-30") != null, 5000));

        analyse.finish();
        pause();
        main.findViewById(R.id.analyse).performClick();
        ActivityAnalyse again = (ActivityAnalyse) host.top();
        // The history is a RecyclerView, so rows() scrolls it to find the saved date.
        assertTrue(host.waitFor(() -> rows(again.historyList).contains("2025-06-30"), 5000));
    }

    @Test
    public void theAdvancedSearchFiltersTheResidentList() throws Exception {
        Activity main = main();
        main.findViewById(R.id.personal).performClick();
        ActivityPersonal list = (ActivityPersonal) host.top();
        // The advanced search is an options menu item, clicked through the activity's shadow.
        shadowOf(list).clickMenuItem(R.id.btnMoreSearch);
        ActivitySearch search = (ActivitySearch) host.top();
        pick(search.searchForm.typeSpinner, "流动人口");
        pick(search.searchForm.genderSpinner, "女");
        search.findViewById(R.id.btnSearch).performClick();
        assertTrue(search.isFinishing());
        deliver(search, list);
        assertTrue(host.waitFor(() -> rows(list.recyclerList).contains("陈思"), 5000));
        List<String> shown = rows(list.recyclerList);
        // Checks that residents of the chosen type and gender are listed and others of the seed
        // are not.
        assertTrue(shown.toString(), shown.contains("王芳") && !shown.contains("陈浩") && !shown.contains("李娜"));
    }

    @Test
    public void aWholeFamilyMovesOutAndLeavesTheFamilyList() throws Exception {
        Activity main = main();
        ActivityMember member = family(main, "王芳");
        memberMenu(member, null, R.id.menuChangesOut1);
        Dialog out = dialog();
        assertTrue(AppDriver.texts(out.getWindow().getDecorView()).toString(),
                AppDriver.texts(out.getWindow().getDecorView()).contains("王芳整户 迁出登记"));
        ((TextView) out.findViewById(R.id.note)).setText("迁往合肥");
        out.findViewById(R.id.btn2).performClick();
        Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(member::isFinishing, 5000));
        // Residents 5, 6 and 7 make up this family; each must be inactive, with one out move per
        // member, 3 in all.
        for (int id : new int[]{5, 6, 7})
            assertEquals(0, stored("residents", "id", id).getInt("active"));
        assertEquals(3, count("moves", "kind", "out"));
        assertEquals(0, stored("families", "id", 2).getInt("active"));
    }

    @Test
    public void anEntryWithoutGenderIsRefusedBeforeAnythingIsSent() throws Exception {
        Activity main = main();
        ActivityInput input = newResident(main, "钱多");
        input.addressEdit.setText("一组1幢1单元102");
        input.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals(input.getString(R.string.genderPrompt), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!input.isFinishing());
        assertEquals(null, stored("residents", "name", "钱多"));
    }

    @Test
    public void theHelperAndTheContactOfARecordAreSavedAndShown() throws Exception {
        Activity main = main();
        ActivityResidenter record = (ActivityResidenter) open(search(main, "刘洋"), "刘洋");
        assertTrue(host.waitFor(() -> texts(record).contains("33010619900618317X"), 5000));
        record.findViewById(R.id.btnBB).performClick();
        Dialog bb = dialog();
        ((TextView) bb.findViewById(R.id.unit)).setText("幸福社区居委会");
        ((TextView) bb.findViewById(R.id.liable)).setText("王五");
        ((TextView) bb.findViewById(R.id.phone)).setText("13800000002");
        bb.findViewById(R.id.btn2).performClick();
        // The helper's name is stored inside the family's bb object, which is absent until the
        // save, hence optJSONObject.
        assertTrue(host.waitFor(() -> "王五".equals(stored("families", "id", 3).optJSONObject("bb").optString("name")), 5000));
        assertTrue(host.waitFor(() -> texts(record).contains("13800000002"), 5000));

        record.findViewById(R.id.btnCantacts).performClick();
        Dialog contact = dialog();
        ((TextView) contact.findViewById(R.id.name)).setText("赵敏");
        ((TextView) contact.findViewById(R.id.tel)).setText("13900000032");
        pick((SpinnerEx) contact.findViewById(R.id.rela), "父母");
        contact.findViewById(R.id.btn2).performClick();
        assertTrue(host.waitFor(() -> "赵敏".equals(stored("residents", "id", 8).optJSONObject("contacts").optString("name")), 5000));
        assertEquals("父母", stored("residents", "id", 8).getJSONObject("contacts").getString("rela"));
        assertTrue(host.waitFor(() -> texts(record).contains("13900000032"), 5000));
    }

    @Test
    public void aFamilyExtendFieldIsEditedAndShowsWhenTheFamilyOpensAgain() throws Exception {
        Activity main = main();
        ActivityMember member = family(main, "张伟");
        assertTrue(host.waitFor(() -> texts(member).contains("120000"), 5000));
        member.findViewById(R.id.btnEdit).performClick();
        member.extendFieldViews.get(0).editText.setText("1.5");
        member.findViewById(R.id.btnSave).performClick();
        assertEquals(member.getString(R.string.please_input, member.extendFieldViews.get(0).label),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("120000", stored("families", "id", 1).getJSONObject("extend").getString("income"));
        // The save button is tapped a second time, so the pause keeps it from being dropped as a
        // duplicate.
        pause();
        member.extendFieldViews.get(0).editText.setText("150000");
        member.findViewById(R.id.btnSave).performClick();
        // optLong reads the stored value as a number, so 150000 must have been stored numerically
        // or as digits.
        assertTrue(host.waitFor(() -> stored("families", "id", 1).optJSONObject("extend").optLong("income") == 150000, 5000));

        member.finish();
        pause();
        ActivityMember again = family(main, "张伟");
        assertTrue(host.waitFor(() -> texts(again).contains("150000"), 5000));
    }

    @Test
    public void aTagAddedToARecordShowsOnIt() throws Exception {
        // The tag also asks for a bank card, whose field is filled by scanning the card.
        server.store.find("tagTypes", "name", "党员").getJSONArray("fields")
                .put(new JSONObject().put("field", "card").put("label", "银行卡号").put("type", "input"));
        // The camera permission and the preset scan result let btnScan fill the card field without
        // any user input.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        com.huawei.hms.mlplugin.card.bcr.MLBcrCapture.setResult("6222021202041234567");
        Activity main = main();
        ActivityResidenter record = (ActivityResidenter) open(search(main, "刘洋"), "刘洋");
        assertTrue(host.waitFor(() -> texts(record).contains("33010619900618317X"), 5000));
        finishRequests(); // the record's tags, whose answer rebuilds the tag menu
        record.findViewById(R.id.btnTag).performClick();
        host.idle();
        // A family tag is offered on the family's screen, not on the resident's.
        assertTrue(find(record.tagMenu.popup.getContentView(), "文明家庭") == null);
        tap(find(record.tagMenu.popup.getContentView(), "党员"));
        // The wait needs a dialog with its confirm button and the tag's name, as other dialogs may
        // open before it.
        assertTrue(host.waitFor(() -> dialog() != null && dialog().findViewById(R.id.btn2) != null
                && AppDriver.texts(dialog().getWindow().getDecorView()).stream().anyMatch(t -> t.contains("党员")), 5000));
        dialog().findViewById(R.id.btnScan).performClick();
        dialog().findViewById(R.id.btn2).performClick();
        assertTrue(host.waitFor(() -> stored("tagged", "rid", 8) != null, 5000));
        // The scanned number is stored under the tag's data, keyed by the field added above.
        assertEquals("6222021202041234567", stored("tagged", "rid", 8).getJSONObject("data").getString("card"));
        assertTrue(host.waitFor(() -> find(record.getWindow().getDecorView(), "党员") != null, 5000));

        // The family tag is then added from the family's members screen, whose dialog lists the
        // related members and their relations.
        ActivityMember member = family(main, "刘洋");
        member.findViewById(R.id.btnAddTag).performClick();
        host.idle();
        tap(find(member.tagMenu.popup.getContentView(), "文明家庭"));
        assertTrue(host.waitFor(() -> dialog() != null && dialog().findViewById(R.id.number) != null, 5000));
        List<String> shown = AppDriver.texts(dialog().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("相关家庭成员信息") && shown.contains("关系"));
        ((TextView) dialog().findViewById(R.id.number)).setText("2024");
        dialog().findViewById(R.id.btn2).performClick();
        // One tag record is stored for the family (rid 3), marked with family 1, and the tag shows
        // in the screen's tag layout.
        assertTrue(host.waitFor(() -> count("tagged", "rid", 3) == 1, 5000));
        assertEquals(1, stored("tagged", "rid", 3).getInt("family"));
        assertTrue(host.waitFor(() -> find(member.tagLayout, "文明家庭") != null, 5000));
    }

    @Test
    public void aPhotoPickedFromTheAlbumIsUploadedForTheRecord() throws Exception {
        Activity main = main();
        ActivityResidenter record = (ActivityResidenter) open(search(main, "刘洋"), "刘洋");
        assertTrue(host.waitFor(() -> texts(record).contains("33010619900618317X"), 5000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        record.findViewById(R.id.uploadPhoto).performClick();
        Session.press(host, R.id.btn2);    // 相册
        // The system answers the permission request; then the album gives the picture.
        allow(record);
        pickPicture(record, 300, 400);
        Dialog upload = dialog();
        // The upload dialog shows the picked picture before it is sent.
        assertNotNull(upload.findViewById(R.id.image));
        upload.findViewById(R.id.btn2).performClick();
        assertTrue(host.waitFor(() -> stored("images", "t", "photo") != null, 5000));
        // The stored photo record carries fid 8, this resident's id.
        assertEquals(8, stored("images", "t", "photo").getInt("fid"));
        assertTrue(host.waitFor(record.showPhotoButton::isEnabled, 5000));

        record.finish();
        pause();
        ActivityResidenter again = (ActivityResidenter) open(search(main, "刘洋"), "刘洋");
        assertTrue(host.waitFor(() -> texts(again).contains("33010619900618317X"), 5000));
        // On the reopened record the button state comes from the server's data, not from the
        // upload done before.
        assertTrue(host.waitFor(again.showPhotoButton::isEnabled, 5000));
    }

    @Test
    public void aMemberMovesToAnotherFamily() throws Exception {
        Activity main = main();
        ActivityMember member = family(main, "王芳");
        Dialog to = changeFamily(member, "陈思", "刘洋");
        android.widget.TableLayout table = to.findViewById(R.id.list);
        // The table holds a header row and the one family found, with its householder and address.
        assertTrue(AppDriver.texts(table).toString(), AppDriver.texts(table).containsAll(List.of("户号", "户主", "刘洋", "二组5幢1单元201")));
        tap(find(table, "刘洋"));
        pick((SpinnerEx) to.findViewById(R.id.relation), "其他");
        to.findViewById(R.id.btn2).performClick();
        Session.press(host, R.id.btn2);
        // fid 3 is the target family's id; the stored relation is the one picked in the dialog.
        assertTrue(host.waitFor(() -> stored("residents", "id", 7).optInt("fid") == 3, 5000));
        assertEquals("其他", stored("residents", "id", 7).getString("relation"));
        assertTrue(host.waitFor(() -> texts(member).stream().anyMatch(t -> t.startsWith("共有 2 个家庭成员")), 5000));
    }

    @Test
    public void aMemberSetsUpAHouseholdOfTheirOwn() throws Exception {
        Activity main = main();
        ActivityMember member = family(main, "张伟");
        memberMenu(member, "张小明", R.id.menuChangesNew);
        Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(() -> stored("residents", "id", 3).optInt("fid") == 4, 5000));
        assertEquals("户主", stored("residents", "id", 3).getString("relation"));
        assertEquals("张小明", stored("families", "id", 4).getString("name"));
        assertTrue(host.waitFor(() -> texts(member).stream().anyMatch(t -> t.startsWith("共有 3 个家庭成员")), 5000));
    }

    @Test
    public void severalMembersMoveOutTogether() throws Exception {
        Activity main = main();
        ActivityMember member = family(main, "张伟");
        memberMenu(member, "张小明", R.id.menuChangesOut2);
        Dialog out = dialog();
        android.widget.TableLayout table = out.findViewById(R.id.list);
        // 5 rows are the header and the family's 4 members.
        assertEquals(5, table.getChildCount());
        tap(find(table, "张建国"));
        ((TextView) out.findViewById(R.id.note)).setText("随子女迁往上海");
        out.findViewById(R.id.btn2).performClick();
        Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(() -> stored("residents", "id", 4).optInt("active") == 0, 5000));
        assertEquals(0, stored("residents", "id", 3).getInt("active"));
        // Resident 1, not tapped, stays active while residents 3 and 4 are inactive.
        assertEquals(1, stored("residents", "id", 1).getInt("active"));
        assertTrue(host.waitFor(() -> texts(member).stream().anyMatch(t -> t.startsWith("共有 2 个家庭成员")), 5000));
    }

    @Test
    public void someoneMovesIntoAnExistingFamily() throws Exception {
        Activity main = main();
        ActivityMember member = family(main, "刘洋");
        moveIn(member, "孙丽", "1单元201", "二组", "5幢");
        JSONObject saved = stored("residents", "name", "孙丽");
        assertEquals(3, saved.getInt("fid"));
        assertEquals("其他", saved.getString("relation"));
        assertEquals("二组", saved.getString("group"));
        assertEquals(1, count("moves", "kind", "in"));
    }

    @Test
    public void aMemberEditedFromTheFamilyShowsTheChangeInTheFamily() throws Exception {
        Activity main = main();
        ActivityMember member = family(main, "王芳");
        memberRow(member, "陈浩").performLongClick();
        host.idle();
        member.memberItemMenu.popup.getContentView().findViewById(R.id.menuEdit).performClick();
        ActivityInput input = (ActivityInput) host.top();
        idle();
        assertEquals("陈浩", input.nameEdit.getText().toString());
        input.phoneEdit.setText("13900000099");
        input.findViewById(R.id.btnSave).performClick();
        assertTrue(texts(input).toString(), host.waitFor(input::isFinishing, 5000));
        assertEquals("13900000099", stored("residents", "id", 6).getString("phone"));
        deliver(input, member);
        assertTrue(host.waitFor(() -> texts(member).contains("13900000099"), 5000));
    }

    @Test
    public void aRecordWithoutGroupCanBeDeleted() throws Exception {
        Activity main = main();
        ActivityMember member = family(main, "刘洋");
        // 商业街 belongs to no group: the record is kept without one.
        moveIn(member, "孙丽", "1号", "商业街");
        assertEquals("", stored("residents", "name", "孙丽").getString("group"));
        memberRow(member, "孙丽").performLongClick();
        host.idle();
        member.memberItemMenu.popup.getContentView().findViewById(R.id.menuEdit).performClick();
        ActivityInput input = (ActivityInput) host.top();
        idle();
        assertEquals(View.VISIBLE, input.deleteButton.getVisibility());
        // Deleting asks for a confirmation, pressed through Session; afterwards no record has that
        // name and the member leaves the family list.
        input.deleteButton.performClick();
        Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(input::isFinishing, 5000));
        assertEquals(null, stored("residents", "name", "孙丽"));
        deliver(input, member);
        assertTrue(host.waitFor(() -> !texts(member).contains("孙丽"), 5000));
    }

    @Test
    public void aNoteOfAnotherWorkerIsEditedThenDeleted() throws Exception {
        Activity main = main();
        ActivityResidenter record = (ActivityResidenter) open(search(main, "张建国"), "张建国");
        assertTrue(host.waitFor(() -> texts(record).contains("老人血压偏高，每月上门随访"), 5000));
        View notes = record.findViewById(R.id.notes);
        // The edit and delete buttons are looked up inside the notes container, the first match
        // below it.
        notes.findViewById(R.id.btnEditNote).performClick();
        Dialog edit = dialog();
        assertEquals("老人血压偏高，每月上门随访", ((TextView) edit.findViewById(R.id.note)).getText().toString());
        ((TextView) edit.findViewById(R.id.note)).setText("血压已平稳，每季度随访");
        edit.findViewById(R.id.btn2).performClick();
        assertTrue(host.waitFor(() -> "血压已平稳，每季度随访".equals(stored("notes", "id", 1).optString("note")), 5000));
        assertTrue(host.waitFor(() -> texts(record).contains("血压已平稳，每季度随访"), 5000));

        notes.findViewById(R.id.btnDelNote).performClick();
        Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(() -> count("notes", "rid", 4) == 0, 5000));
        assertTrue(host.waitFor(() -> texts(record).contains("还没有标注"), 5000));
    }

    @Test
    public void anExtraAddressBecomesTheResidentsAddress() throws Exception {
        Activity main = main();
        ActivityResidenter record = (ActivityResidenter) open(search(main, "张小明"), "张小明");
        assertTrue(host.waitFor(() -> texts(record).contains("二组5幢/1单元202"), 5000));
        record.findViewById(R.id.addrs).findViewById(R.id.addrUp).performClick();
        Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(() -> "二组5幢1单元202".equals(stored("residents", "id", 3).optString("address")), 5000));
        assertEquals(0, count("addrs", "rid", 3));
        assertTrue(host.waitFor(() -> !texts(record).contains("二组5幢/1单元202") && texts(record).contains("二组5幢1单元202"), 5000));
    }

    @Test
    public void aMoveThatWouldGiveAFamilyASecondHouseholderIsRefusedWithTheServersMessage() throws Exception {
        Activity main = main();
        ActivityMember member = family(main, "王芳");
        Dialog to = changeFamily(member, "陈思", "刘洋");
        android.widget.TableLayout table = to.findViewById(R.id.list);
        tap(find(table, "刘洋"));
        pick((SpinnerEx) to.findViewById(R.id.relation), "户主");
        to.findViewById(R.id.btn2).performClick();
        Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(() -> dialog() != null && AppDriver.texts(dialog().getWindow().getDecorView()).contains("该户已有户主刘洋"), 5000));
        assertEquals(2, stored("residents", "id", 7).getInt("fid"));
        assertTrue(texts(member).contains("陈思"));
    }

    @Test
    public void theResidentListLoadsTheNextPageWhenScrolledToItsEnd() throws Exception {
        // Five more people than the seed's ten: two pages of ten.
        for (int i = 1; i <= 5; i++)
            server.store.save("residents", new JSONObject().put("fid", 3).put("cid", 1).put("group", "二组")
                    .put("relation", "其他").put("name", "租客" + i).put("gender", "男").put("address", "二组5幢1单元201"));
        Activity main = main();
        main.findViewById(R.id.personal).performClick();
        ActivityPersonal list = (ActivityPersonal) host.top();
        list.findViewById(R.id.btnSearch).performClick();
        // The first page must have arrived before rows() starts scrolling; scrolling to its end
        // brings the next page in.
        assertTrue(host.waitFor(() -> list.personAdapter.getItemCount() > 1, 5000));
        assertTrue(host.waitFor(() -> rows(list.recyclerList).contains("租客5"), 5000));
        // After both pages the adapter holds 16 items for the 15 residents stored.
        assertEquals(16, list.personAdapter.getItemCount());
    }

    @Test
    public void aTagOfARecordIsRemovedFromItsTagMenu() throws Exception {
        Activity main = main();
        ActivityResidenter record = (ActivityResidenter) open(search(main, "刘洋"), "刘洋");
        assertTrue(host.waitFor(() -> texts(record).contains("33010619900618317X"), 5000));
        // The outstanding requests are finished before the tag menu is opened, as the first test
        // of tags does.
        finishRequests();
        record.findViewById(R.id.btnTag).performClick();
        host.idle();
        tap(find(record.tagMenu.popup.getContentView(), "党员"));
        assertTrue(host.waitFor(() -> dialog() != null && dialog().findViewById(R.id.btn2) != null, 5000));
        dialog().findViewById(R.id.btn2).performClick();
        assertTrue(host.waitFor(() -> find(record.findViewById(R.id.tags), "党员") != null, 5000));
        assertEquals(1, count("tagged", "rid", 8));

        // btnTag was tapped a moment ago, so the pause lets the second tap through.
        pause();
        record.findViewById(R.id.btnTag).performClick();
        host.idle();
        // Used tags sit under their own menu entry; tapping one there removes it after the
        // confirmation press.
        tap(find(record.tagMenu.popup.getContentView(), "已用标签"));
        tap(find(record.tagMenu.popup.getContentView(), "党员"));
        Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(() -> count("tagged", "rid", 8) == 0, 5000));
        assertTrue(host.waitFor(() -> find(record.findViewById(R.id.tags), "党员") == null, 5000));
    }
}
