/*
 * ThreadFactory giving each new thread the same name and daemon flag. Daemon threads do not keep
 * the JVM running once the other threads end.
 */
package thread;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the worker threads of a pool, all with one name and daemon setting.
 */
public final class WorkerThreadFactory implements ThreadFactory {
    public final String name;
    public final boolean daemon;

    public WorkerThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(daemon);
        return thread;
    }
}
