/*
 * Pages through a list of images in a ViewPager and, when the "power" extra is set, lets the user
 * add one from the camera or the album. onCreate reads "id", "images" and "power" from the intent.
 * Tapping a page image opens ActivityPhoto, and the plus button asks for a source. Permission
 * results for codes 4 and 7 start the capture or album launcher, whose results reach
 * PhotosResultCallback, and uploadBitmap hands a picked bitmap to ImageUploadDialog under
 * recordId. hideHandler gets a delayed message on resume, while autoHideEnabled is cleared on
 * pause and when a photo is opened.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.ActionBar;

import app.handler.MessageCallback;

import java.util.ArrayList;
import java.util.Locale;

import app.ui2.PhotosResultCallback;
import app.ui2.PhotoPageListener;
import app.ui2.PhotoListData;
import app.ui2.KeyValue;
import app.ui2.CallbackDispatcher2;
import app.ui2.AppUtils;
import app.ui2.ClickListener;
import app.ui2.BaseActivity;
import app.ui2.ImagePickContract;
import app.ui2.ImageUploadDialog;

import permission.PermissionUtil;

public class ActivityPhotos extends BaseActivity implements View.OnClickListener {

    /**
     * The page shown first. The indicator adds 1, so it reads "1 / N" when the screen opens.
     */
    public static final int initialPage;
    public LayoutInflater inflater;
    public Intent launchIntent;
    public int imageCount;
    public PhotoListData pagerAdapter;
    public ViewPager viewPager;
    public TextView pageIndicator;
    public int recordId;
    public int currentPage = 0;
    /**
     * Set true only in onResume while images exist. Set false by onPause and when a single photo
     * is opened.
     */
    public boolean autoHideEnabled = true;

    /**
     * The handler's callback receives this activity. onResume posts message 0 to it.
     */
    public final Handler hideHandler = new Handler(new MessageCallback(2, this));

    /**
     * Both launchers use PhotosResultCallback, with 0 for the album and 1 for camera capture. They
     * are registered at field initialisation, before the activity starts, as the Activity Result
     * API requires.
     */
    public final ActivityResultLauncher albumLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new PhotosResultCallback(this, 0));
    public final ActivityResultLauncher captureLauncher = registerForActivityResult(new ImagePickContract(), new PhotosResultCallback(this, 1));

    /**
     * Returns the "_data" column of the first row for uri and selection. It returns null when the
     * query gives no cursor or no rows, and closes the cursor whenever one exists.
     */
    public final String queryImagePath(Uri uri, String selection) {
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex("_data"));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * A null bitmap only shows a toast. Otherwise the dialog gets recordId with "aid", a 1920 by
     * 1080 size, both flags false and CallbackDispatcher2 for its result.
     */
    public final void uploadBitmap(Bitmap bitmap) {
        Boolean flag;
        if (bitmap != null) {
            flag = false;
            new ImageUploadDialog(this.currentActivity, this.recordId, "aid", "", bitmap, "", 1920, 1080, "", flag, flag, new CallbackDispatcher2(4, this));
            return;
        }
        AppUtils.showToastMessage(this, "无效的图片");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (AppUtils.isDuplicateClick(id)) {
            return;
        }

        if (id == R.id.btnBack) {
            finish();
            return;
        }
        if (id == R.id.btnMainMenu) {
            // ClickListener, which is given this activity, decides which button leads to the
            // camera and which to the album.
            AppUtils.showDualButtonAlert(this, R.string.alert_title_prompt, R.string.selectSourceType, R.string.camera, R.string.album, 0, new ClickListener(20, this));
            return;
        }
        if (id == R.id.image) {
            // Each page image is tagged with a KeyValue. Its value is the image url and its key
            // becomes the viewer's title.
            KeyValue tag = (KeyValue) view.getTag();
            Intent intent = new Intent(this, ActivityPhoto.class);
            intent.putExtra("url", tag.value);
            intent.putExtra("title", tag.key);
            startActivity(intent);
            // The flag stays false until onResume sets it again when the user comes back.
            autoHideEnabled = false;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(2);
        setContentView(R.layout.activity_photos);
        this.launchIntent = getIntent();

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setCustomView(R.layout.action_bar_with_btn);
            ((TextView) supportActionBar.getCustomView().findViewById(R.id.title)).setText("查看图册");
            ((TextView) supportActionBar.getCustomView().findViewById(R.id.subTitle)).setText("点击图片可以放大缩小查看");
            findViewById(R.id.btnBack).setOnClickListener(this);
            ImageView imageView = findViewById(R.id.btnMainMenu);
            // Without the "power" extra the add button is invisible but still takes up its space.
            if (launchIntent.getBooleanExtra("power", false)) {
                imageView.setOnClickListener(this);
                imageView.setImageResource(R.drawable.ic_plus_circle);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        this.inflater = LayoutInflater.from(this);
        this.recordId = this.launchIntent.getIntExtra("id", 0);
        ArrayList images = (ArrayList) this.launchIntent.getSerializableExtra("images");
        // The "images" extra must be present. Its size sets imageCount, which decides in onResume
        // whether a message is posted.
        this.imageCount = images.size();
        this.viewPager = (ViewPager) findViewById(R.id.viewPager);
        this.pagerAdapter = new PhotoListData(this, images);
        this.viewPager.setAdapter(this.pagerAdapter);
        pageIndicator = findViewById(R.id.page);
        // Locale.CHINA fixes the number format whatever the device locale is.
        this.pageIndicator.setText(String.format(Locale.CHINA, "%d / %d", initialPage + 1, this.imageCount));
        ViewPager viewPager = this.viewPager;
        PhotoPageListener photoPageListener = new PhotoPageListener(this);
        viewPager.addOnPageChangeListener(photoPageListener);
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.autoHideEnabled = false;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppUtils.dismissTopDialog();
        if (requestCode == 4) {
            if (PermissionUtil.allGranted(currentActivity, permissions, grantResults)) {
                captureLauncher.launch("image/*");
            }
        } else if (requestCode == 7 && PermissionUtil.allGranted(currentActivity, permissions, grantResults)) {
            albumLauncher.launch("image/*");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // With no images nothing is posted. Otherwise message 0 is sent 2000 ms later.
        if (imageCount > 0) {
            this.autoHideEnabled = true;
            this.hideHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    static {
        initialPage = 0;
    }
}
