/*
 * record appends under the object lock and sets dirty, so events stay in the order recorded and
 * dirty stays true until something clears it.
 */
package app.location;

import android.os.Handler;

import java.util.LinkedList;

/**
 * Keeps the service's events and saves them, encrypted, to filePath every 60 s on its handler
 * (DispatchTask mode 15 is saveRunnable's work) until stopped.
 */
public final class EventRecorder {
    /**
     * Changed by record under this object's lock, so reads and removals need the same lock.
     */
    public final LinkedList<RecordedEvent> events = new LinkedList<>();
    public boolean stopped;
    public boolean dirty;
    public String secretKey;
    public String filePath;
    public Handler handler;
    public Runnable saveRunnable;

    public final synchronized void record(RecordedEvent event) {
        events.add(event);
        dirty = true;
    }
}
