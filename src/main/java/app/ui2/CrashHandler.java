/*
 * Captures an uncaught exception's stack trace as text, schedules ActivityCrash to start almost at
 * once with that text, then kills the app's process. application must be set before this handler
 * is installed, because it is used without a check to get the context. A null throwable goes to
 * defaultHandler when one is set.
 */
package app.ui2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dradevex.cims.ActivityCrash;
import com.dradevex.cims.ApplicationEx;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public final class CrashHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * Single shared instance; callers fill in application and defaultHandler on it.
     */
    public static final CrashHandler instance = new CrashHandler();

    private final HashMap<String, String> info = new HashMap<>();

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    public ApplicationEx application;
    public Thread.UncaughtExceptionHandler defaultHandler;

    public String crashLog;

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
		// With no defaultHandler, a null throwable falls through, and the previous crashLog,
		// possibly null, is sent.
		if (ex == null)
		{
			if (defaultHandler != null)
			{
				defaultHandler.uncaughtException(thread, null);
				return;
			}
		}
		else
		{
			final StringWriter writer = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(writer);
			ex.printStackTrace(printWriter);
			Throwable cause = ex.getCause();
			// Each cause in the chain is also printed as its own trace after the top-level one.
			while (cause != null)
			{
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}
			printWriter.close();
			crashLog = writer.toString();
		}

        Context context = application.getApplicationContext();
        if (context != null)
        {
            // The alarm fires 1 ms later, after the process is gone, and starts ActivityCrash in a
            // fresh task with the log in the "crash" extra; FLAG_ONE_SHOT limits the intent to a
            // single use.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, ActivityCrash.class).putExtra("crash", crashLog).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 1, pendingIntent);
        }

        android.os.Process.killProcess(android.os.Process.myPid());
		application.onTerminate();
    }
}
