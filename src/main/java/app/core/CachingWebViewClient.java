/*
 * Answers WebView resource requests from local disk caches or from a network fetch whose result it
 * stores for later. Both shouldInterceptRequest overloads lead to interceptRequest. That method
 * sends plain http URLs to interceptHttp and serves every other scheme only through
 * DiskCache.loadLocal. interceptHttp checks jsDataCache first, then local files or assets, and
 * only then builds a MapRequest. A data-cache hit is returned at once and the request is handed to
 * a background ResponseLogger, while a full miss blocks in fetchAndCache, which writes metadata
 * and body entries into jsDataCache. The constructor installs a process-wide HTTP response cache
 * and wires one DiskCache to the shared resource config before any request arrives.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.location.FileCache;

import java.io.File;
import java.io.IOException;
import java.net.ResponseCache;
import java.util.HashMap;
import java.util.Map;

import util.StringUtils;

public final class CachingWebViewClient extends WebViewClient {
    @Override // android.webkit.WebViewClient
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
        if (!this.enabled) {
            return null;
        }
        // A null URL, or one containing "blob:" anywhere, returns null so the WebView loads it
        // itself.
        if (str == null || str.contains("blob:")) {
            return null;
        }
        return interceptRequest(str, null);
    }

    @Override // android.webkit.WebViewClient
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        if (!this.enabled) {
            return null;
        }
        String uri = webResourceRequest.getUrl().toString();
        if (uri == null || uri.contains("blob:")) {
            return null;
        }
        return interceptRequest(uri, webResourceRequest.getRequestHeaders());
    }

    public final Context context;
    public final boolean enabled = true;
    public final DiskCache diskCache;
    public final WebResourceHolder resourceConfig;
    /**
     * Filled on the first http request by interceptHttp and reused for every later request.
     */
    public String cachedKey = null;

    public CachingWebViewClient(Context context) {
        this.context = context;
        WebResourceHolder config = new WebResourceHolder();
        config.b = new HashMap<>();
        // Produces the path string "<cacheDir>/amap_web_res".
        config.c = StringUtils.appendAndBuild(new StringBuilder().append(context.getCacheDir()), File.separator, "amap_web_res");
        config.d = "map_assets";
        config.e = context;
        this.resourceConfig = config;
        try {
            // 104857600 bytes is a 100 MiB cap; an IOException is only logged, so the client still
            // works without the HTTP cache.
            HttpResponseCache.install(new File(context.getCacheDir(), "amap_http_cache"), 104857600L);
            // Wraps whatever default ResponseCache is now set, normally the one just installed,
            // and affects the whole process.
            ResponseCache.setDefault(new CacheResponseWrapper(ResponseCache.getDefault()));
        } catch (IOException e) {
            Log.i("mapcore", "HTTP response cache installation failed:" + e);
        }
        File cacheDir = new File(context.getCacheDir(), "amap_disk_cache");
        DiskCache cache = new DiskCache();
        cache.resourceConfig = null;
        cache.lastUrl = null;
        cache.lastResponse = null;
        cache.loading = false;
        cache.closed = false;
        cache.context = context;
        try {
            // If either FileCache fails to open, the exception is logged and that field stays
            // null; fetchAndCache skips writing when jsDataCache is null.
            cache.jsFileCache = FileCache.open(new File(cacheDir, "jsFileCache"));
            cache.jsDataCache = FileCache.open(new File(cacheDir, "jsDataCache"));
        } catch (Exception e) {
            Log.i("mapcore", "HTTP response cache installation failed:" + e);
        }
        this.diskCache = cache;
        // Makes the disk cache share the same resourceConfig object the client holds.
        this.diskCache.resourceConfig = this.resourceConfig;
    }

    public final WebResourceResponse interceptHttp(Uri uri, Map<String, String> map) {
        try {
            if (this.cachedKey == null) {
                this.cachedKey = AppInfo.getKey(this.context);
            }
            String str3 = this.cachedKey;
            WebResourceHolder requestConfig = new WebResourceHolder();
            requestConfig.b = this.context;
            requestConfig.c = str3;
            requestConfig.d = uri;
            requestConfig.e = map;
            requestConfig.d = Uri.parse(uri.toString());
            long currentTimeMillis = System.currentTimeMillis();
            String uri2 = ((Uri) requestConfig.d).toString();
            if (MapConfig.debugMode) {
                AppInfo.log(111, "start getdata " + Thread.currentThread().getName() + " " + Thread.currentThread().getId() + " " + uri2);
            }
            // Header names must match exactly, including case, because getMapValue compares with
            // equals.
            String mapValue = getMapValue(map, "Content-Type");
            String mapValue2 = getMapValue(map, "Content-Encoding");
            WebResourceResponse handleRequestViaCache;
            DiskCache diskCache = this.diskCache;
            if (diskCache != null) {
                // The data cache is keyed by the full URL string, the same string fetchAndCache
                // writes under "st_".
                handleRequestViaCache = DiskCache.readCached(diskCache.jsDataCache, uri2);
                if (handleRequestViaCache != null) {
                    if (MapConfig.debugMode) {
                        AppInfo.log(111, "response from data diskcache cost " + (System.currentTimeMillis() - currentTimeMillis) + " " + uri2);
                    }
                } else {
                    // On a data-cache miss, local files or assets are tried with the URL path; a
                    // hit here returns without any network request or refresh.
                    handleRequestViaCache = diskCache.loadLocal(uri2, ((Uri) requestConfig.d).getPath(), mapValue, mapValue2);
                    if (handleRequestViaCache != null) {
                        if (MapConfig.debugMode) {
                            AppInfo.log(111, "response from assets or file diskcache cost " + (System.currentTimeMillis() - currentTimeMillis) + " " + uri2);
                        }
                        return handleRequestViaCache;
                    }
                }
            } else {
                handleRequestViaCache = null;
            }
            // Reached either after a data-cache hit or when both local lookups missed; the request
            // is built in both cases so a hit can still refresh the stored copy.
            requestConfig.addMapKey();
            String str = ((Uri) requestConfig.d).toString();
            if (MapConfig.debugMode) {
                AppInfo.log(111, "start request   ".concat(String.valueOf(str)));
            }
            MapRequest mapRequest = new MapRequest(this.context, requestConfig);
            if (handleRequestViaCache != null) {
                // Served from the data cache; the request still runs in the background.
                MultiCallback.getInstance().execute(new ResponseLogger(this, mapRequest, uri2, currentTimeMillis, str));
                return handleRequestViaCache;
            }
            // The calling thread waits for the network round trip here, because nothing local was
            // found.
            CachedResponse fetchAndCache = fetchAndCache(mapRequest, uri2);
            if (fetchAndCache != null) {
                if (MapConfig.debugMode) {
                    AppInfo.log(111, "response cost " + (System.currentTimeMillis() - currentTimeMillis) + " url " + str);
                }
                return fetchAndCache;
            }
            if (MapConfig.debugMode) {
                AppInfo.log(111, "response cost " + (System.currentTimeMillis() - currentTimeMillis) + " resResult.response is null" + str);
            }
            // Null tells the WebView to fetch the URL itself.
            return null;
        } catch (Exception e) {
            // Any exception in the lookup or request path ends as null, so the WebView falls back
            // to its own loading.
            e.printStackTrace();
            return null;
        }
    }

    public final WebResourceResponse interceptRequest(String str, Map<String, String> map) {
        WebResourceResponse response;
        Uri uri;
        try {
            uri = Uri.parse(str);
            long currentTimeMillis = System.currentTimeMillis();
            String scheme = uri.getScheme();
            if (scheme != null && scheme.equals("http")) {
                return interceptHttp(uri, map);
            }
            if (MapConfig.debugMode) {
                AppInfo.log(111, "start getdata " + Thread.currentThread().getName() + " " + Thread.currentThread().getId() + " " + str);
            }
            String mapValue = getMapValue(map, "Content-Type");
            String mapValue2 = getMapValue(map, "Content-Encoding");
            DiskCache diskCache = this.diskCache;
            if (diskCache != null) {
                response = diskCache.loadLocal(str, uri.getPath(), mapValue, mapValue2);
                if (response != null) {
                    if (MapConfig.debugMode) {
                        AppInfo.log(111, "response from assets or file diskcache cost " + (System.currentTimeMillis() - currentTimeMillis) + " " + str);
                    }
                    return response;
                }
            } else {
                response = null;
            }
            if (MapConfig.debugMode) {
                AppInfo.log(111, "response cost " + (System.currentTimeMillis() - currentTimeMillis) + " response is null " + str);
                return response;
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the value of the first entry whose key equals str exactly, or null for a null map or
     * no match. For example, the key "content-type" does not match "Content-Type".
     */
    public static String getMapValue(Map<String, String> map, String str) {
        if (map == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equals(str)) {
                return entry.getValue();
            }
        }
        return null;
    }

    // Runs the request in the background after a cached answer was served, refreshing the cache.
    public final void handleResponse(MapRequest mapRequest, String str) {
        // Ignores the returned response; only the cache-writing side effect of fetchAndCache
        // matters here.
        fetchAndCache(mapRequest, str);
    }

    /**
     * Only RequestException is caught and turns into a null result; other runtime exceptions
     * propagate to the caller. The response is returned whether or not it was stored.
     */
    public final CachedResponse fetchAndCache(MapRequest mapRequest, String str) {
        HttpResult httpResult;
        try {
            httpResult = mapRequest.execute();
        } catch (RequestException e) {
            if (MapConfig.debugMode) {
                AppInfo.log(111, "makeHttpRequestAndSave failed ".concat(String.valueOf(str)));
            }
            e.printStackTrace();
            httpResult = null;
        }
        if (httpResult != null) {
            CachedResponse cachedResponse = httpResult.response;
            DiskCache diskCache = this.diskCache;
            if (diskCache != null) {
                String mimeType = cachedResponse.getMimeType();
                String encoding = cachedResponse.getEncoding();
                if (str != null) {
                    byte[] body = httpResult.data;
                    if (body != null) {
                        FileCache fileCache = diskCache.jsDataCache;
                        if (fileCache != null) {
                            // Null parts become "_"; for example, mime "text/javascript" with a
                            // null encoding gives "text/javascript_--_--_--__".
                            String meta = StringUtils.concat(mimeType == null ? "_" : mimeType, "_--_--_--_", encoding == null ? "_" : encoding);
                            // getBytes uses the platform default charset.
                            fileCache.put("st_".concat(str), meta.getBytes());
                            // The body key comes from the URL, mime type and encoding, so the same
                            // URL served with a different type is stored under a different body
                            // entry.
                            fileCache.put("by_".concat(String.valueOf(DiskCache.cacheKey(str, mimeType, encoding))), body);
                            return cachedResponse;
                        }
                        return cachedResponse;
                    }
                    return cachedResponse;
                }
                return cachedResponse;
            }
            return cachedResponse;
        }
        return null;
    }
}
