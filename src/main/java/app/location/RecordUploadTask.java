/*
 * Holds the listener, record manager and handler that an upload run needs; the class has no
 * behavior of its own.
 */
package app.location;

import android.os.Handler;

/**
 * Uploads the location records of its manager on its handler's thread, while a listener is set
 * (DispatchTask mode 13 does the work).
 */
public class RecordUploadTask {
    public Object listener;
    public RecordManager recordManager;
    public Handler handler;
}
