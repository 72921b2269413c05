/*
 * End-to-end tests of chat, push notices, the map, card scanning, the entry form's pickers and
 * field checks, and the unit grid. Each drives the app through AppTest's host against the test's
 * server, then checks both the screens and the server's store. Small static helpers search view
 * trees depth first. OtherUser plays a second chat user over a real websocket: it answers the
 * login challenge and queues every other line for next.
 */
package com.dradevex.cims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.ui2.AppUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stub.AppDriver;

/** Jobs 33-36 and 38: chat, push, map and location, recognition, and the app's own controls. */
public class DeviceJobsTest extends AppTest {

    /**
     * All the texts under the screen's decor view as one string, for contains checks.
     */
    static String texts(Activity a) {
        return AppDriver.texts(a.getWindow().getDecorView()).toString();
    }

    /** Another user (wangwu, uid 2) on the chat websocket, joined as the app joins. */
    final class OtherUser extends WebSocketListener {
        /**
         * Lines from the server arrive on the websocket's listener thread and are drained by the
         * test thread; the blocking queue passes them between the two.
         */
        final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        WebSocket socket;

        OtherUser() {
            socket = new OkHttpClient().newWebSocket(new Request.Builder()
                    .url(server.address().replace("http://", "ws://") + "/cims/connect.gsp").build(), this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // One message can carry several CRLF-ended lines, and each is handled alone.
            for (String line : text.split("\r\n"))
                try {
                    // A login line with an SP field is a challenge. It is answered with a join
                    // line holding the RSA-encrypted array [2, 1, SP] and is not queued. Every
                    // other line, including login:{"ret":0}, is queued.
                    if (line.startsWith("login:") && new JSONObject(line.substring(6)).has("SP"))
                        webSocket.send("join:" + AppUtils.rsaEncrypt("[2, 1, \"" + new JSONObject(line.substring(6)).getString("SP") + "\"]") + "\r\n");
                    else
                        lines.add(line);
                } catch (Exception e) {
                    // Parse and encryption errors are rethrown unchecked, since onMessage cannot
                    // throw checked ones.
                    throw new IllegalStateException(e);
                }
        }

        /** The next line of that command; the others (such as users coming and going) pass by. */
        String next(String cmd) throws InterruptedException {
            // Lines of other commands are dropped. Each poll waits up to 5 seconds, and null comes
            // back when one times out, so the whole wait can exceed 5 seconds while other lines
            // keep arriving.
            String line;
            do
                line = lines.poll(5, TimeUnit.SECONDS);
            while (line != null && !line.startsWith(cmd + ":"));
            return line;
        }
    }

    /** The first view with this id whose tag is this value. */
    static View tagged(View root, int id, Object tag) {
        // Depth first, parent before children. tag.equals lets views with no tag simply fail to
        // match, but the tag argument must not be null.
        if (root.getId() == id && tag.equals(root.getTag()))
            return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = tagged(((android.view.ViewGroup) root).getChildAt(i), id, tag);
                if (v != null)
                    return v;
            }
        return null;
    }

    /** The first view with this id that shows this text. */
    static View find(View root, int id, String text) {
        // The same walk as tagged, matching any text AppDriver.texts finds under the view, so a
        // row matches by a child's label.
        if (root.getId() == id && AppDriver.texts(root).contains(text))
            return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = find(((android.view.ViewGroup) root).getChildAt(i), id, text);
                if (v != null)
                    return v;
            }
        return null;
    }

    @Test
    public void aChatMessageReachesTheOtherUserAndTheirAnswerShowsWithAnAlert() throws Exception {
        // Admin logs in on the app while the other user joins by websocket; the two then chat both
        // ways.
        Activity main = loginAs("admin", "admin123");
        OtherUser wangwu = new OtherUser();
        // The server accepts the other user's join before the test looks for them in the app.
        assertEquals("login:{\"ret\":0}", wangwu.next("login"));
        // The user list in the main screen's drawer, filled over the websocket.
        assertTrue(host.waitFor(() -> find(main.getWindow().getDecorView(), R.id.user4chat, "王五") != null, 5000));
        // A tap on the user's row opens the chat screen on top.
        find(main.getWindow().getDecorView(), R.id.user4chat, "王五").performClick();
        Activity chat = host.top();
        assertTrue(chat instanceof ActivityChat);
        // pendingCount 0 means every request the chat screen made on opening has been answered.
        assertTrue(host.waitFor(() -> AppUtils.pendingCount == 0, 5000));

        android.widget.EditText input = chat.findViewById(R.id.input);
        input.setText("明天上午开会");
        chat.findViewById(R.id.btnSend).performClick();
        // The server's echo puts the message in the list and empties the input.
        assertTrue(host.waitFor(() -> input.length() == 0 && texts(chat).contains("明天上午开会"), 5000));
        // The other user receives a chat line carrying uid 1 and the id of the stored chat row,
        // whose B field holds the sent text.
        JSONObject notice = new JSONObject(wangwu.next("chat").substring(5));
        assertEquals(1, notice.getInt("uid"));
        assertEquals("明天上午开会", server.store.byId("chats", notice.getInt("id")).getString("B"));

        org.robolectric.shadows.ShadowVibrator vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.Vibrator.class));
        // No vibration yet: sending a message does not alert.
        assertEquals(0, vibrator.getMilliseconds());
        // The other user answers uid 1 in the same line format the app sends.
        wangwu.socket.send("chat:{\"cmd\":\"say\",\"uid\":1,\"say\":\"好的，九点到\"}\r\n");
        assertTrue(host.waitFor(() -> texts(chat).contains("好的，九点到"), 5000));
        // The new-message alert: the phone vibrates (and plays the message sound).
        assertEquals(150, vibrator.getMilliseconds());
        // 1000 is the websocket's normal closure code.
        wangwu.socket.close(1000, null);

        // After the chat is closed and reopened, both messages show again, now loaded from history
        // instead of the live socket.
        chat.finish();
        find(main.getWindow().getDecorView(), R.id.user4chat, "王五").performClick();
        Activity again = host.top();
        assertTrue(host.waitFor(() -> texts(again).contains("明天上午开会") && texts(again).contains("好的，九点到"), 5000));
    }

    @Test
    public void aPushedScheduleNoticeShowsAndOpensItsReminder() throws Exception {
        // The reminder of schedule 1 is set for later; seeing it clears it.
        server.store.byId("schedules", 1).put("alarm", System.currentTimeMillis() / 1000 + 86400);
        Activity main = loginAs("admin", "admin123");
        cn.jpush.android.api.NotificationMessage push = new cn.jpush.android.api.NotificationMessage();
        push.notificationTitle = "日程提醒";
        push.notificationContent = "社区例会";
        push.notificationChannelId = "schedule";
        push.notificationExtras = "{\"id\":1,\"title\":\"社区例会\",\"content\":\"每周工作例会\"}";
        // The push library's delivery path is driven directly, as if the notice had arrived.
        cn.jpush.android.api.JPushInterface.deliverNotification(main, push);
        host.idle();

        // The first posted notification carries the push's title and content.
        android.app.Notification shown = shadowOf(main.getSystemService(android.app.NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("日程提醒", shown.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("社区例会", shown.extras.getString(android.app.Notification.EXTRA_TEXT));
        // The arrival rings through the chat service (the "sound" broadcast).
        assertEquals(150, shadowOf(main.getSystemService(android.os.Vibrator.class)).getMilliseconds());

        // Opening the notice starts ActivityNotification, whose top dialog on AppUtils.dialogStack
        // shows the title and content from the extras.
        cn.jpush.android.api.JPushInterface.openNotification(main, push);
        Activity notice = host.top();
        assertTrue(notice instanceof ActivityNotification);
        String dialog = AppDriver.texts(AppUtils.dialogStack.get(AppUtils.dialogStack.size() - 1).getWindow().getDecorView()).toString();
        assertTrue(dialog, dialog.contains("社区例会") && dialog.contains("每周工作例会"));
        // btn2 on that dialog sends the request that clears the alarm, and the screen finishes
        // once it is answered.
        stub.Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(() -> AppUtils.pendingCount == 0 && notice.isFinishing(), 5000));
        assertEquals(0, server.store.byId("schedules", 1).getLong("alarm"));
    }

    @Test
    public void aHousesPositionIsPickedOnTheMapNearTheDeviceAndSaved() throws Exception {
        Activity main = loginAs("admin", "admin123");
        // The device position is static, so finally clears it for the tests that follow.
        com.amap.api.location.LocationManager.setPosition(30.2741, 120.1551);
        try {
            // The extras the house screen's GPS button puts.
            ActivityMap map = (ActivityMap) host.open(new Intent(main, ActivityMap.class).putExtra("id", 1).putExtra("power", true)
                    .putExtra("url", "house.gsp?a=setGPS").putExtra("lng", 0.0).putExtra("lat", 0.0)
                    .putExtra("name", "一组1幢1单元101").putExtra("type", 0));
            // The marker appears once the location arrives, at the device's latitude to within
            // 1e-9.
            assertTrue(host.waitFor(() -> map.myLocationMarker != null, 5000));
            assertEquals(30.2741, map.myLocationMarker.getPosition().latitude, 1e-9);

            map.findViewById(R.id.btnMainMenu).performClick();
            org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            // The popup menu's my-location item moves the camera to the device.
            app.getLatestPopupWindow().getContentView().findViewById(R.id.menuMyLocation).performClick();
            assertEquals(120.1551, map.map.cameraTarget.longitude, 1e-9);
            // A tap on the map, a little north of the device.
            map.map.onMapClickListener.onMapClick(new com.amap.api.maps.model.LatLng(30.2750, 120.1551));
            // The tapped point, 0.0009 degrees north of the device, is what the save item then
            // stores, not the device position.
            map.findViewById(R.id.btnMainMenu).performClick();
            app.getLatestPopupWindow().getContentView().findViewById(R.id.menuSave).performClick();
            // The screen closes only once the save's reply is in.
            assertTrue(host.waitFor(() -> AppUtils.pendingCount == 0 && map.isFinishing(), 5000));
            assertEquals(30.2750, server.store.byId("houses", 1).getDouble("lat"), 1e-9);
            assertEquals(120.1551, server.store.byId("houses", 1).getDouble("lng"), 1e-9);
        } finally {
            com.amap.api.location.LocationManager.clearPosition();
        }
    }

    @Test
    public void aScannedIdCardFillsTheResidentEntryForm() throws Exception {
        Activity main = loginAs("admin", "admin123");
        // What the family screen's move-in dialog hands the entry screen.
        AppUtils.settingsJson = new JSONObject().put("cid", 1).put("fid", 1).put("householder", "张伟")
                .put("relation", "女儿").put("addType", "in");
        // The move-in context is set before the screen opens, so the screen finds it.
        ActivityInput input = (ActivityInput) host.open(new Intent(main, ActivityInput.class));
        com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureResult card = new com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureResult();
        card.name = "张小红";
        card.sex = "女";
        card.nation = "汉";
        card.birthday = "1988-06-15";
        card.address = "浙江省杭州市上城区幸福路8号";
        card.idNum = "330102198806150026";
        // The capture result is set in advance, and the scan returns it once the camera permission
        // is allowed.
        com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture.setResult(card);

        input.findViewById(R.id.btnMainMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menuScanIDCard).performClick();
        // Scanning first asks for the camera; allow answers that request so the capture can run
        // and fill the form.
        allow(input);
        host.idle();
        assertEquals("张小红", input.nameEdit.getText().toString());
        assertEquals("女", input.genderSpinner.getText().toString());
        assertEquals("330102198806150026", input.idCardView.getText().toString());
        // An empty validate result means the filled number passes the form's check.
        assertEquals("", input.idCardView.validate());
        assertEquals("浙江省杭州市上城区幸福路8号", input.registerEdit.getText().toString());
    }

    @Test
    public void aScannedBankCardFillsItsFieldInACustomTableRow() throws Exception {
        // A table of three input fields; only name has rule set to true.
        server.store.save("tables", new JSONObject().put("name", "补贴发放").put("opers", new org.json.JSONArray())
                .put("fields", new org.json.JSONArray()
                        .put(new JSONObject().put("field", "name").put("label", "姓名").put("type", "input").put("rule", true))
                        .put(new JSONObject().put("field", "card").put("label", "银行卡号").put("type", "input"))
                        .put(new JSONObject().put("field", "card2").put("label", "银行卡号(备用)").put("type", "input"))));
        // The person allowed the camera earlier.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The camera is already allowed, so the scan asks for nothing and returns this number.
        com.huawei.hms.mlplugin.card.bcr.MLBcrCapture.setResult("6222021202041234567");
        Activity main = loginAs("admin", "admin123");
        // The tab tagged zdbg lists the tables, and the new table appears there once loaded.
        tagged(main.getWindow().getDecorView(), R.id.tab, "zdbg").performClick();
        assertTrue(host.waitFor(() -> tagged(main.getWindow().getDecorView(), R.id.zdbg, "补贴发放") != null, 5000));
        tagged(main.getWindow().getDecorView(), R.id.zdbg, "补贴发放").performClick();
        Activity table = host.top();
        // The table's definition (and who may add) comes before its rows.
        assertTrue(host.waitFor(() -> ((android.widget.TextView) table.findViewById(R.id.result)).getText().toString().startsWith("加载 "), 5000));
        table.findViewById(R.id.btnMainMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menuAdd).performClick();
        // The add item opens ActivityTableEdit on top.
        Activity edit = host.top();
        assertTrue(edit instanceof ActivityTableEdit);

        ((android.widget.EditText) edit.findViewById(R.id.table).findViewById(R.id.input)).setText("刘芳");
        // findViewById returns the first btnScan in the table, the card field's, which takes the
        // first number.
        edit.findViewById(R.id.table).findViewById(R.id.btnScan).performClick();
        // The second card's scan fills the second field and leaves the first as it was.
        com.huawei.hms.mlplugin.card.bcr.MLBcrCapture.setResult("6228480402564890018");
        PeopleJobsTest.pause();
        ((android.view.ViewGroup) edit.findViewById(R.id.table)).getChildAt(2).findViewById(R.id.btnScan).performClick();
        // Saving sends the row; the store then holds each number in its own field.
        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(host.waitFor(() -> AppUtils.pendingCount == 0 && edit.isFinishing(), 5000));
        // Both fields are read back from the row found by its name, the one typed before scanning.
        assertEquals("6222021202041234567", server.store.find("tableRows", "name", "刘芳").getString("card"));
        assertEquals("6228480402564890018", server.store.find("tableRows", "name", "刘芳").getString("card2"));
    }

    /** Opens the resident entry screen as the family screen's move-in dialog does. */
    ActivityInput openEntryForm(Activity main) throws Exception {
        // The same move-in context as in the ID card test, set before the screen opens.
        AppUtils.settingsJson = new JSONObject().put("cid", 1).put("fid", 1).put("householder", "张伟")
                .put("relation", "女儿").put("addType", "in");
        return (ActivityInput) host.open(new Intent(main, ActivityInput.class));
    }

    /** The dialog the app's own controls open (AlertDialogs, not on AppUtils.dialogStack). */
    static android.view.Window latestDialog() {
        // ShadowDialog.getLatestDialog is null until some dialog has shown, so callers open one
        // first.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow();
    }

    /** Taps an item of a ListView by its shown text. */
    static void tapItem(android.widget.ListView list, String text) {
        // Only rows now laid out are searched. The position passed is the first visible position
        // plus the child index, and the id passed is the child index.
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
                return;
            }
        // The failure lists what the list shows, so a missing item is easy to see.
        throw new AssertionError(text + " not in " + AppDriver.texts(list));
    }

    @Test
    public void theEntryFormsPickersFillTheirFields() throws Exception {
        ActivityInput input = openEntryForm(loginAs("admin", "admin123"));

        // The birthday: a tap opens the date picker; OK writes the picked date.
        DateEditTextEx birthday = input.findViewById(R.id.birthday);
        // An ACTION_UP touch at (1, 1) is what opens the picker, not a click.
        birthday.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        ((android.widget.DatePicker) latestDialog().findViewById(R.id.date)).updateDate(1988, 5, 15);
        // DatePicker months count from 0, so updateDate(1988, 5, 15) is June and the field reads
        // 1988-06-15.
        latestDialog().findViewById(R.id.btnOK).performClick();
        assertEquals("1988-06-15", birthday.getText().toString());

        // The gender: a tap opens the list; the picked item is shown.
        SpinnerEx gender = input.findViewById(R.id.gender);
        gender.performClick();
        // The gender list opens as a popup window, and the item is found by its exact text.
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        showing(list, "女").performClick();
        assertEquals("女", gender.getText().toString());

        // The building: a tap opens the buildings tree; the tapped node's path ("group/building") is
        // taken on OK.
        AddressEditView building = input.findViewById(R.id.building);
        // Idle before each tap lets the tree's rows load.
        building.performClick();
        android.view.Window picker = latestDialog();
        android.widget.ListView tree = picker.findViewById(R.id.list);
        host.idle();
        tapItem(tree, "一组");
        host.idle();
        // The group opens to its buildings.
        tapItem(tree, "1幢");
        // OK takes the last tapped node's path, group then building.
        picker.findViewById(R.id.btnOK).performClick();
        assertEquals("一组/1幢", building.getText().toString());

        // The native place and the registered address: the area list (its outside host) opens at
        // the provinces and each tapped area opens to its own; the native place goes down to the
        // county, the registered address to the street. OK takes the tapped area's path.
        input.findViewById(R.id.btnOrigin).performClick();
        // Three levels for the native place and four for the registered address; the field gets
        // the names run together with no separator.
        pick(latestDialog(), "广东省", "广州市", "越秀区");
        assertEquals("广东省广州市越秀区", input.originEdit.getText().toString());
        input.findViewById(R.id.btnRegister).performClick();
        pick(latestDialog(), "北京市", "市辖区", "东城区", "景山街道");
        assertEquals("北京市市辖区东城区景山街道", input.registerEdit.getText().toString());
    }

    /** Taps the areas of a CitySelector's dialog in turn, each once it has loaded, then OK. */
    void pick(android.view.Window picker, String... path) throws Exception {
        android.widget.ListView tree = picker.findViewById(R.id.list);
        for (String name : path) {
            // Each level loads after the tap above it, so every name is awaited up to 5000 before
            // it is tapped, and OK follows the last.
            assertTrue(name, host.waitFor(() -> AppDriver.texts(tree).contains(name), 5000));
            tapItem(tree, name);
        }
        picker.findViewById(R.id.btnOK).performClick();
    }

    @Test
    public void theIdCardAndLicenceFieldsRefuseNumbersThatDoNotCheck() throws Exception {
        IDCardEditView idCard = openEntryForm(loginAs("admin", "admin123")).idCardView;
        // The cases in order: a number that checks, the same number with its last character
        // changed, one refused for its birth date, and one of 16 characters instead of 18.
        idCard.setText("330102198806150026");
        assertEquals("", idCard.validate());
        idCard.setText("330102198806150027");
        assertEquals("身份证号码校验错误!", idCard.validate());
        idCard.setText("330102198802300021");
        assertEquals("身份证号码出生日期超出范围或含有非法字符!", idCard.validate());
        idCard.setText("3301021988061500");
        assertEquals("身份证号码位数不对!", idCard.validate());

        // UsccEditView reports a pass as null, unlike the ID field's empty string.
        UsccEditView uscc = new UsccEditView(idCard.getContext(), org.robolectric.Robolectric.buildAttributeSet().build());
        uscc.setText("91350100M000100Y43");
        assertEquals(null, uscc.validate());
        uscc.setText("91350100M000100Y44");
        assertEquals("不是有效的统一社会信用编码！", uscc.validate());
        // Letters the code never uses (I, O, S, V, Z) are not taken.
        uscc.setText("");
        // The whole appended text is refused, not only its O, so the field stays empty.
        uscc.append("9135O");
        assertEquals("", uscc.getText().toString());
    }

    /** Drags a grid item, by its long press, onto (x, y) of the grid, and lets go. */
    void drag(DragGridView grid, int from, float x, float y) {
        // The long press starts the drag on the item at from, which is passed as both position and
        // id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(from), from, from);
        // The move and the release are in grid coordinates, and idle lets the drop's effects run.
        grid.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        grid.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
        host.idle();
    }

    @Test
    public void aBuildingsUnitsAreReorderedAndRemovedByDraggingAndSaved() throws Exception {
        Activity main = loginAs("admin", "admin123");
        // The building button opens the building tree screen.
        main.findViewById(R.id.building).performClick();
        Activity building = host.top();
        android.widget.ListView tree = building.findViewById(R.id.list);
        assertTrue(host.waitFor(() -> AppDriver.texts(tree).contains("商业街"), 5000));
        // The node menu enables 单元管理 for a street (街巷), not for a 楼栋.
        View node = showing(tree, "商业街");
        // The label is climbed to the tree's direct child, its row, which getPositionForView
        // needs.
        while (node.getParent() != tree)
            node = (View) node.getParent();
        tree.getOnItemLongClickListener().onItemLongClick(tree, node, tree.getPositionForView(node), 0);
        View unitItem = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menuUnit);
        assertTrue(unitItem.isEnabled());
        unitItem.performClick();
        // The unit dialog is the top of dialogStack once a window there holds the units grid.
        assertTrue(host.waitFor(() -> !AppUtils.dialogStack.isEmpty()
                && AppUtils.dialogStack.get(AppUtils.dialogStack.size() - 1).findViewById(R.id.units) != null, 5000));
        android.view.Window units = AppUtils.dialogStack.get(AppUtils.dialogStack.size() - 1).getWindow();
        DragGridView grid = units.findViewById(R.id.units);
        host.idle();

        // A "-" alone in 从 is no number: the field shakes and nothing is built.
        String shown = AppDriver.texts(grid).toString();
        ((android.widget.EditText) units.findViewById(R.id.from)).setText("-");
        ((android.widget.EditText) units.findViewById(R.id.to)).setText("3");
        // The grid's texts are compared before and after, so any change fails the test.
        units.findViewById(R.id.btnBuild).performClick();
        assertEquals(shown, AppDriver.texts(grid).toString());

        // The first unit dropped on the second swaps them.
        View second = grid.getChildAt(1);
        // The drop point is the center of the second cell, taken from its left, top and size.
        drag(grid, 0, second.getLeft() + second.getWidth() / 2f, second.getTop() + second.getHeight() / 2f);
        // btn2, the dialog's save button, is enabled once the order has changed.
        assertTrue(units.findViewById(R.id.btn2).isEnabled());
        // The last one dropped outside every cell is removed once confirmed.
        drag(grid, 3, grid.getWidth() / 2f, grid.getHeight() + 500);
        // Index 3 is dropped 500 px below the grid. The confirmation names 5号, so after the swap
        // the units read 2号, 1号, 3号, 5号.
        String ask = AppDriver.texts(AppUtils.dialogStack.get(AppUtils.dialogStack.size() - 1).getWindow().getDecorView()).toString();
        assertTrue(ask, ask.contains("5号"));
        // btn2 on the confirmation removes the unit.
        stub.Session.press(host, R.id.btn2);
        assertEquals("[2号, 1号, 3号]", AppDriver.texts(grid).toString());

        units.findViewById(R.id.btn2).performClick();
        // The save reaches building 6 in the store as a JSON array in the order shown.
        assertTrue(host.waitFor(() -> storedUnits().equals("[\"2号\",\"1号\",\"3号\"]"), 5000));
    }

    String storedUnits() {
        try {
            // JSON errors become unchecked, so callers such as the waitFor lambda need no throws
            // clause.
            return server.store.byId("buildings", 6).getJSONArray("unit").toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view under root whose own text is this. */
    static View showing(View root, String text) {
        // Matches a TextView's own whole text exactly, unlike find, which matches text anywhere
        // under a view. The walk is depth first, parent first.
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString()))
            return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = showing(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }
}
