/*
 * Formats the scheduler's debug lines: log writes the group name, the message padded to 22 columns
 * and the task name at FINE level.
 */
package app.tasklog;

import java.util.logging.Level;

import app.tasks.ScheduledTask;
import app.tasks.TaskGroup;
import app.tasks.TaskScheduler;

/**
 * Fine-level log lines of the task scheduler: group, task and what happened to it.
 */
public final class TaskLog {
    private TaskLog() {
    }

    public static void log(ScheduledTask task, TaskGroup queue, String message) {
        TaskScheduler.logger.log(Level.FINE, queue.name + " " + String.format("%-22s", message) + ": " + task.name);
    }

    /** A duration in nanoseconds as a right-aligned count of s, ms or µs, e.g. "  12 ms". */
    public static String formatDuration(long ns) {
        String s;
        if (ns <= -999_500_000) {
            // Negative values subtract half a unit, so division, which truncates toward zero,
            // rounds away from zero.
            s = (ns - 500_000_000) / 1_000_000_000 + " s ";
        } else if (ns <= -999_500) {
            s = (ns - 500_000) / 1_000_000 + " ms";
        } else if (ns <= 0) {
            s = (ns - 500) / 1_000 + " µs";
        } else if (ns < 999_500) {
            // The 999_500 limits keep rounding from printing 1000 of a unit: 999_499 ns gives 999
            // µs, while 999_500 ns gives 1 ms.
            s = (ns + 500) / 1_000 + " µs";
        } else if (ns < 999_500_000) {
            s = (ns + 500_000) / 1_000_000 + " ms";
        } else {
            s = (ns + 500_000_000) / 1_000_000_000 + " s ";
        }
        // Padded to six characters, e.g. 1_500_000_000 ns rounds to 2 and gives "  2 s ".
        return String.format("%6s", s);
    }
}
