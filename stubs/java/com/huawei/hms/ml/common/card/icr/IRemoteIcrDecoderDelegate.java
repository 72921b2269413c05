// Stand-in for HMS ML Kit's com.huawei.hms.ml.common.card.icr.IRemoteIcrDecoderDelegate (the
// interface of the ID-card decoder loaded from the HMS core); no registry serves the HMS SDKs.
package com.huawei.hms.ml.common.card.icr;

import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.ObjectWrapper;

public interface IRemoteIcrDecoderDelegate {
    int initial(ObjectWrapper context, IcrDetectorOptionsParcel options) throws RemoteException;

    IcrDetectorParcel detect(Bundle extras, IcrDetectorFrameParcel frame, IcrDetectorOptionsParcel options) throws RemoteException;

    int destroy() throws RemoteException;

    /**
     * Empty here, without the asInterface and onTransact an AIDL stub has.
     */
    abstract class Stub extends Binder implements IRemoteIcrDecoderDelegate {
    }
}
