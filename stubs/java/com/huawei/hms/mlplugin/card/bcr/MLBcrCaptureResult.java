// Stand-in for HMS ML Kit's com.huawei.hms.mlplugin.card.bcr.MLBcrCaptureResult (a bank card
// read by the camera); no registry serves the HMS SDKs.
package com.huawei.hms.mlplugin.card.bcr;

public class MLBcrCaptureResult {
    private final String number;

    public MLBcrCaptureResult(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
