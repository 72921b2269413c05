/*
 * Reacts to row events in the unit list of ActivityUnits and supplies the display text for some
 * unit columns. A long press stores the row index and data on the activity and shows a unit popup,
 * created on first use and then reused. Two taps within 300 ms open unit details. setItemText
 * turns the JSON arrays under "house", "lease", "family" and "note" into name lists joined by "、".
 */
package app.ui2;

import android.view.View;

import app.core.ActionHandler;

import com.dradevex.cims.ActivityUnits;
import com.dradevex.cims.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UnitItemHandler implements ViewCallback {
    public final ActivityUnits activity;
    /**
     * One timestamp serves every row, so taps on two different rows count together. For example,
     * row A at 1000 ms then row B at 1200 ms opens the details of B.
     */
    public long lastClickTime;

    public UnitItemHandler(ActivityUnits activity) {
        this.activity = activity;
        this.lastClickTime = 0L;
    }

    @Override
    public boolean onItemLongClick(View view, int childCount, JSONObject itemData) {
        ActivityUnits unitsActivity = this.activity;
        // The index passed in is stored as pageIndex together with the row data, before the popup
        // is shown.
        unitsActivity.pageIndex = childCount;
        unitsActivity.unitData = itemData;
        // The popup is built on the first long press only; later presses reuse it with its
        // ActionHandler.
        if (unitsActivity.unitAdapter == null) {
            unitsActivity.unitAdapter = new MenuPopup();
            unitsActivity.unitAdapter.init(unitsActivity, R.layout.pop_menu_unit, false, new ActionHandler(unitsActivity));
        }
        unitsActivity.unitAdapter.show(view, false, 0, 0, 2, 2);
        return true;
    }

    // Joins the given property of every item that has it, separated by "、"
    public static String joinNames(String propertyName, JSONArray jsonArray) throws JSONException {
        StringBuilder result = new StringBuilder();
        int arrayLength = jsonArray.length();

        for (int i = 0; i < arrayLength; ++i) {
            JSONObject item = jsonArray.getJSONObject(i);
            if (item.has(propertyName)) {
                if (result.length() > 0) {
                    result.append("、");
                }
                result.append(item.getString(propertyName));
            }
        }
        return result.toString();
    }

    @Override
    public void onRowAction(int index, JSONObject data) {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - this.lastClickTime;
        
        // The first tap never opens details, since lastClickTime starts at 0. The time is updated
        // after every tap, so a third quick tap also counts as a double tap.
        if (timeDiff < 300L) {
            ActivityUnits unitsActivity = this.activity;
            unitsActivity.unitData = data;
            ActivityUnits.showUnitDetails(unitsActivity);
        }
        this.lastClickTime = currentTime;
    }

    @Override
    public void setItemText(JSONObject itemData, String fieldName, UnitInfo unitInfo) {
        // The field name itself is the fallback, so an unlisted field, or a listed one missing
        // from the data, shows its own name, such as "house".
        String displayValue = fieldName;

        try {
            switch (fieldName) {
                case "house":
                    if (itemData.has(fieldName)) {
                        displayValue = joinNames("owner", itemData.getJSONArray(fieldName));
                    }
                    break;
                case "lease":
                    if (itemData.has(fieldName)) {
                        displayValue = joinNames("lessee", itemData.getJSONArray(fieldName));
                    }
                    break;
                case "family":
                    if (itemData.has(fieldName)) {
                        String familyText = joinNames("name", itemData.getJSONArray(fieldName));
                        displayValue = familyText;
                        // "place" is read whenever "family" exists. If it is missing, the
                        // exception leaves displayValue as the family text already set. family
                        // [{name:"A"}] with place [{name:"B"}] gives "A、B", and an empty family
                        // list with that place gives "B".
                        String placeText = joinNames("name", itemData.getJSONArray("place"));
                        if (placeText.length() > 0) {
                            displayValue = familyText;
                            if (familyText.length() > 0) {
                                displayValue = familyText + "、";
                            }
                            displayValue = displayValue + placeText;
                        }
                    }
                    break;
                case "note":
                    if (itemData.has(fieldName)) {
                        displayValue = joinNames("note", itemData.getJSONArray(fieldName));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        unitInfo.text = displayValue;
    }
}
