// Stand-in for HMS ML Kit's com.huawei.hms.mlsdk.common.LensEngine (the camera that feeds frames
// to an analyzer); no registry serves the HMS SDKs and there is no camera here. run hands the
// analyzer, one by one, the frames of recognised results a run or test has set with setFrames
// (taken once), as the SDK does with camera frames.
package com.huawei.hms.mlsdk.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LensEngine {
    private static List<SparseArray> pendingFrames = new ArrayList<>();
    private final MLAnalyzer analyzer;
    private boolean closed;

    private LensEngine(MLAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    /** The frames the next run reads, each the results of one frame (e.g. MLText.Block items). */
    public static void setFrames(List<SparseArray> frames) {
        pendingFrames = new ArrayList<>(frames);
    }

    @SuppressWarnings("unchecked")
    public void run(SurfaceHolder holder) throws IOException {
        List<SparseArray> frames = pendingFrames;
        pendingFrames = new ArrayList<>();
        for (SparseArray frame : frames) {
            if (closed) {
                break;
            }
            analyzer.transact(frame);
        }
    }

    public void close() {
        closed = true;
    }

    public static class Creator {
        private final MLAnalyzer analyzer;

        public Creator(Context context, MLAnalyzer analyzer) {
            this.analyzer = analyzer;
        }

        /**
         * These setters ignore their arguments; the SDK applies them to the camera.
         */
        public Creator setLensType(int lensType) {
            return this;
        }

        public Creator applyDisplayDimension(int width, int height) {
            return this;
        }

        public Creator applyFps(float fps) {
            return this;
        }

        public Creator enableAutomaticFocus(boolean enable) {
            return this;
        }

        public LensEngine create() {
            return new LensEngine(analyzer);
        }
    }
}
