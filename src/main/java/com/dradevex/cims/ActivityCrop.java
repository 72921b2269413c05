/*
 * Shows one farm's crop records, chosen by the "fid" extra, in a table and lets the user add or
 * edit them. onCreate fills the contract and date labels from extras, hides the details area and
 * calls loadCrops. loadCrops requests page 1 with 60 rows from land.gsp?a=crop through a
 * ResponseHandler. renderCrops takes a response object, stores its "block" array, rebuilds the
 * table from "rows" and then shows the details area. A long press on a row opens DialogHandler
 * with that row's data; the add button opens PickerDialog over blockArray, which stays null until
 * renderCrops has run.
 */
package com.dradevex.cims;

import app.asset.Dispatcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import app.callback.ResponseHandler;

import java.util.Locale;

import app.asset.CallbackHandler;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CommonUtils;
import app.ui2.DialogHandler;
import app.ui2.JsonRequestTask;
import app.ui2.PickerDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCrop extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    public TableLayout cropTable;
    public static final int defaultCode = 0;
    public int farmId = 0;

    /**
     * Taken from the latest rendered response and passed to PickerDialog when adding a crop.
     */
    public JSONArray blockArray;
    public Intent intent;

    /**
     * Both "block" and "rows" must be present; a missing one throws JSONException before the table
     * is touched.
     */
    public final void renderCrops(final JSONObject jo) throws JSONException {
        final LayoutInflater inflater = getLayoutInflater();
        blockArray = jo.getJSONArray("block");
        final JSONArray arr = jo.getJSONArray("rows");
        final int length = arr.length();
        // Row 0 is the header and is kept; every data row is removed before rebuilding.
        while (cropTable.getChildCount() > 1) {
            cropTable.removeViewAt(1);
        }
        String date;
        for (int i = 0; i < length; i++) {
            final JSONObject ob = arr.getJSONObject(i);
            final TableRow tr = new TableRow(rootActivity);
            // Even indexes get the plain background and odd ones the striped background.
            tr.setBackgroundResource((i % 2 == 0) ? R.drawable.bg_row : R.drawable.bg_row_striped);
            // Columns are name, date, date2, crop, cropArea, yield and remark, in that order; a
            // missing field shows as empty text.
            date = ob.has("name") ? ob.getString("name") : "";
            TextView tv2 = (TextView) inflater.inflate(R.layout.table_text_center, null);
            tv2.setText(date);
            tr.addView(tv2);
            date = ob.has("date") ? ob.getString("date") : "";
            tv2 = (TextView) inflater.inflate(R.layout.table_text_center, null);
            tv2.setText(date);
            tr.addView(tv2);
            date = ob.has("date2") ? ob.getString("date2") : "";
            tv2 = (TextView) inflater.inflate(R.layout.table_text_center, null);
            tv2.setText(date);
            tr.addView(tv2);
            date = ob.has("crop") ? ob.getString("crop") : "";
            tv2 = (TextView) inflater.inflate(R.layout.table_text_center, null);
            tv2.setText(date);
            tr.addView(tv2);
            // Area and yield use the right-aligned cell layout; the other columns are centred,
            // except remark, which is left-aligned.
            date = ob.has("cropArea") ? ob.getString("cropArea") : "";
            tv2 = (TextView) inflater.inflate(R.layout.table_text_right, null);
            tv2.setText(date);
            tr.addView(tv2);
            date = ob.has("yield") ? ob.getString("yield") : "";
            tv2 = (TextView) inflater.inflate(R.layout.table_text_right, null);
            tv2.setText(date);
            tr.addView(tv2);
            date = ob.has("remark") ? ob.getString("remark") : "";
            tv2 = (TextView) inflater.inflate(R.layout.table_text_left, null);
            tv2.setText(date);
            tr.addView(tv2);
            // Every data row shares the id R.id.crop, which onLongClick checks; the tag holds that
            // row's object.
            tr.setId(R.id.crop);
            tr.setTag(ob);
            tr.setOnLongClickListener(this);
            cropTable.addView(tr);
        }
        findViewById(R.id.infos).setVisibility(View.VISIBLE);
    }

    @Override
    public final boolean onLongClick(View v) {
        if (v.getId() == R.id.crop) {
            final JSONObject data = (JSONObject) v.getTag();
            new DialogHandler(currentActivity, data, new CallbackHandler(22, this));
        }

        // Returning false leaves the long click unconsumed, so other long-click handling on the
        // view still runs.
        return false;
    }

    public final void loadCrops() {
        // For fid 12 the body is {"fid":12,"rows": 60,"page": 1}, so at most the first 60 records
        // are requested.
        final String params = String.format(Locale.CHINA, "{\"fid\":%d,\"rows\": 60,\"page\": 1}", farmId);
        AppUtils.showProgress(this);
        new JsonRequestTask("land.gsp?a=crop", params, new ResponseHandler(5, this)).execute();
    }

    @Override
    public void onClick(View v) {
        final int vid = v.getId();

        if (AppUtils.isDuplicateClick(vid)) {
            return;
        }

        switch (vid) {

            case R.id.refresh:
                loadCrops();
                break;
            // Cancel and back both close the activity.
            case R.id.btnCancel:
            case R.id.btnBack:
                finish();
                break;

            case R.id.addCrop:
                new PickerDialog(currentActivity, blockArray, new Dispatcher(18, this));
                break;

            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without a session id above 0, nothing is set up and no request is made.
        if (AppUtils.sessionUserId <= 0) {
            return;
        }

        setContentView(R.layout.activity_crop);
        CommonUtils.getInstance().addOverlay(this);

        intent = getIntent();
        farmId = intent.getIntExtra("fid", 0);

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            final View vv = StringUtils.setCustomView(ab, 0.0F, false, R.layout.action_bar);
            if (vv != null) {
                ((TextView) vv.findViewById(R.id.title)).setText(R.string.titleCrop);
                StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, (TextView) vv.findViewById(R.id.subTitle));
                vv.findViewById(R.id.btnBack).setOnClickListener(this);
            }
        }

        // Kept hidden until renderCrops has filled the table.
        findViewById(R.id.infos).setVisibility(View.GONE);

        String t = intent.getStringExtra("contract");
        ((TextView) findViewById(R.id.contractTxt)).setText(t);

        t = intent.getStringExtra("date");
        ((TextView) findViewById(R.id.dateTxt)).setText(t);

        t = intent.getStringExtra("date2");
        ((TextView) findViewById(R.id.date2Txt)).setText(t);

        findViewById(R.id.addCrop).setOnClickListener(this);
        findViewById(R.id.refresh).setOnClickListener(this);
        cropTable = findViewById(R.id.crops);

        // The crop request starts before the landType and crop lists are ensured.
        loadCrops();

        AppUtils.ensureDataLoaded(currentActivity, "landType");
        AppUtils.ensureDataLoaded(currentActivity, "crop");
    }
}
