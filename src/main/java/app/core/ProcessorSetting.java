/*
 * Wraps one int mode, fixed at construction.
 */
package app.core;

/** The codec mode a statistics pipeline stage uses. */
public final class ProcessorSetting {
    public final int mode;

    public ProcessorSetting(int mode) {
        this.mode = mode;
    }
}
