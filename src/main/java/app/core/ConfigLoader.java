/*
 * load is synchronized on the class and stores each config under its type, replacing any earlier
 * config of the same type. A null config is ignored, and a null type lands under the HashMap's
 * null key. digest just forwards to CryptoUtils.digest.
 */
package app.core;

import android.util.Base64;

import java.util.HashMap;

/**
 * Keeps the map code's statistics and log upload configurations, one per type (the last one
 * loaded wins), and the tag its log lines use; encodeBytes gives Base64 text, digest the MD5 hex.
 */
public final class ConfigLoader {
    public static final HashMap<String, RequestConfig> configs = new HashMap<>();
    public static String tag;

    private ConfigLoader() {
    }

    public static synchronized void load(RequestConfig config) {
        if (config != null) {
            configs.put(config.type, config);
        }
    }

    public static void setTag(String name) {
        tag = name;
    }

    public static String encodeBytes(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String digest(String text) {
        return CryptoUtils.digest(text);
    }
}
