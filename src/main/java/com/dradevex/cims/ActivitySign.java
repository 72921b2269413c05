/*
 * Captures a handwritten signature in a landscape, full-screen SignView. Save puts the view's
 * bitmap into the static signature field and returns the launching intent as an OK result, Clear
 * repaints the canvas with the background colour, and Cancel or any pause closes the screen
 * without a result.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;

public class ActivitySign extends BaseActivity implements View.OnClickListener {
    /**
     * Static so the caller can read it after this activity finishes; it refers to the view's own
     * Bitmap object.
     */
    public static Bitmap signature = null;
    public Intent resultIntent;

    public SignView signView;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        switch (id) {
            case R.id.btnClear:
                SignView sign = signView;
                // With no canvas yet, Clear does nothing.
                if (sign.canvas != null) {
                    Paint paint = sign.paint;
                    paint.setColor(sign.paintColor);
                    // SRC mode replaces every pixel, alpha included, with the background colour.
                    sign.canvas.drawColor(sign.backgroundColor, PorterDuff.Mode.SRC);
                    paint.setColor(sign.paintColor);
                    sign.invalidate();
                }
                return;
            case R.id.btnSave:
                signature = signView.bitmap;
                setResult(RESULT_OK, resultIntent);
                finish();
                return;
            case R.id.btnCancel:
                finish();
            default:
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横向
        setContentView(R.layout.activity_sign);
        setFullScreenUi(false, false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        resultIntent = getIntent();
        signView = findViewById(R.id.sign);
        TextView textView = findViewById(R.id.sign2);
        // Heading text comes from the launching intent's "title" extra.
        textView.setText(resultIntent.getStringExtra("title"));

        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnClear).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Any pause, such as switching apps, ends the activity, and an unsaved signature is lost.
        finish();
    }
}
