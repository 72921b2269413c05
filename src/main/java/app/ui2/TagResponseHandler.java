/*
 * Serves ActivityTag both as a field-update callback and as a reply handler. onResult copies
 * returned values into the selected row under dot-prefixed keys and redraws that row. queryTag
 * sends a tag query whose reply goes to ResponseHandler2. In mode 1, onResponse reads the tag
 * definition: it decides edit rights, stores fields and members, builds the parallel column lists,
 * sets table headers, query keys and the column spinner, and then starts a search. Any other mode
 * treats the reply as a deletion of the selected row.
 */
package app.ui2;

import com.dradevex.cims.ActivityTag;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TagResponseHandler implements JsonCallback2, JsonCallback4 {
    /**
     * 1 handles the tag definition; any other value handles a row deletion.
     */
    public final int mode;
    public final ActivityTag tag;

    public TagResponseHandler(ActivityTag activityTag, int mode) {
        this.mode = mode;
        this.tag = activityTag;
    }

    @Override
    public void onResult(JSONObject values) {
        ActivityTag activityTag = this.tag;
        try {
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                // Each key is stored with a leading dot. For example, "age" with 30 becomes
                // ".age": 30 on the selected row.
                activityTag.selectedItem.putOpt("." + next, values.get(next));
            }
            // Only the row at selectedPosition is redrawn.
            activityTag.table.refreshRow(activityTag.selectedPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the top dialog and sends the id together with the activity's tagKey and familyId. id,
     * str and extra are handed to ResponseHandler2 for the reply.
     */
    public void queryTag(int id, String str, JSONObject extra) {
        ActivityTag activityTag = this.tag;
        AppUtils.dismissTopDialog();
        JSONObject request = new JSONObject();
        try {
            request.put("id", id);
            request.put("tag", activityTag.tagKey);
            request.put("family", activityTag.familyId);
            AppUtils.showProgress(activityTag);
            new JsonRequestTask("tag.gsp?a=query", request.toString(), new ResponseHandler2(activityTag, id, str, extra)).execute(new Void[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        ActivityTag activityTag = this.tag;
        switch (this.mode) {
            case 1:
                if (response != null) {
                    try {
                        int ret = response.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(activityTag, ret, response, new ClickListener(27, activityTag));
                            return;
                        }
                        // Screen density converts widths from dp to pixels. For example, a width
                        // of 120 at density 2.0 becomes 240.
                        float density = AppUtils.getDensity(activityTag);
                        JSONObject tagObject = response.getJSONObject("tag");
                        JSONArray opers = tagObject.getJSONArray("opers");
                        // The assignment inside the condition sets canEdit only when cTypeFilter
                        // is below 100. Without the permission, an empty opers list lets anyone
                        // edit; otherwise userFullName must match one entry.
                        if (AppUtils.cTypeFilter < 100 && !(activityTag.canEdit = AppUtils.hasPermission(1073741824L))) {
                            int operCount = opers.length();
                            if (operCount > 0) {
                                for (int i = 0; i < operCount; i++) {
                                    if (opers.getString(i).equals(AppUtils.userFullName)) {
                                        activityTag.canEdit = true;
                                    }
                                }
                            } else {
                                activityTag.canEdit = true;
                            }
                        }
                        // familyId becomes 1 only when "family" exists and is true, and 0
                        // otherwise. queryTag later sends this value as "family".
                        activityTag.familyId = tagObject.has("family") && tagObject.getBoolean("family") ? 1 : 0;
                        activityTag.fields = tagObject.getJSONArray("fields");
                        // members is never left null after this reply; a missing key yields an
                        // empty array.
                        if (tagObject.has("member")) {
                            activityTag.members = tagObject.getJSONArray("member");
                        } else {
                            activityTag.members = new JSONArray();
                        }
                        // memberMax and readme keep their earlier values when their keys are
                        // absent.
                        if (tagObject.has("memberMax")) {
                            activityTag.memberMax = tagObject.getInt("memberMax");
                        }
                        if (tagObject.has("readme")) {
                            activityTag.readme = tagObject.getString("readme");
                        }
                        JSONArray cols = tagObject.getJSONArray("cols");
                        ArrayList multipleFields = activityTag.arrayFields;
                        // arrayFields is cleared and refilled on each reply with "." plus the name
                        // of each field of type "multiple". For example, field "hobby" becomes
                        // ".hobby".
                        multipleFields.clear();
                        int fieldCount = activityTag.fields.length();
                        for (int i = 0; i < fieldCount; i++) {
                            JSONObject field = activityTag.fields.getJSONObject(i);
                            if (field.has("field") && field.has("type") && field.getString("type").equals("multiple")) {
                                multipleFields.add("." + field.getString("field"));
                            }
                        }
                        // The column lists below are appended to here, not cleared.
                        int colCount = cols.length();
                        int cType = AppUtils.cTypeFilter;
                        ArrayList layouts = activityTag.columnLayouts;
                        ArrayList widths = activityTag.columnWidths;
                        ArrayList sortable = activityTag.columnSortable;
                        ArrayList columnKeys = activityTag.columnKeys;
                        ArrayList labels = activityTag.columnLabels;
                        // With cTypeFilter at 100, a leading community column (label "社区") is
                        // added: 80 dp wide, centered and sortable. That extra column shifts
                        // positions by one, which nameIndex, the header count and the queryKeys
                        // lookup all account for.
                        if (cType == 100) {
                            columnKeys.add("cid");
                            labels.add("社区");
                            widths.add(Integer.valueOf((int) (80.0F * density)));
                            layouts.add(Integer.valueOf(R.layout.table_text_center));
                            sortable.add(Boolean.TRUE);
                        }
                        ArrayList multiple = activityTag.columnMultiple;
                        int nameIndex = 0;
                        for (int i = 0; i < colCount; i++) {
                            JSONObject col = cols.getJSONObject(i);
                            String key = col.getString("key");
                            columnKeys.add(key);
                            labels.add(col.getString("label"));
                            // nameIndex is the label position of the "name" column. For example,
                            // name at i = 2 gives 2, or 3 when the community column comes first.
                            // It stays 0 if no column is named "name".
                            if (key.equals("name")) {
                                if (AppUtils.cTypeFilter < 100) {
                                    nameIndex = i;
                                } else {
                                    nameIndex = i + 1;
                                }
                            }
                            // A positive width is scaled, 0 means a default of 200 dp, and a
                            // negative width is kept unscaled. At density 3, for example, 120
                            // gives 360 and 0 gives 600.
                            int width = col.getInt("width");
                            if (width > 0) {
                                width = (int) (width * density);
                            } else if (width == 0) {
                                width = (int) (200.0F * density);
                            }
                            widths.add(Integer.valueOf(width));
                            // Left alignment is the default, and any "align" value other than
                            // center or right keeps it.
                            int layout = R.layout.table_text_left;
                            if (col.has("align")) {
                                String align = col.getString("align");
                                switch (align) {
                                    case "center":
                                        layout = R.layout.table_text_center;
                                        break;
                                    case "right":
                                        layout = R.layout.table_text_right;
                                        break;
                                }
                            }
                            // Only the presence of "sortable" counts; its value is not read.
                            if (col.has("sortable")) {
                                sortable.add(Boolean.TRUE);
                            } else {
                                sortable.add(Boolean.FALSE);
                            }
                            layouts.add(Integer.valueOf(layout));
                            // contains compares whole strings against the dot-prefixed names, so
                            // only a column key that itself starts with "." matches.
                            if (multipleFields.contains(key)) {
                                multiple.add(Boolean.TRUE);
                            } else {
                                multiple.add(Boolean.FALSE);
                            }
                        }
                        // The header count includes the community column when it was added.
                        activityTag.table.setHeaders(AppUtils.cTypeFilter < 100 ? colCount : colCount + 1, "name", columnKeys, labels, widths, layouts, sortable, multiple);
                        for (int i = 0; i < colCount; i++) {
                            // queryKeys receives only the server's columns, skipping the community
                            // column at index 0 when cType is 100.
                            activityTag.queryKeys.put(columnKeys.get(cType == 100 ? i + 1 : i));
                        }
                        activityTag.columnSpinner.setupFromList(activityTag, labels, SpinnerEx.DISPLAY_MODE_SINGLE, false);
                        // The spinner starts on the "name" column's label, or on the first label
                        // if there is no name column.
                        activityTag.columnSpinner.selectItem(nameIndex, (String) labels.get(nameIndex));
                        activityTag.columnSpinner.setEnabled(true);
                        // The search runs only after headers, query keys and the spinner are set
                        // up.
                        activityTag.search();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToastRes(activityTag, R.string.error);
                }
                return;
            default:
                if (response != null) {
                    try {
                        int ret = response.getInt("ret");
                        if (ret > 0) {
                            AppUtils.showErrorDialog(activityTag, ret, response, null);
                        } else {
                            // removeRow returns the rows left, the count shown as loaded (as in
                            // ActivityTable's removal).
                            activityTag.loadedCount = activityTag.table.removeRow(activityTag.selectedPosition);
                            // totalCount drops by one for the removed row before the result text
                            // is refreshed.
                            activityTag.totalCount--;
                            activityTag.updateResultText();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null reply shows an error toast, and the table is left unchanged.
                    AppUtils.showToastRes(activityTag, R.string.error);
                }
                return;
        }
    }
}
