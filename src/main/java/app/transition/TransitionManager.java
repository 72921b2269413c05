package app.transition;

import android.widget.FrameLayout;

import com.dradevex.cims.R;

import androidx.collection.ArrayMap;
import core.ViewAttachHelper;
import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Arms a transition on a FrameLayout scene root for its next frame, after pausing any transitions
 * already running on that root.
 */
public abstract class TransitionManager
{
    // Members

    public static final ArrayList pendingScenes;
    public static final ThreadLocal runningTransitions;
    public static final TransitionSet defaultTransition;

    static {
        // The shared default set, built once. Its three transitions are added in the order shown.
        TransitionSet transitionSet = new TransitionSet();
        transitionSet.transitions = new ArrayList();
        transitionSet.started = false;
        transitionSet.changeFlags = 0;
        transitionSet.playTogether = false;
        transitionSet.addTransition(new VisibilityTransition(2));
        transitionSet.addTransition(new FadeTransition());
        transitionSet.addTransition(new VisibilityTransition(1));
        defaultTransition = transitionSet;
        runningTransitions = new ThreadLocal();
        pendingScenes = new ArrayList();
    }

    // Methods

    public static void beginDelayedTransition(FrameLayout sceneRoot, Transition transition)
    {
        ArrayList pendingList = pendingScenes;
        // A root allows only one pending transition. A repeat call while the root is in the list
        // returns without doing anything.
        if (pendingList.contains(sceneRoot)) {
            return;
        }
        // A detached root gets no transition and is not added to the pending list.
        if (!ViewAttachHelper.isAttachedToWindow(sceneRoot)) {
            return;
        }
        pendingList.add(sceneRoot);
        if (transition == null) {
            transition = defaultTransition;
        }
        // Clones the caller's transition, or the shared default, so per-root state is not written
        // into the shared instance.
        Transition clone = transition.clone();
        ArrayMap runningTransitions = getRunningTransitions();
        ArrayList runningList = (ArrayList) runningTransitions.getOrDefault(sceneRoot, null);
        // Running transitions on this root are paused before start values are captured.
        if (runningList != null && runningList.size() > 0) {
            Iterator it = runningList.iterator();
            while (it.hasNext()) {
                ((Transition) it.next()).pause(sceneRoot);
            }
        }
        if (clone != null) {
            clone.captureValues(sceneRoot, true);
        }
        // A scene other than none cannot be handled here
        if (sceneRoot.getTag(R.id.transition_current_scene) != null) {
            throw new ClassCastException();
        }
        sceneRoot.setTag(R.id.transition_current_scene, null);
        if (clone != null) {
            // The listener is registered for both attach state and pre-draw, so it hears of the
            // next draw or of a detach.
            SceneChangeListener sceneChangeListener = new SceneChangeListener();
            sceneChangeListener.transition = clone;
            sceneChangeListener.sceneRoot = sceneRoot;
            sceneRoot.addOnAttachStateChangeListener(sceneChangeListener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(sceneChangeListener);
        }
    }

    public static ArrayMap getRunningTransitions()
    {
        ThreadLocal threadLocal = runningTransitions;
        // The per-thread map is held only weakly and can be collected between calls. In that case
        // a new empty map is created and cached for this thread.
        WeakReference weakReference = (WeakReference) threadLocal.get();
        if (weakReference != null) {
            ArrayMap arrayMap = (ArrayMap) weakReference.get();
            if (arrayMap != null) {
                return arrayMap;
            }
        }
        ArrayMap newMap = new ArrayMap();
        threadLocal.set(new WeakReference(newMap));
        return newMap;
    }
}
