/*
 * A static-only class: get passes the name to CryptoUtils.digest and returns the result as the
 * storage key.
 */
package app.core;

/**
 * Names of the map code's stored device values: get gives the key a value is stored under, the
 * MD5 digest of its name, so the stored names do not show in settings or preferences.
 */
public final class KeyValueStore {
    private KeyValueStore() {
    }

    public static String get(String name) {
        return CryptoUtils.digest(name);
    }
}
