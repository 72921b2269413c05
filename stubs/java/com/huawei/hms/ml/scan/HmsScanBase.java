// Stand-in for Huawei Scan Kit's com.huawei.hms.ml.scan.HmsScanBase (a decoded code); no registry
// serves the HMS SDKs.
package com.huawei.hms.ml.scan;

import android.os.Parcel;
import android.os.Parcelable;

public class HmsScanBase implements Parcelable {
    public String originalValue;
    public String showResult;

    public HmsScanBase(String originalValue, String showResult) {
        this.originalValue = originalValue;
        this.showResult = showResult;
    }

    protected HmsScanBase(Parcel in) {
        originalValue = in.readString();
        showResult = in.readString();
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public String getShowResult() {
        return showResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalValue);
        dest.writeString(showResult);
    }
}
