// Stand-in for HMS ML Kit's com.huawei.hms.mlsdk.common.MLFrame (one image handed to a
// detector); no registry serves the HMS SDKs.
package com.huawei.hms.mlsdk.common;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public class MLFrame {
    private final Bitmap bitmap;
    private final ByteBuffer byteBuffer;
    private final Property property;
    private final int recMode;

    public MLFrame(Bitmap bitmap, ByteBuffer byteBuffer, Property property, int recMode) {
        this.bitmap = bitmap;
        this.byteBuffer = byteBuffer;
        this.property = property;
        this.recMode = recMode;
    }

    public static MLFrame fromBitmap(Bitmap bitmap) {
        return new MLFrame(bitmap, null, new Property(bitmap.getWidth(), bitmap.getHeight(), 0, null), 0);
    }

    public Bitmap readBitmap() {
        return bitmap;
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public int getRecMode() {
        return recMode;
    }

    public Property acquireProperty() {
        return property;
    }

    public static class Property {
        private final int width;
        private final int height;
        private final int quadrant;
        private final Ext ext;

        public Property(int width, int height, int quadrant, Ext ext) {
            this.width = width;
            this.height = height;
            this.quadrant = quadrant;
            this.ext = ext;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getQuadrant() {
            return quadrant;
        }

        public Ext getExt() {
            return ext;
        }

        public static class Ext {
            private final Rect rect;

            public Ext(Rect rect) {
                this.rect = rect;
            }

            public Rect getRect() {
                return rect;
            }
        }
    }
}
