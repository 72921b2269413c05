/*
 * Single-method callback: implementers receive onDone with no arguments or result.
 */
package app.ui2;

public interface ActionCallback
{
    void onDone();
}
