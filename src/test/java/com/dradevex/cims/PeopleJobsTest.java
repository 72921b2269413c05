package com.dradevex.cims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    Activity main() throws Exception {
        Activity main = loginAs("admin", "admin123");
        assertTrue(main instanceof ActivityMain);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return main;
    }

    static Dialog dialog() {
        return AppUtils.dialogStack.isEmpty() ? null : AppUtils.dialogStack.get(AppUtils.dialogStack.size() - 1);
    }

    void idle() throws Exception {
        host.waitFor(() -> AppUtils.pendingCount == 0, 5000);
    }

    /** Picks an entry of a SpinnerEx from its popup, as a person taps it. */
    void pick(SpinnerEx spinner, String text) {
        spinner.performClick();
        host.idle();
        View item = find(spinner.popupMenu.popup.getContentView(), text);
        assertNotNull("no entry " + text + " in " + AppDriver.texts(spinner.popupMenu.popup.getContentView()), item);
        item.performClick();
        host.idle();
    }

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

    static List<String> texts(Activity a) {
        return AppDriver.texts(a.getWindow().getDecorView());
    }

    /** Main screen, 人口变动: a new name, 添加, 迁入登记 with its address, then the input screen. */
    ActivityInput newResident(Activity main, String name) throws Exception {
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
        JSONObject saved = server.store.find("residents", "name", "赵新");
        assertEquals("330102199002151335", saved.getString("idCard"));
        assertEquals("1990-02-15", saved.getString("birthday"));
        assertEquals("户主", saved.getString("relation"));

        // 人员: the search finds the new resident; a tap opens the record.
        main.findViewById(R.id.personal).performClick();
        ActivityPersonal list = (ActivityPersonal) host.top();
        list.nameEdit.setText("赵新");
        list.findViewById(R.id.btnSearch).performClick();
        assertTrue(host.waitFor(() -> find(list.recyclerList, "赵新") != null, 5000));
        assertTrue(texts(list).contains("一组1幢1单元102"));
        View row = find(list.recyclerList, "赵新");
        while (row.getParent() != list.recyclerList)
            row = (View) row.getParent();
        row.performClick();
        Activity record = host.top();
        assertTrue(record instanceof ActivityResidenter);
        assertTrue(host.waitFor(() -> texts(record).contains("330102199002151335"), 5000));
        assertTrue(texts(record).contains("一组1幢1单元102"));

        // 统计 (status 全部, as it opens): the 10 people of the seed and the new one, 7 of them men.
        main.findViewById(R.id.total).performClick();
        ActivityTotal total = (ActivityTotal) host.top();
        total.findViewById(R.id.btnTotal).performClick();
        assertTrue(host.waitFor(() -> total.totalText.getText().length() > 0, 5000));
        assertEquals("11", total.totalText.getText().toString());
        assertEquals("7", total.maleText.getText().toString());
        assertEquals("4", total.femaleText.getText().toString());
    }
}
