/*
 * A base for named tasks; the name also labels the worker thread while runOnce executes.
 */
package app.tasks;

/**
 * One unit of work of a TaskGroup. The TaskScheduler's worker loop (DispatchTask 17) takes it and
 * calls runOnce.
 */
public abstract class ScheduledTask {
    public final String name;
    // The group this task was scheduled in; set by TaskGroup.schedule.
    public TaskGroup queue;

    public ScheduledTask(String name) {
        this.name = name;
    }

    public abstract void runOnce();

    @Override
    public String toString() {
        return name;
    }
}
