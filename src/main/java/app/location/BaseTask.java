/*
 * A Runnable base whose run delegates to runTask and prints any Throwable instead of letting it
 * reach the running thread.
 */
package app.location;

/**
 * A background job of the location and map code. run calls runTask, and a failure ends the job
 * quietly; a job may override either.
 */
public abstract class BaseTask implements Runnable {
    public final int kind;

    public BaseTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            runTask();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void runTask() {
    }
}
