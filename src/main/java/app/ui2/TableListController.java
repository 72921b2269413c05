/*
 * Drives a search dialog that lists families or residents in a table and lets the user pick one;
 * type above zero means families, otherwise residents. A search click posts the query, with its
 * reply going to CallbackDispatcher3 with code 16. populateTable rebuilds the table from rows,
 * each row keeping its JSON object as tag and its array position as id, with clicks going to
 * rowClickListener. The confirm button passes the row at selectedIndex to selectListener.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dradevex.cims.ActivityTag;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TableListController implements View.OnClickListener {
    public EditText searchBox;
    public Button searchButton;
    public ActionClickListener rowClickListener;
    public TagResponseHandler selectListener;
    public LayoutInflater inflater;
    public ActivityTag activity;
    public Spinner spinner;
    public TableLayout table;
    public JSONArray rows;
    /**
     * selectedIndex is -1 after each rebuild until a row is chosen; type above zero selects family
     * mode.
     */
    public int selectedIndex, type;

    public static void populateTable(TableListController owner) {
        TableLayout table = owner.table;
        final int viewCount = table.getChildCount();
        // remove all children except the first.
        for (int i = 1; i < viewCount; i++) {
            table.removeViewAt(1);
        }
        // A rebuild clears the selection, since old indexes may not match the new rows.
        owner.selectedIndex = -1;
        JSONArray tables = owner.rows;
        final int rowCount = tables.length();
        ActionClickListener listener = owner.rowClickListener;
        int attachView = owner.type;
        JSONObject rowData;
        TableRow row;
        TextView tableItem;
        int i;
        ActivityTag activity = owner.activity;
        LayoutInflater inflater = owner.inflater;

        // Family rows get four cells (id, group, name, address); resident rows get six.
        if (attachView > 0) {
            // populate family table.
            for (i = 0; i < rowCount; i++) {
                try {
                    // A missing key makes getString throw, so the half-built row is never added
                    // and the loop goes on with the next entry.
                    rowData = tables.getJSONObject(i);
                    row = new TableRow(activity);
                    row.setBackgroundResource(R.drawable.bg_row);

                    // id.
                    tableItem = (TextView) inflater.inflate(R.layout.table_text_right, null);
                    tableItem.setText(rowData.getString("id"));
                    row.addView(tableItem);

                    // group.
                    tableItem = (TextView) inflater.inflate(R.layout.table_text_center, null);
                    tableItem.setText(rowData.getString("group"));
                    row.addView(tableItem);

                    // name.
                    tableItem = (TextView) inflater.inflate(R.layout.table_text_center, null);
                    tableItem.setText(rowData.getString("name"));
                    row.addView(tableItem);

                    // address.
                    tableItem = (TextView) inflater.inflate(R.layout.table_text_left, null);
                    tableItem.setText(rowData.getString("address"));
                    row.addView(tableItem);

                    // The row id is the index into rows, so onClick can fetch the same object; a
                    // row dropped by a JSONException leaves a gap in ids instead of shifting later
                    // ones.
                    row.setId(i);
                    row.setTag(rowData);
                    row.setOnClickListener(listener);
                    table.addView(row);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // populate resident table.
            for (i = 0; i < rowCount; i++) {
                try {
                    rowData = tables.getJSONObject(i);
                    row = new TableRow(activity);
                    row.setBackgroundResource(R.drawable.bg_row);

                    // id.
                    tableItem = (TextView) inflater.inflate(R.layout.table_text_right, null);
                    tableItem.setText(rowData.getString("id"));
                    row.addView(tableItem);

                    tableItem = (TextView) inflater.inflate(R.layout.table_text_center, null);
                    // The second resident cell is filled by AppUtils.setRidText from the whole row
                    // object.
                    AppUtils.setRidText(rowData, tableItem);
                    row.addView(tableItem);

                    // name.
                    tableItem = (TextView) inflater.inflate(R.layout.table_text_center, null);
                    tableItem.setText(rowData.getString("name"));
                    row.addView(tableItem);

                    // gender.
                    tableItem = (TextView) inflater.inflate(R.layout.table_text_center, null);
                    tableItem.setText(rowData.getString("gender"));
                    row.addView(tableItem);

                    // birthday, may be absent.
                    tableItem = (TextView) inflater.inflate(R.layout.table_text_center, null);
                    // A missing birthday leaves the cell empty, so the row still has six cells.
                    if (rowData.has("birthday")) {
                        tableItem.setText(rowData.getString("birthday"));
                    }
                    row.addView(tableItem);

                    // address.
                    tableItem = (TextView) inflater.inflate(R.layout.table_text_left, null);
                    tableItem.setText(rowData.getString("address"));
                    row.addView(tableItem);

                    row.setId(i);
                    row.setTag(rowData);
                    row.setOnClickListener(listener);
                    table.addView(row);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
   
   
    @Override
    public final void onClick(View view) {        
        final int value, viewId;
        value = viewId = view.getId();
        // Repeated clicks on the same view are filtered out by AppUtils.isDuplicateClick.
        if (AppUtils.isDuplicateClick(viewId))
            return;

        if (viewId == R.id.btn1) {
            AppUtils.dismissTopDialog();
        } else if (viewId == R.id.btn2) {
            try {
                // With no row chosen, selectedIndex is -1, getJSONObject throws and the click only
                // prints the stack trace.
                JSONObject rowData = this.rows.getJSONObject(this.selectedIndex);
                int familyId = rowData.getInt("id");
                String familyName = rowData.getString("name");
                // The row's id and name are passed along with the full object.
                this.selectListener.queryTag(familyId, familyName, rowData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (value == R.id.btnSearch) {
            String url;
            try {
                JSONObject jsonTree = new JSONObject();
                JSONObject searchTree = new JSONObject();
                int tType = this.type;
                EditText searchBox = this.searchBox;
                // Family search sends name and a row limit of 10; resident search nests name and
                // the spinner position, as active, under search, also with 10 rows.
                if (tType > 0) {
                    url = "family.gsp?a=search";  //searchFamily
                    jsonTree.put("name", searchBox.getText().toString());
                    jsonTree.put("rows", 10);
                } else {
                    searchTree.put("name", searchBox.getText().toString());
                    searchTree.put("active", this.spinner.getSelectedItemPosition());
                    jsonTree.put("search", searchTree);
                    jsonTree.put("rows", 10);
                    // Only the resident search disables the search button here.
                    this.searchButton.setEnabled(false);

                    url = "resident.gsp?a=search"; //searchResident
                }
                AppUtils.showProgress(this.activity);
                new JsonRequestTask(url, jsonTree.toString(), new CallbackDispatcher3(16, this)).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
