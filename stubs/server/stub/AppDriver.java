// Part of the stand-in host (stubs/): does what the device would do for a run in Robolectric.
// It starts the app's launcher activity as the manifest names it, follows the activities that the
// app starts, lets the main looper run while the app's requests go to the stand-in server, and
// reads or draws what the screen shows.
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public final class AppDriver {
    public final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Opens the activity that the manifest marks as the launcher, as the host does. */
    public Activity launch() throws Exception {
        // A device creates a bound service and calls its onBind; Robolectric does so only when asked.
        System.setProperty("robolectric.bindRealServices", "true");
        // A device has an Android id; Robolectric's settings start without one.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // A device that has the outside hosts' stand-in CA installed trusts it (the app's https
        // requests go through HttpsURLConnection).
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(new okhttp3.tls.HandshakeCertificates.Builder()
                .addTrustedCertificate(OutsideHosts.CA.certificate()).build().sslSocketFactory());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes only the first activity the package manager lists for the launcher intent,
        // and it throws when the package has none. A device's launcher shows every such entry.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        return open(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
    }

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) throws Exception {
        watchStarts();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).create();
        // As on a device, an activity that finishes in its onCreate is not started or resumed
        // (Robolectric's setup() would start it anyway, and its onStart would still run).
        if (!c.get().isFinishing())
            c.start().postCreate(null).resume().visible().topActivityResumed(true);
        opened.add(c);
        idle();
        return c.get();
    }

    /** The activities the app started, in order: the context that started each, its intent and request code. */
    private final List<Object[]> starts = new ArrayList<>();
    private Instrumentation.ActivityMonitor monitor;

    /** Sees every start of an activity, whichever way the app made it, with the context that made it. */
    private void watchStarts() {
        if (monitor != null)
            return;
        monitor = new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                // Robolectric has just logged this start with its request code (-1 when no result is asked).
                starts.add(new Object[]{who, intent, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivityForResult().requestCode});
                return null;
            }
        };
        InstrumentationRegistry.getInstrumentation().addMonitor(monitor);
    }

    /** Activities started for a result, with the activity that asked and the intent it started. */
    private final java.util.Map<Activity, Object[]> resultTo = new java.util.LinkedHashMap<>();

    /**
     * The activity on top: opens every activity the app started since the last call, in order, and
     * hands the result of one started for a result back to the activity that started it once it
     * finishes, as the system does.
     */
    public Activity top() throws Exception {
        while (true) {
            if (!starts.isEmpty()) {
                Object[] start = starts.remove(0);
                Intent next = (Intent) start[1];
                // Intents without a component go to the system or other apps (permissions, the gallery).
                if (next.getComponent() != null) {
                    Activity started = open(next);
                    if ((Integer) start[2] >= 0 && start[0] instanceof Activity)
                        resultTo.put(started, new Object[]{start[0], next});
                }
                continue;
            }
            boolean delivered = false;
            for (Activity done : new ArrayList<>(resultTo.keySet()))
                if (done.isFinishing()) {
                    Object[] to = resultTo.remove(done);
                    shadowOf((Activity) to[0]).receiveResult((Intent) to[1], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    idle();
                    delivered = true;
                }
            if (!delivered)
                break;
        }
        return onTop();
    }

    private Activity onTop() {
        for (int i = opened.size() - 1; i >= 0; i--)
            if (!opened.get(i).get().isFinishing())
                return opened.get(i).get();
        // When every opened activity is finishing, the last one opened is still returned, though
        // on a device a finished activity is no longer on top. When nothing has been opened, this
        // throws.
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
        // Posted work runs only inside these calls, not on its own as it would on a device. The
        // first call moves the clock by 0 ms. A call 300 ms after the previous one runs what came
        // due in those 300 ms.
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
        // A window that was never laid out is drawn at 1080 by 1920 pixels, not at a real screen's
        // size.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
