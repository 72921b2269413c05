/*
 * Counts the residents that match a search form. onCreate, when a user session exists, sets up the
 * action bar, the result views and the ResidentSearchForm. The total button posts {"search":
 * query} to "resident.gsp?a=total" and marks the screen as busy, with the reply going to
 * CallbackDispatcher2 code 10.
 */
package com.dradevex.cims;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import util.StringUtils;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.CallbackDispatcher2;
import app.ui2.JsonRequestTask;
import app.ui2.ResidentSearchForm;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTotal extends BaseActivity implements View.OnClickListener {
    public TextView totalText;
    public View loadingView;
    public View resultView;
    public Button totalButton;
    public TextView maleText;
    public TextView femaleText;
    public final ResidentSearchForm searchHelper = new ResidentSearchForm();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a positive session user id no layout is set and no views or listeners exist.
        if (AppUtils.sessionUserId > 0) {
            setContentView(R.layout.activity_total);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                View view = StringUtils.setCustomView(ab, 0, false, R.layout.action_bar);
                if (view != null) {
                    ((TextView) view.findViewById(R.id.title)).setText(R.string.titleTotal);
                    TextView subtitle = view.findViewById(R.id.subTitle);
                    StringUtils.setJoinedText(AppUtils.userFullName, "@", AppUtils.currentCommunityName, subtitle);
                    view.findViewById(R.id.btnBack).setOnClickListener(this);
                }
            }
            resultView = findViewById(R.id.result);
            loadingView = findViewById(R.id.loading);
            totalText = findViewById(R.id.totalResult);
            maleText = findViewById(R.id.male);
            femaleText = findViewById(R.id.female);
            // The search form builds its inputs in this activity; buildQuery reads them when the
            // total is requested.
            searchHelper.setup(this, true);
            totalButton = findViewById(R.id.btnTotal);
            totalButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        switch (id) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnTotal:
                JSONObject json = new JSONObject();
                try {
                    // The query is built before any view changes, so a JSONException here leaves
                    // the button and result views as they were.
                    json.put("search", searchHelper.buildQuery());
                    // The button text changes, the old result is hidden and loading is shown
                    // before the request starts.
                    totalButton.setText(R.string.processing);
                    resultView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    AppUtils.showProgress(this);
                    new JsonRequestTask("resident.gsp?a=total", json.toString(), new CallbackDispatcher2(10, this)).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
