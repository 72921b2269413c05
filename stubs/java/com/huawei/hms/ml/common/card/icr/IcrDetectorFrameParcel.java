// Stand-in for HMS ML Kit's com.huawei.hms.ml.common.card.icr.IcrDetectorFrameParcel (a frame
// handed to the remote ID-card detector); no registry serves the HMS SDKs.
package com.huawei.hms.ml.common.card.icr;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class IcrDetectorFrameParcel {
    public byte[] bytes;
    public Bitmap bitmap;
    public int format;
    public Rect rect;
    public int width;
    public int height;
    public int rotation;

    public static class Builder {
        private final IcrDetectorFrameParcel parcel = new IcrDetectorFrameParcel();

        public Builder setBytes(byte[] bytes) {
            parcel.bytes = bytes;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            parcel.bitmap = bitmap;
            return this;
        }

        public Builder setFormat(int format) {
            parcel.format = format;
            return this;
        }

        public Builder setRect(Rect rect) {
            parcel.rect = rect;
            return this;
        }

        public Builder setWidth(int width) {
            parcel.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            parcel.height = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            parcel.rotation = rotation;
            return this;
        }

        public IcrDetectorFrameParcel build() {
            return parcel;
        }
    }
}
