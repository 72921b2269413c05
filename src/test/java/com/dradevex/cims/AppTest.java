/*
 * Base class of the Robolectric app tests. Before each test it starts a StubServer on a seeded
 * store and resets the app's static session state. After each test it drains running requests,
 * stops the server and clears the local broadcast singleton. Helpers play the system's and the
 * user's parts: granting permissions, returning a picked picture and logging in.
 */
package com.dradevex.cims;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui2.AppUtils;
import stub.AppDriver;
import stub.Session;
import stub.Store;
import stub.StubServer;

/** Runs the app from its launcher against a fresh stand-in server, as a person would use it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    /**
     * host drives the app's screens and main looper for every test.
     */
    protected final AppDriver host = new AppDriver();

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server and freshly seeded data, so changes one test saves never
        // reach the next.
        server = new StubServer(Store.seeded()).start(0);
        // The app keeps its session in statics; each test starts as a fresh process would.
        AppUtils.sessionUserId = 0;
        AppUtils.pendingCount = 0;
        AppUtils.dialogStack.clear();
    }

    @After
    public void stopServer() throws Exception {
        // The app's requests still running finish in this test, whose screens take their answers,
        // rather than in the next one.
        finishRequests();
        server.stop();
        // The app's broadcasts go through a singleton, which the next test's process (its
        // Application is made before @Before) must start without, else this test's screens and
        // services would still receive them.
        for (Class<?> c : new Class<?>[]{androidx.localbroadcastmanager.content.LocalBroadcastManager.class})
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    // Every static field of LocalBroadcastManager's own type is set to null, so
                    // the next getInstance builds a new manager with no receivers.
                    f.setAccessible(true);
                    f.set(null, null);
                }
    }

    /** Waits until the app's requests under way have ended and their answers have reached the screens. */
    protected void finishRequests() throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // AsyncTask's shared pool is a ThreadPoolExecutor, so work is done when no task runs and
        // none is queued. This is checked for up to 5000, and the idle that follows lets results
        // posted to the main thread run.
        host.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 5000);
        host.idle();
    }

    /** The system's part of a permission request: the person allows what the screen asked for. */
    protected void allow(Activity a) {
        host.idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertNotNull("no permission asked", r);
        // The grant is recorded first, so permission checks made inside the screen's result
        // handler also pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        // PERMISSION_GRANTED is 0, so a fresh int array of the same length reports every
        // permission as granted.
        int[] granted = new int[r.requestedPermissions.length];
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
        host.idle();
    }

    /** The gallery's part: the person picks a picture of that size, which the screen gets back as a Uri. */
    protected void pickPicture(Activity a, int width, int height) throws Exception {
        host.idle();
        // The test fails unless the screen has started an activity for result; that intent is the
        // one answered.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("no picture asked", asked);
        java.io.File file = new java.io.File(a.getCacheDir(), "picked.jpg");
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(android.graphics.Color.BLUE);
        // The picture is a solid blue JPEG of the given size in the cache dir, and the result
        // carries a file Uri to it.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(file)));
        host.idle();
    }

    /** Starts the app and logs in through the login screen; returns the screen that follows. */
    protected Activity loginAs(String account, String password) throws Exception {
        host.launch();
        return Session.login(host, server, account, password);
    }
}
