/*
 * Receives a picked item's type, id and three string values.
 */
package app.ui2;

public interface PickCallback {
    void onPicked(int itemtype, int id, String value1, String value2, String value3);
}
