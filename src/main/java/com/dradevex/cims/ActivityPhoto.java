/*
 * Shows one image full screen. It reads the "url" and "title" extras, loads the url into a
 * ZoomImageView with Glide, shows the title above it and finishes when the close button is tapped.
 */
package com.dradevex.cims;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zhangyf.zoomimageview.ZoomImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui2.AppUtils;
import app.ui2.CommonUtils;

public class ActivityPhoto extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Repeated taps are dropped before the close check.
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }
        if (id == R.id.btnClose) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, which is why the window is
        // configured first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Colour 0 is fully transparent, so the image shows through the status bar area.
        window.setStatusBarColor(0);
        getWindow().getDecorView().setSystemUiVisibility(4358);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        setContentView(R.layout.activity_photo);
        CommonUtils.getInstance().addOverlay(this);
        ((TextView) findViewById(R.id.title)).setText(title);
        ZoomImageView zoomImageView = findViewById(R.id.image);
        // Glide loads the image asynchronously, so the view may stay empty until the load from the
        // url finishes.
        Glide.with(this).load(url).into(zoomImageView);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }
}
