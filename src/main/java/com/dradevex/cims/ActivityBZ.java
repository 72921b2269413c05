/*
 * Shows two tables of social security records for one person named in the Intent extras "rid",
 * "name" and "idCard". onCreate reads those extras, sets the action bar title and finds the two
 * tables and their no-data rows. It then calls loadBenefits for "opi" and "mci", which posts to
 * that type's ".gsp?a=load" address with a RequestReplyHandler built with this activity, the
 * number 2 and the type. fillOpiTable and fillMciTable rebuild their table from a JSON array of
 * records, and formatAmount turns money values into cell text.
 */
package com.dradevex.cims;

import androidx.appcompat.app.ActionBar;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.JsonRequestTask;
import util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.ui2.RequestReplyHandler;

import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBZ extends BaseActivity implements View.OnClickListener {
    /**
     * Record id from the "rid" extra, 0 if missing; sent as "rid" in every load request.
     */
    public int recordId = 0;
    public String personName = "";
    public String idCard = "";
    public TextView opiTypeView;
    public TextView mciTypeView;
    public DecimalFormat amountFormat;
    /**
     * Set in onCreate and used by both fill methods to inflate cells, so those methods need
     * onCreate to have run.
     */
    public LayoutInflater inflater;
    public TableLayout opiTable;
    public TableLayout mciTable;
    /**
     * No-data rows come from the layout and are added back to their table only when a reply has no
     * items.
     */
    public TableRow opiNoDataRow;
    public TableRow mciNoDataRow;
    public static final int INIT_VALUE;
    public final String[] opiTypeNames = new String[]{"非养老保险对象", "缴纳养老保险对象", "领取养老保险金对象"};
    public final String[] mciTypeNames = new String[]{"", "医疗保险缴纳对象"};

    static {
        INIT_VALUE = 0;
    }

    public ActivityBZ() {
    }

    /**
     * Keeps child 0 of the table and removes every row after it, including a no-data row added
     * before, so repeated calls do not pile up rows. Each item becomes a row of six cells, type,
     * type2, year, amount, bzj and area; a missing key gives an empty cell.
     */
    public final void fillMciTable(JSONArray aryItems) {
        TableRow row;
        int i;
        int rows = this.mciTable.getChildCount();
        this.mciTable.removeViews(1, rows - 1);
        int count = aryItems.length();
        if (count == 0) {
            this.mciTable.addView(this.mciNoDataRow);
        }
        for (i = 0; i < count; ++i) {
            String value;
            try {
                JSONObject json = aryItems.getJSONObject(i);
                row = new TableRow(this.rootActivity);
                // Rows alternate backgrounds by index: row 0 is plain, row 1 striped, row 2 plain.
                row.setBackgroundResource(i % 2 > 0 ? R.drawable.bg_row_striped : R.drawable.bg_row);

                TextView textView = (TextView) this.inflater.inflate(R.layout.table_text_center, null);
                value = "";
                if (json.has("type")) {
                    value = json.getString("type");
                }
                textView.setText(value);
                row.addView(textView);

                textView = (TextView) this.inflater.inflate(R.layout.table_text_center, null);
                value = "";
                if (json.has("type2")) {
                    value = json.getString("type2");
                }
                textView.setText(value);
                row.addView(textView);

                textView = (TextView) this.inflater.inflate(R.layout.table_text_center, null);
                value = "";
                if (json.has("year")) {
                    value = json.getString("year");
                }
                textView.setText(value);
                row.addView(textView);

                textView = (TextView) this.inflater.inflate(R.layout.table_text_right, null);
                value = "";
                if (json.has("amount")) {
                    // Amounts go through formatAmount, so a zero amount shows an empty cell rather
                    // than 0.
                    value = this.formatAmount(json.getDouble("amount"));
                }
                textView.setText(value);
                row.addView(textView);

                textView = (TextView) this.inflater.inflate(R.layout.table_text_right, null);
                value = "";
                if (json.has("bzj")) {
                    value = this.formatAmount(json.getDouble("bzj"));
                }
                textView.setText(value);
                row.addView(textView);

                textView = (TextView) this.inflater.inflate(R.layout.table_text_center, null);
                value = "";
                if (json.has("area")) {
                    value = json.getString("area");
                }
                textView.setText(value);
                row.addView(textView);

                // The row is added only after all six cells are built; if an item throws a
                // JSONException, it is logged and that item gets no row, while later items are
                // still shown.
                this.mciTable.addView(row);
            } catch (JSONException e) {
                Log.e("Err", e.toString());
            }
        }
    }

    /**
     * Same rebuild as fillMciTable but on the opi table and its no-data row: child 0 stays, the
     * rest are removed, and each item gives six cells in the same key order.
     */
    public final void fillOpiTable(JSONArray aryItems) {
        TableRow row;
        int i;
        int rows = this.opiTable.getChildCount();
        this.opiTable.removeViews(1, rows - 1);
        int count = aryItems.length();
        if (count == 0) {
            this.opiTable.addView(this.opiNoDataRow);
        }
        for (i = 0; i < count; ++i) {
            String value;
            try {
                JSONObject json = aryItems.getJSONObject(i);
                row = new TableRow(this.rootActivity);
                row.setBackgroundResource(i % 2 > 0 ? R.drawable.bg_row_striped : R.drawable.bg_row);

                TextView textView = (TextView) this.inflater.inflate(R.layout.table_text_center, null);
                value = "";
                if (json.has("type")) {
                    value = json.getString("type");
                }
                textView.setText(value);
                row.addView(textView);

                textView = (TextView) this.inflater.inflate(R.layout.table_text_center, null);
                value = "";
                if (json.has("type2")) {
                    value = json.getString("type2");
                }
                textView.setText(value);
                row.addView(textView);

                textView = (TextView) this.inflater.inflate(R.layout.table_text_center, null);
                value = "";
                if (json.has("year")) {
                    value = json.getString("year");
                }
                textView.setText(value);
                row.addView(textView);

                textView = (TextView) this.inflater.inflate(R.layout.table_text_right, null);
                value = "";
                if (json.has("amount")) {
                    value = this.formatAmount(json.getDouble("amount"));
                }
                textView.setText(value);
                row.addView(textView);

                textView = (TextView) this.inflater.inflate(R.layout.table_text_right, null);
                value = "";
                if (json.has("bzj")) {
                    value = this.formatAmount(json.getDouble("bzj"));
                }
                textView.setText(value);
                row.addView(textView);

                textView = (TextView) this.inflater.inflate(R.layout.table_text_center, null);
                value = "";
                if (json.has("area")) {
                    value = json.getString("area");
                }
                textView.setText(value);
                row.addView(textView);

                this.opiTable.addView(row);
            } catch (JSONException e) {
                Log.e("Err", e.toString());
            }
        }
    }

    /**
     * Zero gives an empty string. The format is made on first use and then reused, with two
     * decimals and grouping, for example 1234.5 gives "1,234.50" and 0.5 gives ".50" because the
     * pattern has no required integer digit.
     */
    public final String formatAmount(double value) {
        if (value == 0) {
            return "";
        }
        if (this.amountFormat == null) {
            this.amountFormat = new DecimalFormat(",###.00");
        }
        return this.amountFormat.format(value);
    }

    public final void loadBenefits(final String type) {
        // idCard is quoted with JSONObject.quote while rid is an integer, so idCard "123" and rid
        // 7 give {"idCard": "123", "rid": 7}. String.valueOf turns a null idCard into the text
        // "null" before it is quoted.
        String json = String.format(Locale.CHINA, "{\"idCard\": %s, \"rid\": %d}", JSONObject.quote(String.valueOf(this.idCard)), this.recordId);
        AppUtils.showProgress(this.rootActivity);
        // The type picks the address, so "opi" posts to "opi.gsp?a=load"; the type is also passed
        // to the reply handler.
        JsonRequestTask task = new JsonRequestTask(type.concat(".gsp?a=load"), json, new RequestReplyHandler(this, 2, type));
        task.execute(new Void[0]);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        switch (id) {
            case R.id.btnBack: {
                this.finish();
                return;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_bz);

        // The inflater is set before any request is sent, so it is ready when the fill methods
        // run.
        this.inflater = this.currentActivity.getLayoutInflater();
        Intent intent = this.getIntent();
        recordId = intent.getIntExtra("rid", 0);
        personName = intent.getStringExtra("name");
        idCard = intent.getStringExtra("idCard");

        ActionBar bar = this.getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            bar.setCustomView(R.layout.action_bar);
            View v = bar.getCustomView();
            if (v != null) {
                TextView title = v.findViewById(R.id.title);
                title.setText(personName + "的社会保障信息");
                title = (bar.getCustomView()).findViewById(R.id.subTitle);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, title);
                View btnBack = v.findViewById(R.id.btnBack);
                btnBack.setOnClickListener(this);
            }
        }

        // Tables and no-data rows are looked up before the loads start, so the fill methods find
        // them set.
        this.opiTypeView = this.findViewById(R.id.typeOpi);
        this.opiTable = this.findViewById(R.id.listOpi);
        this.opiNoDataRow = this.findViewById(R.id.noDataOpi);
        this.mciTypeView = this.findViewById(R.id.typeMci);
        this.mciTable = this.findViewById(R.id.listMci);
        this.mciNoDataRow = this.findViewById(R.id.noDataMci);

        // Both requests are sent one after the other without waiting, so their replies may come
        // back in either order.
        this.loadBenefits("opi");
        this.loadBenefits("mci");
    }
}
