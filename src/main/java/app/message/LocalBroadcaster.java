package app.message;

import android.content.Context;

/** Another name of BackupManager (the process's LocalBroadcastManager). */
public final class LocalBroadcaster extends BackupManager {
    private static LocalBroadcaster instance;

    private LocalBroadcaster(Context context) {
        super(context);
    }

    public static LocalBroadcaster getInstance(Context context) {
        synchronized (LocalBroadcaster.class) {
            if (instance == null)
                instance = new LocalBroadcaster(context);
            return instance;
        }
    }
}
