// Stand-in for com.zhangyf.zoomimageview.ZoomImageView (a pinch-to-zoom image view library); no
// registry here serves it. It is a plain ImageView.
package com.zhangyf.zoomimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {
    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
