/*
 * Holds a recorder's samples in a ConcurrentHashMap, so sample writers and the periodic save can
 * use it at once, along with the flags, limits, key and file path the save uses.
 */
package app.location;

import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps timed samples by key and saves them, encrypted, to filePath every 60 s (DispatchTask mode
 * 14), trimmed to maxCount entries no older than maxAge ms (0 or less: no limit).
 */
public final class SampleRecorder {
    public final ConcurrentHashMap samples = new ConcurrentHashMap();
    public boolean enabled;
    public boolean dirty;
    public long maxCount;
    public long maxAge;
    public String secretKey;
    public String filePath;
    public Handler handler;
    public Runnable saveRunnable;

    public final long getMaxCount() {
        return maxCount;
    }

    public final long getMaxAge() {
        return maxAge;
    }
}
