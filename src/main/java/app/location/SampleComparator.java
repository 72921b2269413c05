/*
 * Sorts sample keys by looking each up in the recorder's samples map and comparing the TimedSample
 * values, so the keys must be in the map while sorting.
 */
package app.location;

import java.util.Comparator;

/**
 * Orders sample keys of a recorder, most used first (higher count), then the most recent end
 * time. Kind 0 is that order.
 */
public final class SampleComparator implements Comparator<Object> {
    public final int kind;
    public final SampleRecorder recorder;

    public SampleComparator(int kind, SampleRecorder recorder) {
        this.kind = kind;
        this.recorder = recorder;
    }

    @Override
    public int compare(Object a, Object b) {
        TimedSample first = (TimedSample) recorder.samples.get(a);
        TimedSample second = (TimedSample) recorder.samples.get(b);
        if (first == null || second == null) {
            // A key with no sample sorts after one that has a sample; two missing keys compare
            // equal.
            return first == null ? (second == null ? 0 : 1) : -1;
        }
        if (first.count != second.count) {
            return first.count > second.count ? -1 : 1;
        }
        // The arguments are swapped so later end times come first, e.g. 500 sorts before 200.
        return Long.compare(second.endTime, first.endTime);
    }
}
