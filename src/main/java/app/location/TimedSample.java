package app.location;

/**
 * Number of events counted between startTime and endTime. The order of the two times is not
 * checked.
 */
public final class TimedSample {

    public int count;
    public long startTime;
    public long endTime;


    public TimedSample(long startTime, long endTime, int count) {
        this.count = count;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
