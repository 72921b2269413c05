/*
 * Two untyped fields with no logic, both null until set.
 */
package app.location;

/** Two lists kept together. */
public final class ListHolder {
    public Object primary;
    public Object secondary;
}
