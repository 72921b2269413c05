/*
 * Dialog for editing the unit list of a building node. It shows the current units in a draggable
 * grid and lets the user generate ranges of unit names from floor and number fields plus a suffix.
 * It can also clear the list and send the final list to the server. The constructor copies the
 * given JSON items into items, which UnitAdapter shares. The confirm button stays disabled until
 * the list changes, either through generation or through an adapter deletion.
 */
package app.ui2;

import android.app.Activity;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dradevex.cims.DragGridView;
import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UnitDialog implements View.OnClickListener {
    public final ArrayList items = new ArrayList();
    public final UnitAdapter adapter;
    public final Button confirmButton;
    public final EditTextEx floorFrom;
    public final EditTextEx floorTo;
    public final EditTextEx unitFrom;
    public final EditTextEx unitTo;
    public final SpinnerEx suffixSpinner;
    public final FamilyNode unitSource;
    /**
     * Matches strings made only of digits and hyphens, including the empty string.
     */
    public final Pattern digitPattern = Pattern.compile("([0-9]|-)*");
    public final Activity activity;

    public UnitDialog(Activity activity, FamilyNode unitSource, JSONArray items) throws JSONException {
        this.activity = activity;
        this.unitSource = unitSource;

        Window window = AppUtils.showIconTextDialog(activity, R.layout.dialog_unit, R.drawable.ic_building, unitSource.getPath(true), 0, this);
        String[] suffixArray = new String[]{"号", "室", "店", "层"};
        DragGridView gridView = window.findViewById(R.id.units);
        this.adapter = new UnitAdapter(this, activity);
        gridView.setAdapter(this.adapter);
        // One filter array is shared by all four number fields: at most five characters, plus the
        // pattern filter built from this dialog.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(5), new PatternInputFilter(this)};
        View floorLayout = window.findViewById(R.id.floorLine);
        floorFrom = window.findViewById(R.id.floor);
        floorFrom.setFilters(filters);
        floorTo = window.findViewById(R.id.floor2);
        floorTo.setFilters(filters);
        unitFrom = window.findViewById(R.id.from);
        unitFrom.setFilters(filters);
        unitTo = window.findViewById(R.id.to);
        unitTo.setFilters(filters);
        suffixSpinner = window.findViewById(R.id.suffix);
        suffixSpinner.setupFromArray(activity, suffixArray, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        // Preselects the second suffix so the build step passes its selection check without user
        // input.
        suffixSpinner.selectItem(1, "室");
        suffixSpinner.setReadonly(false);
        window.findViewById(R.id.btnClear).setOnClickListener(this);
        window.findViewById(R.id.btnBuild).setOnClickListener(this);
        this.confirmButton = window.findViewById(R.id.btn2);
        int count = items.length();
        // Items are read with getString, so any numbers in the array become their text form.
        this.items.clear();
        for (int i = 0; i < count; i++) {
            this.items.add(items.getString(i));
        }
        int level = unitSource.level;
        // Floors apply only to nodes of level 2 or 3; other levels hide the floor row.
        if (level == 2 || level == 3) {
            floorLayout.setVisibility(View.VISIBLE);
        } else {
            floorLayout.setVisibility(View.GONE);
        }
        this.floorFrom.setText("");
        // edited is reset after the text is cleared, so Build refuses the unit range until the
        // user types into both fields.
        this.floorFrom.edited = false;
        this.floorTo.setText("");
        this.floorTo.edited = false;
        this.unitFrom.setText("");
        this.unitFrom.edited = false;
        this.unitTo.setText("");
        this.unitTo.edited = false;
        this.confirmButton.setEnabled(false);
    }

    @Override
    public final void onClick(final View v) {
        int id = v.getId();
        // Repeated taps on the same control are dropped before any action runs.
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        ArrayList dialogItems = this.items;
        FamilyNode node = this.unitSource;
        Activity context = this.activity;
        BaseAdapter adapter = this.adapter;
        switch (id) {
            case R.id.btn1:
                AppUtils.dismissTopDialog();
                return;
            case R.id.btn2:
                try {
                    JSONObject req = new JSONObject();
                    req.put("id", node.id);
                    req.put("n", node.getPath(true));
                    req.put("unit", new JSONArray(dialogItems));
                    AppUtils.showProgress(context);
                    // The request carries the node id, its path and the whole current list; the
                    // reply goes to a ResultHandler built with code 1 and this dialog.
                    new JsonRequestTask("unit.gsp?a=set", req.toString(), new ResultHandler(1, this)).execute(new Void[0]);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            case R.id.btnClear:
                // Only the list is emptied; the input fields keep their text.
                dialogItems.clear();
                adapter.notifyDataSetChanged();
                return;
            case R.id.btnBuild:
                SpinnerEx spinnerEx = this.suffixSpinner;
                if (spinnerEx.getSelected() < 0) {
                    AppUtils.shakeWithResMessage(context, spinnerEx, R.string.inputPrompt);
                    return;
                }
                int unitLevel = node.level;
                String suffix = spinnerEx.getText().toString();
                int floorStart;
                int floorEnd;
                int stepDelta;
                // Outside levels 2 and 3 there are no floors. Level 4 steps the numbers by 2, so 1
                // to 7 gives 1, 3, 5 and 7, while other levels step by 1.
                if (unitLevel != 2 && unitLevel != 3) {
                    if (unitLevel == 4) {
                        stepDelta = 2;
                    } else {
                        stepDelta = 1;
                    }
                    floorStart = 0;
                    floorEnd = 0;
                } else {
                    // Both floor fields must be filled to use floors. An empty field, or a range
                    // of 0 to 0, switches the local level to 1, which selects the flat naming
                    // below without changing the node.
                    if (this.floorFrom.length() > 0 && this.floorTo.length() > 0) {
                        try {
                            floorStart = Integer.parseInt(this.floorFrom.getText().toString());
                        } catch (NumberFormatException e) {
                            // The input filter lets through a bare hyphen or text such as 1-2,
                            // which parseInt rejects, so the field shakes instead.
                            AppUtils.shakeWithResMessage(context, this.floorFrom, R.string.inputPrompt);
                            return;
                        }
                        try {
                            floorEnd = Integer.parseInt(this.floorTo.getText().toString());
                        } catch (NumberFormatException e) {
                            AppUtils.shakeWithResMessage(context, this.floorTo, R.string.inputPrompt);
                            return;
                        }
                        if (floorStart == 0 && floorEnd == 0) {
                            unitLevel = 1;
                        }
                    } else {
                        unitLevel = 1;
                        floorStart = 0;
                        floorEnd = 0;
                    }
                    stepDelta = 1;
                }
                EditTextEx editTextEx = this.unitFrom;
                if (!editTextEx.edited) {
                    AppUtils.shakeWithResMessage(context, editTextEx, R.string.inputPrompt);
                    return;
                }
                if (!this.unitTo.edited) {
                    AppUtils.shakeWithResMessage(context, this.unitTo, R.string.inputPrompt);
                    return;
                }
                int fromNumber;
                int toNumber;
                try {
                    fromNumber = Integer.parseInt(this.unitFrom.getText().toString());
                } catch (NumberFormatException e) {
                    AppUtils.shakeWithResMessage(context, this.unitFrom, R.string.inputPrompt);
                    return;
                }
                try {
                    toNumber = Integer.parseInt(this.unitTo.getText().toString());
                } catch (NumberFormatException e) {
                    AppUtils.shakeWithResMessage(context, this.unitTo, R.string.inputPrompt);
                    return;
                }
                // Unit numbers are put in order so a reversed range still builds. Floors are not
                // swapped, so a floor start above the end builds no units.
                if (toNumber < fromNumber) {
                    int swap = toNumber;
                    toNumber = fromNumber;
                    fromNumber = swap;
                }
                boolean changed = false;
                int repeated = 0;
                if (unitLevel == 2 || unitLevel == 3) {
                    // Each unit is the floor number followed by a two-digit room number
                    for (; floorStart <= floorEnd; floorStart++) {
                        for (int number = fromNumber; number <= toNumber; number += stepDelta) {
                            // Floor 3 with number 5 gives 305 followed by the suffix. Number 12
                            // gives 312, and number 123 gives 3123, because %02d only pads to at
                            // least two digits.
                            String unit = String.format(Locale.CHINA, "%d%02d%s", floorStart, number, suffix);
                            // Names already in the list, whether from before or from earlier in
                            // this same run, are counted as repeats rather than added.
                            if (dialogItems.contains(unit)) {
                                repeated++;
                            } else {
                                dialogItems.add(unit);
                                changed = true;
                            }
                        }
                    }
                } else {
                    for (; fromNumber <= toNumber; fromNumber += stepDelta) {
                        String unit = String.format(Locale.CHINA, "%d%s", fromNumber, suffix);
                        if (dialogItems.contains(unit)) {
                            repeated++;
                        } else {
                            dialogItems.add(unit);
                            changed = true;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // The confirm button is enabled only when at least one new name was added; ignored
                // repeats are reported with their count.
                if (changed) {
                    this.confirmButton.setEnabled(true);
                }
                if (repeated > 0) {
                    AppUtils.showToastMessage(context, String.format(Locale.CHINA, "已经忽略重复项目%d个", repeated));
                }
                return;
            default:
                return;
        }
    }
}
