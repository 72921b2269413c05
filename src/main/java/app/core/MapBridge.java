/*
 * Turns a method name and string arguments into a script call on the map page and runs it in the
 * web view, always on the main thread. call builds the script text; evaluate runs it at once or
 * posts it to a main-looper handler. callMethod does the same as call.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.IAMapWebView;

/**
 * Calls the map page's script in the web view: call and callMethod run
 * "amap.method(arg, ...)" on the main thread (string arguments are passed as given, so JSON
 * arguments arrive as objects). ready is set once the page has loaded; a createMap asked for
 * before that waits in pendingCreate.
 */
public final class MapBridge {
    public final IAMapWebView webView;
    public boolean ready;
    public boolean pendingCreate;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public MapBridge(IAMapWebView webView) {
        this.webView = webView;
    }

    public final void call(String method, String... args) {
        StringBuilder script = new StringBuilder("amap.").append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            String arg = args[i];
            // A null argument becomes the script literal null, so a single null argument to
            // "setCenter" gives amap.setCenter(null).
            if (arg == null) {
                script.append("null");
            } else if (arg.startsWith("{") || arg.startsWith("[")) {
                script.append(arg);
            } else {
                // Backslashes are escaped first, so the backslashes added for quotes and line
                // breaks are not doubled; it's becomes 'it\'s'.
                script.append('\'').append(arg.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r")).append('\'');
            }
        }
        script.append(')');
        evaluate(script.toString());
    }

    public final void callMethod(String method, String... args) {
        call(method, args);
    }

    private void evaluate(final String script) {
        if (webView == null) {
            return;
        }
        // Scripts run only on the main thread; calls from other threads are queued on the main
        // looper and keep their order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, null);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }
    }
}
