// Stand-in for HMS ML Kit's com.huawei.hms.mlsdk.common.MLAnalyzer (an on-device analyzer that
// hands each frame's results to its transactor); no registry serves the HMS SDKs.
package com.huawei.hms.mlsdk.common;

import android.util.SparseArray;

public abstract class MLAnalyzer<T> {
    private MLTransactor<T> transactor;

    public void setTransactor(MLTransactor<T> transactor) {
        this.transactor = transactor;
    }

    /** Hands one frame's results to the transactor, as the SDK does for each analysed frame. */
    public void transact(SparseArray<T> items) {
        if (transactor != null) {
            transactor.transactResult(new Result<T>(items));
        }
    }

    /**
     * Does nothing here, whereas the SDK's stop releases the analyzer's detection resources.
     */
    public void stop() throws java.io.IOException {
    }

    public void release() {
        if (transactor != null) {
            transactor.destroy();
            transactor = null;
        }
    }

    public interface MLTransactor<T> {
        void transactResult(Result<T> result);

        void destroy();
    }

    public static class Result<T> {
        private final SparseArray<T> analyseList;

        public Result(SparseArray<T> analyseList) {
            this.analyseList = analyseList;
        }

        public SparseArray<T> getAnalyseList() {
            return analyseList;
        }
    }
}
