package app.core;

/**
 * Runnable that passes a finished request and its key to the client's handleResponse. In debug
 * mode it also logs the time elapsed since startTime.
 */
public final class ResponseLogger implements Runnable {
    public final CachingWebViewClient listener;
    public final MapRequest request;
    public final String key;
    public final long startTime;
    public final String url;

    public ResponseLogger(CachingWebViewClient listener,
                          MapRequest request, String key,
                          long startTime,
                          String url) {
        this.listener = listener;
        this.request = request;
        this.key = key;

        this.startTime = startTime;
        this.url = url;
    }

    @Override
    public void run() {
        listener.handleResponse(request, key);
        if (MapConfig.debugMode) {
            // Time is read after handleResponse returns, so the cost includes handling: startTime
            // 1000 and now 1250 logs "response cost 250".
            long now = System.currentTimeMillis();
            AppInfo.logDebug(111, "response cost " + (now - startTime) + " url " + url);
        }
    }
}
