// Stand-in for the AMap SDK interface com.amap.api.maps.IAMapWebView (the web view the map draws in);
// no registry serves the AMap SDK. Only the members the app calls or implements.
package com.amap.api.maps;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;

public interface IAMapWebView {
    void addAMapJavascriptInterface(IAMapJsCallback callback, String name);

    void addView(View view, ViewGroup.LayoutParams params);

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    int getHeight();

    int getWidth();

    void loadUrl(String url);

    void setWebViewClient(WebViewClient client);
}
