/*
 * Each stage keeps a final link to the stage before it; the first stage's link is null.
 */
package app.core;

/** A stage of the statistics data pipeline; each stage wraps the one built before it. */
public class DataProcessor {
    public final DataProcessor previous;

    public DataProcessor() {
        this.previous = null;
    }

    public DataProcessor(DataProcessor previous) {
        this.previous = previous;
    }
}
