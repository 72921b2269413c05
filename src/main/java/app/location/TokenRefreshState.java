/*
 * Shares the refresh-running flags across all instances as statics and keeps the application
 * context rather than the one passed in, so an activity is not held.
 */
package app.location;

import android.content.Context;

/**
 * Holds the context the token refreshes of ReportTask store their results with; the two flags say
 * whether the primary (mode 0) or the secondary (mode 1) refresh is running, so only one of each
 * runs at a time.
 */
public final class TokenRefreshState {
    public static boolean primaryRunning;
    public static boolean secondaryRunning;
    public final Context context;

    public TokenRefreshState(Context context) {
        // The context must be non-null.
        this.context = context.getApplicationContext();
    }
}
