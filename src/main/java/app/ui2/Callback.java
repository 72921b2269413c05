/*
 * Single-method callback with no arguments, invoked through onComplete.
 */
package app.ui2;

public interface Callback {
    void onComplete();
}
