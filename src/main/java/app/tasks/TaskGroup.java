package app.tasks;

import java.util.ArrayDeque;

import app.core.DispatchTask;

/**
 * A named queue of tasks of one TaskScheduler; its tasks run one after another in the order they
 * were scheduled.
 */
public final class TaskGroup {
    public final TaskScheduler scheduler;
    public final String name;
    final ArrayDeque<ScheduledTask> tasks = new ArrayDeque<>();
    // True while one of this group's tasks runs; the scheduler then hands out none of the others.
    boolean running;

    public TaskGroup(TaskScheduler scheduler, String name) {
        this.scheduler = scheduler;
        this.name = name;
    }

    /** Queues the task and starts a worker loop on the scheduler's backend to run it. */
    public void schedule(ScheduledTask task) {
        synchronized (scheduler) {
            task.queue = this;
            tasks.add(task);
            scheduler.groups.add(this);
        }
        scheduler.backend.executor.execute(new DispatchTask(17, scheduler));
    }

    @Override
    public String toString() {
        return name;
    }
}
