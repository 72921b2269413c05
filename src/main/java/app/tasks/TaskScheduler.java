package app.tasks;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.logging.Logger;

import app.backend.TaskBackend;

/**
 * Hands the tasks of its groups to worker loops (DispatchTask 17) running on the backend's
 * threads. A group's tasks are taken in order, one at a time.
 */
public final class TaskScheduler {
    public static final Logger logger = Logger.getLogger(TaskScheduler.class.getName());
    public final TaskBackend backend;
    final LinkedHashSet<TaskGroup> groups = new LinkedHashSet<>();

    public TaskScheduler(TaskBackend backend) {
        this.backend = backend;
    }

    /**
     * The next task to run, or null when no group has one that may start (a group whose task is
     * running waits); callers hold this scheduler's lock.
     */
    public final ScheduledTask awaitTaskToRun() {
        Iterator<TaskGroup> it = groups.iterator();
        while (it.hasNext()) {
            TaskGroup group = it.next();
            if (group.running)
                continue;
            ScheduledTask task = group.tasks.poll();
            if (group.tasks.isEmpty()) {
                it.remove();
            }
            if (task != null) {
                group.running = true;
                return task;
            }
        }
        return null;
    }

    public static void runTask(TaskScheduler scheduler, ScheduledTask task) {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(task.name);
        try {
            task.runOnce();
        } finally {
            thread.setName(oldName);
            synchronized (scheduler) {
                task.queue.running = false;
            }
        }
    }
}
