/*
 * Single-method callback; onReset takes and returns nothing.
 */
package event;

/** Told when the model it watches has been reset. */
public interface ModelListener {
    void onReset();
}
