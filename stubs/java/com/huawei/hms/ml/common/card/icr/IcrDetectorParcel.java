// Stand-in for HMS ML Kit's com.huawei.hms.ml.common.card.icr.IcrDetectorParcel (what the remote
// ID-card detector returns); no registry serves the HMS SDKs.
package com.huawei.hms.ml.common.card.icr;

public class IcrDetectorParcel {
}
