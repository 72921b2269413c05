/*
 * A single-thread executor: tasks handed to a run one after another in the order given, never two
 * at once. A null task is ignored.
 */
package m4;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The location SDK's executor: runs its tasks one at a time on a background thread. */
public final class q1_2 {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final void a(p1_2 task) {
        if (task != null) {
            executor.execute(task);
        }
    }
}
