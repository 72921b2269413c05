/*
 * Edits resident search criteria: the form is filled from the JSON string in the launching
 * intent's "search" extra, and Search writes the form's query back into that same intent as the OK
 * result before closing, while Cancel just closes.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.ResidentSearchForm;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySearch extends BaseActivity implements View.OnClickListener {
    public final ResidentSearchForm searchForm = new ResidentSearchForm();
    /**
     * Launching intent, kept so it can be returned as the result carrying the replaced "search"
     * extra.
     */
    public Intent intent;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        switch (id) {
            case R.id.btnSearch:
                try {
                    JSONObject criteria = searchForm.buildQuery();
                    intent.putExtra("search", criteria.toString());
                    setResult(RESULT_OK, intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // falls through to finish()
            case R.id.btnCancel:
                finish();
            default:
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        searchForm.setup(this, false);
        Button button = findViewById(R.id.btnSearch);
        button.setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        intent = getIntent();
        String json = intent.getStringExtra("search");
        try {
            // Malformed JSON is caught and logged, leaving the form as setup left it.
            searchForm.fillFromJson(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
