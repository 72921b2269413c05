/*
 * Callback with a single no-argument method run to signal that something happened.
 */
package app.ui2;

public interface ActionCallback2 {
    /**
     * 回调通知
     */
    void execute();
}
