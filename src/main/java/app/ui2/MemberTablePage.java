/*
 * Shows family-member search results in a table and handles the dialog buttons around them.
 * refreshTable rebuilds the data rows from the rows array under a kept first row. onClick handles
 * several buttons: btn1 closes the dialog; btn2 with tag 0 asks to confirm a relation change for
 * the selected row, and with tag 1 closes the dialog; btnSearch sends a name search. The relation
 * change goes through RelationClickListener with the ActivityMember reached via resultCallback.
 * The search reply is routed through CallbackDispatcher with code 17 and this page.
 */
package app.ui2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MemberTablePage implements View.OnClickListener {
    public LayoutInflater inflater;
    public JSONArray rows;
    public Activity activity;
    public TableLayout table;
    public EditText searchInput;
    public SpinnerEx relationInput;
    public Button searchButton;
    /**
     * Index of the chosen entry in rows. It is -1 after every refresh.
     */
    public int selectedRow;
    public ArrayList items;
    public MemberResultCallback resultCallback;
    public ActionClickListener rowClickListener;

    /**
     * Static and driven only by the page's fields. inflater, table, rows and rowClickListener must
     * be set before the call.
     */
    public static void refreshTable(MemberTablePage page) {
        Activity activity = page.activity;
        LayoutInflater inflater = page.inflater;
        TableLayout table = page.table;
        int rowCount = table.getChildCount();
        // Child 0 is kept, and index 1 is removed repeatedly because the later children shift
        // down. With 5 children, 4 removals leave 1.
        for (int i = 1; i < rowCount; i++) {
            table.removeViewAt(1);
        }
        // Old row indexes no longer match the new rows, so the selection is cleared.
        page.selectedRow = -1;
        rowCount = page.rows.length();
        for (int i = 0; i < rowCount; i++) {
            try {
                JSONObject item = page.rows.getJSONObject(i);
                // Each row has four cells: id, group, name and address. If a field is missing,
                // getString throws and that row is never added, but later rows still get their own
                // index i as view id, so ids stay aligned with rows.
                TableRow row = new TableRow(activity);
                row.setBackgroundResource(R.drawable.bg_row);
                TextView textView = (TextView)inflater.inflate(R.layout.table_text_right,null);
                textView.setText(item.getString("id"));
                row.addView(textView);
                textView = (TextView)inflater.inflate(R.layout.table_text_center,null);
                textView.setText(item.getString("group"));
                row.addView(textView);
                textView = (TextView)inflater.inflate(R.layout.table_text_center,null);
                textView.setText(item.getString("name"));
                row.addView(textView);
                textView = (TextView)inflater.inflate(R.layout.table_text_left,null);
                textView.setText(item.getString("address"));
                row.addView(textView);
                // The view id is the row's position in rows, and the tag is its JSON item, so the
                // click listener can find the entry again.
                row.setId(i);
                row.setTag(item);
                row.setOnClickListener(page.rowClickListener);
                table.addView(row);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onClick(View v) {
        final int viewId = v.getId();
        Activity activity = this.activity;
        // A second click on the same view id that AppUtils.isDuplicateClick reports as a repeat is
        // dropped.
        if (AppUtils.isDuplicateClick(viewId)) {//防重复点击
            return;
        }
        if (viewId == R.id.btn1) AppUtils.dismissTopDialog();
        else if (viewId == R.id.btn2) {
            // The button's tag must be an Integer. Values other than 0 and 1 do nothing.
            final int result = (int) v.getTag();
            if (result == 0) {
                SpinnerEx textInput = this.relationInput;
                // An empty relation shakes the input with a prompt and sends nothing.
                if (textInput.getText().length() > 0) {
                    try {
                        // selectedRow must point into rows. Otherwise getJSONObject throws, and
                        // the catch only prints the trace.
                        JSONObject selectedJson = this.rows.getJSONObject(this.selectedRow);
                        final int uid = selectedJson.getInt("id");
                        final String uname = selectedJson.getString("name");
                        final String relation = textInput.getText().toString();
                        final MemberResultCallback callback = this.resultCallback;
                        ActivityMember member = callback.activity;
                        String text = member.getResources().getString(
                                R.string.changes_to_family_confirm,
                                member.selectedName, uname, relation);
                        // Only a confirmation dialog is shown here. The change itself runs in
                        // RelationClickListener once the user presses OK.
                        AppUtils.showDualButtonMixed(member.rootActivity, R.string.confirm_title,
                                text, R.string.alert_btn_cancel, R.string.alert_btn_ok,
                                0, new RelationClickListener(member, uid, uname, relation));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else AppUtils.shakeWithResMessage(activity, textInput, R.string.relationPrompt);
            } else if (result == 1) AppUtils.dismissTopDialog();
        } else if (viewId == R.id.btnSearch) {
            EditText editText = this.searchInput;
            AppUtils.hideKeyboard(activity, editText);
            try {
                JSONObject json = new JSONObject();
                json.put("name", editText.getText().toString());
                // Each search asks for at most 10 rows, matching the entered name.
                json.put("rows", 10);
                // The button is disabled and progress is shown before the task starts. Nothing in
                // this method enables the button again.
                this.searchButton.setEnabled(false);
                AppUtils.showProgress(activity);
                JsonRequestTask asyncTask = new JsonRequestTask("family.gsp?a=search", json.toString(), new CallbackDispatcher(17,this));
                asyncTask.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
