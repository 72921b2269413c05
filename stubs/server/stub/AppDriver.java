// Part of the stand-in host (stubs/): does what the device would do for a run in Robolectric.
// It starts the app's launcher activity as the manifest names it, follows the activities that the
// app starts, lets the main looper run while the app's requests go to the stand-in server, and
// reads or draws what the screen shows.
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public final class AppDriver {
    public final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Opens the activity that the manifest marks as the launcher, as the host does. */
    public Activity launch() throws Exception {
        // A device has an Android id; Robolectric's settings start without one.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        return open(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
    }

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        idle();
        return c.get();
    }

    /** The activity on top: follows every activity the app started since the last call. */
    public Activity top() throws Exception {
        while (true) {
            Intent next = null;
            int requestCode = -1;
            for (ActivityController<? extends Activity> c : new ArrayList<>(opened)) {
                Intent i = shadowOf(c.get()).getNextStartedActivity();
                if (i != null) {
                    next = i;
                    // The started activities and their request codes are kept side by side.
                    org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(c.get()).getNextStartedActivityForResult();
                    requestCode = r != null && r.intent.filterEquals(i) ? r.requestCode : -1;
                }
            }
            Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (app != null)
                next = app;
            if (next == null || next.getComponent() == null)
                break;
            Activity caller = opened.isEmpty() ? null : current();
            Activity started = open(next);
            // Started for a result and done at once (a scanner or picker stand-in): the system
            // hands its result back to the screen that asked.
            if (requestCode >= 0 && caller != null && started.isFinishing()) {
                shadowOf(caller).receiveResult(next, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
                idle();
            }
        }
        return current();
    }

    private Activity current() {
        for (int i = opened.size() - 1; i >= 0; i--)
            if (!opened.get(i).get().isFinishing())
                return opened.get(i).get();
        return opened.get(opened.size() - 1).get();
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    public boolean waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(25);
        }
        idle();
        return condition.getAsBoolean();
    }

    /** Runs what is due on the main looper; the looper's clock moves on as real time does. */
    public void idle() {
        long now = System.currentTimeMillis();
        long step = lastIdle == 0 ? 0 : Math.max(0, now - lastIdle);
        lastIdle = now;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(step));
    }

    private long lastIdle;

    /** The texts a person sees, top to bottom: shown TextViews, and the hints of empty fields. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if ((t == null || t.length() == 0) && v instanceof EditText)
                t = ((TextView) v).getHint();
            if (t != null && t.toString().trim().length() > 0)
                out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity a, String file) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
