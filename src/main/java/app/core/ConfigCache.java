/*
 * Two static Vectors shared across the process; Vector synchronizes each single method call
 * itself.
 */
package app.core;

import java.util.Vector;

/** The statistics configuration's shared lists. */
public final class ConfigCache {
    public static final Vector entries = new Vector();
    public static final Vector items = new Vector();
}
