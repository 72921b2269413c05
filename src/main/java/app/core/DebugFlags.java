/*
 * Copied once when the class initializes; a later change to MapConfig.debugMode does not reach
 * this field.
 */
package app.core;

/** Whether the map code writes its debug log; follows the map SDK's debug setting. */
public final class DebugFlags {
    public static boolean enabled = MapConfig.debugMode;
}
