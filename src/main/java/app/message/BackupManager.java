package app.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The app's in-process broadcasts (AndroidX LocalBroadcastManager) under the names its callers
 * use: registerReceiver/register, unregisterReceiver/unregister, sendBroadcast/send. Every
 * instance passes to the one LocalBroadcastManager of the process, so LocalBroadcaster and this
 * class reach the same receivers.
 */
public class BackupManager {
    private static BackupManager instance;
    public final LocalBroadcastManager manager;

    protected BackupManager(Context context) {
        manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public static BackupManager getInstance(Context context) {
        synchronized (BackupManager.class) {
            if (instance == null)
                instance = new BackupManager(context);
            return instance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public void unregister(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }

    public boolean send(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
