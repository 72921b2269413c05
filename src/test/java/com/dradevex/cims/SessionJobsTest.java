/*
 * Exercises the main screen and the session screens reached from it, using MainScreenTest's
 * helpers (loginAs, tap, tab, dialogTexts, user, loginAgain). Tests tap views and answer dialogs
 * through Session.press: btn1 cancels or acknowledges, and btn2 confirms. They then compare the
 * screen's texts with the fake server's store. Replies arrive asynchronously, so checks that
 * depend on one wait on host.waitFor, often until AppUtils.pendingCount is zero. pick reaches into
 * a MenuPopup's list to choose an entry by its text.
 */
package com.dradevex.cims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import app.ui2.AppUtils;
import stub.AppDriver;
import stub.Session;

/** Jobs 2 (relogin), 3 and 4: the main screen, its menus, community change, exit, password. */
public class SessionJobsTest extends MainScreenTest {

    /**
     * Returns every text on the screen as a list, so contains needs an exact match of one text.
     */
    static List<String> texts(Activity a) {
        return AppDriver.texts(a.getWindow().getDecorView());
    }

    @Test
    public void theMainScreenShowsTheServersCountsAndBuildsThePanelsOfItsTabs() throws Exception {
        ActivityMain main = (ActivityMain) loginAs("admin", "admin123");
        int waiting = 0;
        // Counts the leaves in state 0 whose approver is user 1; the badge must show exactly that
        // number.
        for (JSONObject l : server.store.where("leaves", "state", 0))
            if (l.optInt("approver") == 1)
                waiting++;
        // Copied into a final variable because the count is used after the loop.
        final int leaves = waiting;
        assertTrue(host.waitFor(() -> main.leaveBadge.getVisibility() == View.VISIBLE, 5000));
        assertEquals(String.valueOf(leaves), main.leaveBadge.getText().toString());

        // The tags tab builds its tiles from the server's tag types.
        tap(tab(main, "tags"));
        // Not asserted: an empty tile group makes the next assertion fail instead.
        host.waitFor(() -> ((ViewGroup) main.findViewById(R.id.tags)).getChildCount() > 0, 5000);
        List<String> shown = AppDriver.texts(main.findViewById(R.id.tags));
        assertTrue(shown.toString(), shown.contains("党员"));
        // Switching tabs hides the home panel.
        assertFalse("the home panel is hidden", main.findViewById(R.id.total0).isShown());

        // The system tab shows its tiles, which open their screens.
        tap(tab(main, "xtgl"));
        assertTrue(main.findViewById(R.id.users).isShown());
        // The user's rights: who, where, which communities, and the rights the server names.
        tap(main.findViewById(R.id.power));
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("admin", "张管理", "幸福社区", "幸福社区、和平社区", "数据备份", "关闭电脑端")));
        Session.press(host, R.id.btn1);
        // After btn1 the dialog is either gone from the stack or no longer showing; either counts
        // as closed.
        assertTrue(AppUtils.dialogStack.isEmpty() || !topDialog().isShowing());
        tap(tab(main, "my"));
        // The users tile belongs to the system tab, so it is hidden once the "my" tab is shown.
        assertFalse(main.findViewById(R.id.users).isShown());
        assertTrue(tap(main.findViewById(R.id.about)) instanceof ActivityAbout);
    }

    /** Taps the entry of an open popup menu (MenuPopup) that shows the text. */
    Activity pick(app.ui2.MenuPopup menu, String text) throws Exception {
        // Fails early if the popup is closed, since its list would not be the menu on screen.
        assertTrue("the menu is open", menu.popup.isShowing());
        ViewGroup list = menu.list;
        // Taps the first entry with a text equal to the given one and returns what tap returns,
        // the screen on top afterwards.
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppDriver.texts(list.getChildAt(i)).contains(text))
                return tap(list.getChildAt(i));
        // The failure message lists every entry's texts to show what was offered.
        throw new AssertionError(text + " not in " + AppDriver.texts(list));
    }

    @Test
    public void theMainScreenOffersTheNewerVersionAndItsDialogShowsWhatChanged() throws Exception {
        ActivityMain main = (ActivityMain) loginAs("admin", "admin123");
        // The update check's outside host answers with a build above the app's.
        assertTrue(host.waitFor(() -> texts(main).contains("发现新版本，是否升级？"), 10000));
        tap(main.findViewById(com.google.android.material.R.id.snackbar_action));
        // The expected version and change notes come from the store's "update" entry, so the
        // dialog must show those exact strings.
        JSONObject release = server.store.data.getJSONObject("update");
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("版本升级", release.getString("version"), release.getString("changes"))));
    }

    @Test
    public void changingTheCommunityAsksThenSwitchesTheUserOnTheServerAndTheTitle() throws Exception {
        ActivityMain main = (ActivityMain) loginAs("admin", "admin123");
        tap(tab(main, "xtgl"));
        tap(main.findViewById(R.id.community));
        pick(main.communityMenu, "和平社区");
        assertTrue(dialogTexts().toString(), dialogTexts().stream().anyMatch(t -> t.contains("和平社区")));
        // Before confirming, user 1 is still in community 1, so nothing has been sent yet.
        assertEquals(1, user(1).getInt("cid"));
        Session.press(host, R.id.btn2);
        // Waits for both the request to finish and the stored cid to become 2; the assertion below
        // reports a timeout.
        host.waitFor(() -> AppUtils.pendingCount == 0 && user(1).optInt("cid") == 2, 5000);
        assertEquals(2, user(1).getInt("cid"));
        host.waitFor(() -> texts(main).contains("张管理@和平社区"), 5000);
        assertTrue(texts(main).toString(), texts(main).contains("张管理@和平社区"));
        // The menu offered again marks the community now in use.
        tap(main.findViewById(R.id.community));
        for (int i = 0; i < main.communityMenu.list.getChildCount(); i++) {
            View item = main.communityMenu.list.getChildAt(i);
            // Each entry must be enabled exactly when it is not the community now in use.
            assertEquals(AppDriver.texts(item).toString(), !AppDriver.texts(item).contains("和平社区"), item.isEnabled());
        }
    }

    @Test
    public void backOnTheMainScreenAsksThenClosesItAndLogsOut() throws Exception {
        ActivityMain main = (ActivityMain) loginAs("admin", "admin123");
        assertTrue(user(1).getBoolean("online"));
        // The start's requests run one after another; the notices on the home tab come last.
        assertTrue(host.waitFor(() -> main.cachedMenu != null, 5000));
        // onKeyDown is called directly with a back key-down event; each call opens the exit
        // question.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Session.press(host, R.id.btn1);
        assertFalse("cancel keeps the screen", main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Session.press(host, R.id.btn2);
        assertTrue(main.isFinishing());
        // The system then destroys the finished screen, which tells the server.
        for (org.robolectric.android.controller.ActivityController<? extends Activity> c : host.opened)
            if (c.get() == main)
                c.pause().stop().destroy();
        assertTrue(host.waitFor(() -> !user(1).optBoolean("online"), 5000));
    }

    @Test
    public void aboutShowsTheServersTextAndContactsFilterByUnit() throws Exception {
        ActivityMain main = (ActivityMain) loginAs("admin", "admin123");
        tap(tab(main, "my"));
        Activity about = tap(main.findViewById(R.id.about));
        String text = server.store.data.getJSONObject("setup").getString("about");
        assertTrue(host.waitFor(() -> texts(about).contains(text), 5000));
        // The about screen also shows the server's address followed by a slash.
        assertTrue(texts(about).toString(), texts(about).contains(server.address() + "/"));
        tap(about.findViewById(R.id.btnOK));
        assertTrue(about.isFinishing());

        ActivityContacts contacts = (ActivityContacts) tap(main.findViewById(R.id.contacts));
        host.waitFor(() -> texts(contacts).contains("李书记"), 5000);
        assertTrue(texts(contacts).toString(), texts(contacts).containsAll(List.of("张管理", "李书记", "13800000003")));
        tap(contacts.unitSpinner);
        // Picks a unit, and the search below filters contacts to it, so contacts outside the unit
        // disappear.
        pick(contacts.unitSpinner.popupMenu, "街道办事处");
        tap(contacts.findViewById(R.id.btnSearch));
        assertTrue(texts(contacts).contains("李书记"));
        assertFalse(texts(contacts).toString(), texts(contacts).contains("张管理"));
    }

    @Test
    public void shutdownNeedsPasswordAndReasonAndTheRightPassword() throws Exception {
        ActivityMain main = (ActivityMain) loginAs("admin", "admin123");
        tap(tab(main, "xtgl"));
        ActivityShutdown screen = (ActivityShutdown) tap(main.findViewById(R.id.shutdown));
        // Existing shutdown records are counted first, so later checks index from before.
        int before = server.store.all("shutdowns").size();
        // Both fields are required: nothing is sent without them.
        tap(screen.findViewById(R.id.btnOK));
        screen.password.setText("admin123");
        tap(screen.findViewById(R.id.btnOK));
        // Neither the empty form nor the password alone sends anything; both fields are required.
        assertEquals(before, server.store.all("shutdowns").size());
        // A wrong password is refused with the server's message.
        screen.password.setText("wrong");
        screen.reason.setText("停电检修");
        tap(screen.findViewById(R.id.btnOK));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("密码错误"));
        Session.press(host, R.id.btn1);
        // Dismissing the server's error keeps the screen open for another try.
        assertFalse(screen.isFinishing());
        // Shut down instead of the reboot it starts with.
        tap(screen.findViewById(R.id.close));
        screen.password.setText("admin123");
        tap(screen.findViewById(R.id.btnOK));
        assertEquals(before + 1, server.store.all("shutdowns").size());
        JSONObject sent = server.store.all("shutdowns").get(before);
        assertEquals("停电检修", sent.getString("w"));
        // The close choice is sent as t "s", with the reason in w.
        assertEquals("s", sent.getString("t"));
        assertTrue(screen.isFinishing());

        // Exit the desktop client: asked first, then sent.
        tap(main.findViewById(R.id.exitPC));
        Session.press(host, R.id.btn2);
        host.waitFor(() -> AppUtils.pendingCount == 0, 5000);
        // The exit request lands as the next record after the shutdown, with t "exitPC".
        assertEquals("exitPC", server.store.all("shutdowns").get(before + 1).getString("t"));
    }

    @Test
    public void theUsersOwnPasswordChangeFollowsTheRulesAndTheNewOneLogsIn() throws Exception {
        ActivityMain main = (ActivityMain) loginAs("admin", "admin123");
        tap(tab(main, "my"));
        ActivityPassword screen = (ActivityPassword) tap(main.findViewById(R.id.password));
        assertEquals("admin", screen.accountInput.getText().toString());
        screen.oldPasswordInput.setText("admin123");
        // Too weak (no capital, no sign), then not confirmed: refused on the phone.
        screen.newPasswordInput.setText("abcd1234");
        screen.confirmPasswordInput.setText("abcd1234");
        tap(screen.findViewById(R.id.btnOK));
        // Both refusals come from checks on the phone, read back as toast texts; the server's
        // password stays unchanged.
        assertEquals(screen.getString(R.string.password_rule), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        screen.newPasswordInput.setText("Abcd123!");
        screen.confirmPasswordInput.setText("Abcd123?");
        tap(screen.findViewById(R.id.btnOK));
        assertEquals(screen.getString(R.string.password_matching), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("admin123", user(1).getString("passwd"));
        // A wrong old password is refused by the server.
        screen.oldPasswordInput.setText("nope");
        // The confirmation is reset to match the new password, so only the old password is wrong
        // now.
        screen.confirmPasswordInput.setText("Abcd123!");
        tap(screen.findViewById(R.id.btnOK));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("原密码错误"));
        Session.press(host, R.id.btn1);
        screen.oldPasswordInput.setText("admin123");
        tap(screen.findViewById(R.id.btnOK));
        assertEquals("Abcd123!", user(1).getString("passwd"));
        // After success the server holds the new password and the screen finishes.
        assertTrue(screen.isFinishing());

        // The old password now stays on the login screen, and only the new one reaches the main
        // screen.
        assertTrue(loginAgain("admin", "admin123") instanceof ActivityLogin);
        assertTrue(loginAgain("admin", "Abcd123!") instanceof ActivityMain);
    }

    @Test
    public void tokenOnlyLoginIsKeptOnTheServerAndShownWhenThePasswordScreenOpensAgain() throws Exception {
        ActivityMain main = (ActivityMain) loginAs("admin", "admin123");
        tap(tab(main, "my"));
        ActivityPassword screen = (ActivityPassword) tap(main.findViewById(R.id.password));
        assertFalse(screen.tokenOnlyBox.isChecked());
        tap(screen.tokenOnlyBox);
        // Ticking the box sends the change at once, with no OK press, so reopening the screen
        // reads the stored value.
        assertTrue(host.waitFor(() -> user(1).optInt("tokenOnly") == 1, 10000));
        tap(screen.findViewById(R.id.btnBack));
        ActivityPassword again = (ActivityPassword) tap(main.findViewById(R.id.password));
        assertTrue(again.tokenOnlyBox.isChecked());
    }

    @Test
    public void aTemporaryPasswordIsRegisteredCopiedAndLogsInAsItsMaker() throws Exception {
        ActivityMain main = (ActivityMain) loginAs("admin", "admin123");
        tap(tab(main, "my"));
        tap(main.findViewById(R.id.tempPwd));
        Dialog dialog = topDialog();
        String account = ((TextView) dialog.findViewById(R.id.account)).getText().toString();
        String password = ((TextView) dialog.findViewById(R.id.password)).getText().toString();
        // Generated accounts take the form L followed by five digits.
        assertTrue(account, account.matches("L\\d{5}"));
        // Half an hour instead of the first choice.
        tap(dialog.findViewById(R.id.timer));
        pick(((SpinnerEx) dialog.findViewById(R.id.timer)).popupMenu, "30分钟");
        tap(dialog.findViewById(R.id.btn2));
        // btn2 registers the temporary account on the server under the maker, uid 1.
        JSONObject temp = server.store.find("temps", "account", account);
        assertNotNull(temp);
        assertEquals(1, temp.getInt("uid"));
        // After registering, the register button is hidden and btn3, the copy action, is shown.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn3).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn2).getVisibility());
        tap(dialog.findViewById(R.id.btn3));
        android.content.ClipboardManager clip = (android.content.ClipboardManager) main.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        String copied = clip.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text carries the account, the password and the chosen duration.
        assertTrue(copied, copied.contains(account) && copied.contains(password) && copied.contains("30分钟"));

        // The wrong password is picked to differ from the generated one: "111111" when it is
        // "000000", otherwise "000000".
        assertTrue(loginAgain(account, "000000".equals(password) ? "111111" : "000000") instanceof ActivityLogin);
        Activity in = loginAgain(account, password);
        assertTrue(in instanceof ActivityMain);
        // Logging in with the temporary account shows the maker's name and community.
        assertTrue(texts(in).toString(), texts(in).contains("张管理@幸福社区"));
    }

    @Test
    public void whenTheServerEndsTheSessionTheUserLogsInAgainAndCarriesOn() throws Exception {
        ActivityMain main = (ActivityMain) loginAs("admin", "admin123");
        // The start's requests run one after another; the notices on the home tab come last.
        assertTrue(host.waitFor(() -> main.cachedMenu != null, 5000));
        tap(tab(main, "my"));
        // The user is marked offline directly in the store, so the next request is refused and the
        // relogin prompt appears.
        user(1).put("online", false);
        ActivityPassword screen = (ActivityPassword) tap(main.findViewById(R.id.password));
        // Exactly one dialog, the relogin prompt, is open at this point.
        assertEquals(1, AppUtils.dialogStack.size());
        assertTrue(dialogTexts().toString(), dialogTexts().stream().anyMatch(t -> t.contains("重新登录")));
        Session.press(host, R.id.btn1);
        ActivityLogin login = (ActivityLogin) host.top();
        assertTrue(login.relogin);
        // In relogin mode the account field is locked.
        assertFalse("only the password can change", login.accountEdit.isEnabled());
        login.passwordEdit.setText("admin123");
        login.findViewById(R.id.btnLogin).performClick();
        Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(() -> login.isFinishing(), 10000));
        assertTrue(user(1).getBoolean("online"));
        // After logging in again, the password screen that raised the prompt is back on top, and
        // its next request is accepted.
        assertTrue(host.top() == screen);
        tap(screen.tokenOnlyBox);
        // The relogin also asks the update server (outside, unreachable here) ahead of this call.
        assertTrue(host.waitFor(() -> user(1).optInt("tokenOnly") == 1, 10000));
    }

    @Test
    public void aBackupIsAskedForThenRunsOnTheServerWithItsProgressShown() throws Exception {
        ActivityMain main = (ActivityMain) loginAs("admin", "admin123");
        tap(tab(main, "xtgl"));
        tap(main.findViewById(R.id.backup));
        Dialog dialog = topDialog();
        android.widget.ProgressBar bar = dialog.findViewById(R.id.progress);
        // The first btn2 asks for confirmation, and the second starts the backup; the bar must
        // reach 100 and a single backup record must be stored.
        tap(dialog.findViewById(R.id.btn2));
        assertTrue(dialogTexts().toString(), dialogTexts().contains(main.getString(R.string.confirm_backup)));
        Session.press(host, R.id.btn2);
        assertTrue(host.waitFor(() -> bar.getProgress() == 100, 10000));
        assertEquals(1, server.store.all("backups").size());
        assertTrue(dialogTexts().toString(), dialogTexts().contains(main.getString(R.string.success)));
    }
}
