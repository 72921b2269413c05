/*
 * Adds a kind code and a target object to a pipeline stage; target starts null and is set after
 * construction.
 */
package app.location;

/**
 * A pipeline stage with a target of the given kind: 0 the output stream, 1 a codec step, 2 the
 * context.
 */
public final class FilterStream extends ChainStart {
    public final int kind;
    public Object target;

    public FilterStream(ChainStart previous, int kind) {
        super(previous);
        this.kind = kind;
    }
}
