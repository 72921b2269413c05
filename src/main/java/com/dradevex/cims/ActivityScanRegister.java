/*
 * Full-screen landscape camera screen that runs scanSurface's analyzer with an IdCardScanHandler
 * set up from seven fixed rectangles. onCreate configures the window, binds five result text views
 * and then starts the analyzer. The stop button halts the analyzer before closing the screen.
 */
package com.dradevex.cims;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.handler.MessageCallback;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.IdCardScanHandler;

public class ActivityScanRegister extends BaseActivity implements View.OnClickListener {
    public static final int DEFAULT_MODE = 0;
    /**
     * Handler(Callback) binds to the looper of the thread that creates the activity, so
     * MessageCallback's messages are handled on that thread.
     */
    public final Handler resultHandler = new Handler(new MessageCallback(3, this));
    public SurfaceView4Scaner scanSurface;
    public TextView nameText;
    public TextView idCardText;
    public TextView originText;
    public TextView nationText;
    public TextView workText;

    public ActivityScanRegister() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (!AppUtils.isDuplicateClick(id)) {
            // The analyzer is stopped before finish, so camera analysis does not keep running
            // while the activity is torn down.
            if (id == R.id.btnStopScan) {
                this.scanSurface.stopAnalyzer();
                this.finish();
            }

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The second request overrides the first, leaving the screen locked to landscape.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN is applied together with immersive sticky flags that hide the
        // status and navigation bars.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        this.setContentView(R.layout.activity_scan_register);
        this.scanSurface = this.findViewById(R.id.surface_view);
        this.findViewById(R.id.btnStopScan).setOnClickListener(this);
        this.nameText = this.findViewById(R.id.scanName);
        this.idCardText = this.findViewById(R.id.scanIdCard);
        this.originText = this.findViewById(R.id.scanOrigin);
        this.nationText = this.findViewById(R.id.scanNation);
        this.workText = this.findViewById(R.id.scanWork);
        Rect rectHousehold = new Rect();
        Rect rectName = new Rect();
        Rect rectIdNumber = new Rect();
        Rect rectOrigin = new Rect();
        Rect rectNationality = new Rect();
        Rect rectAddress = new Rect();
        Rect rectOccupation = new Rect();
        // Each set call takes left, top, right and bottom in fixed pixel values that are not
        // scaled by density; for example, rectName spans 145 by 43.
        rectHousehold.set(748, 182, 1164, 230);
        rectName.set(645, 254, 790, 297);
        rectIdNumber.set(651, 590, 953, 621);
        rectOrigin.set(640, 461, 920, 493);
        rectNationality.set(1157, 389, 1249, 421);
        rectAddress.set(596, 710, 806, 747);
        rectOccupation.set(1122, 710, 1326, 749);
        // The rectangles are passed in the order household, name, id number, origin, nationality,
        // address, occupation, which is the order the handler's constructor receives them.
        IdCardScanHandler idCardScanHandler = new IdCardScanHandler(this, rectHousehold, rectName, rectIdNumber, rectOrigin, rectNationality, rectAddress, rectOccupation);
        // Started last, after all the text views are bound.
        this.scanSurface.startAnalyzer(this, idCardScanHandler);
    }
}
