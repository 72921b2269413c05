/*
 * Shows one land block's record, received as JSON, as read-only labels paired with editors, plus a
 * four-direction boundary table and a table of crop rows. onCreate reads the block code from the
 * launching intent. An empty code fills the form from an empty object; any other code sends a load
 * request through BlockResponseHandler. fillForm looks up the views into the fields that
 * setEditMode, addCropRows and the click handlers use, so it must run before them. Each crop row
 * carries its own JSON as a view tag, and a long click hands that JSON to a dialog together with
 * the block name.
 */
package com.dradevex.cims;

import app.asset.CallbackHandler;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.core.CallbackRouter;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.BlockResponseHandler;
import app.ui2.CommonUtils;
import app.ui2.DialogHandler;
import app.ui2.JsonRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBlock extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    public static final int DEFAULT_INT = 0;

    /**
     * Ten labels offered by levelSpinner; fillForm selects the one whose text matches the record's
     * level string.
     */
    public final String[] levelItems = new String[] {"一等地", "二等地", "三等地", "四等地", "五等地",
            "六等地", "七等地", "八等地", "九等地", "十等地"};
    /**
     * Labels offered by useSpinner, matched against the record's use string in fillForm.
     */
    public final String[] useItems = new String[] {"种植业", "林业"};
    /**
     * Code of the block on screen, taken from the intent extra "code"; it is the key sent in both
     * the load query and the crop query.
     */
    public String blockCode = "";
    public EditTextEx codeEdit;
    public EditTextEx nameEdit;
    public EditTextEx areaEdit;
    public EditTextEx imageIdEdit;
    public EditTextEx coordEdit;
    public EditTextEx remarkEdit;
    public SpinnerEx classSpinner;
    public SpinnerEx levelSpinner;
    public SpinnerEx useSpinner;
    public TextView codeLabel;
    public TextView nameLabel;
    public TextView classLabel;
    public TextView areaLabel;
    public TextView levelLabel;
    public TextView useLabel;
    public CheckBox basicCheck;
    public TextView imageIdLabel;
    public TextView coordLabel;
    public TextView remarkLabel;
    public TextView contractLabel;
    public TextView dateLabel;
    public TextView date2Label;
    public TextView operLabel;
    public TextView opTimeLabel;
    /**
     * fillForm reads children 1 to 4 of this table as the east, south, west and north rows and
     * does not touch child 0.
     */
    public TableLayout sidesTable;
    /**
     * Child 0 of this table stays in place while addCropRows replaces every later row.
     */
    public TableLayout cropsTable;

    /**
     * Binds each view field and copies the record's values into it. An absent key leaves an empty
     * string, false or the layout's own text, so an empty object gives a blank form. It throws
     * JSONException when basic, sides, points or lines hold a value that cannot be read as the
     * requested type.
     */
    public final void fillForm(JSONObject jsonObj) throws JSONException {
        ArrayList<String> itemArray = new ArrayList<>();
        String str;
        String str2;
        // Direction keys in the order of rows[0] to rows[3] below, shared by the sides, points and
        // lines objects.
        String[] keys = new String[] {"east", "south", "west", "north"};

        codeLabel = findViewById(R.id.codeTxt);
        codeEdit = findViewById(R.id.code);
        str = jsonObj.has("code") ? jsonObj.getString("code") : "";
        codeLabel.setText(str);
        codeEdit.setText(str);
        nameLabel = findViewById(R.id.nameTxt);
        nameEdit = findViewById(R.id.name);
        str = jsonObj.has("name") ? jsonObj.getString("name") : "";
        nameLabel.setText(str);
        nameEdit.setText(str);
        classLabel = findViewById(R.id.classTxt);
        classSpinner = findViewById(R.id.lclass);
        // The class value only reaches the label; classSpinner is looked up here but is neither
        // set up nor selected.
        str2 = jsonObj.has("class") ? jsonObj.getString("class") : "";
        classLabel.setText(str2);
        areaLabel = findViewById(R.id.areaTxt);
        areaEdit = findViewById(R.id.area);
        str = jsonObj.has("area") ? jsonObj.getString("area") : "";
        areaLabel.setText(str);
        areaEdit.setText(str);
        levelLabel = findViewById(R.id.levelTxt);
        levelSpinner = findViewById(R.id.level);
        str = jsonObj.has("level") ? jsonObj.getString("level") : "";
        levelLabel.setText(str);
        levelSpinner.setupFromArray(currentActivity, levelItems, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        levelSpinner.setSelected(str);
        useLabel = findViewById(R.id.useTxt);
        useSpinner = findViewById(R.id.use);
        useSpinner.setupFromArray(this, useItems, SpinnerEx.DISPLAY_MODE_SINGLE, false);
        str = jsonObj.has("use") ? jsonObj.getString("use") : "";
        useLabel.setText(str);
        useSpinner.setSelected(str);
        basicCheck = findViewById(R.id.basic);
        basicCheck.setChecked(jsonObj.has("basic") ? jsonObj.getBoolean("basic") : false);
        imageIdLabel = findViewById(R.id.imageIDTxt);
        imageIdEdit = findViewById(R.id.imageID);
        str = jsonObj.has("imageID") ? jsonObj.getString("imageID") : "";
        imageIdLabel.setText(str);
        imageIdEdit.setText(str);
        coordLabel = findViewById(R.id.coordTxt);
        coordEdit = findViewById(R.id.coord);
        str = jsonObj.has("coord") ? jsonObj.getString("coord") : "";
        coordLabel.setText(str);
        coordEdit.setText(str);
        remarkLabel = findViewById(R.id.remarkTxt);
        remarkEdit = findViewById(R.id.remark);
        str = jsonObj.has("remark") ? jsonObj.getString("remark") : "";
        remarkLabel.setText(str);
        remarkEdit.setText(str);
        sidesTable = findViewById(R.id.sides);
        TableRow[] rows = new TableRow[] {
                null, null, null, null};
        // rows[i] is table child i + 1, so keys[i] lands one row down; for example, west (i = 2)
        // fills child 3.
        rows[0] = (TableRow) sidesTable.getChildAt(1);
        rows[1] = (TableRow) sidesTable.getChildAt(2);
        rows[2] = (TableRow) sidesTable.getChildAt(3);
        rows[3] = (TableRow) sidesTable.getChildAt(4);
        if (jsonObj.has("sides")) {
            JSONObject jsonSides = jsonObj.getJSONObject("sides");
            // Column 1 of each row takes the sides value, column 2 the points value and column 3
            // the lines value; a missing direction keeps whatever text the cell already had.
            for (int i = 0; i < 4; i++) {
                if (jsonSides.has(keys[i])) {
                    ((TextView) rows[i].getChildAt(1)).setText(jsonSides.getString(keys[i]));
                }
            }
        }
        if (jsonObj.has("points")) {
            JSONObject jsonSides = jsonObj.getJSONObject("points");
            for (int i = 0; i < 4; i++) {
                if (jsonSides.has(keys[i])) {
                    ((TextView) rows[i].getChildAt(2)).setText(jsonSides.getString(keys[i]));
                }
            }
        }
        if (jsonObj.has("lines")) {
            JSONObject jsonSides = jsonObj.getJSONObject("lines");
            for (int i = 0; i < 4; i++) {
                if (jsonSides.has(keys[i])) {
                    ((TextView) rows[i].getChildAt(3)).setText(jsonSides.getString(keys[i]));
                }
            }
        }

        // A positive fid shows the land button and stores the id as its tag, which onClick uses to
        // open ActivityLand; a fid of 0, a negative fid or no fid hides the button.
        int landId = jsonObj.has("fid") ? jsonObj.getInt("fid") : 0;
        TextView btnLand = findViewById(R.id.btnLand);
        if (landId > 0) {
            btnLand.setOnClickListener(this);
            btnLand.setVisibility(View.VISIBLE);
            btnLand.setTag(landId);
        } else {
            btnLand.setVisibility(View.GONE);
        }

        contractLabel = findViewById(R.id.contractTxt);
        str = jsonObj.has("contract") ? jsonObj.getString("contract") : "";
        contractLabel.setText(str);
        dateLabel = findViewById(R.id.dateTxt);
        str = jsonObj.has("date") ? jsonObj.getString("date") : "";
        dateLabel.setText(str);
        date2Label = findViewById(R.id.date2Txt);
        str = jsonObj.has("date2") ? jsonObj.getString("date2") : "";
        date2Label.setText(str);
        // These two listeners are set only here, so addCrop and refresh do nothing until fillForm
        // has run.
        findViewById(R.id.addCrop).setOnClickListener(this);
        findViewById(R.id.refresh).setOnClickListener(this);
        cropsTable = findViewById(R.id.crops);
        operLabel = findViewById(R.id.oper);
        if (jsonObj.has("oper")) {
            operLabel.setText(jsonObj.getString("oper"));
        }
        opTimeLabel = findViewById(R.id.opTime);
        // opTimer is multiplied by 1000 before formatting, so for example 5 becomes 5000.
        if (jsonObj.has("opTimer")) {
            opTimeLabel.setText(AppUtils.formatDateTime(jsonObj.getLong("opTimer") * 1000));
        }
        // The info area that onCreate hides is shown only once the form is filled.
        findViewById(R.id.infos).setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the crop table from the response's rows array. A missing rows key throws
     * JSONException before any row is removed, and an empty array leaves only the first row.
     */
    public final void addCropRows(JSONObject jsonObj) throws JSONException {
        JSONArray jsonRows;
        JSONObject jsonRow;
        LayoutInflater inflater = getLayoutInflater();
        TextView textView;
        int count;

        jsonRows = jsonObj.getJSONArray("rows");
        // keep the header row, drop the previous crop rows
        count = cropsTable.getChildCount();
        // Always removing index 1 shifts the next row into that place; for example, 4 children
        // give 3 removals and leave only child 0.
        while (count > 1) {
            cropsTable.removeViewAt(1);
            count--;
        }
        for (int i = 0; i < jsonRows.length(); i++) {
            jsonRow = jsonRows.getJSONObject(i);
            TableRow row = new TableRow(rootActivity);
            // Even indexes get bg_row and odd indexes get bg_row_striped, so the rows alternate,
            // starting with bg_row.
            row.setBackgroundResource(i % 2 == 0 ? R.drawable.bg_row : R.drawable.bg_row_striped);
            // Each row has six cells in a fixed order: date, date2 and crop centred, cropArea and
            // yield right-aligned, and remark left-aligned.
            String strValue = jsonRow.has("date") ? jsonRow.getString("date") : "";
            textView = (TextView) inflater.inflate(R.layout.table_text_center, null);
            textView.setText(strValue);
            row.addView(textView);
            strValue = jsonRow.has("date2") ? jsonRow.getString("date2") : "";
            textView = (TextView) inflater.inflate(R.layout.table_text_center, null);
            textView.setText(strValue);
            row.addView(textView);
            strValue = jsonRow.has("crop") ? jsonRow.getString("crop") : "";
            textView = (TextView) inflater.inflate(R.layout.table_text_center, null);
            textView.setText(strValue);
            row.addView(textView);
            strValue = jsonRow.has("cropArea") ? jsonRow.getString("cropArea") : "";
            textView = (TextView) inflater.inflate(R.layout.table_text_right, null);
            textView.setText(strValue);
            row.addView(textView);
            strValue = jsonRow.has("yield") ? jsonRow.getString("yield") : "";
            textView = (TextView) inflater.inflate(R.layout.table_text_right, null);
            textView.setText(strValue);
            row.addView(textView);
            strValue = jsonRow.has("remark") ? jsonRow.getString("remark") : "";
            textView = (TextView) inflater.inflate(R.layout.table_text_left, null);
            textView.setText(strValue);
            row.addView(textView);
            // Every crop row shares the id crop, which is how onLongClick recognises it, and keeps
            // its own JSON object as its tag.
            row.setId(R.id.crop);
            row.setTag(jsonRow);
            row.setOnLongClickListener(this);
            cropsTable.addView(row);
        }
    }

    /**
     * Shows progress and requests the first page of up to 60 crop records for blockCode; the
     * handler is built with 1, while the block load in onCreate uses 0.
     */
    public final void loadCrops() {
        String queryParams = String.format(Locale.CHINA, "{\"code\":\"%s\",\"rows\": 60,\"page\": 1}", blockCode);

        AppUtils.showProgress(this);
        new JsonRequestTask("block.gsp?a=crop", queryParams, new BlockResponseHandler(this, 1)).execute();
    }

    /**
     * When isEditing is true, the labels are shown, the editors hidden and basicCheck disabled.
     * When it is false, the reverse applies and cell backgrounds under infos are cleared.
     */
    public final void setEditMode(boolean isEditing) {
        int m1 = isEditing ? View.VISIBLE : View.GONE;
        int m2 = isEditing ? View.GONE : View.VISIBLE;

        codeLabel.setVisibility(m1);
        codeEdit.setVisibility(m2);
        nameLabel.setVisibility(m1);
        nameEdit.setVisibility(m2);
        classLabel.setVisibility(m1);
        classSpinner.setVisibility(m2);
        areaLabel.setVisibility(m1);
        areaEdit.setVisibility(m2);
        levelLabel.setVisibility(m1);
        levelSpinner.setVisibility(m2);
        useLabel.setVisibility(m1);
        useSpinner.setVisibility(m2);
        basicCheck.setEnabled(!isEditing);
        imageIdLabel.setVisibility(m1);
        imageIdEdit.setVisibility(m2);
        coordLabel.setVisibility(m1);
        coordEdit.setVisibility(m2);
        remarkLabel.setVisibility(m1);
        remarkEdit.setVisibility(m2);

        if (!isEditing) {
            // Every direct child of infos is cast to ViewGroup, so each one must be a layout
            // holding cells.
            ViewGroup root = findViewById(R.id.infos), row;
            View ele;
            int m3 = root.getChildCount(), m4, j;

            // clear the background of every untagged cell
            for (int i = 0; i < m3; i++) {
                row = (ViewGroup) root.getChildAt(i);
                m4 = row.getChildCount();
                for (j = 0; j < m4; j++) {
                    ele = row.getChildAt(j);
                    if (ele.getTag() == null) {
                        ele.setBackgroundResource(0);
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a logged-in user (sessionUserId 0 or below), onCreate returns before the layout
        // is set, so every view field stays null.
        if (AppUtils.sessionUserId <= 0) {
            return;
        }
        setContentView(R.layout.activity_block);
        CommonUtils.getInstance().addOverlay(this);

        TextView textView;

        Intent intent = getIntent();
        // The key written by ActivityBlocks.openBlock.
        blockCode = intent.getStringExtra("code");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View customView = StringUtils.setCustomView(actionBar, 0.0f,
                    false, R.layout.action_bar);
            if (customView != null) {
                textView = customView.findViewById(R.id.title);
                textView.setText(R.string.titleBlock);
                textView = customView.findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, textView);
                customView.findViewById(R.id.btnBack).setOnClickListener(this);
            }
        }
        getResources();
        // Kept hidden until fillForm makes it visible, so nothing shows while the load request is
        // pending.
        findViewById(R.id.infos).setVisibility(View.GONE);
        // A new block: the form is filled from an empty object and then switched to the editors.
        if (blockCode.isEmpty()) {
            try {
                fillForm(new JSONObject());
                setEditMode(false);
            } catch (JSONException ignored) {

            }
        } else {
            String params = String.format(Locale.CHINA, "{\"code\":\"%s\"}", blockCode);
            AppUtils.showProgress(this);
            new JsonRequestTask("block.gsp?a=load", params, new BlockResponseHandler(this, 0))
                    .execute();
        }
        AppUtils.ensureDataLoaded(currentActivity, "crop");
    }

    @Override
    public void onClick(View v) {
        // A click on an id that isDuplicateClick reports is dropped before the switch.
        int id = v.getId();
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        switch (id) {
            case R.id.btnBack:
            case R.id.btnCancel:
                finish();
                break;

            case R.id.addCrop:
                // The add-crop dialog receives the current editor contents for name and code, not
                // the values last loaded.
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("name", nameEdit.getText());
                    jsonObj.put("code", codeEdit.getText());
                    new DialogHandler(currentActivity, jsonObj, new CallbackHandler(20, ActivityBlock.this));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                break;

            case R.id.btnLand:
                Intent intent = new Intent(this, ActivityLand.class);

                // The tag is the Integer set by fillForm and is unboxed here; fillForm sets it
                // only for a positive fid and hides the button otherwise.
                intent.putExtra("id", (int) v.getTag());
                startActivity(intent);
                break;

            case R.id.refresh:
                loadCrops();
                break;
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.crop:
                // The tag is the row's own JSON from addCropRows. The put below adds name to that
                // same object, so the name stays on the row for later long clicks.
                JSONObject jsonObj = (JSONObject) v.getTag();

                try {
                    jsonObj.put("name", nameEdit.getText());
                    new DialogHandler(currentActivity, jsonObj, new CallbackRouter(17, ActivityBlock.this));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                break;
        }
        // Returning false reports the long click as not consumed, whichever view it came from.
        return false;
    }
}
