/*
 * UI tests under Robolectric drive the app's work screens from the logged-in main activity:
 * inspections, leave requests, schedules, reported events, appointments, attendance, residents'
 * own entries and the work report. Each checks both what the screens show and what records end up
 * in server.store. The helpers search the window's view tree by id, tag or text, click rows of the
 * latest popup, long-press or double-tap list rows, and wait for lists that fill from the server.
 * A test usually logs in, opens a tile, acts, waits for the screen to finish, checks the store,
 * then returns to the calling list and checks that it refreshed. State is shared through
 * AppUtils.dialogStack, Robolectric's latest popup, dialog and toast, and a position held in
 * statics, which is cleared after every test.
 */
package com.dradevex.cims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ui2.AppUtils;
import stub.AppDriver;
import stub.Session;

/** A tall phone screen, so that the lists show all the rows a test looks at. */
@org.robolectric.annotation.Config(qualifiers = "w411dp-h1400dp")
public class WorkJobsTest extends AppTest {
    /** The location stand-in keeps its position in statics; each test starts without one. */
    @org.junit.After
    public void forgetPosition() {
        // Runs after every test, so a position set by one test (the clock-in test sets one) never
        // reaches the next test's map screen.
        com.amap.api.location.LocationManager.clearPosition();
    }

    /** Logs in as admin with location allowed, as a person who accepted the permission. */
    private Activity main() throws Exception {
        return main("admin", "admin123");
    }

    private Activity main(String account, String password) throws Exception {
        // The permissions are granted before login, so no permission prompt sits over the screens
        // the test drives; camera is included for the picture and scan flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        // The assert below fails the test at once if the login ended on any screen other than the
        // main activity, instead of failing later on a cast.
        Activity main = loginAs(account, password);
        assertTrue(main instanceof ActivityMain);
        return main;
    }

    /** The server's setup turns on the residents' reports, events and appointments (seed.json has them off). */
    void enableEvents() throws Exception {
        // Must run before main() or any other login, since the app reads these flags only when a
        // user logs in.
        turnOn("reportEnabled", "appointmentEnabled", "residentEnabled");
    }

    /** Turns on features in the server's setup, which the app reads at login. */
    void turnOn(String... features) throws Exception {
        // Each named key is set to true in the setup object of the store's data; keys that are not
        // named keep their seed values.
        for (String f : features)
            server.store.data.getJSONObject("setup").put(f, true);
    }

    /** The shown views with that id (and, if given, that tag). */
    static List<View> views(View root, int id, Object tag) {
        // Collects the matches in depth-first pre-order, so get(0) is the topmost match in the
        // layout; a null tag matches views with any tag.
        List<View> out = new ArrayList<>();
        find(root, id, tag, out);
        return out;
    }

    private static void find(View v, int id, Object tag, List<View> out) {
        // The tag is compared with the given tag's equals, so views(root, R.id.total0, 0) matches
        // only views whose tag equals the Integer 0; a view with no tag matches only when the tag
        // argument is null.
        if (v.getId() == id && (tag == null || tag.equals(v.getTag())))
            out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                find(((ViewGroup) v).getChildAt(i), id, tag, out);
    }

    private Activity clickTile(Activity main, int id, Object tag) throws Exception {
        // The wait's outcome is not checked here; after a timeout the list below is empty and the
        // assert names the missing tag.
        host.waitFor(() -> !views(main.getWindow().getDecorView(), id, tag).isEmpty(), 5000);
        List<View> tiles = views(main.getWindow().getDecorView(), id, tag);
        assertTrue("no tile " + tag, !tiles.isEmpty());
        // Clicks the first match in pre-order, then lets the main looper run so the opened
        // activity is in place before host.top() is read; callers cast the result to the screen
        // they expect.
        tiles.get(0).performClick();
        host.idle();
        return host.top();
    }

    /** The first shown view whose text starts with that text in the tree, or null. */
    static View withText(View root, String text) {
        // Matches by prefix, not substring, and checks only the TextView's own visibility, so a
        // visible text under a hidden parent can still be found.
        if (root.getVisibility() == View.VISIBLE && root instanceof android.widget.TextView
                && String.valueOf(((android.widget.TextView) root).getText()).startsWith(text))
            return root;
        // The children are searched in order and the first hit returns at once, so a row earlier
        // in the tree wins over a later one with the same prefix.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }

    /** The content of the popup menu shown last. */
    static View popup() {
        // Reads Robolectric's record of the most recently shown popup window; with no popup shown
        // yet, the call on its content fails.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Clicks a row of the popup shown last (a menu item by id, or a spinner's choice by text). */
    void pick(Object idOrText) {
        // An Integer is looked up as a view id; a String is matched by prefix through withText.
        // pick("") therefore takes the first visible TextView, which the event-step test uses to
        // choose a spinner's empty first item.
        View v = idOrText instanceof Integer ? popup().findViewById((Integer) idOrText) : withText(popup(), (String) idOrText);
        assertNotNull("no " + idOrText + " in the popup", v);
        // The matched text view often has no listener of its own, so the click goes to the nearest
        // ancestor that has one.
        clickable(v).performClick();
        host.idle();
    }

    /** The view that takes the clicks of a row (the row itself, or the text's parent). */
    static View clickable(View v) {
        // Climbs until a view has a click listener or the parent is no longer a View; if nothing
        // has a listener, the topmost View is returned and the click on it has no row to reach.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View)
            v = (View) v.getParent();
        return v;
    }

    /** Long-presses the list row that shows the text (the lists open a row's menu that way). */
    void longPress(Activity a, String text) {
        View v = withText(a.getWindow().getDecorView(), text);
        assertNotNull("no row " + text, v);
        // Climbs like clickable, but looks for a long-clickable ancestor, since the row and not
        // its text takes the long press.
        while (!v.isLongClickable() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performLongClick();
        host.idle();
    }

    /** A screen started for a result has finished: the host hands its result to the caller, once. */
    void returnTo(Activity caller, Activity finished) throws Exception {
        // Idling first lets the finish and its result be processed; the finished screen must
        // report isFinishing and the caller must still be open.
        host.idle();
        assertTrue(finished + " still open", finished.isFinishing());
        // The returned activity is dropped; the call is made before the caller's state is checked.
        host.top();
        assertTrue(caller + " closed", !caller.isFinishing());
    }

    /** Taps the list row that shows the text twice, quickly (the lists open a row that way). */
    void doubleTap(Activity a, String text) {
        View v = withText(a.getWindow().getDecorView(), text);
        assertNotNull("no row " + text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View)
            v = (View) v.getParent();
        // The two clicks run back to back with no idle between them, so they count as one quick
        // double tap and not two separate taps.
        v.performClick();
        v.performClick();
        host.idle();
    }

    boolean shows(Activity a, String text) {
        // Matches a substring of any text that AppDriver.texts gathers from the window, unlike
        // withText, which matches a prefix and checks visibility.
        return AppDriver.texts(a.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text));
    }

    static boolean shows(android.app.Dialog d, String text) {
        return AppDriver.texts(d.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text));
    }

    /** Waits until the screen shows the text (its lists fill from the server on other threads). */
    void await(Activity a, String text) throws Exception {
        // Waits up to 8000 ms; on failure the message lists every text on the screen, to show what
        // loaded instead.
        assertTrue(text + " not in " + AppDriver.texts(a.getWindow().getDecorView()), host.waitFor(() -> shows(a, text), 8000));
    }

    /** A person's pause between two taps of one button (the app drops a second tap within 500 ms). */
    void pause() throws Exception {
        // The condition is never true, so the wait always runs the whole 550 ms, just past the 500
        // ms within which a second tap is dropped.
        host.waitFor(() -> false, 550);
    }

    /** Opens the inspections of a type from the main screen's 巡查走访 tab. */
    private ActivityInspect inspections(String type) throws Exception {
        return inspections("admin", "admin123", type);
    }

    private ActivityInspect inspections(String account, String password, String type) throws Exception {
        // Opens the 巡查走访 tab by its tag "xczf", then the type's tile, which carries the type name
        // as its tag; the cast fails if the tile opens another screen.
        Activity main = main(account, password);
        clickTile(main, R.id.tab, "xczf");
        return (ActivityInspect) clickTile(main, R.id.xczf, type);
    }

    /** Opens the editor of the inspection that shows the text, from its row's menu. */
    private ActivityInspectEdit editInspection(ActivityInspect list, String text) throws Exception {
        // Waits for the row before the long press, since withText finds nothing until the list has
        // loaded; then waits for the editor to show the same text, meaning the record has arrived
        // from the server.
        await(list, text);
        longPress(list, text);
        pick(R.id.menuEdit);
        ActivityInspectEdit edit = (ActivityInspectEdit) host.top();
        await(edit, text);
        return edit;
    }

    @Test
    public void anInspectionGoesFromItsEditScreenToTheListAndBack() throws Exception {
        // The list for 安全巡查 starts with one seeded record, 1幢楼道; adding one more makes the count 共
        // 2 条.
        ActivityInspect list = inspections("安全巡查");
        await(list, "1幢楼道");
        list.findViewById(R.id.btnMainMenu).performClick();
        pick(R.id.menuAdd);
        ActivityInspectEdit edit = (ActivityInspectEdit) host.top();
        // The building and the first two form fields (a text and a spinner) are filled through the
        // editor's fields, and the spinner's choice through the popup it opens.
        edit.buildingEdit.setText("二组5幢");
        edit.formFields.get(0).editText.setText("5幢车库");
        edit.formFields.get(1).spinner.performClick();
        pick("已整改");
        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(host.waitFor(edit::isFinishing, 8000));
        // The new record is read as id 3; the test relies on the store giving that id to the next
        // inspection it saves.
        org.json.JSONObject saved = server.store.byId("inspects", 3);
        assertEquals("二组5幢", saved.getString("building"));
        assertEquals("已整改", saved.getJSONObject("data").getString("result"));
        // uin is checked as 1 for the admin login.
        assertEquals(1, saved.getInt("uin"));

        // After the result, the list shows the new row and the new total, and it opens the new
        // record again on its own.
        returnTo(list, edit);
        assertTrue(shows(list, "5幢车库") && shows(list, "共 2 条"));
        // The list opens the new record at once, loaded from the server.
        ActivityInspectEdit again = (ActivityInspectEdit) host.top();
        // A different instance proves the record was reopened from the server, not left on screen.
        assertTrue(again != edit);
        await(again, "5幢车库");
        assertTrue(shows(again, "已整改") && shows(again, "二组5幢"));
    }
    @Test
    public void aLeaveRequestGoesFromItsEditScreenToTheListAndBack() throws Exception {
        // The list must show an existing 事假 row before the submit screen opens.
        ActivityAsk4Leaves list = leaves("admin", "admin123", "事假");
        ActivityAsk4LeaveSubmit submit = submitForm(list);
        submit.approverSpinner.performClick();
        pick("张管理");
        submit.typeSpinner.performClick();
        pick("病假");
        submit.dateEdit.setText("2026-12-20");
        submit.daysEdit.setText("1.5");
        submit.contentEdit.setText("发烧就医");
        // btn2 submits the request; the screen finishes only after the save has succeeded.
        submit.findViewById(R.id.btn2).performClick();
        assertTrue(host.waitFor(submit::isFinishing, 8000));
        org.json.JSONObject saved = server.store.byId("leaves", 2);
        assertEquals("病假", saved.getString("type"));
        // The date field holds only a date; the saved start carries it with a 00:00:00 time.
        assertEquals("2026-12-20 00:00:00", saved.getString("start"));
        // approver 1 is the id of the approver picked in the spinner.
        assertEquals(1, saved.getInt("approver"));

        returnTo(list, submit);
        await(list, "病假");
        // The new row is the one whose text starts with 病假; the double tap opens it for handling.
        doubleTap(list, "病假");
        ActivityAsk4Leave leave = (ActivityAsk4Leave) host.top();
        await(leave, "发烧就医");
        leave.typeSpinner.performClick();
        // Choosing 审批 on the handling screen, with a comment, sets the request's state to 3 when
        // saved.
        pick("审批");
        leave.contentEdit.setText("同意");
        leave.findViewById(R.id.btnSave).performClick();
        assertTrue(host.waitFor(leave::isFinishing, 8000));
        assertEquals(3, server.store.byId("leaves", 2).getInt("state"));

        returnTo(list, leave);
        // The row then shows the approver followed by the action in brackets.
        await(list, "张管理（审批）");
    }

    /** The dialog on top (the app keeps its dialogs on AppUtils.dialogStack). */
    static android.app.Dialog dialog() {
        // Reads the last dialog on the app's stack; with an empty stack this throws, which is why
        // several tests first wait for the stack to be non-empty.
        return AppUtils.dialogStack.get(AppUtils.dialogStack.size() - 1);
    }

    /** The first text field in the tree (the app's input dialogs have one). */
    static android.widget.EditText firstEdit(View v) {
        // Depth-first; returns null when the tree has no text field.
        if (v instanceof android.widget.EditText)
            return (android.widget.EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
                if (e != null)
                    return e;
            }
        return null;
    }

    /**
     * The view found by id is cast to TextView, so an id missing from the dialog fails here with
     * an exception.
     */
    static void type(android.app.Dialog d, int id, String text) {
        ((android.widget.TextView) d.findViewById(id)).setText(text);
    }

    /** Taps a time field and picks the time in its picker, as a person does. */
    void pickTime(View field, int hour, int minute) {
        // The field is driven by touch events at (1,1) rather than performClick, since the tap
        // through touch is what opens its picker.
        field.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        host.idle();
        // The picker is taken as Robolectric's latest dialog, so nothing else may open a dialog
        // between the touch and this line.
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TimePicker time = picker.findViewById(R.id.time);
        time.setHour(hour);
        time.setMinute(minute);
        // btnOK writes the picked time back to the field before the dialog closes; the idle lets
        // that happen.
        picker.findViewById(R.id.btnOK).performClick();
        host.idle();
    }

    @Test
    public void aScheduleItemGoesFromItsEditScreenToTheListAndBack() throws Exception {
        Activity main = main();
        main.findViewById(R.id.schedule2).performClick();
        ActivitySchedule list = (ActivitySchedule) host.top();
        // The private tab of the schedule starts empty, 共 0 条, so the new item is the only row.
        list.findViewById(R.id.btnPrivate).performClick();
        await(list, "共 0 条");
        list.findViewById(R.id.btnMainMenu).performClick();
        android.app.Dialog d = dialog();
        // A reminder before the date and time: the date field shakes, nothing else.
        d.findViewById(R.id.btn10).performClick();
        assertNotNull(d.findViewById(R.id.date).getAnimation());
        type(d, R.id.title2, "整理台账");
        type(d, R.id.content, "整理十二月走访台账");
        type(d, R.id.date, "2026-12-18");
        pickTime(d.findViewById(R.id.time), 14, 30);
        // btn30 is chosen once the date and time are set; the check below reads it as a reminder
        // 30 minutes before the start.
        d.findViewById(R.id.btn30).performClick();
        Session.press(host, R.id.btn2);
        await(list, "整理台账");
        org.json.JSONObject saved = server.store.byId("schedules", 3);
        assertEquals("14:30:00", saved.getString("time"));
        // Worked number: 14:30 minus 30 minutes is 14:00 on the picked day, in the system zone, as
        // epoch seconds.
        assertEquals(java.time.LocalDateTime.of(2026, 12, 18, 14, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond(),
                saved.getLong("alarm"));
        // The item was added from the private tab, so it is saved as not public.
        assertEquals(false, saved.getBoolean("public"));

        // Opened again from the server, then changed through the row's menu.
        list.findViewById(R.id.btnPublic).performClick();
        await(list, "社区例会");
        list.findViewById(R.id.btnPrivate).performClick();
        await(list, "整理台账");
        longPress(list, "整理台账");
        pick(R.id.menuEdit);
        // The edit dialog shows the saved content, which proves it was filled from the reloaded
        // record.
        assertTrue(shows(dialog(), "整理十二月走访台账"));
        type(dialog(), R.id.title2, "整理走访台账");
        Session.press(host, R.id.btn2);
        await(list, "整理走访台账");
        assertEquals("整理走访台账", server.store.byId("schedules", 3).getString("title"));
    }
    /** How many records of the stand-in's table have that value. */
    int count(String table, String field, Object value) {
        // where throws a checked exception, so the count is wrapped to stay usable inside the
        // lambdas passed to host.waitFor.
        try {
            return server.store.where(table, field, value).size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void anInspectorAddsAPictureASignatureAndAClockInToTheirInspection() throws Exception {
        // The position is set before the map screen opens, so the new clock-in carries these
        // coordinates.
        com.amap.api.location.LocationManager.setPosition(30.281, 120.152);
        ActivityInspect list = inspections("wangwu", "wang123", "安全巡查");
        // The inspector's login sees the same seeded inspection as admin, which is record id 1.
        ActivityInspectEdit edit = editInspection(list, "1幢楼道");

        edit.findViewById(R.id.btnImage).performClick();
        Session.press(host, R.id.btn2); // 相册
        allow(edit);
        pickPicture(edit, 64, 48);
        // A picture is stored with it = 0; the signature below is stored with it = 1, and each
        // count is checked on its own.
        assertTrue(host.waitFor(() -> count("images", "it", 0) == 1, 8000));

        edit.findViewById(R.id.btnSign).performClick();
        ActivitySign sign = (ActivitySign) host.top();
        View pad = sign.findViewById(R.id.sign);
        // Down, move and up give the pad a stroke, so the save has something to store.
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 90, 30, 0));
        sign.findViewById(R.id.btnSave).performClick();
        returnTo(edit, sign);
        assertTrue(host.waitFor(() -> count("images", "it", 1) == 1, 8000));
        org.json.JSONObject signed = server.store.where("images", "it", 1).get(0);
        assertEquals("inspect", signed.getString("t"));
        // fid links the signature image to inspection id 1, and t names the table it belongs to.
        assertEquals(1, signed.getInt("fid"));
        // The signature shows in its place, and a signed record takes no more pictures before it.
        assertTrue(host.waitFor(() -> ((ViewGroup) edit.findViewById(R.id.sign)).getChildCount() == 1, 5000));
        // Once signed, the picture button is hidden, so no picture can be added before the
        // signature.
        assertEquals(View.GONE, edit.findViewById(R.id.btnImage).getVisibility());

        edit.findViewById(R.id.btnClock).performClick();
        Activity map = host.top();
        assertTrue(map instanceof ActivityMap);
        // Waits for the map to have a location marker before saving; the outcome is not checked,
        // and the save's result below is what is asserted.
        host.waitFor(() -> ((ActivityMap) map).myLocationMarker != null, 5000);
        map.findViewById(R.id.btnMainMenu).performClick();
        pick(R.id.menuSave);
        assertTrue(host.waitFor(map::isFinishing, 8000));
        org.json.JSONArray clock = server.store.byId("inspects", 1).getJSONArray("clock");
        // The record already held one clock-in; the new one is appended at index 1 with the
        // position set above.
        assertEquals(2, clock.length());
        assertEquals(30.281, clock.getJSONObject(1).getDouble("lat"), 1e-9);
        assertEquals(120.152, clock.getJSONObject(1).getDouble("lng"), 1e-9);
        returnTo(edit, map);
        // The editor's clock list shows a row for each of the two clock-ins after the map returns.
        assertEquals(2, ((ViewGroup) edit.findViewById(R.id.clockList)).getChildCount());

        // The clock-ins as a track on the map: a marker each, joined by a dotted line.
        edit.findViewById(R.id.btnMap).performClick();
        ActivityMap track = (ActivityMap) host.top();
        // The map may not exist at once, so both the map and its polyline are waited for; one
        // polyline joins the clock-ins in order.
        assertTrue(host.waitFor(() -> track.map != null && track.map.polylines.size() == 1, 5000));
        List<com.amap.api.maps.model.LatLng> points = track.map.polylines.get(0).points;
        assertEquals(2, points.size());
        assertEquals(30.281, points.get(1).latitude, 1e-9);
        assertTrue(track.map.polylines.get(0).dottedLine);
    }
    @Test
    public void aVisitTaskOpensItsResidentsVisitsAndTakesANewOne() throws Exception {
        Activity main = main();
        main.findViewById(R.id.inspectTask).performClick();
        ActivityInspectTask tasks = (ActivityInspectTask) host.top();
        // The task list shows the task with its cycle, 按月, and a resident's building and room,
        // before a resident row is opened.
        await(tasks, "独居老人每月走访");
        assertTrue(shows(tasks, "按月") && shows(tasks, "一组1幢 1单元101"));
        doubleTap(tasks, "张建国");
        ActivityInspectLog log = (ActivityInspectLog) host.top();
        await(log, "了解老人近况");
        assertTrue(shows(log, "张建国的居民走访记录"));

        log.findViewById(R.id.btnMainMenu).performClick();
        pick(R.id.menuAdd);
        // host.top() throws a checked exception, so it is wrapped for the lambda; the editor opens
        // after the add request has been answered.
        assertTrue(host.waitFor(() -> {
            try {
                return host.top() instanceof ActivityInspectEdit;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 8000));
        ActivityInspectEdit edit = (ActivityInspectEdit) host.top();
        // The editor is opened already tied to the resident; #4 matches the rid saved below.
        assertTrue(shows(edit, "张建国（#4）"));
        edit.contentEdit.setText("测量血压正常");
        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(host.waitFor(edit::isFinishing, 8000));
        org.json.JSONObject visit = server.store.byId("inspects", 3);
        assertEquals(4, visit.getInt("rid"));
        // A visit added from a resident's log is saved as type 居民走访, with the text in record.
        assertEquals("居民走访", visit.getString("type"));
        assertEquals("测量血压正常", visit.getString("record"));

        returnTo(log, edit);
        await(log, "测量血压正常");
        // The task's resident now has a visit in this cycle.
        tasks.findViewById(R.id.btnSearch).performClick();
        assertTrue(host.waitFor(() -> shows(tasks, "\u2714"), 8000));

        // Back in the log from the new visit, a double tap shows a record's fields in the log's one
        // record dialog; its 编辑 opens the record, editable for a user with the right.
        host.top().findViewById(R.id.btnBack).performClick();
        doubleTap(log, "测量血压正常");
        android.app.Dialog record = log.recordDialog;
        assertTrue(shows(record, "走访记录：测量血压正常"));
        // btn1 closes the record dialog; the next double tap must reuse the same dialog and
        // replace its lines, not add to them.
        record.findViewById(R.id.btn1).performClick();
        doubleTap(log, "了解老人近况");
        assertTrue(log.recordDialog == record && record.isShowing() && !shows(record, "测量血压正常"));
        // Each line has a label and a value; the operation time is matched by its date prefix
        // only.
        assertTrue(shows(record, "走访人：王五") && shows(record, "走访记录：了解老人近况") && shows(record, "操作时间：2024-12-05 "));
        record.findViewById(R.id.btn2).performClick();
        ActivityInspectEdit opened = (ActivityInspectEdit) host.top();
        await(opened, "了解老人近况");
        // For a user with the right, the opened record's edit button is both shown and enabled.
        assertTrue(opened.editButton.isShown() && opened.editButton.isEnabled());
    }
    /** Opens the reported events from the main screen's tile, with the events turned on. */
    private ActivityEReports reports() throws Exception {
        // Events are turned on before the login, otherwise the tile and the seeded report do not
        // appear.
        enableEvents();
        Activity main = main();
        main.findViewById(R.id.eReport).performClick();
        ActivityEReports reports = (ActivityEReports) host.top();
        await(reports, "垃圾桶满溢无人清理");
        return reports;
    }

    /** Opens the reported event with a double tap, once its handling panel has come with its steps. */
    private ActivityEReport openReport(ActivityEReports reports) throws Exception {
        doubleTap(reports, "垃圾桶满溢无人清理");
        ActivityEReport report = (ActivityEReport) host.top();
        // 上传图片 appears only once the handling panel has loaded, so the form can be filled straight
        // after this returns.
        await(report, "上传图片");
        return report;
    }

    @Test
    public void aReportedEventIsHandledFromItsListAndShowsItsNewState() throws Exception {
        ActivityEReports reports = reports();
        ActivityEReport report = openReport(reports);
        report.stateSpinner.performClick();
        // Choosing 办结 with a remark saves state 3 on the report and adds a step with the remark as
        // its result.
        pick("办结");
        report.remarkEdit.setText("已联系环卫清理");
        report.findViewById(R.id.btnSave).performClick();
        assertTrue(host.waitFor(report::isFinishing, 8000));
        assertEquals(3, server.store.byId("reports", 1).getInt("state"));
        // The seed holds one step, so the new one is read as id 2 and must point to report 1.
        org.json.JSONObject step = server.store.byId("reportLogs", 2);
        assertEquals(1, step.getInt("rid"));
        assertEquals("已联系环卫清理", step.getString("result"));
        returnTo(reports, report);
        assertTrue(shows(reports, "办结"));
    }

    @Test
    public void anAppointmentGetsItsFeedbackFromItsList() throws Exception {
        enableEvents();
        Activity main = main();
        main.findViewById(R.id.eAppointment).performClick();
        ActivityEAppointments list = (ActivityEAppointments) host.top();
        await(list, "需开具居住证明");
        doubleTap(list, "需开具居住证明");
        ActivityEAppointment appointment = (ActivityEAppointment) host.top();
        // The appointment screen shows the applicant before the result is entered.
        assertTrue(shows(appointment, "赵敏"));
        appointment.resultInput.setText("已开具，请到社区领取");
        // btnResult saves the feedback and sets the appointment's state to 1; the list then shows
        // the feedback text.
        appointment.findViewById(R.id.btnResult).performClick();
        assertTrue(host.waitFor(appointment::isFinishing, 8000));
        org.json.JSONObject saved = server.store.byId("appointments", 1);
        assertEquals(1, saved.getInt("state"));
        assertEquals("已开具，请到社区领取", saved.getString("result"));
        returnTo(list, appointment);
        assertTrue(shows(list, "已开具，请到社区领取"));
    }
    @Test
    public void theAttendanceStatusIsSetAndShowsInTheWorkersList() throws Exception {
        turnOn("workEnabled");
        Activity main = main();
        main.findViewById(R.id.setWork).performClick();
        // The status is picked from the popup, and btn2 confirms it.
        pick("会议");
        Session.press(host, R.id.btn2);
        // The first user of the store is checked; optInt's -1 default keeps a missing field from
        // counting, and 3 is the value the app stores for 会议.
        assertTrue(host.waitFor(() -> server.store.data.optJSONArray("users").optJSONObject(0).optInt("workState", -1) == 3, 8000));
        String success = main.getString(R.string.success);
        assertTrue(host.waitFor(() -> success.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 8000));
        // The menu offers every status but the one set.
        pause();
        main.findViewById(R.id.setWork).performClick();
        // The status already set is disabled in the menu; the other statuses stay enabled.
        assertTrue(!clickable(withText(popup(), "会议")).isEnabled() && clickable(withText(popup(), "在岗")).isEnabled());
        // The click on the popup's content closes it before the next screen is opened.
        popup().performClick();

        main.findViewById(R.id.work).performClick();
        // The workers dialog is waited for until it lists a worker, since the list comes from the
        // server.
        assertTrue(host.waitFor(() -> !AppUtils.dialogStack.isEmpty() && shows(dialog(), "张管理"), 8000));
        List<String> workers = AppDriver.texts(dialog().getWindow().getDecorView());
        // Each worker's status text comes right after the name in the dialog's text order, so it
        // is read at the name's index plus 1.
        assertEquals("会议", workers.get(workers.indexOf("张管理") + 1));
        assertEquals("下班", workers.get(workers.indexOf("王五") + 1));
    }
    @Test
    public void todaysMoveInOpensTheWorkReportWithTheResident() throws Exception {
        String today = java.time.LocalDate.now().toString();
        // A move in dated today with rid 4 is counted by the main screen's 今日变动 figures.
        server.store.save("moves", new org.json.JSONObject().put("date", today).put("kind", "in").put("rid", 4).put("fid", 1).put("remark", "从外区迁入"));
        Activity main = main();
        // 今日变动: the first figure counts the moves in.
        assertTrue(host.waitFor(() -> views(main.getWindow().getDecorView(), R.id.total0, 0).size() == 1
                && AppDriver.texts(views(main.getWindow().getDecorView(), R.id.total0, 0).get(0)).contains("1"), 8000));
        // total0 with tag 0 is the first figure; clicking it opens the work report for that kind
        // of move.
        views(main.getWindow().getDecorView(), R.id.total0, 0).get(0).performClick();
        ActivityReport report = (ActivityReport) host.top();
        await(report, "张建国");
        assertTrue(shows(report, "迁入") && shows(report, "从外区迁入") && shows(report, "共 1 条"));
        // The report opens filtered from today, which is why its start date field holds today's
        // date.
        assertEquals(today, report.startDateInput.getText().toString());
    }
    @Test
    public void aResidentsOwnEntryIsDiscardedWithItsReason() throws Exception {
        enableEvents();
        Activity main = main();
        main.findViewById(R.id.resident).performClick();
        ActivityEResident list = (ActivityEResident) host.top();
        await(list, "周婷");
        doubleTap(list, "周婷");
        // The entry's dialog shows its ID number before it is discarded.
        assertTrue(shows(dialog(), "330106199507073489"));
        Session.press(host, R.id.btn2); // 弃用
        // btn2 on the entry opened an input dialog for the reason; its one text field takes it,
        // and btn2 confirms.
        firstEdit(dialog().getWindow().getDecorView()).setText("重复登记");
        Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(() -> {
            try {
                // byId throws a checked exception, so it is wrapped; state 3 marks the entry as
                // discarded.
                return server.store.byId("eresidents", 1).optInt("state") == 3;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 8000));
        assertEquals("重复登记", server.store.byId("eresidents", 1).getString("discard"));
        // The row shows the entry's new state; opened again it shows the reason.
        assertTrue(host.waitFor(() -> AppUtils.dialogStack.size() == 1, 8000));
        Session.press(host, R.id.btn1); // 关闭
        // The row shows the new state without the list being reloaded by the test.
        assertTrue(shows(list, "❌ 弃用"));
        doubleTap(list, "周婷");
        assertTrue(shows(dialog(), "重复登记"));
    }
    @Test
    public void aScheduleReminderIsShownAndAcknowledged() throws Exception {
        // The alarm is set to the current time in seconds, so the reminder is due as soon as the
        // app runs.
        server.store.byId("schedules", 1).put("alarm", System.currentTimeMillis() / 1000);
        Activity main = main();
        // The chat service posts the due reminder on the "schedule" channel.
        org.robolectric.shadows.ShadowNotificationManager posted = shadowOf(main.getSystemService(android.app.NotificationManager.class));
        // The reminder must be posted on the "schedule" channel with the item's title before the
        // tap is simulated.
        assertTrue(host.waitFor(() -> posted.getAllNotifications().stream().anyMatch(n -> "schedule".equals(n.getChannelId())
                && "社区例会".equals(n.extras.getString(android.app.Notification.EXTRA_TITLE))), 8000));
        // The push message built here carries the channel, title, content and the item's id in its
        // extras, as the app reads them when it is opened.
        cn.jpush.android.api.NotificationMessage push = new cn.jpush.android.api.NotificationMessage();
        push.notificationChannelId = "schedule";
        push.notificationTitle = "日程提醒";
        push.notificationContent = "社区例会";
        push.notificationExtras = "{\"id\":1,\"title\":\"社区例会\",\"content\":\"每周工作例会\"}";
        cn.jpush.android.api.JPushInterface.deliverNotification(RuntimeEnvironment.getApplication(), push);
        // The push SDK hands a tapped notification on from its own activity, so the context is an activity.
        cn.jpush.android.api.JPushInterface.openNotification(main, push);
        Activity notice = host.top();
        assertTrue(notice instanceof ActivityNotification);
        // The notification screen shows the item's title and content in a dialog; btn2
        // acknowledges it.
        assertTrue(shows(dialog(), "社区例会") && shows(dialog(), "每周工作例会"));
        Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(notice::isFinishing, 8000));
        // An acknowledged reminder is cleared by setting its alarm to 0.
        assertEquals(0, server.store.byId("schedules", 1).getInt("alarm"));
    }
    /** Opens the leave requests from the main screen's tile, once they show the text. */
    private ActivityAsk4Leaves leaves(String account, String password, String shown) throws Exception {
        Activity main = main(account, password);
        main.findViewById(R.id.ask4leave).performClick();
        ActivityAsk4Leaves list = (ActivityAsk4Leaves) host.top();
        // Waits for the list to show the given text, which also means the list has loaded.
        await(list, shown);
        return list;
    }

    /** Opens the submit screen from the leave requests' menu, with the approvers loaded. */
    private ActivityAsk4LeaveSubmit submitForm(ActivityAsk4Leaves list) throws Exception {
        list.findViewById(R.id.btnMainMenu).performClick();
        ActivityAsk4LeaveSubmit submit = (ActivityAsk4LeaveSubmit) host.top();
        // Picks in the approver spinner need its items loaded, so the approvers are waited for
        // before returning.
        assertTrue(host.waitFor(() -> submit.approverSpinner.items != null && !submit.approverSpinner.items.isEmpty(), 8000));
        return submit;
    }

    /** Opens the leave requests and their submit screen, filled as a 事假 to 张管理. */
    private ActivityAsk4LeaveSubmit leaveForm(String account, String password) throws Exception {
        // Any account's list shows a 共 total once loaded, so "共" is the text waited for.
        ActivityAsk4LeaveSubmit submit = submitForm(leaves(account, password, "共"));
        submit.approverSpinner.performClick();
        pick("张管理");
        submit.typeSpinner.performClick();
        pick("事假");
        submit.dateEdit.setText("2026-12-21");
        submit.contentEdit.setText("回老家办事");
        return submit;
    }

    @Test
    public void aLeaveRequestIsRefusedWithDaysThatAreNotHalfDays() throws Exception {
        ActivityAsk4LeaveSubmit submit = leaveForm("wangwu", "wang123");
        // Neither value is a multiple of 0.5; each submit must leave the screen open.
        for (String days : new String[]{"0.3", "1.3"}) {
            submit.daysEdit.setText(days);
            submit.findViewById(R.id.btn2).performClick();
            // The pause keeps the next submit tap from being dropped within 500 ms.
            pause();
            assertTrue(!submit.isFinishing());
        }
        assertEquals("天数必须为0.5的倍数", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The store holds only the one seeded request, so neither refused submit saved anything.
        assertEquals(1, server.store.all("leaves").size());
        submit.daysEdit.setText("0.5");
        submit.findViewById(R.id.btn2).performClick();
        assertTrue(host.waitFor(submit::isFinishing, 8000));
        // 0.5 is accepted and saved as the request's days.
        assertEquals(0.5, server.store.byId("leaves", 2).getDouble("days"), 1e-9);
    }

    @Test
    public void aLeaveHandedOnNeedsTheNextApprover() throws Exception {
        ActivityAsk4Leaves list = leaves("admin", "admin123", "事假");
        doubleTap(list, "事假");
        ActivityAsk4Leave leave = (ActivityAsk4Leave) host.top();
        await(leave, "家中有事");
        leave.typeSpinner.performClick();
        // Because 审核 hands the request on, saving without a next approver must not close the
        // screen.
        pick("审核"); // hands the request on, so it needs someone to hand it to
        leave.contentEdit.setText("情况属实");
        leave.findViewById(R.id.btnSave).performClick();
        pause();
        assertTrue(!leave.isFinishing());
        // An empty p array shows that the refused save wrote nothing to the request.
        assertEquals(0, server.store.byId("leaves", 1).getJSONArray("p").length());
        leave.uidSpinner.performClick();
        pick("王五");
        leave.findViewById(R.id.btnSave).performClick();
        assertTrue(host.waitFor(leave::isFinishing, 8000));
        org.json.JSONObject saved = server.store.byId("leaves", 1);
        // After picking the next approver, the save records that user as approver, with status 1
        // and state 0.
        assertEquals(2, saved.getInt("approver"));
        assertEquals(1, saved.getInt("status"));
        assertEquals(0, saved.getInt("state"));
    }
    /** Scans a code on the inspection screen with the scanner stand-in and hands its answer back. */
    void scan(ActivityInspectEdit edit, String code) throws Exception {
        // The result is set before the scanner opens, so the scanner returns it to the editor.
        com.huawei.hms.hmsscankit.ScanKitActivity.setScanResult(code);
        edit.findViewById(R.id.btnScan).performClick();
        host.top();
        // The scanner is taken from the last of host.opened rather than from host.top(), and it
        // must be the scan activity.
        Activity scanner = host.opened.get(host.opened.size() - 1).get();
        assertTrue(scanner instanceof com.huawei.hms.hmsscankit.ScanKitActivity);
        returnTo(edit, scanner);
    }

    @Test
    public void aVisitIsConfirmedByScanningTheRegisteredCodeOnly() throws Exception {
        ActivityInspect list = inspections("安全巡查");
        ActivityInspectEdit edit = editInspection(list, "1幢楼道");

        scan(edit, "XX9999");
        // An unknown code leaves the record without qrcode and shows 无效的二维码 in a dialog, which
        // btn1 closes.
        assertTrue(host.waitFor(() -> !AppUtils.dialogStack.isEmpty() && shows(dialog(), "无效的二维码"), 8000));
        Session.press(host, R.id.btn1);
        assertTrue(!server.store.byId("inspects", 1).has("qrcode"));
        // The pause keeps the second press of the scan button from being dropped within 500 ms.
        pause();

        scan(edit, "XF0001");
        assertTrue(host.waitFor(() -> shows(edit, "✔️"), 8000));
        // A registered code marks the visit confirmed, hides the scan button and is saved on the
        // record.
        assertEquals(View.GONE, edit.findViewById(R.id.btnScan).getVisibility());
        assertEquals("XF0001", server.store.byId("inspects", 1).getString("qrcode"));
    }
    @Test
    public void aDeletedInspectionLeavesTheList() throws Exception {
        ActivityInspect list = inspections("安全巡查");
        ActivityInspectEdit edit = editInspection(list, "1幢楼道");
        // btn2 confirms the delete; the record is gone from the store and the list total drops to
        // zero.
        edit.findViewById(R.id.btnDelete).performClick();
        Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(edit::isFinishing, 8000));
        assertEquals(null, server.store.byId("inspects", 1));
        returnTo(list, edit);
        assertTrue(!shows(list, "1幢楼道") && shows(list, "共 0 条"));
    }
    @Test
    public void thisWeeksScheduleItemIsFulfilledAndAPrivateOneDeleted() throws Exception {
        String today = java.time.LocalDate.now().toString();
        // A public item for today by another user, with user 1 among its uids and no one done yet;
        // it is saved as id 3.
        server.store.save("schedules", new org.json.JSONObject().put("uin", 2).put("cid", 1).put("public", true).put("title", "走访困难户")
                .put("content", "带慰问品").put("date", today).put("time", "10:00:00").put("alarm", 0)
                .put("uids", new org.json.JSONArray().put(1)).put("done", new org.json.JSONArray()));
        // A private item of user 1 for today, saved as id 4, deleted later through its row menu.
        server.store.save("schedules", new org.json.JSONObject().put("uin", 1).put("cid", 1).put("public", false).put("title", "整理材料")
                .put("content", "年终材料").put("date", today).put("time", "16:00:00").put("alarm", 0)
                .put("uids", new org.json.JSONArray()).put("done", new org.json.JSONArray()));
        Activity main = main();
        main.findViewById(R.id.schedule2).performClick();
        ActivitySchedule schedule = (ActivitySchedule) host.top();
        await(schedule, "走访困难户");
        // Only the public item assigned to the user shows a fulfil button with tag 0.
        List<View> buttons = views(schedule.getWindow().getDecorView(), R.id.btnFulfil, 0);
        assertEquals(1, buttons.size());
        buttons.get(0).performClick();
        Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(() -> {
            try {
                // After btn2 confirms, the done array holds only user 1.
                return server.store.byId("schedules", 3).getJSONArray("done").toString().equals("[1]");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 8000));
        // The row then shows the fulfilled text, read from the app's own string.
        assertTrue(host.waitFor(() -> shows(schedule, schedule.getString(R.string.fulfil)), 5000));

        schedule.findViewById(R.id.btnPrivate).performClick();
        await(schedule, "整理材料");
        longPress(schedule, "整理材料");
        // The row's menu deletes the item after btn2 confirms; it leaves both the list and the
        // store.
        pick(R.id.menuDel);
        Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(() -> !shows(schedule, "整理材料"), 8000));
        assertEquals(null, server.store.byId("schedules", 4));
    }
    @Test
    public void anApplicantRevokesTheirPendingLeaveRequest() throws Exception {
        ActivityAsk4Leaves list = leaves("wangwu", "wang123", "事假");
        doubleTap(list, "事假");
        ActivityAsk4Leave leave = (ActivityAsk4Leave) host.top();
        await(leave, "家中有事");
        // The applicant's own request is still pending, so it shows a revoke button; btn2
        // confirms, and record 1 is removed.
        leave.findViewById(R.id.btnRevoke).performClick();
        Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(leave::isFinishing, 8000));
        assertEquals(null, server.store.byId("leaves", 1));
        returnTo(list, leave);
        await(list, "共 0 条");
    }
    @Test
    public void aVisitIsAddedForAResidentFoundByName() throws Exception {
        // The 居民走访 list starts with one seeded visit, whose text includes 希望定期量血压.
        ActivityInspect list = inspections("居民走访");
        await(list, "希望定期量血压");
        list.findViewById(R.id.btnMainMenu).performClick();
        pick(R.id.menuAdd);
        // Adding a visit here first asks for the resident in a search dialog.
        assertTrue(host.waitFor(() -> !AppUtils.dialogStack.isEmpty(), 5000));
        android.app.Dialog query = dialog();
        type(query, R.id.name, "刘强");
        query.findViewById(R.id.btnSearch).performClick();
        // The search results come from the server, so their building text is waited for before a
        // row is chosen.
        assertTrue(host.waitFor(() -> withText(query.findViewById(R.id.list), "二组5幢") != null, 8000));
        clickable(withText(query.findViewById(R.id.list), "刘强")).performClick();
        // btn4 carries the chosen resident to the new visit's editor.
        Session.press(host, R.id.btn4); // 带过去
        ActivityInspectEdit edit = (ActivityInspectEdit) host.top();
        assertTrue(shows(edit, "刘强（#10）"));
        edit.contentEdit.setText("了解低保申请进展");
        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(host.waitFor(edit::isFinishing, 8000));
        org.json.JSONObject visit = server.store.byId("inspects", 3);
        // The visit is saved with the resident's rid 10 and name; the list then shows 共 2 条.
        assertEquals(10, visit.getInt("rid"));
        assertEquals("刘强", visit.getString("name2"));
        returnTo(list, edit);
        assertTrue(shows(list, "刘强") && shows(list, "共 2 条"));
        // Choosing 诉求 makes the search text match that column, which leaves only the seeded visit.
        list.typeSpinner.performClick(); // searches the last item column
        pick("诉求");
        list.searchEdit.setText("量血压");
        list.findViewById(R.id.btnSearch).performClick();
        await(list, "共 1 条");
        assertTrue(shows(list, "张建国"));
    }
    @Test
    public void aPublicScheduleItemGoesToTheChosenMembers() throws Exception {
        Activity main = main();
        main.findViewById(R.id.schedule2).performClick();
        ActivitySchedule list = (ActivitySchedule) host.top();
        // The public tab is opened, so the new item is added as public.
        list.findViewById(R.id.btnPublic).performClick();
        await(list, "社区例会");
        list.findViewById(R.id.btnMainMenu).performClick();
        android.app.Dialog d = dialog();
        type(d, R.id.title2, "消防演练");
        type(d, R.id.content, "全体网格员参加");
        type(d, R.id.date, "2026-12-22");
        pickTime(d.findViewById(R.id.time), 9, 30);
        // The members are picked from a popup list; the click on its content closes it.
        d.findViewById(R.id.uids).performClick();
        pick("王五");
        popup().performClick(); // the members' list closes
        Session.press(host, R.id.btn2);
        await(list, "消防演练");
        org.json.JSONObject saved = server.store.byId("schedules", 3);
        assertEquals(true, saved.getBoolean("public"));
        // Only the picked member's id is in uids, and the item belongs to community 1.
        assertEquals("[2]", saved.getJSONArray("uids").toString());
        assertEquals(1, saved.getInt("cid"));
        // The new row counts no members as done.
        assertTrue(shows(list, "0人完成"));
    }
    @Test
    public void anEventStepNeedsItsResultAndItsState() throws Exception {
        ActivityEReport report = openReport(reports());
        report.stateSpinner.performClick();
        // 处理中 with no result written is refused with a toast, and the screen stays open.
        pick("处理中");
        report.findViewById(R.id.btnSave).performClick(); // no result written
        assertEquals("请填写处理结果", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        pause();
        report.stateSpinner.performClick();
        // The empty first choice leaves no state; with a remark written the save is refused again
        // with another toast.
        pick(""); // the empty first choice: no state
        report.remarkEdit.setText("已派人查看");
        report.findViewById(R.id.btnSave).performClick();
        assertEquals("请选择处置状态", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        pause();
        assertTrue(!report.isFinishing());
        // Nothing reached the store: one step as seeded and state 0 on the report.
        assertEquals(1, server.store.all("reportLogs").size());
        assertEquals(0, server.store.byId("reports", 1).getInt("state"));
    }
    @Test
    public void theWorkReportSearchesThePickedDaysAndKinds() throws Exception {
        String today = java.time.LocalDate.now().toString();
        // A birth dated today, so the report's this-week range includes it.
        server.store.save("moves", new org.json.JSONObject().put("date", today).put("kind", "birth").put("rid", 4).put("fid", 1).put("remark", "新生儿登记"));
        Activity main = main();
        clickTile(main, R.id.tab, "rkgl");
        main.findViewById(R.id.report).performClick();
        ActivityReport report = (ActivityReport) host.top();
        // The search stays disabled until a date range has been chosen.
        assertTrue(!report.searchButton.isEnabled());
        report.startDateInput.performClick();
        android.app.Dialog range = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // btnThisWeek fills the range and btnOK applies it, which enables the search.
        range.findViewById(R.id.btnThisWeek).performClick();
        range.findViewById(R.id.btnOK).performClick();
        assertTrue(report.searchButton.isEnabled());
        // Only births are searched once their box is ticked, and the result shows 出生 with one row.
        report.findViewById(R.id.chkBirth).performClick();
        report.searchButton.performClick();
        await(report, "新生儿登记");
        assertTrue(shows(report, "出生") && shows(report, "共 1 条"));
    }
}
