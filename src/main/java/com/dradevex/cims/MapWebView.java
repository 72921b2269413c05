/*
 * Both constructors only pass through to WebView, so the class adds no behavior; the two-argument
 * one lets a layout inflate it.
 */
package com.dradevex.cims;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view the map is drawn in (R.id.map on the map screen); ActionHandler's adapter mode
 * hands it to the map SDK.
 */
public class MapWebView extends WebView {
    public MapWebView(Context context) {
        super(context);
    }

    public MapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
