/*
 * An immutable event value whose format joins type, time and detail with commas.
 */
package app.location;

/** One event of the location service, written as a line "type,time,detail". */
public final class RecordedEvent {
    public final int type;
    public final long time;
    public final String detail;

    public RecordedEvent(int type, long time, String detail) {
        this.type = type;
        this.time = time;
        this.detail = detail;
    }

    public final String format() {
        // A null detail becomes an empty last field, e.g. type 3 at time 1000 gives "3,1000,".
        return type + "," + time + "," + (detail == null ? "" : detail);
    }
}
