/*
 * Plain record of a text, a count, a checked flag and an index.
 */
package app.ui2;

public final class UnitInfo {
    public String text;
    public int count;
    public boolean checked;
    public int index;
}
