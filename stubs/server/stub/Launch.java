// The start command's launcher (stubs/, the host's part only): starts the stand-in server on
// loopback, opens the app's launcher activity in Robolectric as the host would (Application, then
// the launcher), prints the texts the screen shows and writes a PNG of it. With -Dstub.account and
// -Dstub.password it also logs in through the login screen (server field set to the stand-in)
// and shows the screen that follows. See README.md for the command.
package stub;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(Store.seeded()).start(Integer.getInteger("stub.port", 7788));
        System.out.println("stand-in server: " + server.address());
        AppDriver host = new AppDriver();
        host.launch();
        Activity screen = host.top();
        String account = System.getProperty("stub.account");
        if (account != null)
            screen = Session.login(host, server, account, System.getProperty("stub.password", ""));
        host.waitFor(() -> false, 1000);
        show(host.top(), System.getProperty("stub.png", "target/screen.png"));
        server.stop();
    }

    static void show(Activity screen, String png) throws Exception {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        for (String t : AppDriver.texts(screen.getWindow().getDecorView()))
            System.out.println("  " + t);
        AppDriver.screenshot(screen, png);
        System.out.println("picture: " + png);
    }
}
