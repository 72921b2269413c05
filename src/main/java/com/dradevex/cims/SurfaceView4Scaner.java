/*
 * Runs live text recognition from the camera. startAnalyzer creates a Chinese-language text
 * analyzer that sends its results to the given transactor, wraps it in a lens engine at 1920×1080
 * and 10 fps with autofocus, and registers a ScannerSurfaceCallback on this surface's holder.
 * stopAnalyzer must come after startAnalyzer, because lensEngine is closed without a null check.
 */
package com.dradevex.cims;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.huawei.hms.mlsdk.common.LensEngine;
import com.huawei.hms.mlsdk.common.MLAnalyzer;
import com.huawei.hms.mlsdk.text.MLTextAnalyzer;

import java.io.IOException;

import app.ui2.ScannerSurfaceCallback;
import app.ui2.BaseActivity;

public class SurfaceView4Scaner extends SurfaceView {
    
    public MLTextAnalyzer textAnalyzer;
    public LensEngine lensEngine;

    public SurfaceView4Scaner(
        Context context,
        AttributeSet attrs
    ) {
        super(context, attrs);
    }

    public final void startAnalyzer(
        BaseActivity activity,
        MLAnalyzer.MLTransactor transactor
    ) {
        textAnalyzer = new MLTextAnalyzer.Factory(activity).setLanguage("zh").setLocalOCRMode(2).create();
        textAnalyzer.setTransactor(transactor);
        lensEngine = new LensEngine.Creator(activity, textAnalyzer).setLensType(0).applyDisplayDimension(1920, 1080).applyFps(10.0f).enableAutomaticFocus(true).create();
        getHolder().addCallback(new ScannerSurfaceCallback(this));
    }

    public final void stopAnalyzer() {
        lensEngine.close();
        // The analyzer is stopped before it is released, then set to null so a repeated stop skips
        // this block.
        if (textAnalyzer != null) {
            try {
                textAnalyzer.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
            textAnalyzer.release();
            textAnalyzer = null;
        }
    }

}
