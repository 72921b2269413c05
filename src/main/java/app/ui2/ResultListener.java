/*
 * Callback that delivers two strings together in a single onResult call.
 */
package app.ui2;

public interface ResultListener {
    void onResult(String first, String second);
}
