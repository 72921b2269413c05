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

import app.autoscroll.AutoScroller;
import app.autoscroll.ListScrollHelper;
import app.autoscroll.ScrollRamp;
import app.backend.TaskBackend;
import app.checks.NullChecks;
import app.drawer.DrawerDragCallback;
import app.drawer.DrawerParams;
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
import app.menu.MenuBuilder2;
import app.misc.RequestHelper;
import app.ref.TrackedReference;
import app.sheet.SettleTracker;
import app.tasklog.TaskLog;
import app.tasks.ScheduledTask;
import app.tasks.TaskGroup;
import app.tasks.TaskScheduler;
import app.ui.ToolbarDelegate;
import app.ui.WindowCallbackWrapper;
import app.ui.cell.FadeScrollbar;
import app.view.ViewPostHelper;
import app.view.ViewTagStore;
import app.widget.EffectView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.ReferenceQueue;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

/**
 * Runs one of many small deferred jobs, chosen by type. target is cast to the class that type
 * expects, so a mismatched pair fails with ClassCastException only when the task runs.
 */
public final class DispatchTask implements Runnable {
    public final int type;
    public final Object target;

    public DispatchTask(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Types 0 to 22 have their own branch. Any other value falls to the default branch, which
        // treats target as a SettleTracker.
        switch (type) {
            case 0: {
                InfoWindowLayout container = (InfoWindowLayout) target;
                // Any exception while hiding the info view is printed and swallowed, so a
                // half-finished teardown never reaches the caller.
                try {
                    View infoView = container.infoView;
                    if (infoView != null) {
                        infoView.clearFocus();
                        container.removeView(container.infoView);
                        Drawable background = container.infoView.getBackground();
                        HashMap entries = ViewStore.entries;
                        if (background != null) {
                            // Clearing the drawable callbacks stops these drawables from
                            // invalidating, or holding on to, the view that was just removed.
                            background.setCallback(null);
                        }
                        Drawable drawable = container.infoDrawable;
                        if (drawable != null) {
                            drawable.setCallback(null);
                        }
                        container.infoView = null;
                        if (DebugConfig.enabled) {
                            String simpleName = DispatchTask.class.getSimpleName();
                            // infoView was set to null just above, so this log always reports
                            // "null".
                            View current = container.infoView;
                            DebugLog.log(111, simpleName, "hideInfoWindow finish  infoView visible",
                                    current == null ? "null" : Integer.valueOf(current.getVisibility()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            case 1:
                try {
                    ComponentActivity.access$001((ComponentActivity) target);
                } catch (IllegalStateException e) {
                    // Only these two exact messages are tolerated, and anything else is rethrown.
                    // The match is on the full message text, so any other wording becomes fatal.
                    if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                } catch (NullPointerException e) {
                    if (!TextUtils.equals(e.getMessage(),
                            "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e;
                    }
                }
                return;
            case 2:
                ((ViewDragHelper) target).p(0);
                return;
            case 3: {
                DialogFragment fragment = (DialogFragment) target;
                fragment.Y.onDismiss(fragment.g0);
                return;
            }
            case 4: {
                androidx.fragment.app.v_2 fragment = (androidx.fragment.app.v_2) target;
                if (fragment.J != null) {
                    fragment.b().getClass();
                }
                return;
            }
            case 5: {
                androidx.fragment.app.p0_2 fragmentManagerImpl = (androidx.fragment.app.p0_2) target;
                fragmentManagerImpl.x(true);
                return;
            }
            case 6: {
                com.bumptech.glide.i_2 request = (com.bumptech.glide.i_2) target;
                request.d.g(request);
                return;
            }
            case 7: {
                ToolbarDelegate toolbar = (ToolbarDelegate) target;
                WindowCallbackWrapper callback = toolbar.windowCallback;
                Menu menuObj = toolbar.getMenu();
                // Updates are suspended only for a MenuBuilder2. The finally block resumes them
                // even if a callback throws.
                MenuBuilder2 menuBuilder = menuObj instanceof MenuBuilder2 ? (MenuBuilder2) menuObj : null;
                if (menuBuilder != null) {
                    menuBuilder.suspendUpdates();
                }
                try {
                    menuObj.clear();
                    // onPreparePanel runs only when onCreatePanelMenu returned true. If either
                    // returns false, the menu is left empty rather than half filled.
                    if (!callback.onCreatePanelMenu(0, menuObj) || !callback.onPreparePanel(0, null, menuObj)) {
                        menuObj.clear();
                    }
                    return;
                } finally {
                    if (menuBuilder != null) {
                        menuBuilder.resumeUpdates();
                    }
                }
            }
            case 8: {
                FadeScrollbar always = (FadeScrollbar) target;
                int state = always.animationState;
                ValueAnimator animator = always.animator;
                // State 1 cancels the running animator first, so the fade-out starts from its
                // current value. State 2 starts the fade-out directly. Both fade to 0 over 500 ms
                // and set state 3, so other states do nothing.
                if (state == 1) {
                    animator.cancel();
                    always.animationState = 3;
                    Object obj = animator.getAnimatedValue();
                    animator.setFloatValues((Float) obj, 0.0f);
                    animator.setDuration(500);
                    animator.start();
                    return;
                }
                if (state == 2) {
                    always.animationState = 3;
                    Object obj = animator.getAnimatedValue();
                    animator.setFloatValues((Float) obj, 0.0f);
                    animator.setDuration(500);
                    animator.start();
                    return;
                }
                return;
            }
            case 9: {
                StaggeredGridLayoutManager staggeredGrid = (StaggeredGridLayoutManager) target;
                staggeredGrid.y0();
                return;
            }
            case 10: {
                EffectView effectView = (EffectView) target;
                // The pending effect is cleared before the state refresh, so the refresh no longer
                // sees it.
                effectView.pendingEffect = null;
                effectView.drawableStateChanged();
                return;
            }
            case 11: {
                Toolbar toolbar = (Toolbar) target;
                toolbar.w();
                return;
            }
            case 12: {
                AutoCompleteTextViewEx autoComplete = (AutoCompleteTextViewEx) target;
                autoComplete.showDropDown();
                return;
            }
            case 13:
                try {
                    RecordUploadTask task = (RecordUploadTask) target;
                    // The upload runs only when a listener is set. Any Throwable is logged under
                    // "cl"/"upwr" and dropped.
                    if (task.listener != null) {
                        RecordManager recordManager = task.recordManager;
                        if (recordManager != null) {
                            boolean pendingFlush = recordManager.pendingFlush;
                            // the list is taken before flushing
                            ArrayList records = recordManager.records;
                            if (pendingFlush) {
                                recordManager.flush(true);
                            }
                            RequestHelper.saveRecords(records);
                        }
                    }
                } catch (Throwable e) {
                    Logger.log("cl", "upwr", e);
                }
                return;
            case 14: {
                SampleRecorder recorder = (SampleRecorder) target;
                if (recorder.enabled) {
                    if (recorder.dirty) {
                        long maxCount = recorder.getMaxCount();
                        ConcurrentHashMap samples = recorder.samples;
                        // A maxCount of zero or less skips both the age and the count trimming,
                        // and every sample is written.
                        if (maxCount > 0L) {
                            samples.size();
                            // drop samples older than the allowed age
                            if (recorder.getMaxAge() > 0L) {
                                long currentTime = SystemClock.elapsedRealtime();
                                Iterator iter = samples.entrySet().iterator();
                                while (iter.hasNext()) {
                                    Object key = ((Map.Entry) iter.next()).getKey();
                                    TimedSample sample = (TimedSample) samples.get(key);
                                    // Ages are measured on elapsedRealtime, so endTime must use
                                    // the same clock. For example, with a max age of 3600000 a
                                    // sample that ended more than an hour ago is removed.
                                    if (currentTime - sample.endTime > recorder.getMaxAge()) {
                                        iter.remove();
                                    }
                                }
                            }
                            // trim to the size limit
                            if (samples.size() > recorder.getMaxCount()) {
                                // Keys are ordered by SampleComparator, and everything from index
                                // maxCount onward is removed. For example, with a limit of 100 and
                                // 130 entries, the 30 that sort last are dropped.
                                ArrayList keys = new ArrayList<>(((AbstractMap) samples).keySet());
                                Collections.sort(keys, new SampleComparator(0, recorder));
                                for (int i = (int) recorder.getMaxCount(); i < keys.size(); i++) {
                                    samples.remove(keys.get(i));
                                }
                            }
                        }
                        StringBuilder builder = new StringBuilder();
                        for (Map.Entry entry : (Set<Map.Entry>) samples.entrySet()) {
                            TimedSample timed = (TimedSample) entry.getValue();
                            // Each sample becomes a line of key, count, startTime and endTime,
                            // which is encrypted with secretKey and encoded. An encoding failure
                            // loses only that line.
                            String line = (String) entry.getKey() + "," + timed.count + "," + timed.startTime + ","
                                    + timed.endTime;
                            try {
                                builder.append(CryptoUtil.encode(RecordCipher.encrypt(line.getBytes("UTF-8"), recorder.secretKey)) + "\n");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        String encoded = builder.toString();
                        // Nothing is written when no lines were produced, so the previous file
                        // stays, yet dirty is still cleared.
                        if (!TextUtils.isEmpty(encoded)) {
                            LocationUtil.saveToFile(recorder.filePath, encoded);
                        }
                        recorder.dirty = false;
                    }
                    // This task reposts itself every 60 seconds while the recorder is enabled,
                    // whether or not it wrote anything. A disabled recorder, or a missing handler,
                    // ends the cycle.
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
                // A stopped recorder returns before reposting, which ends the 60-second save
                // cycle.
                if (recorder.stopped) {
                    return;
                }
                if (recorder.dirty) {
                    StringBuilder builder = new StringBuilder();
                    // The whole event list is written again each time, replacing the file
                    // contents.
                    for (RecordedEvent item : (LinkedList<RecordedEvent>) recorder.events) {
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
            case 16: {
                AutoScroller scroller = (AutoScroller) target;
                // The task runs once per animation frame through postOnAnimation until animating
                // is cleared.
                if (scroller.animating) {
                    boolean reset = scroller.needsReset;
                    ScrollRamp state = scroller.ramp;
                    // A reset restarts the ramp at the current time. Setting deltaTime here also
                    // keeps the check below from throwing.
                    if (reset) {
                        scroller.needsReset = false;
                        long now = AnimationUtils.currentAnimationTimeMillis();
                        state.startTime = now;
                        state.stopTime = -1L;
                        state.deltaTime = now;
                        state.stopValue = 0.5f;
                    }
                    // Scrolling stops once the ramp-down after stopTime has elapsed, or when
                    // shouldAnimate is false. No repost is made in that case.
                    if (state.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > state.stopTime + state.rampDownDuration
                            || !scroller.shouldAnimate()) {
                        scroller.animating = false;
                    } else {
                        boolean cancel = scroller.needsCancel;
                        View view = scroller.targetView;
                        // A one-time ACTION_CANCEL (action 3) makes the view drop any touch
                        // gesture in progress before it is scrolled programmatically.
                        if (cancel) {
                            scroller.needsCancel = false;
                            long interval = SystemClock.uptimeMillis();
                            MotionEvent event = MotionEvent.obtain(interval, interval, 3, 0.0f, 0.0f, 0);
                            view.onTouchEvent(event);
                            event.recycle();
                        }
                        if (state.deltaTime == 0L) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long acquire = AnimationUtils.currentAnimationTimeMillis();
                        float easeInOutQuart = state.getValueAt(acquire);
                        // deltaTime is advanced so the next frame measures only its own interval.
                        long delta = acquire - state.deltaTime;
                        state.deltaTime = acquire;
                        // For example, a ramp value of 0.5 gives 4·0.5 − 4·0.25 = 1, so 16 ms at
                        // velocity 2 scrolls 32 px. Values of 0 or 1 give no movement, and the int
                        // cast truncates toward zero.
                        int offset = (int) (delta * (easeInOutQuart * 4.0f + -4.0f * easeInOutQuart * easeInOutQuart) * state.velocity);
                        ListScrollHelper.scrollBy(scroller.scrollTarget, offset);
                        WeakHashMap views = ViewTagStore.tags;
                        ViewPostHelper.postOnAnimation(view, this);
                    }
                }
                return;
            }
            case 17: {
                TaskScheduler executor = (TaskScheduler) target;
                // Tasks keep being taken until awaitTaskToRun returns null. Only the fetch holds
                // the scheduler lock, so tasks run without it.
                while (true) {
                    ScheduledTask state;
                    synchronized (executor) {
                        state = executor.awaitTaskToRun();
                    }
                    if (state == null) {
                        return;
                    }
                    TaskGroup action = state.queue;
                    NullChecks.checkNotNull(action);
                    // The flag is read once per task, so the start and end messages always come in
                    // pairs. startTime is only meaningful when logging.
                    boolean logging = TaskScheduler.logger.isLoggable(Level.FINE);
                    long startTime;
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
                            ((ThreadPoolExecutor) executor.backend.executor).execute(this);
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
            case 18: {
                ViewPager pager = (ViewPager) target;
                pager.setScrollState(0);
                pager.p();
                return;
            }
            case 19:
                try {
                    OverlayManager manager = (OverlayManager) target;
                    // The overlay is dismissed only when it is showing. Errors are printed and
                    // dropped.
                    if (manager.overlay == null || !manager.overlay.isShowing()) {
                        return;
                    }
                    manager.overlay.dismiss();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 20: {
                DrawerDragCallback drawer = (DrawerDragCallback) target;
                int lockMode = drawer.dragHelper.o;
                // Gravity 3 is Gravity.LEFT and 5 is Gravity.RIGHT.
                boolean dragLeft = drawer.gravity == 3;
                DrawerLayout layout = drawer.drawerLayout;
                View panel = null;
                int edgeOffset = 0;
                if (dragLeft) {
                    View leftView = layout.e(3);
                    if (leftView != null) {
                        // For example, a 300 px left panel with lockMode 20 gives −280, and a 1080
                        // px layout gives 1060 on the right, so 20 px of the panel shows.
                        edgeOffset = -leftView.getWidth();
                    }
                    edgeOffset += lockMode;
                    panel = leftView;
                } else {
                    View rightView = layout.e(5);
                    edgeOffset = layout.getWidth() - lockMode;
                    panel = rightView;
                }
                // The panel is moved only while it sits further out than that offset and h(panel)
                // is 0.
                if (panel != null && ((dragLeft && panel.getLeft() < edgeOffset) || (!dragLeft && panel.getLeft() > edgeOffset)) && layout.h(panel) == 0) {
                    DrawerParams params = (DrawerParams) panel.getLayoutParams();
                    drawer.dragHelper.s(panel, edgeOffset, panel.getTop());
                    params.peeking = true;
                    layout.invalidate();
                    View otherPanel = layout.e(drawer.gravity == 3 ? 5 : 3);
                    if (otherPanel != null) {
                        layout.c(otherPanel, true);
                    }
                    // Cancel events go to every child only on the first peek, because s stays true
                    // afterwards.
                    if (!layout.s) {
                        long now = SystemClock.uptimeMillis();
                        MotionEvent event = MotionEvent.obtain(now, now, 3, 0.0f, 0.0f, 0);
                        int childCount = layout.getChildCount();
                        for (int j = 0; j < childCount; j++) {
                            View child = layout.getChildAt(j);
                            child.dispatchTouchEvent(event);
                        }
                        event.recycle();
                        layout.s = true;
                        return;
                    }
                    return;
                }
                return;
            }
            case 21: {
                // Priority 10 is THREAD_PRIORITY_BACKGROUND. It applies to the calling thread and
                // is not restored afterwards.
                Process.setThreadPriority(10);
                Runnable runnable = (Runnable) target;
                runnable.run();
                return;
            }
            case 22: {
                androidx.emoji2.text.v_2 context = (androidx.emoji2.text.v_2) target;
                context.getClass();
                // This loop never returns. It blocks on the reference queue and passes each entry
                // to l, so it needs a thread of its own.
                while (true) {
                    try {
                        TrackedReference entry = (TrackedReference) ((ReferenceQueue) context.d).remove();
                        context.l(entry);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            default: {
                SettleTracker drawer = (SettleTracker) target;
                // posted is cleared at the start, so the tracker no longer counts as pending once
                // this run begins.
                drawer.posted = false;
                BottomSheetBehavior<?> behavior = (BottomSheetBehavior) drawer.owner;
                ViewDragHelper dragHelper = behavior.N;
                // Settling continues while g() reports true. Otherwise, when M is 2, the target
                // state is applied at once.
                if (dragHelper != null && dragHelper.g()) {
                    drawer.settle(drawer.targetState);
                    return;
                } else if (behavior.M == 2) {
                    behavior.H(drawer.targetState);
                    return;
                } else {
                    return;
                }
            }
        }
    }
}
