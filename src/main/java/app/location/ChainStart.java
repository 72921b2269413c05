/*
 * Forms a backward-linked list: the no-argument constructor starts it with a null previous, and
 * each later stage points at the stage before it.
 */
package app.location;

/**
 * A stage of the statistics output pipeline; each stage wraps the one built before it.
 */
public class ChainStart {
    public final ChainStart previous;

    public ChainStart() {
        this.previous = null;
    }

    public ChainStart(ChainStart previous) {
        this.previous = previous;
    }
}
