/*
 * A p1_2 task that saves a privacy report for the next upload: the report's JSON text, its stamp
 * and the pending flag.
 */
package m4;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Records a privacy state report (the JSON of w4's values at stamp) in the SDK's preferences, to
 * go with the next upload; pending tells that an earlier report was still waiting.
 */
public final class v4_2 extends p1_2 {
    public final boolean pending;
    public final Context context;
    public final long stamp;
    public final JSONObject report;

    public v4_2(boolean pending, Context context, long stamp, JSONObject report) {
        this.pending = pending;
        this.context = context;
        this.stamp = stamp;
        this.report = report;
    }

    @Override
    public final void a() {
        SharedPreferences prefs = context.getSharedPreferences("AMap.privacy", Context.MODE_PRIVATE);
        // The three values go into one editor, so apply writes them together and a reader never
        // finds a report without its stamp and flag. report must be non-null, since toString is
        // called on it.
        prefs.edit().putString("report", report.toString()).putLong("reportStamp", stamp)
                .putBoolean("reportPending", true).apply();
    }
}
