/*
 * An immutable triple; getKey returns the same value as the public key field.
 */
package app.core;

/** The map SDK's info: its key, name and version. */
public final class SdkInfo {
    public final String key;
    public final String name;
    public final String version;

    public SdkInfo(String key, String name, String version) {
        this.key = key;
        this.name = name;
        this.version = version;
    }

    public final String getKey() {
        return key;
    }
}
