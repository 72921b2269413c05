/*
 * Tests the app's start: where a launch with no session lands, how a server is added from the
 * login screen's list and picked again at the next start, and how a refused login is shown. They
 * use the host and server set up by AppTest. They read the shared state in AppUtils: the dialog
 * stack, the session user id and the base URL.
 */
package com.dradevex.cims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;

import java.util.List;

import app.ui2.AppUtils;
import stub.AppDriver;
import stub.Session;
import stub.Store;
import stub.StubServer;

public class StartTest extends AppTest {
    @Test
    public void theLauncherSendsAUserWithoutSessionToLogin() throws Exception {
        // With no session the launch must end on the login screen, which the top activity shows.
        host.launch();
        assertTrue(host.top() instanceof ActivityLogin);
    }

    @Test
    public void aServerAddedFromTheListLogsInToTheMainScreenAndIsPickedFromItAtTheNextStart() throws Exception {
        server.stop(); // a fixed five-digit port from 43210 up
        // Tries ports upward until one binds. A BindException means the port is taken, so the loop
        // moves on. The loop has no upper bound.
        for (int port = 43210; ; port++)
            try {
                server = new StubServer(Store.seeded()).start(port);
                break;
            } catch (java.net.BindException busy) {
            }
        host.launch();
        Session.press(host, R.id.btn2); // the privacy policy
        pickServer(0); // a new install lists only the add row
        // The dialog opened by the tap on row 0 is the newest entry on AppUtils.dialogStack.
        Dialog add = AppUtils.dialogStack.get(AppUtils.dialogStack.size() - 1);
        add.findViewById(R.id.http).performClick();
        ((EditText) add.findViewById(R.id.host)).setText(server.address().substring("http://".length()));
        Session.press(host, R.id.btn2);
        Activity main = Session.login(host, null, "admin", "admin123");
        assertTrue(main instanceof ActivityMain);
        List<String> texts = AppDriver.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("张管理") && t.contains("幸福社区")));
        AppUtils.sessionUserId = 0; // the next start, in a new process
        AppUtils.baseUrl = "";
        // With the base URL cleared, login works only if picking row 0 restores the server saved
        // earlier.
        host.launch();
        pickServer(0);
        assertTrue(Session.login(host, null, "admin", "admin123") instanceof ActivityMain);
    }

    /** Opens the login screen's server list and taps its row at position. */
    void pickServer(int position) throws Exception {
        // The cast fails unless the login screen is on top.
        ActivityLogin login = (ActivityLogin) host.top();
        login.findViewById(R.id.btnMoreServer).performClick();
        // Idling lets the list show before its row is clicked.
        host.idle();
        // The row view is built from the adapter, and the position is passed as both position and
        // id.
        login.serverList.performItemClick(login.serverAdapter.getView(position, null, login.serverList), position, position);
        host.idle();
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersCode() throws Exception {
        Activity screen = loginAs("admin", "wrong");
        assertTrue(screen instanceof ActivityLogin);
        // A refused login leaves sessionUserId at -3, and the dialog must show the digit of that
        // code.
        assertEquals(-3, AppUtils.sessionUserId);
        List<String> texts = AppDriver.texts(AppUtils.dialogStack.get(AppUtils.dialogStack.size() - 1).getWindow().getDecorView());
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("3")));
    }
}
