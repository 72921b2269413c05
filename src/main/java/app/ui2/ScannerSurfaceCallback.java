/*
 * Links the scanner view's camera pipeline to its surface. When the surface is created, the lens
 * engine starts drawing into the view's holder; when it is destroyed, the analyzer is stopped.
 * Size and format changes are ignored.
 */
package app.ui2;

import android.util.Log;
import android.view.SurfaceHolder;

import com.dradevex.cims.SurfaceView4Scaner;

import java.io.IOException;

public final class ScannerSurfaceCallback implements SurfaceHolder.Callback {
    public final SurfaceView4Scaner scannerView;

    public ScannerSurfaceCallback(SurfaceView4Scaner view) {
        scannerView = view;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        try {
            // An IOException from starting the engine is only printed, and surfaceCreated returns
            // normally.
            scannerView.lensEngine.run(scannerView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("销售", "SURFACE");
        scannerView.stopAnalyzer();
    }
}
