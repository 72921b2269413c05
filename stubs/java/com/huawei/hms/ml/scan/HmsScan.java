// Stand-in for Huawei Scan Kit's com.huawei.hms.ml.scan.HmsScan (the scan result ScanKitActivity
// returns under "SCAN_RESULT"); no registry serves the HMS SDKs.
package com.huawei.hms.ml.scan;

import android.os.Parcel;
import android.os.Parcelable;

public class HmsScan extends HmsScanBase {
    public HmsScan(String value) {
        super(value, value);
    }

    protected HmsScan(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<HmsScan> CREATOR = new Parcelable.Creator<HmsScan>() {
        @Override
        public HmsScan createFromParcel(Parcel in) {
            return new HmsScan(in);
        }

        @Override
        public HmsScan[] newArray(int size) {
            return new HmsScan[size];
        }
    };
}
