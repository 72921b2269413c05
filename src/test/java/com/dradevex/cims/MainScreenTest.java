/*
 * Shared helpers for tests that drive the main screen by taps and read what the app shows and what
 * the test server stored. The open dialog is always the last entry of AppUtils.dialogStack. tap
 * paces taps past the app's double-tap guard and waits for AppUtils.pendingCount to reach zero
 * before returning the host's top screen. An @After step waits for every live main screen's start
 * requests, so their answers do not land in the next test. loginAgain clears the app's session
 * state before logging in, so the login runs from the start.
 */
package com.dradevex.cims;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import java.util.List;

import app.ui2.AppUtils;
import stub.AppDriver;

/** The jobs reached from the main screen's tabs and tiles, tapped as a person would. */
public abstract class MainScreenTest extends AppTest {
    /**
     * The most recent dialog is the last one pushed; null when none is open.
     */
    static Dialog topDialog() {
        return AppUtils.dialogStack.isEmpty() ? null : AppUtils.dialogStack.get(AppUtils.dialogStack.size() - 1);
    }

    /**
     * Throws a NullPointerException when no dialog is open, since topDialog then returns null.
     */
    static List<String> dialogTexts() {
        return AppDriver.texts(topDialog().getWindow().getDecorView());
    }

    /**
     * Lets every main screen's start requests answer before the stand-in stops, so that none
     * arrives in the next test.
     */
    @org.junit.After
    public void settle() throws Exception {
        // Only main screens that built their tab bar and are not destroyed are waited on; each
        // gets up to 5 s for its cachedMenu. The waits' results are ignored, so a timeout here
        // does not fail the test.
        for (org.robolectric.android.controller.ActivityController<? extends Activity> c : host.opened)
            if (c.get() instanceof ActivityMain && ((ActivityMain) c.get()).tabBar != null && !c.get().isDestroyed()) {
                ActivityMain m = (ActivityMain) c.get();
                host.waitFor(() -> m.cachedMenu != null, 5000);
            }
        host.waitFor(() -> AppUtils.pendingCount == 0, 5000);
    }

    /**
     * Wall-clock time in ms of the previous tap; it starts at 0, so the first tap never waits.
     */
    private long lastTap;

    /**
     * Taps a view as a person would (not faster than the app's double-tap guard of 500 ms) and
     * lets the app's requests answer.
     */
    Activity tap(View v) throws Exception {
        assertTrue("tapping a disabled or hidden view", v.isEnabled() && v.isShown());
        // Example: if the last tap was 200 ms ago, wait is 550 - 200 = 350, and a condition that
        // never holds makes waitFor spend that whole time.
        long wait = lastTap + 550 - System.currentTimeMillis();
        if (wait > 0)
            host.waitFor(() -> false, wait);
        lastTap = System.currentTimeMillis();
        v.performClick();
        // Requests run one at a time; the update check to an outside host may be ahead of them.
        host.waitFor(() -> AppUtils.pendingCount == 0, 10000);
        // The top screen is read only after idling, so a screen the tap opened is the one
        // returned.
        host.idle();
        return host.top();
    }

    /** The stand-in's record of a user. */
    JSONObject user(int id) {
        try {
            // Checked exceptions are rethrown unchecked, so callers need not declare them.
            return server.store.byId("users", id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The tab of the main screen whose key is given (the tab bar's views carry it as tag). */
    static View tab(ActivityMain main, String key) {
        // Tabs are matched by the tag each tab view carries; a key that no tab has fails the test.
        ViewGroup bar = main.findViewById(R.id.tabs);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (key.equals(bar.getChildAt(i).getTag()))
                return bar.getChildAt(i);
        throw new AssertionError("no tab " + key);
    }

    /** Starts the app again in a fresh process (as on another phone) and logs in. */
    Activity loginAgain(String account, String password) throws Exception {
        // Clearing the session user and the base URL makes loginAs go through the whole start-up
        // again instead of reusing this process's session.
        AppUtils.sessionUserId = 0;
        AppUtils.baseUrl = "";
        return loginAs(account, password);
    }
}
