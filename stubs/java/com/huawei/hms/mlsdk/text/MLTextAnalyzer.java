// Stand-in for HMS ML Kit's com.huawei.hms.mlsdk.text.MLTextAnalyzer (on-device text recognition);
// no registry serves the HMS SDKs. The frames it is handed (through LensEngine) carry the
// recognised MLText.Block items.
package com.huawei.hms.mlsdk.text;

import android.content.Context;

import com.huawei.hms.mlsdk.common.MLAnalyzer;

public class MLTextAnalyzer extends MLAnalyzer<MLText.Block> {
    private final String language;
    private final int localOCRMode;

    private MLTextAnalyzer(String language, int localOCRMode) {
        this.language = language;
        this.localOCRMode = localOCRMode;
    }

    public static class Factory {
        private String language = "zh";
        private int localOCRMode;

        /**
         * The context is ignored in this stub, unlike HMS, whose factory uses it to set up the
         * on-device analyzer.
         */
        public Factory(Context context) {
        }

        public Factory setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Factory setLocalOCRMode(int mode) {
            this.localOCRMode = mode;
            return this;
        }

        public MLTextAnalyzer create() {
            return new MLTextAnalyzer(language, localOCRMode);
        }
    }
}
