// Stand-in for HMS ML Kit's com.huawei.hms.ml.common.card.icr.IcrDetectorOptionsParcel (options
// for the remote ID-card detector); no registry serves the HMS SDKs.
package com.huawei.hms.ml.common.card.icr;

public class IcrDetectorOptionsParcel {
}
