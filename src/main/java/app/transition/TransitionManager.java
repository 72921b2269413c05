/*
 * Holds state shared across transitions: a default sequential set, a per-thread map of running
 * transitions held only weakly, and a list of pending scenes. getRunningTransitions returns the
 * current thread's map. It creates and registers a fresh one when none exists or the old one has
 * been collected.
 */
package app.transition;

import android.widget.FrameLayout;

import com.dradevex.cims.R;

import androidx.collection.ArrayMap;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;
import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

public abstract class TransitionManager
{
    // Members

    public static final ArrayList pendingScenes;
    public static final ThreadLocal runningTransitions;
    public static final TransitionSet defaultTransition;

    static {
        TransitionSet transitionSet = new TransitionSet();
        // Sequential ordering runs the three children one after another in the order added: fade
        // out, then bounds change, then fade in.
        transitionSet.setOrdering(TransitionSet.ORDERING_SEQUENTIAL);
        transitionSet.addTransition(new Fade(Fade.OUT));
        transitionSet.addTransition(new ChangeBounds());
        transitionSet.addTransition(new Fade(Fade.IN));
        defaultTransition = transitionSet;
        runningTransitions = new ThreadLocal();
        pendingScenes = new ArrayList();
    }

    // Methods

    public static ArrayMap getRunningTransitions()
    {
        ThreadLocal threadLocal = runningTransitions;
        // The map is reachable only through a WeakReference, so it may be collected between calls;
        // a missing reference and a cleared one both fall through to creating a new map.
        WeakReference weakReference = (WeakReference) threadLocal.get();
        if (weakReference != null) {
            ArrayMap arrayMap = (ArrayMap) weakReference.get();
            if (arrayMap != null) {
                return arrayMap;
            }
        }
        ArrayMap newMap = new ArrayMap();
        // The new map is registered for the calling thread only; other threads keep their own
        // maps.
        threadLocal.set(new WeakReference(newMap));
        return newMap;
    }
}
