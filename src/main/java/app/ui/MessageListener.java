/*
 * Callback interface with one method taking an int kind and a Serializable value.
 */
package app.ui;

import java.io.Serializable;

/** Receives a message: its kind and the value that goes with it. */
public interface MessageListener {
    void onMessage(int what, Serializable value);
}
