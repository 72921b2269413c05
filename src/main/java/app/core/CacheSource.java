/*
 * A mutable pair of fields; CacheHolder.getSdkInfo builds a new one on each call.
 */
package app.core;

/** The map SDK's info as the request headers use it: its name and version. */
public final class CacheSource {
    public String name;
    public String version;

    public CacheSource(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
