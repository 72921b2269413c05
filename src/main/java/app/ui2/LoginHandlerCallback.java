/*
 * Moves the login screen on to the main screen for any message, ignoring its contents, and returns
 * true so the Handler treats the message as handled.
 */
package app.ui2;

import android.os.Handler;
import android.os.Message;

import com.dradevex.cims.ActivityLogin;

public final class LoginHandlerCallback implements Handler.Callback
{
    public final ActivityLogin login;

    public LoginHandlerCallback(ActivityLogin login)
    {
        this.login = login;
    }

    @Override
    public final boolean handleMessage(Message message)
    {
        int code = ActivityLogin.DEFAULT_CODE;
        this.login.proceedToMain();
        return true;
    }
}
