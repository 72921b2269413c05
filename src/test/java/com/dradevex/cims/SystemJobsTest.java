/*
 * Drives the system, place and people screens through the whole app against the test server. Each
 * test logs in as the admin with main(), taps through tabs and menus, and then checks what is
 * shown and what the server's store holds. The store is changed directly only to stand in for
 * other devices. The helpers find views by their shown texts: find walks a popup for the innermost
 * clickable match, and row or rowOrNull scroll a RecyclerView until a row shows the text. Scanner,
 * camera and alarm results are planted before the tap that reads them.
 */
package com.dradevex.cims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import app.ui2.AppUtils;
import stub.AppDriver;
import stub.Session;

/** Jobs 31, 32 and 37: users and their rights, the user monitor, QR codes, personal, crash. */
public class SystemJobsTest extends MainScreenTest {

    static List<String> texts(View v) {
        return AppDriver.texts(v);
    }

    /** Taps the entry of an open popup menu that shows the text. */
    Activity pick(app.ui2.MenuPopup menu, String text) throws Exception {
        // Fails at once if the popup is closed, so a missing long click or menu tap is reported
        // here and not as a missing entry.
        assertTrue("the menu is open", menu.popup.isShowing());
        // The failure message lists every text in the popup, which shows what was offered instead.
        View found = find(menu.popup.getContentView(), text);
        assertNotNull(text + " not in " + texts(menu.popup.getContentView()), found);
        return tap(found);
    }

    /** The innermost clickable view showing the text, or null. */
    static View find(View v, String text) {
        // Hidden subtrees are skipped whole, so text behind a gone view never matches.
        if (v.getVisibility() != View.VISIBLE)
            return null;
        // Children are searched before the view itself, depth first. A clickable row wrapping a
        // clickable label therefore returns the label.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        // The text must equal one of the view's texts; a partial match does not count.
        if (v.isClickable() && texts(v).contains(text))
            return v;
        return null;
    }

    ActivityMain main() throws Exception {
        // The cast fails if the admin's login does not reach the main screen.
        ActivityMain main = (ActivityMain) loginAs("admin", "admin123");
        // Waits up to 5000 ms for the main screen's menu to be cached, since the tab tests need
        // it; the test fails on timeout.
        assertTrue(host.waitFor(() -> main.cachedMenu != null, 5000));
        return main;
    }

    /** The row of a table screen's list that shows the text, scrolled to as a person would. */
    View row(RecyclerView list, String text) {
        // Unlike rowOrNull, a miss fails the test and lists the texts the list shows.
        View found = rowOrNull(list, text);
        if (found == null)
            throw new AssertionError(text + " not in " + texts(list));
        return found;
    }

    View rowOrNull(RecyclerView list, String text) {
        host.idle();
        // A list with no adapter counts as empty. It gets a single check of its visible children
        // and then returns null.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        // The loop runs count + 1 times. Each pass first checks the rows now bound, then scrolls
        // one position further. The last pass only checks, after the final scroll.
        for (int p = 0; p <= count; p++) {
            for (int i = 0; i < list.getChildCount(); i++)
                if (texts(list.getChildAt(i)).contains(text))
                    return list.getChildAt(i);
            if (p < count) {
                list.scrollToPosition(p);
                // Measure and layout are run by hand at the list's current size, so the rows for
                // the new scroll position are bound before the next check.
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                host.idle();
            }
        }
        return null;
    }

    /** Opens the users screen from the system tab, with its list loaded. */
    ActivityUser users() throws Exception {
        // The users entry is on the system tab, so that tab is tapped first.
        ActivityMain main = main();
        tap(tab(main, "xtgl"));
        ActivityUser users = (ActivityUser) tap(main.findViewById(R.id.users));
        RecyclerView list = users.findViewById(R.id.lockBody);
        // Waiting for a seeded user's name means the list has loaded before any test reads it.
        assertTrue(host.waitFor(() -> texts(list).contains("王五"), 5000));
        return users;
    }

    @Test
    public void anAdminDisablesAUserAndResetsTheirPassword() throws Exception {
        ActivityUser users = users();
        RecyclerView list = users.findViewById(R.id.lockBody);
        // The count text must report two records, which matches the users seeded in the store.
        assertTrue(texts(users.resultText).toString(), users.resultText.getText().toString().contains("共 2 条"));

        // A long click on the row opens the row menu that pick reads.
        row(list, "王五").performLongClick();
        pick(users.subMenu, "停用");
        // Confirms the question dialog. The server's flag is then polled, because the request
        // finishes after the tap.
        Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(() -> !user(2).optBoolean("active"), 5000));
        // A disabled user's login must be refused and stay on the login screen.
        assertTrue(loginAgain("wangwu", "wang123") instanceof ActivityLogin);
    }

    @Test
    public void anAdminGrantsARightAndANewPasswordThatTheUserThenHas() throws Exception {
        ActivityUser users = users();
        RecyclerView list = users.findViewById(R.id.lockBody);

        row(list, "王五").performLongClick();
        pick(users.subMenu, "修改");
        Dialog dialog = topDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.phone)).setText("13900009999");
        android.widget.GridView rights = dialog.findViewById(R.id.power);
        // Idling lets the rights grid build its cells before they are read.
        host.idle();
        View backup = null;
        for (int i = 0; i < rights.getChildCount(); i++)
            if (texts(rights.getChildAt(i)).contains("数据备份"))
                backup = rights.getChildAt(i);
        assertNotNull(texts(rights).toString(), backup);
        // The right starts unselected, so the click below turns it on.
        assertFalse(backup.findViewById(R.id.text).isSelected());
        rights.performItemClick(backup, rights.indexOfChild(backup), 0);
        tap(dialog.findViewById(R.id.btn2));
        assertEquals("13900009999", user(2).getString("phone"));
        // The stored power must equal the two masks combined with OR.
        assertEquals(255L | 268435456L, user(2).getLong("power"));

        row(list, "王五").performLongClick();
        pick(users.subMenu, "重置密码");
        users.inputEdit.setText("Wang2024!");
        Session.press(host, R.id.btn2);
        // The store holding an md5 for the user shows that the reset reached the server.
        assertTrue(host.waitFor(() -> user(2).has("md5"), 5000));

        ActivityMain his = (ActivityMain) loginAgain("wangwu", "Wang2024!");
        // The user's new login must enable the granted right's entry and leave the users entry
        // disabled.
        assertTrue(his.findViewById(R.id.backup).isEnabled());
        assertFalse(his.findViewById(R.id.users).isEnabled());
    }

    @Test
    public void anAdminAddsAUserWhoMustHaveAnAccountACommunityAndANewAccountName() throws Exception {
        ActivityUser users = users();
        RecyclerView list = users.findViewById(R.id.lockBody);
        // Counts users before the form, so the later checks can show exactly one row was added.
        int before = server.store.all("users").size();

        tap(users.getSupportActionBar().getCustomView().findViewById(R.id.btnMainMenu));
        tap(users.mainMenu.popup.getContentView().findViewById(R.id.menuAdd));
        Dialog form = topDialog();
        // No account, then no community: refused on the phone.
        tap(form.findViewById(R.id.btn2));
        ((android.widget.EditText) form.findViewById(R.id.account)).setText("zhaoliu");
        ((android.widget.EditText) form.findViewById(R.id.name)).setText("赵六");
        tap(form.findViewById(R.id.btn2));
        assertEquals(before, server.store.all("users").size());
        SpinnerEx community = form.findViewById(R.id.community);
        tap(community);
        pick(community.popupMenu, "幸福社区");
        tap(form.findViewById(R.id.btn2));
        JSONObject added = server.store.find("users", "account", "zhaoliu");
        assertNotNull(added);
        assertEquals("赵六", added.getString("name"));
        // The chosen community is stored as cid 1.
        assertEquals(1, added.getInt("cid"));
        assertTrue(host.waitFor(() -> texts(list).contains("赵六"), 5000));
        // Edited and reset at once, without a refresh of the list.
        row(list, "赵六").performLongClick();
        pick(users.subMenu, "修改");
        ((android.widget.EditText) topDialog().findViewById(R.id.phone)).setText("13700001111");
        tap(topDialog().findViewById(R.id.btn2));
        // This reads the object fetched before the edit, so it holds only if the store updates
        // that object in place.
        assertEquals("13700001111", added.getString("phone"));
        row(list, "赵六").performLongClick();
        pick(users.subMenu, "重置密码");
        users.inputEdit.setText("Zhao2024!");
        Session.press(host, R.id.btn2);
        // Polled, because the reset's request finishes after the dialog closes.
        assertTrue(host.waitFor(() -> added.has("md5"), 5000));

        // An account name already in use is refused by the server.
        tap(users.getSupportActionBar().getCustomView().findViewById(R.id.btnMainMenu));
        tap(users.mainMenu.popup.getContentView().findViewById(R.id.menuAdd));
        form = topDialog();
        ((android.widget.EditText) form.findViewById(R.id.account)).setText("wangwu");
        ((android.widget.EditText) form.findViewById(R.id.name)).setText("另一个王五");
        community = form.findViewById(R.id.community);
        tap(community);
        pick(community.popupMenu, "幸福社区");
        tap(form.findViewById(R.id.btn2));
        // The server refuses a duplicate account name, and the app shows its message in a dialog.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("账号已存在"));
        // Only the first new user was stored; the duplicate added none.
        assertEquals(before + 1, server.store.all("users").size());
    }

    @Test
    public void theMonitorShowsWhoIsOnlineAndRefreshes() throws Exception {
        ActivityMain main = main();
        tap(tab(main, "xtgl"));
        ActivityUsersMonitor monitor = (ActivityUsersMonitor) tap(main.findViewById(R.id.usersMonitor));
        RecyclerView list = monitor.findViewById(R.id.lockBody);
        assertTrue(host.waitFor(() -> texts(list).contains("张管理"), 5000));
        // Only the logged-in admin is online at first.
        assertEquals("共 1 人在线", monitor.resultText.getText().toString());
        // 王五 logs in on another phone.
        user(2).put("online", true).put("timer", 1733990400L).put("ip", "10.0.0.7");
        tap(monitor.getSupportActionBar().getCustomView().findViewById(R.id.btnMainMenu));
        assertTrue(host.waitFor(() -> texts(list).contains("王五"), 5000));
        assertEquals("共 2 人在线", monitor.resultText.getText().toString());
        List<String> shown = texts(monitor.findViewById(R.id.list));
        // The row shows the login time formatted from milliseconds, so the stored seconds are
        // multiplied by 1000.
        assertTrue(shown.toString(), shown.contains("📱 10.0.0.7") && shown.contains("幸福社区")
                && shown.contains(AppUtils.formatDateTime(1733990400L * 1000)));
    }

    @Test
    public void aScannedCodeThatIsNotRegisteredIsAddedWithItsPlace() throws Exception {
        ActivityMain main = main();
        tap(tab(main, "xqgl"));
        ActivityQrcode screen = (ActivityQrcode) tap(main.findViewById(R.id.qrcode));
        RecyclerView list = screen.findViewById(R.id.lockBody);
        assertTrue(host.waitFor(() -> screen.resultText.getText().toString().contains("共 2 条"), 5000));

        // Plants the code the next scan returns.
        com.huawei.hms.hmsscankit.ScanKitActivity.setScanResult("XF0009");
        tap(screen.findViewById(R.id.btnScan));
        assertEquals("XF0009", screen.codeInput.getText().toString());
        tap(screen.findViewById(R.id.btnSearch));
        // The scanned code is not registered, so the search finds none and the add button is used
        // next.
        assertTrue(screen.resultText.getText().toString(), screen.resultText.getText().toString().contains("共 0 条"));
        tap(screen.findViewById(R.id.btnAdd));
        Dialog form = topDialog();
        // The add form opens with the searched code already filled in.
        assertEquals("XF0009", ((android.widget.TextView) form.findViewById(R.id.code)).getText().toString());
        ((android.widget.TextView) form.findViewById(R.id.building)).setText("一组3幢");
        tap(form.findViewById(R.id.btn2));
        JSONObject saved = server.store.find("qrcodes", "code", "XF0009");
        assertNotNull(saved);
        assertEquals("一组3幢", saved.getString("building"));
        tap(screen.findViewById(R.id.btnSearch));
        assertTrue(host.waitFor(() -> texts(screen.findViewById(R.id.list)).contains("一组3幢"), 5000));

        // A code already registered, added through the menu, is refused with the server's message.
        tap(screen.getSupportActionBar().getCustomView().findViewById(R.id.btnMainMenu));
        tap(screen.menuPopup.popup.getContentView().findViewById(R.id.menuAdd));
        ((android.widget.TextView) topDialog().findViewById(R.id.code)).setText("XF0001");
        ((android.widget.TextView) topDialog().findViewById(R.id.building)).setText("一组4幢");
        tap(topDialog().findViewById(R.id.btn2));
        // The server refuses a code already in the store, and its message is shown in a dialog.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("二维码已登记"));
        // The first press closes the message and the second closes the form.
        Session.press(host, R.id.btn1);
        Session.press(host, R.id.btn1);

        // A code is deleted from its row's menu, after a question.
        screen.codeInput.setText("");
        tap(screen.findViewById(R.id.btnSearch));
        RecyclerView body = screen.findViewById(R.id.list);
        assertTrue(host.waitFor(() -> screen.resultText.getText().toString().contains("共 3 条"), 5000));
        row(body, "XF0002").performLongClick();
        tap(screen.secondaryPopup.popup.getContentView().findViewById(R.id.menuDel));
        // The delete question names the code, so the wrong row would show here.
        assertTrue(dialogTexts().toString(), dialogTexts().stream().anyMatch(t -> t.contains("XF0002")));
        Session.press(host, R.id.btn2);
        // rowOrNull scrolls the whole list, so the deleted row is proven gone, not just off
        // screen.
        assertTrue(host.waitFor(() -> rowOrNull(body, "XF0002") == null, 5000));
        assertTrue(rowOrNull(body, "XF0001") != null);
        assertEquals(null, server.store.find("qrcodes", "code", "XF0002"));
    }

    @Test
    public void scanningTheDesktopClientsCodeLogsItInAsTheUser() throws Exception {
        ActivityMain main = main();
        View menu = main.getSupportActionBar().getCustomView().findViewById(R.id.btnMainMenu);
        tap(menu);
        com.huawei.hms.hmsscankit.ScanKitActivity.setScanResult("login:T0K3N");
        // The scan asks for the camera; once it is allowed, the scanner opens.
        main.mainMenu.popup.getContentView().findViewById(R.id.menuScanQrcode).performClick();
        // Grants the camera permission the scan asked for. The test then checks that the planted
        // result came back to the main screen.
        allow(main);
        assertTrue(host.top() == main);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("确定要用当前账号登录电脑端吗？"));
        Session.press(host, R.id.btn2);
        // The confirmed login stores a record in qrlogins, and its uid must be the admin's.
        assertTrue(host.waitFor(() -> server.store.data.optJSONArray("qrlogins").length() > 0, 5000));
        assertEquals(1, server.store.find("qrlogins", "token", "T0K3N").getInt("uid"));

        // The camera is allowed now: each later scan's code reaches the main screen. A registered
        // place code opens its building's units; a code not registered is refused.
        tap(menu);
        com.huawei.hms.hmsscankit.ScanKitActivity.setScanResult("XF0001");
        tap(main.mainMenu.popup.getContentView().findViewById(R.id.menuScanQrcode));
        // Waits for pending requests to end. The result is not asserted; the next line's cast
        // fails if the units screen is not on top.
        host.waitFor(() -> AppUtils.pendingCount == 0, 5000);
        ActivityUnits units = (ActivityUnits) host.top();
        assertTrue(host.waitFor(() -> texts(units.getWindow().getDecorView()).contains("一组1幢"), 5000));
        units.onBackPressed();
        assertTrue(host.top() == main);
        tap(menu);
        com.huawei.hms.hmsscankit.ScanKitActivity.setScanResult("XF9999");
        tap(main.mainMenu.popup.getContentView().findViewById(R.id.menuScanQrcode));
        // An unregistered code leaves the main screen and shows a dialog.
        assertTrue(host.waitFor(() -> topDialog() != null && dialogTexts().contains("未登记的二维码"), 5000));
    }

    @Test
    public void thePeopleListFindsAPersonAndOffersTheirRecords() throws Exception {
        ActivityMain main = main();
        tap(tab(main, "rkgl"));
        // The first tap asks for the location; once allowed, the tap opens the list.
        tap(main.findViewById(R.id.personal));
        allow(main);
        ActivityPersonal people = (ActivityPersonal) tap(main.findViewById(R.id.personal));
        // The person's ID card is read by the camera to fill the form.
        com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureResult card = new com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureResult();
        card.name = "张伟";
        card.idNum = "330102197503121231";
        com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture.setResult(card);
        tap(people.findViewById(R.id.btnScan));
        // The scan asks for a permission first. Once it is allowed, the planted card fills the ID
        // field.
        allow(people);
        assertEquals("330102197503121231", people.idCardEdit.getText().toString());
        tap(people.findViewById(R.id.btnSearch));
        RecyclerView list = people.recyclerList;
        assertTrue(host.waitFor(() -> texts(list).contains("张伟"), 5000));
        // Searching by ID number must show only the matching person, and the count must say one.
        assertFalse(texts(list).toString(), texts(list).contains("李娜"));
        assertTrue(people.resultText.getText().toString(), people.resultText.getText().toString().contains("共 1 人"));

        // Holding a person offers their records; the person's own opens the record screen.
        row(list, "张伟").performLongClick();
        host.idle();
        assertTrue(people.contextMenu.popup.isShowing());
        people.contextMenu.popup.getContentView().findViewById(R.id.menuPerson).performClick();
        // peek reads the next started activity without consuming it.
        android.content.Intent record = org.robolectric.Shadows.shadowOf(people).peekNextStartedActivity();
        assertEquals(ActivityResidenter.class.getName(), record.getComponent().getClassName());
        // The record screen gets the person's id and name as extras.
        assertEquals(1, record.getIntExtra("id", 0));
        assertEquals("张伟", record.getStringExtra("name"));
    }

    @Test
    public void anUncaughtFaultOpensTheCrashScreenWhichRestartsTheApp() throws Exception {
        main();
        // The exception is not caught in the thread, so it reaches the app's uncaught-exception
        // handler. join makes sure the handler has run before the alarm is read.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("测试中的故障");
        });
        worker.start();
        worker.join();
        // The handler set an alarm that opens the crash screen; the system fires it.
        android.app.AlarmManager alarms = (android.app.AlarmManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = org.robolectric.Shadows.shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm's pending intent is opened directly, standing in for the system firing it.
        android.content.Intent shown = org.robolectric.Shadows.shadowOf(alarm.operation).getSavedIntent();
        ActivityCrash crash = (ActivityCrash) host.open(shown);
        assertTrue(crash.crashText.getText().toString(), crash.crashText.getText().toString().contains("测试中的故障"));
        crash.findViewById(R.id.btnRestart).performClick();
        // Restart must finish the crash screen and start the main screen.
        assertTrue(crash.isFinishing());
        android.content.Intent restart = org.robolectric.Shadows.shadowOf(crash).peekNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), restart.getComponent().getClassName());
    }

    /**
     * Each line is a text paired with its Rect. All lines go into one block stored at key 0 of the
     * frame.
     */
    static android.util.SparseArray<Object> frame(Object[][] lines) {
        List<com.huawei.hms.mlsdk.text.MLText.TextLine> read = new java.util.ArrayList<>();
        for (Object[] l : lines)
            read.add(new com.huawei.hms.mlsdk.text.MLText.TextLine((String) l[0], (android.graphics.Rect) l[1]));
        android.util.SparseArray<Object> f = new android.util.SparseArray<>();
        f.put(0, new com.huawei.hms.mlsdk.text.MLText.Block(read));
        return f;
    }

    @Test
    public void scanningAHouseholdRegisterCardReadsItsFieldsAndReturnsThem() throws Exception {
        main();
        android.graphics.Rect title = new android.graphics.Rect(760, 190, 1150, 222), name = new android.graphics.Rect(650, 260, 780, 290),
                id = new android.graphics.Rect(660, 595, 945, 615), origin = new android.graphics.Rect(650, 465, 910, 490),
                nation = new android.graphics.Rect(1160, 392, 1245, 418), place = new android.graphics.Rect(600, 715, 800, 740),
                job = new android.graphics.Rect(1125, 715, 1320, 742);
        Object[][] card = {{"常住人口登记卡", title}, {"名张小明", name}, {"330102200305061519", id}, {"籍贯浙江杭州", origin},
                {"民族汉", nation}, {"服务处所幸福超市", place}, {"职业职员", job}};
        // The camera sees the card for four frames; the last one misreads the name.
        List<android.util.SparseArray> frames = new java.util.ArrayList<>();
        // Three agreeing frames come first; then the name is changed for a fourth.
        for (int i = 0; i < 3; i++)
            frames.add(frame(card));
        card[1][0] = "名张小朋";
        frames.add(frame(card));
        // The planted frames are handed to the lens engine.
        com.huawei.hms.mlsdk.common.LensEngine.setFrames(frames);
        ActivityScanRegister scan = (ActivityScanRegister) host.open(new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), ActivityScanRegister.class));
        // The system creates the camera's surface.
        android.view.SurfaceView surface = scan.findViewById(R.id.surface_view);
        // Calls surfaceCreated on every registered callback, as the system would, to start reading
        // frames.
        for (android.view.SurfaceHolder.Callback cb : org.robolectric.Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceCreated(surface.getHolder());
        host.idle();
        // The name read in three frames wins over the last frame's differing reading.
        assertEquals("张小明", scan.nameText.getText().toString());
        assertEquals("浙江杭州", scan.originText.getText().toString());
        // Once the fields are read, the screen finishes itself with RESULT_OK and the values as
        // extras.
        assertTrue(scan.isFinishing());
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(scan);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        android.content.Intent result = shadow.getResultIntent();
        assertEquals("张小明", result.getStringExtra("name"));
        assertEquals("330102200305061519", result.getStringExtra("idCard"));
        assertEquals("汉", result.getStringExtra("nation"));
        // The work extra joins the place and job fields, place first.
        assertEquals("幸福超市职员", result.getStringExtra("work"));
    }
}
