/*
 * Static helpers reading the Context's package manager, settings and preferences. Most of them
 * catch every Throwable and fall back to "" or 0, so callers get an empty value instead of an
 * exception. configureRequest fills a RequestConfig for ConfigLoader. The three log methods all
 * write debug-priority lines that start with the level number.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

/**
 * App and device facts for the map SDK's requests (key, package, version, device ids), the
 * upload configurations, and the map code's debug log.
 */
public final class AppInfo {
    // The key: the one set for the location client, else the manifest's
    // "com.amap.api.v2.apikey" meta-data, else "".
    public static String getKey(Context context) {
        String key = com.amap.api.location.LocationOption.apiKey;
        if (!TextUtils.isEmpty(key)) {
            return key;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // Bundle.getString gives null for an entry that exists but is not a string, so such an
            // entry falls through to "".
            if (meta != null && meta.getString("com.amap.api.v2.apikey") != null) {
                return meta.getString("com.amap.api.v2.apikey");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    // 1 is the SDK's unlimited (test) mode, set by the "amap_sdk_mode" meta-data; 0 otherwise.
    public static int getMode(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all; that case also
            // yields 0.
            return info.metaData != null ? info.metaData.getInt("amap_sdk_mode", 0) : 0;
        } catch (Throwable e) {
            return 0;
        }
    }

    public static boolean check(Context context, String permission) {
        // A null context or permission counts as not granted instead of throwing.
        return context != null && permission != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static PublicKey parsePublicKey(String text) throws Exception {
        // text must be the Base64 of an RSA X.509 SubjectPublicKeyInfo. Bad Base64 or a malformed
        // key throws to the caller, unlike the other helpers here.
        byte[] encoded = Base64.decode(text, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null setting and any failure both become "".
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    // A random id made once and kept in the app's preferences.
    public static synchronized String getDeviceUuid(Context context) {
        // synchronized keeps two concurrent first calls from each making and storing a different
        // id. apply writes to disk later, but the in-memory preferences already hold the value for
        // the next read.
        SharedPreferences prefs = context.getSharedPreferences("amap_device", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), 0)));
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing versionName and a missing package both give "".
            return info.versionName == null ? "" : info.versionName;
        } catch (Throwable e) {
            return "";
        }
    }

    public static RequestConfig newRequestConfig() {
        return new RequestConfig();
    }

    public static RequestConfig createRequestConfig() {
        return new RequestConfig();
    }

    public static void initRequestConfig(Context context, RequestConfig config, String type, int minSize, int maxSize, String version) {
        configureRequest(context, config, type, minSize, maxSize, version);
    }

    /**
     * Each call overwrites type, sizes and version, but name is set only while it is still null,
     * and then defaults to the type. The context is not read.
     */
    public static void configureRequest(Context context, RequestConfig config, String type, int minSize, int maxSize, String version) {
        config.type = type;
        config.minSize = minSize;
        config.maxSize = maxSize;
        config.version = version;
        if (config.name == null) {
            config.name = type;
        }
    }

    /**
     * Logs on every call whatever the level, under the tag "mapcore"; for example log(3, "ready")
     * writes "3 ready".
     */
    public static void log(int level, String message) {
        Log.d("mapcore", level + " " + message);
    }

    public static void logDebug(int level, String message) {
        log(level, message);
    }

    /**
     * Uses the same format with the caller's tag; the level comes last among the parameters but
     * first in the message.
     */
    public static void logWithTag(String tag, String message, int level) {
        Log.d(tag, level + " " + message);
    }
}
