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

public class WorkJobsTest extends AppTest {

    /** Logs in as admin with location allowed, as a person who accepted the permission. */
    private Activity main() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        Activity main = loginAs("admin", "admin123");
        assertTrue(main instanceof ActivityMain);
        return main;
    }

    /** The shown views with that id (and, if given, that tag). */
    static List<View> views(View root, int id, Object tag) {
        List<View> out = new ArrayList<>();
        find(root, id, tag, out);
        return out;
    }

    private static void find(View v, int id, Object tag, List<View> out) {
        if (v.getId() == id && (tag == null || tag.equals(v.getTag())))
            out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                find(((ViewGroup) v).getChildAt(i), id, tag, out);
    }

    private Activity clickTile(Activity main, int id, Object tag) throws Exception {
        host.waitFor(() -> !views(main.getWindow().getDecorView(), id, tag).isEmpty(), 5000);
        List<View> tiles = views(main.getWindow().getDecorView(), id, tag);
        assertTrue("no tile " + tag, !tiles.isEmpty());
        tiles.get(0).performClick();
        host.idle();
        return host.top();
    }

    /** The view showing exactly that text in the tree, or null. */
    static View withText(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof android.widget.TextView
                && text.equals(String.valueOf(((android.widget.TextView) root).getText())))
            return root;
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
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Clicks a row of the popup shown last (a menu item by id, or a spinner's choice by text). */
    void pick(Object idOrText) {
        View v = idOrText instanceof Integer ? popup().findViewById((Integer) idOrText) : withText(popup(), (String) idOrText);
        assertNotNull("no " + idOrText + " in the popup", v);
        v.performClick();
        host.idle();
    }

    /** Long-presses the list row that shows the text (the lists open a row's menu that way). */
    void longPress(Activity a, String text) {
        View v = withText(a.getWindow().getDecorView(), text);
        assertNotNull("no row " + text, v);
        while (!v.isLongClickable() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performLongClick();
        host.idle();
    }

    /** What the system does when a screen started for a result finishes: hands the result to its caller. */
    void returnTo(Activity caller, Activity finished) {
        host.idle();
        assertTrue(finished + " still open", finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        host.idle();
    }

    boolean shows(Activity a, String text) {
        return AppDriver.texts(a.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text));
    }

    void settle() throws Exception {
        host.waitFor(() -> AppUtils.pendingCount == 0, 5000);
    }

    /** Opens the inspections of a type from the main screen's 巡查走访 tab. */
    private ActivityInspect inspections(String type) throws Exception {
        Activity main = main();
        clickTile(main, R.id.tab, "xczf");
        ActivityInspect list = (ActivityInspect) clickTile(main, R.id.xczf, type);
        settle();
        return list;
    }

    @Test
    public void anInspectionGoesFromItsEditScreenToTheListAndBack() throws Exception {
        ActivityInspect list = inspections("安全巡查");
        assertTrue(shows(list, "1幢楼道"));
        list.findViewById(R.id.btnMainMenu).performClick();
        pick(R.id.menuAdd);
        ActivityInspectEdit edit = (ActivityInspectEdit) host.top();
        edit.buildingEdit.setText("二组5幢");
        edit.formFields.get(0).editText.setText("5幢车库");
        edit.formFields.get(1).spinner.performClick();
        pick("已整改");
        edit.findViewById(R.id.btnSave).performClick();
        settle();
        org.json.JSONObject saved = server.store.byId("inspects", 3);
        assertEquals("二组5幢", saved.getString("building"));
        assertEquals("已整改", saved.getJSONObject("data").getString("result"));
        assertEquals(1, saved.getInt("uin"));

        returnTo(list, edit);
        assertTrue(shows(list, "5幢车库") && shows(list, "共 2 条"));
        // The list opens the new record at once, loaded from the server.
        ActivityInspectEdit again = (ActivityInspectEdit) host.top();
        assertTrue(again != edit);
        settle();
        assertTrue(shows(again, "5幢车库") && shows(again, "已整改") && shows(again, "二组5幢"));
    }
}
