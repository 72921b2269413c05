/*
 * A single process-wide HashMap with no locking of its own.
 */
package app.core;

import java.util.HashMap;

/** The engine registries by SDK key. */
public final class RegistryHolder {
    public static final HashMap<String, EngineRegistry> engines = new HashMap<>();
}
