/*
 * Runs one of several deferred jobs chosen by an integer code, so one Runnable class can be posted
 * to handlers or executors for different targets. The constructor stores the code and the object
 * to act on, and run casts that object to the class its branch expects. The jobs are: showing a
 * dropdown, saving a record upload's list, periodic encrypted saves of samples or events that
 * repost themselves every minute, a task-scheduler worker loop, dismissing an overlay, and running
 * a runnable at lowered thread priority.
 */
package app.core;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dradevex.cims.AutoCompleteTextViewEx;

import app.backend.TaskBackend;
import kotlin.jvm.internal.Intrinsics;
import app.location.CryptoUtil;
import app.location.EventRecorder;
import app.location.LocationUtil;
import app.location.Logger;
import app.location.RecordCipher;
import app.location.RecordManager;
import app.location.RecordUploadTask;
import app.location.RecordedEvent;
import app.location.SampleComparator;
import app.location.SampleRecorder;
import app.location.TimedSample;
import app.misc.RequestHelper;
import app.tasklog.TaskLog;
import app.tasks.ScheduledTask;
import app.tasks.TaskGroup;
import app.tasks.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.ReferenceQueue;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run; a code with no case makes run return without doing anything.
     */
    public final int type;
    /**
     * The object run acts on; its class must match the branch for type or the cast throws
     * ClassCastException, which only the code 13 and 19 branches catch.
     */
    public final Object target;

    public DispatchTask(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Types without a branch here do nothing.
        switch (type) {
            case 12: {
                AutoCompleteTextViewEx autoComplete = (AutoCompleteTextViewEx) target;
                autoComplete.showDropDown();
                return;
            }
            case 13:
                try {
                    RecordUploadTask task = (RecordUploadTask) target;
                    // Nothing is saved unless the upload task has a listener and a record manager.
                    if (task.listener != null) {
                        RecordManager recordManager = task.recordManager;
                        if (recordManager != null) {
                            boolean pendingFlush = recordManager.pendingFlush;
                            // the list is taken before flushing
                            ArrayList records = recordManager.records;
                            if (pendingFlush) {
                                recordManager.flush(true);
                            }
                            // saveRecords receives the list object read from the field before
                            // flush ran, whatever the field holds afterwards.
                            RequestHelper.saveRecords(records);
                        }
                    }
                } catch (Throwable e) {
                    // Any failure, including a target of the wrong class, is logged under these
                    // tags and swallowed so the calling thread goes on.
                    Logger.log("cl", "upwr", e);
                }
                return;
            case 14: {
                SampleRecorder recorder = (SampleRecorder) target;
                // A disabled recorder neither saves nor reposts, which ends its one-minute save
                // cycle.
                if (recorder.enabled) {
                    // Pruning and writing happen only when samples changed since the last save;
                    // the repost below runs either way.
                    if (recorder.dirty) {
                        long maxCount = recorder.getMaxCount();
                        ConcurrentHashMap samples = recorder.samples;
                        // A count limit of zero or less turns off both age and count pruning, so
                        // every sample is written.
                        if (maxCount > 0L) {
                            samples.size();
                            // drop samples older than the allowed age
                            if (recorder.getMaxAge() > 0L) {
                                long currentTime = SystemClock.elapsedRealtime();
                                Iterator iter = samples.entrySet().iterator();
                                while (iter.hasNext()) {
                                    Object key = ((Map.Entry) iter.next()).getKey();
                                    TimedSample sample = (TimedSample) samples.get(key);
                                    // Age is the elapsed-realtime clock minus the sample's end
                                    // time; e.g. with a max age of 60000 ms, a sample ended 70000
                                    // ms ago is removed and one ended 50000 ms ago stays.
                                    if (currentTime - sample.endTime > recorder.getMaxAge()) {
                                        iter.remove();
                                    }
                                }
                            }
                            // trim to the size limit
                            if (samples.size() > recorder.getMaxCount()) {
                                ArrayList keys = new ArrayList<>(((AbstractMap) samples).keySet());
                                Collections.sort(keys, new SampleComparator(0, recorder));
                                // Keys past the first maxCount in comparator order are dropped;
                                // e.g. with a limit of 3 and 5 samples, the keys at sorted
                                // positions 3 and 4 are removed.
                                for (int i = (int) recorder.getMaxCount(); i < keys.size(); i++) {
                                    samples.remove(keys.get(i));
                                }
                            }
                        }
                        StringBuilder builder = new StringBuilder();
                        for (Map.Entry entry : (Set<Map.Entry>) samples.entrySet()) {
                            TimedSample timed = (TimedSample) entry.getValue();
                            // Each sample becomes one line of key, count, start and end, encrypted
                            // with the recorder's secret key, encoded, and ended by a newline.
                            String line = (String) entry.getKey() + "," + timed.count + "," + timed.startTime + ","
                                    + timed.endTime;
                            try {
                                builder.append(CryptoUtil.encode(RecordCipher.encrypt(line.getBytes("UTF-8"), recorder.secretKey)) + "\n");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        String encoded = builder.toString();
                        // An empty map gives an empty string, and then the file is left untouched,
                        // yet dirty is still cleared below.
                        if (!TextUtils.isEmpty(encoded)) {
                            LocationUtil.saveToFile(recorder.filePath, encoded);
                        }
                        recorder.dirty = false;
                    }
                    // Reposting saveRunnable every 60000 ms keeps the save cycle going; with no
                    // handler the cycle stops after this run.
                    Handler legDrawer = recorder.handler;
                    if (legDrawer != null) {
                        legDrawer.postDelayed(recorder.saveRunnable, 60000L);
                    }
                    return;
                }
                return;
            }
            case 15: {
                EventRecorder recorder = (EventRecorder) target;
                // A stopped recorder neither saves nor reposts, ending its save cycle.
                if (recorder.stopped) {
                    return;
                }
                if (recorder.dirty) {
                    StringBuilder builder = new StringBuilder();
                    // Each event's formatted text is encrypted and encoded as one line, the same
                    // way as the samples in the code 14 branch.
                    for (RecordedEvent item : recorder.events) {
                        try {
                            builder.append(CryptoUtil.encode(RecordCipher.encrypt(item.format().getBytes("UTF-8"), recorder.secretKey)) + "\n");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    String encoded = builder.toString();
                    if (!TextUtils.isEmpty(encoded)) {
                        LocationUtil.saveToFile(recorder.filePath, encoded);
                    }
                    recorder.dirty = false;
                }
                Handler legDrawer = recorder.handler;
                if (legDrawer != null) {
                    legDrawer.postDelayed(recorder.saveRunnable, 60000L);
                }
                return;
            }
            case 17: {
                // Worker loop: keeps running tasks until the scheduler has none to hand out, then
                // returns and frees the thread.
                TaskScheduler executor = (TaskScheduler) target;
                while (true) {
                    ScheduledTask state;
                    // The scheduler's monitor is held only while choosing the next task, so the
                    // lock is not held while the task itself runs.
                    synchronized (executor) {
                        state = executor.awaitTaskToRun();
                    }
                    // A null result ends this worker.
                    if (state == null) {
                        return;
                    }
                    TaskGroup action = state.queue;
                    Intrinsics.checkNotNull(action);
                    boolean logging = TaskScheduler.logger.isLoggable(Level.FINE);
                    long startTime;
                    // Timing and start or finish log lines are produced only when FINE logging is
                    // on; the -1 start time is never read otherwise.
                    if (logging) {
                        TaskBackend backend = action.scheduler.backend;
                        startTime = System.nanoTime();
                        TaskLog.log(state, action, "starting");
                    } else {
                        startTime = -1L;
                    }
                    try {
                        TaskScheduler.runTask(executor, state);
                    } catch (Throwable e) {
                        try {
                            // hand the loop over to a fresh thread before rethrowing
                            executor.backend.executor.execute(this);
                            // Rethrowing ends this loop on the current thread while the
                            // resubmitted object goes on running tasks elsewhere; the finally
                            // block still logs the failure with its duration.
                            throw e;
                        } finally {
                            if (logging) {
                                TaskBackend backend = action.scheduler.backend;
                                TaskLog.log(state, action, "failed a run in ".concat(TaskLog.formatDuration(System.nanoTime() - startTime)));
                            }
                        }
                    }
                    if (logging) {
                        TaskBackend backend = action.scheduler.backend;
                        TaskLog.log(state, action, "finished run in ".concat(TaskLog.formatDuration(System.nanoTime() - startTime)));
                    }
                }
            }
            case 19:
                try {
                    OverlayManager manager = (OverlayManager) target;
                    // Dismisses only when an overlay exists and is showing; any exception from
                    // dismissing is printed and ignored.
                    if (manager.overlay == null || !manager.overlay.isShowing()) {
                        return;
                    }
                    manager.overlay.dismiss();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 21: {
                // Lowers the calling thread's priority (on Android a higher number means lower
                // priority) before the target runs; it is not restored, so later work on this
                // thread keeps it.
                Process.setThreadPriority(10);
                Runnable runnable = (Runnable) target;
                runnable.run();
                return;
            }
        }
    }
}
