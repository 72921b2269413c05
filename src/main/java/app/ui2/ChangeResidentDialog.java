/*
 * Shows a dialog that searches residents by name, lists the matches in a table and opens the
 * member screen, either for the chosen resident or as a new entry under the searched name. The
 * constructor builds the window, wires the search, next and add buttons to onClick, and pre-fills
 * the name from the shared AppUtils.extraJson. The search button posts a queryName request whose
 * reply goes to an ActionHandler built with this dialog. fillTable rebuilds the rows from
 * residents and resets the selection, and taps on rows go to rowClickListener. Cancel clears
 * extraJson before closing the top dialog.
 */
package app.ui2;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.core.ActionHandler;

import com.dradevex.cims.ActivityMember;
import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChangeResidentDialog implements View.OnClickListener
{
    public final BaseActivity activity;

    public final TableLayout tableLayout;

    public final LayoutInflater inflater;

    public final Button nextButton;
    public final Button addButton;

    public final EditTextEx nameInput;

    /**
     * One listener is shared by every table row; each row carries its index as view id and its
     * JSON object as tag, so the listener can tell the rows apart.
     */
    public final ActionClickListener rowClickListener = new ActionClickListener(0x1, this);

    /**
     * -1 means no row is chosen; fillTable resets it to -1 on every rebuild, and the next button
     * reads it as an index into residents.
     */
    public int selectedIndex = -1;
    /**
     * Search results, one JSON object per table row; fillTable iterates over it, so it must be set
     * before that call.
     */
    public JSONArray residents;
    /**
     * Name given to the member screen when the add button is used.
     */
    public String searchName;

    public ChangeResidentDialog(BaseActivity baseActivity)
    {
        this.activity = baseActivity;
        this.inflater = baseActivity.getLayoutInflater();

        // The window comes from AppUtils.showIconDialog with this object as its click listener,
        // and every view below is looked up inside that window.
        Window dialogWindow = AppUtils.showIconDialog(baseActivity, R.layout.dialog_change, R.drawable.ic_person_switch, R.string.titleChange, this);
        CommonUtils commonUtils = CommonUtils.getInstance();
        commonUtils.getClass();
        CommonUtils.addOverlayToWindow(baseActivity, dialogWindow);

        dialogWindow.findViewById(R.id.btnSearch).setOnClickListener(this);

        this.nextButton = dialogWindow.findViewById(R.id.btn2);
        this.nextButton.setOnClickListener(this);

        this.addButton = dialogWindow.findViewById(R.id.btn3);
        this.addButton.setOnClickListener(this);
        // Both add and next start disabled; next is disabled again on each search, so it cannot
        // act on the old selection while a query is running.
        this.addButton.setEnabled(false);

        this.nameInput = dialogWindow.findViewById(R.id.name);
        this.tableLayout = dialogWindow.findViewById(R.id.list);

        this.nextButton.setEnabled(false);
        this.nameInput.requestFocus();

        // When another screen left a JSON in AppUtils.extraJson, its householder value pre-fills
        // the name box; a missing key only logs the JSONException and leaves the box as it was.
        if (AppUtils.extraJson != null)
        {
            try
            {
                this.nameInput.setText(AppUtils.extraJson.getString("householder"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the table from dialog.residents with eight cells per row: rid text, community name
     * from cid, householder, relation, name, gender, birthday and address. removeViews keeps the
     * first child and drops the rest; when only that child is present the count is 0 and nothing
     * is removed.
     */
    public static void fillTable(ChangeResidentDialog dialog)
    {
        LayoutInflater inflater = dialog.inflater;

        dialog.tableLayout.removeViews(1, dialog.tableLayout.getChildCount() - 1);
        dialog.selectedIndex = -1;

        TextView cell;
        for (int i = 0, size = dialog.residents.length(); i < size; i++)
        {
            try
            {
                // A row object without a required key throws inside the try. The row is added to
                // the table only at the end, so the whole row is skipped and the loop goes on with
                // the next index.
                JSONObject row = dialog.residents.getJSONObject(i);
                TableRow tableRow = new TableRow(dialog.activity);
                tableRow.setBackgroundResource(R.drawable.bg_row);

                cell = (TextView) inflater.inflate(R.layout.table_text_center, null);
                AppUtils.setRidText(row, cell);
                tableRow.addView(cell);

                cell = (TextView) inflater.inflate(R.layout.table_text_center, null);
                cell.setText(AppUtils.communityName(row.getInt("cid")));
                tableRow.addView(cell);

                cell = (TextView) inflater.inflate(R.layout.table_text_center, null);
                cell.setText(row.getString("householder"));
                tableRow.addView(cell);

                cell = (TextView) inflater.inflate(R.layout.table_text_center, null);
                cell.setText(row.getString("relation"));
                tableRow.addView(cell);

                cell = (TextView) inflater.inflate(R.layout.table_text_center, null);
                cell.setText(row.getString("name"));
                tableRow.addView(cell);

                cell = (TextView) inflater.inflate(R.layout.table_text_center, null);
                cell.setText(row.getString("gender"));
                tableRow.addView(cell);

                cell = (TextView) inflater.inflate(R.layout.table_text_center, null);
                // birthday is optional; without it the cell stays empty but is still added, so the
                // address keeps its column.
                if (row.has("birthday"))
                {
                    cell.setText(row.getString("birthday"));
                }
                tableRow.addView(cell);

                cell = (TextView) inflater.inflate(R.layout.table_text_left, null);
                cell.setText(row.getString("address"));
                tableRow.addView(cell);

                // The id is the index into residents and the tag is the row object, which lets the
                // click listener map a tap back to its data.
                tableRow.setId(i);
                tableRow.setTag(row);
                tableRow.setOnClickListener(dialog.rowClickListener);
                dialog.tableLayout.addView(tableRow);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onClick(View v)
    {
        // Repeated clicks on the same view id are filtered out by AppUtils before any action runs.
        int viewId = v.getId();
        if (AppUtils.isDuplicateClick(viewId))
        {
            return;
        }
        BaseActivity baseActivity = this.activity;

        switch (viewId)
        {
            case R.id.btnSearch:
                EditTextEx inputName = this.nameInput;
                AppUtils.hideKeyboard(baseActivity, inputName);

                try
                {
                    // The request carries the current text of the name box under name. The reply
                    // goes to an ActionHandler built with this dialog and the request.
                    JSONObject request = new JSONObject().put("name", inputName.getText());
                    this.nextButton.setEnabled(false);
                    AppUtils.showProgress(baseActivity);
                    new JsonRequestTask("resident.gsp?a=queryName", request.toString(), new ActionHandler(this, request, 20, false)).execute();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.btn2:
                try
                {
                    // With no row chosen, selectedIndex is -1, so getJSONObject throws a
                    // JSONException and the jsonError toast shows instead of opening the screen.
                    JSONObject resident = this.residents.getJSONObject(this.selectedIndex);
                    Intent intent = new Intent(baseActivity, ActivityMember.class);

                    // For an existing resident, the member screen receives the resident's fid and
                    // name.
                    intent.putExtra("fid", resident.getInt("fid"));
                    intent.putExtra("name", resident.getString("name"));
                    baseActivity.startActivity(intent);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    AppUtils.showToastRes(baseActivity, R.string.jsonError);
                }
                break;
            case R.id.btn3:
                Intent intent = new Intent(baseActivity, ActivityMember.class);

                // Add opens the member screen with only the searched name and no fid.
                intent.putExtra("name", this.searchName);
                baseActivity.startActivity(intent);
                break;
            case R.id.btn1:
                // Clearing extraJson keeps this prefill from reaching the next dialog that reads
                // it.
                AppUtils.extraJson = null;
                AppUtils.dismissTopDialog();
                break;
        }
    }
}
