/*
 * Serves the map web view's resources from local storage: readCached rebuilds a
 * WebResourceResponse from two FileCache entries, and loadLocal opens a file from the resource
 * directory or, failing that, from the assets folder named in resourceConfig. Both return null
 * rather than throw when anything is missing, so callers only need a null check. Only loadLocal
 * updates lastUrl and lastResponse, and only when it returns a response.
 */
package app.core;

import android.content.Context;
import android.webkit.WebResourceResponse;

import app.location.FileCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The map page's local resources: answers kept in jsDataCache (a "st_" entry with
 * "mime_--_--_--_encoding" and a "by_" entry with the body), files in the resource directory and
 * the app's assets (resourceConfig: c the directory, d the assets folder).
 */
public final class DiskCache {
    public WebResourceHolder resourceConfig;
    public String lastUrl;
    public WebResourceResponse lastResponse;
    public boolean loading;
    public boolean closed;
    public Context context;
    public FileCache jsFileCache;
    public FileCache jsDataCache;

    /**
     * Key of a cached body: the three values are joined with "|", so url "u", mime "text/css" and
     * a null encoding hash the string "u|text/css|null".
     */
    public static int cacheKey(String url, String mimeType, String encoding) {
        return (url + "|" + mimeType + "|" + encoding).hashCode();
    }

    public static WebResourceResponse readCached(FileCache cache, String url) {
        if (cache == null || url == null) {
            return null;
        }
        byte[] meta = cache.get("st_".concat(url));
        if (meta == null) {
            return null;
        }
        // A limit of -1 keeps empty trailing parts, and "_" marks an absent value that becomes
        // null. The body key is then derived from these same nulls, so whoever stores an entry
        // must hash with the same values.
        String[] parts = new String(meta).split("_--_--_--_", -1);
        String mimeType = parts.length > 0 && !"_".equals(parts[0]) ? parts[0] : null;
        String encoding = parts.length > 1 && !"_".equals(parts[1]) ? parts[1] : null;
        byte[] body = cache.get("by_".concat(String.valueOf(cacheKey(url, mimeType, encoding))));
        if (body == null) {
            return null;
        }
        return new WebResourceResponse(mimeType, encoding, new ByteArrayInputStream(body));
    }

    public final WebResourceResponse loadLocal(String url, String path, String mimeType, String encoding) {
        if (path == null || context == null) {
            return null;
        }
        // A leading slash is dropped so the name joins the directory and the assets folder path
        // without a doubled separator.
        String name = path.startsWith("/") ? path.substring(1) : path;
        InputStream stream = null;
        try {
            if (resourceConfig != null && resourceConfig.c != null) {
                File file = new File(String.valueOf(resourceConfig.c), name);
                // A file in the directory wins over an asset of the same name; isFile also skips a
                // missing path or a directory.
                if (file.isFile()) {
                    stream = new FileInputStream(file);
                }
            }
            if (stream == null && resourceConfig != null && resourceConfig.d != null) {
                stream = context.getAssets().open(resourceConfig.d + "/" + name);
            }
        } catch (Exception e) {
            stream = null;
        }
        if (stream == null) {
            return null;
        }
        WebResourceResponse response = new WebResourceResponse(mimeType, encoding, stream);
        lastUrl = url;
        lastResponse = response;
        return response;
    }
}
