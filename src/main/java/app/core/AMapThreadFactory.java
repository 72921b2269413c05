/*
 * Each new thread takes the next number from a shared atomic counter starting at 1, so names stay
 * unique even when threads are made concurrently.
 */
package app.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes the map's worker threads, named "AMapThreadUtil #n". */
public final class AMapThreadFactory implements ThreadFactory {
    public final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "AMapThreadUtil #" + count.getAndIncrement());
    }
}
