// Part of the stand-in host (stubs/): types into the login screen as a person would, so that the
// start command and the tests log in through the app's own login code.
package stub;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dradevex.cims.ActivityLogin;
import com.dradevex.cims.R;

import app.ui2.AppUtils;

public final class Session {
    /** Presses a button of the dialog on top (the app keeps its dialogs on AppUtils.dialogStack). */
    public static boolean press(AppDriver host, int buttonId) {
        host.idle();
        if (AppUtils.dialogStack.isEmpty())
            return false;
        Dialog top = AppUtils.dialogStack.get(AppUtils.dialogStack.size() - 1);
        View button = top.findViewById(buttonId);
        if (button == null)
            return false;
        button.performClick();
        host.idle();
        return true;
    }

    /**
     * On the login screen: accepts the privacy policy if it is asked, picks the stand-in server
     * (a null server keeps the one the screen has), types the account and password, presses login
     * and confirms the plain-http question.
     * Returns the screen on top once the login has answered.
     */
    public static Activity login(AppDriver host, StubServer server, String account, String password) throws Exception {
        ActivityLogin login = (ActivityLogin) host.top();
        if (login.getSharedPreferences("cims", 0).getInt("private_policy", 0) < 1)
            press(host, R.id.btn2);
        if (server != null)
            login.applyServerUrl(server.address());
        host.waitFor(() -> !AppUtils.serverConfig.versionName.isEmpty() && AppUtils.pendingCount == 0, 10000);
        login.accountEdit.setText(account);
        login.passwordEdit.setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        press(host, R.id.btn2);
        host.waitFor(() -> {
            try {
                return AppUtils.pendingCount == 0 && (host.top() != login || login.loginButton.isEnabled());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 15000);
        return host.top();
    }
}
