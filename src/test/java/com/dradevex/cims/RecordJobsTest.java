/*
 * Drives the record screens end to end under Robolectric. Each test logs in, opens a tile from the
 * main screen through openTile, and acts on rows through long-click popup menus and dialogs. It
 * then checks both the rendered texts and the fake server's store. The helpers walk the view tree
 * (find, collect, row), reach the latest popup window and the top of AppUtils.dialogStack, and
 * wait on host.waitFor until AppUtils.pendingCount drops to zero, so assertions run only after
 * requests settle. png seeds the store with a 7x3 picture whose shape showsStoredPicture later
 * recognises once Glide has loaded it.
 */
package com.dradevex.cims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.ui2.AppUtils;
import stub.AppDriver;
import stub.Session;

/** Jobs 28-30: tags, archives and photos, custom tables, run from the main screen's tiles. */
public class RecordJobsTest extends AppTest {

    /** The first shown view under root with this id (and this tag, when tag is not null). */
    static View find(View root, int id, Object tag) {
        // Depth-first and pre-order: the root is tested before its children, so a matching parent
        // wins over a matching descendant. A null tag matches any tag; a non-null tag must equal
        // the view's tag object.
        if (root.getId() == id && (tag == null || tag.equals(root.getTag())))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are searched in index order, and the first non-null hit ends the loop.
                View v = find(((ViewGroup) root).getChildAt(i), id, tag);
                if (v != null)
                    return v;
            }
        // Callers such as openTile call performClick straight on the result, so a missing tab or
        // tile fails there with a NullPointerException rather than an assertion.
        return null;
    }

    /** On the main screen: picks the tab, then clicks the tile it shows; returns the screen it opens. */
    Activity openTile(Activity main, String tab, int tileId, String title) throws Exception {
        // Tab buttons all share R.id.tab and differ only by their tag, so the tab name passed in
        // must equal that tag.
        find(main.getWindow().getDecorView(), R.id.tab, tab).performClick();
        // Tiles are built only after the tab is chosen, so the tile is polled for until it appears
        // with the title as its tag, for up to 5000 ms.
        assertTrue(host.waitFor(() -> find(main.getWindow().getDecorView(), tileId, title) != null, 5000));
        find(main.getWindow().getDecorView(), tileId, title).performClick();
        // The screen is read right after the click and before the wait below, so it is the
        // activity the tile started.
        Activity screen = host.top();
        // This wait is not asserted: a screen whose loading never settles is still returned, and
        // the caller's own waits decide the test.
        host.waitFor(() -> AppUtils.pendingCount == 0, 5000);
        return screen;
    }

    /** The screen on top now. */
    Activity onTop() {
        try {
            return host.top();
        } catch (Exception e) {
            // host.top() declares a checked exception; wrapping it lets onTop be called inside the
            // waitFor lambdas, which cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    static String texts(Activity a) {
        return AppDriver.texts(a.getWindow().getDecorView()).toString();
    }

    /** The view of the popup menu shown last (the row menus are PopupWindows). */
    static View popup() {
        // Only the most recent popup window is returned, so this must be read right after the
        // long-click or menu button that opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static android.app.Dialog topDialog() {
        // Takes the last entry of AppUtils.dialogStack as the dialog in front; with an empty stack
        // this throws, which is why waits test isEmpty first.
        return AppUtils.dialogStack.get(AppUtils.dialogStack.size() - 1);
    }

    /** The first body row of a table screen showing this text. */
    static View row(Activity a, String text) {
        // Only the direct children of R.id.list are scanned. contains on the row's text list needs
        // one text to equal the given text exactly, not merely include it.
        ViewGroup list = a.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppDriver.texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        return null;
    }

    @Test
    public void aTagsValuesAreEditedFromTheTagListAndShowWhenItOpensAgain() throws Exception {
        Activity main = loginAs("admin", "admin123");
        Activity tag = openTile(main, "tags", R.id.tags, "党员");
        assertTrue(host.waitFor(() -> row(tag, "张伟") != null, 5000));
        assertTrue(texts(tag).contains("幸福社区第一支部"));

        // The long-click opens the row's PopupWindow menu, whose remark entry opens a dialog with
        // an input field.
        row(tag, "张伟").performLongClick();
        popup().findViewById(R.id.menuRemark).performClick();
        // The dialog appears asynchronously, so the wait requires both a non-empty stack and an
        // R.id.input on its top dialog before the field is read.
        assertTrue(host.waitFor(() -> !AppUtils.dialogStack.isEmpty() && topDialog().findViewById(R.id.input) != null, 5000));
        android.widget.EditText branch = topDialog().findViewById(R.id.input);
        branch.setText("幸福社区第二支部");
        // btn2 confirms the dialog, and the save request follows.
        Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(() -> texts(tag).contains("幸福社区第二支部"), 5000));
        // Also checks the server copy: record 1 of "tagged" holds the new value under data.branch.
        assertEquals("幸福社区第二支部", server.store.byId("tagged", 1).getJSONObject("data").getString("branch"));

        // Finishing and reopening forces a fresh load from the server, so the last assertion
        // proves the value was stored and not just patched into the shown list.
        tag.finish();
        Activity again = openTile(main, "tags", R.id.tags, "党员");
        assertTrue(host.waitFor(() -> row(again, "张伟") != null, 5000));
        assertTrue(texts(again), texts(again).contains("幸福社区第二支部"));
    }

    /** A small picture as the server stores it (base64 PNG bytes), 7x3 pixels. */
    static String png() throws Exception {
        // A 7x3 size gives a non-square 7:3 shape that stays recognisable after Glide scales it to
        // fit the view.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(7, 3, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        // The base64 text is what the seeded images records carry under "data".
        return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The bitmap an image view shows once Glide has loaded it, or null. */
    static android.graphics.Bitmap shown(android.widget.ImageView v) {
        android.graphics.drawable.Drawable d = v.getDrawable();
        // Until Glide delivers, the drawable is not a BitmapDrawable or is null, so null comes
        // back and callers poll.
        return d instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap() : null;
    }

    /** A picture the server sent, as Glide shows it (fitted to the view): the stored 7:3 shape. */
    static boolean showsStoredPicture(android.widget.ImageView v) {
        android.graphics.Bitmap b = shown(v);
        // Compares aspect ratios without division. A 7x3 bitmap gives 7*3 - 3*7 = 0, and a 14x6
        // one gives 42 - 42 = 0. A 15x6 bitmap gives 45 - 42 = 3, which passes, while a 6x6 square
        // gives 18 - 42 = -24 and fails.
        return b != null && Math.abs(b.getWidth() * 3 - b.getHeight() * 7) < 7;
    }

    @Test
    public void anArchiveOpensFromItsListAndItsPicturesShowFromTheServer() throws Exception {
        // Seeded before login with t "archive" and fid 1, so the archive opened below finds one
        // page to show.
        server.store.save("images", new org.json.JSONObject().put("t", "archive").put("fid", 1).put("it", 0)
                .put("title", "消防通道").put("ts", 1733200100).put("timer", 1733200100).put("data", png()));
        Activity main = loginAs("admin", "admin123");
        Activity list = openTile(main, "twda", R.id.twda, "社区公告");
        assertTrue(host.waitFor(() -> row(list, "冬季消防安全提示") != null, 5000));
        // The list must show this tile's entry and leave out the other title.
        assertTrue(texts(list), !texts(list).contains("重阳节敬老活动"));

        row(list, "冬季消防安全提示").performClick();
        assertTrue(host.waitFor(() -> onTop() instanceof ActivityArchive, 5000));
        Activity archive = host.top();
        assertTrue(texts(archive), texts(archive).contains("冬季消防安全提示") && texts(archive).contains("张管理"));

        // The fab opens the photo pager; "1 / 1" confirms that exactly the one seeded picture is
        // paged.
        archive.findViewById(R.id.fab).performClick();
        Activity photos = host.top();
        assertTrue(texts(photos), photos instanceof ActivityPhotos && texts(photos).contains("1 / 1"));
        // With a null tag, find returns the first R.id.image in the pager, which is the only page.
        android.widget.ImageView page = (android.widget.ImageView) find(photos.getWindow().getDecorView(), R.id.image, null);
        assertTrue(host.waitFor(() -> showsStoredPicture(page), 5000));

        // Tapping the page opens the single-photo screen, which loads the same stored picture
        // again.
        page.performClick();
        Activity photo = host.top();
        assertTrue(photo instanceof ActivityPhoto);
        assertTrue(host.waitFor(() -> showsStoredPicture(photo.findViewById(R.id.image)), 5000));
    }

    @Test
    public void theArchiveSearchKeepsOnlyTheMatchingTitles() throws Exception {
        // Adds a second notice of the same type, so the unfiltered list reports 2 loaded out of 2.
        server.store.save("archives", new org.json.JSONObject().put("type", "社区公告").put("title", "停水通知")
                .put("content", "<p>周三停水</p>").put("oper", "张管理").put("timer", 1733300000));
        Activity main = loginAs("admin", "admin123");
        Activity list = openTile(main, "twda", R.id.twda, "社区公告");
        android.widget.TextView result = list.findViewById(R.id.result);
        assertTrue(host.waitFor(() -> result.getText().toString().equals("加载 2 共 2 条"), 5000));
        // The newest first: the older notice is the second row.
        ((android.widget.EditText) list.findViewById(R.id.title)).setText("消防");
        // The search filters by the title text, so the count line drops to 1 of 1 and only the
        // matching row remains.
        list.findViewById(R.id.btnSearch).performClick();
        assertTrue(host.waitFor(() -> result.getText().toString().equals("加载 1 共 1 条"), 5000));
        assertTrue(host.waitFor(() -> row(list, "冬季消防安全提示") != null && row(list, "停水通知") == null, 5000));
    }

    @Test
    public void aResidentsPhotoShowsFromTheServerOnTheRecordOpenedFromATagList() throws Exception {
        // A "photo" image for fid 1 is what the resident record reaches through its showPhoto
        // button.
        server.store.save("images", new org.json.JSONObject().put("t", "photo").put("fid", 1).put("it", 0)
                .put("title", "照片").put("ts", 1733200100).put("timer", 1733200100).put("data", png()));
        Activity main = loginAs("admin", "admin123");
        Activity tag = openTile(main, "tags", R.id.tags, "党员");
        assertTrue(host.waitFor(() -> row(tag, "张伟") != null, 5000));
        row(tag, "张伟").performLongClick();
        // The person entry of the row menu opens the resident's full record screen.
        popup().findViewById(R.id.menuPerson).performClick();
        Activity record = host.top();
        assertTrue(record instanceof ActivityResidenter);
        // showPhoto is enabled only once the record has loaded; clicking it earlier would not
        // fetch the picture.
        assertTrue(host.waitFor(() -> AppUtils.pendingCount == 0 && record.findViewById(R.id.showPhoto).isEnabled(), 5000));

        record.findViewById(R.id.showPhoto).performClick();
        assertTrue(host.waitFor(() -> showsStoredPicture(record.findViewById(R.id.photo)), 5000));
        record.findViewById(R.id.photo).performClick();
        Activity photo = host.top();
        assertTrue(photo instanceof ActivityPhoto);
        assertTrue(host.waitFor(() -> showsStoredPicture(photo.findViewById(R.id.image)), 5000));
    }

    /** On a custom table's edit screen: types into the n-th field of this kind and saves. */
    Activity saveForm(int fieldId, int n, String text) throws Exception {
        // Precondition: the table edit screen is on top; anything else fails the assertion at
        // once.
        Activity edit = host.top();
        assertTrue(edit instanceof ActivityTableEdit);
        List<View> fields = new java.util.ArrayList<>();
        // collect gathers matching views in layout pre-order, so n counts fields of that kind in
        // on-screen order; an n past the end throws.
        collect(edit.findViewById(R.id.table), fieldId, fields);
        ((android.widget.EditText) fields.get(n)).setText(text);
        edit.findViewById(R.id.btnSave).performClick();
        // Saving counts as done only when no request is pending and the edit screen is finishing;
        // the screen on top after that is the one beneath it.
        assertTrue(host.waitFor(() -> AppUtils.pendingCount == 0 && edit.isFinishing(), 5000));
        return host.top();
    }

    static void collect(View v, int id, List<View> out) {
        // Visits every view once with no early stop, adding a parent before its children, so the
        // list holds all matches in layout order.
        if (v.getId() == id)
            out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    @Test
    public void aRowAddedToACustomTableAndThenEditedIsStoredAndListedAgain() throws Exception {
        Activity main = loginAs("admin", "admin123");
        Activity table = openTile(main, "zdbg", R.id.zdbg, "志愿者登记");
        assertTrue(host.waitFor(() -> row(table, "李娜") != null, 5000));

        table.findViewById(R.id.btnMainMenu).performClick();
        // The add entry of the table's main menu opens an empty edit form.
        popup().findViewById(R.id.menuAdd).performClick();
        // Saving must return to the same table screen instance, not a new one.
        assertEquals(table, saveForm(R.id.input, 0, "周敏"));
        assertTrue(host.waitFor(() -> row(table, "周敏") != null, 5000));
        assertEquals("加载 2 共 2 条", ((android.widget.TextView) table.findViewById(R.id.result)).getText().toString());
        org.json.JSONObject stored = server.store.find("tableRows", "name", "周敏");
        // The stored row records which custom table it belongs to.
        assertEquals("志愿者登记", stored.getString("table"));

        // The new row is the second: its edit must land on it, not on the first.
        row(table, "周敏").performLongClick();
        popup().findViewById(R.id.menuEdit).performClick();
        // The first number field of the form holds the hours checked on the server right after.
        saveForm(R.id.number, 0, "6");
        assertEquals(6, server.store.find("tableRows", "name", "周敏").getInt("hours"));
        assertTrue(host.waitFor(() -> AppDriver.texts(row(table, "周敏")).contains("6"), 5000));
        // The first row keeps its own value, showing that the edit touched only the chosen row.
        assertTrue(AppDriver.texts(row(table, "李娜")).contains("12"));

        // Reopening reloads from the server, so the edited value must come back from the store.
        table.finish();
        Activity again = openTile(main, "zdbg", R.id.zdbg, "志愿者登记");
        assertTrue(host.waitFor(() -> row(again, "周敏") != null, 5000));
        assertTrue(AppDriver.texts(row(again, "周敏")).contains("6"));
    }

    @Test
    public void aTableRowWithoutItsRequiredFieldIsRefusedBeforeItIsSent() throws Exception {
        Activity main = loginAs("admin", "admin123");
        Activity table = openTile(main, "zdbg", R.id.zdbg, "志愿者登记");
        assertTrue(host.waitFor(() -> row(table, "李娜") != null, 5000));
        table.findViewById(R.id.btnMainMenu).performClick();
        popup().findViewById(R.id.menuAdd).performClick();
        Activity edit = host.top();
        List<View> numbers = new java.util.ArrayList<>();
        collect(edit.findViewById(R.id.table), R.id.number, numbers);
        ((android.widget.EditText) numbers.get(0)).setText("3");
        edit.findViewById(R.id.btnSave).performClick();
        // Lets the main looper run so the validation toast is posted before it is read.
        host.idle();
        assertEquals("请输入", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A refused save leaves the screen open and sends no request, and the store still holds
        // only its one row.
        assertTrue(!edit.isFinishing() && AppUtils.pendingCount == 0);
        assertEquals(1, server.store.all("tableRows").size());
    }

    @Test
    public void removingATaggedResidentAsksFirstThenTakesThemOffTheServerAndTheList() throws Exception {
        Activity main = loginAs("admin", "admin123");
        Activity tag = openTile(main, "tags", R.id.tags, "党员");
        assertTrue(host.waitFor(() -> row(tag, "张伟") != null, 5000));
        row(tag, "张伟").performLongClick();
        popup().findViewById(R.id.menuRemove).performClick();
        // The confirmation dialog names both the tag and the resident before anything is sent.
        String ask = AppDriver.texts(topDialog().getWindow().getDecorView()).toString();
        assertTrue(ask, ask.contains("确定要从“党员”中移除“张伟”吗？"));
        Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(() -> AppUtils.pendingCount == 0 && row(tag, "张伟") == null, 5000));
        assertEquals("加载 0 共 0 条", ((android.widget.TextView) tag.findViewById(R.id.result)).getText().toString());
        // Removal is checked on both sides: no "tagged" record for the tag remains, and resident
        // 1's own tag array no longer lists it.
        assertEquals(0, server.store.where("tagged", "tag", "党员").size());
        assertTrue(!server.store.byId("residents", 1).optJSONArray("tag").toString().contains("党员"));
    }

    @Test
    public void aTableRemovedOnTheServerShowsItsErrorAndTheScreenCloses() throws Exception {
        Activity main = loginAs("admin", "admin123");
        // Another user removes the table after the menu was built.
        find(main.getWindow().getDecorView(), R.id.tab, "zdbg").performClick();
        assertTrue(host.waitFor(() -> find(main.getWindow().getDecorView(), R.id.zdbg, "志愿者登记") != null, 5000));
        // The table is removed after its tile exists but before the tap, so the screen opens for a
        // table the server no longer has.
        server.store.remove("tables", 1);
        find(main.getWindow().getDecorView(), R.id.zdbg, "志愿者登记").performClick();
        Activity table = host.top();
        assertTrue(host.waitFor(() -> !AppUtils.dialogStack.isEmpty()
                && AppDriver.texts(topDialog().getWindow().getDecorView()).toString().contains("没有这个表格"), 5000));
        // Dismissing the error dialog with btn1 finishes the table screen.
        Session.press(host, R.id.btn1);
        assertTrue(table.isFinishing());
    }
}
