// Stand-in for HMS ML Kit's com.huawei.hms.mlplugin.card.bcr.MLBcrCaptureConfig; no registry
// serves the HMS SDKs.
package com.huawei.hms.mlplugin.card.bcr;

public class MLBcrCaptureConfig {
    private final int resultType;
    private final int orientation;

    private MLBcrCaptureConfig(int resultType, int orientation) {
        this.resultType = resultType;
        this.orientation = orientation;
    }

    public int getResultType() {
        return resultType;
    }

    public int getOrientation() {
        return orientation;
    }

    public static class Factory {
        private int resultType;
        private int orientation;

        public Factory setResultType(int resultType) {
            this.resultType = resultType;
            return this;
        }

        public Factory setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public MLBcrCaptureConfig create() {
            return new MLBcrCaptureConfig(resultType, orientation);
        }
    }
}
