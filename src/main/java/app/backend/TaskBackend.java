/*
 * A core size of 0 with a SynchronousQueue means no task ever waits in a queue. Each submission
 * goes to an idle thread or starts a new one, with no bound below Integer.MAX_VALUE.
 */
package app.backend;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The threads a TaskScheduler's worker loops run on: a pool that grows as needed and lets idle
 * threads go after 60 seconds.
 */
public final class TaskBackend {
    public final ThreadPoolExecutor executor;

    public TaskBackend(ThreadFactory threadFactory) {
        this.executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), threadFactory);
    }
}
