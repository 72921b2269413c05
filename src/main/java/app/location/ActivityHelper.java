/*
 * Holding the activity weakly lets it be collected after it finishes; attach(null) clears the
 * reference.
 */
package app.location;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Keeps a weak reference to the activity the location service works for. */
public final class ActivityHelper {
    public static WeakReference<Activity> current;

    public static void attach(Activity activity) {
        current = activity == null ? null : new WeakReference<>(activity);
    }
}
