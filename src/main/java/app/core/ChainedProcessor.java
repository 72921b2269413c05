/*
 * Adds a kind and a mutable argument to the DataProcessor link; argument stays null until the
 * caller sets it.
 */
package app.core;

/**
 * A pipeline stage with an argument of the given kind: 0 the output stream, 1 a processor
 * setting, 2 the context.
 */
public final class ChainedProcessor extends DataProcessor {
    public final int kind;
    public Object argument;

    public ChainedProcessor(DataProcessor previous, int kind) {
        super(previous);
        this.kind = kind;
    }
}
