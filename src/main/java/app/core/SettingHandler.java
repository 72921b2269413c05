/*
 * Turns messages into saved settings on the handler's looper, so saveSetting always runs on that
 * one thread.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler of a DeviceSettings on a looper (the current one, or the one given): a message with a
 * String obj is saved as the setting, with arg1 as its flags.
 */
public final class SettingHandler extends Handler {
    public final DeviceSettings settings;

    public SettingHandler(DeviceSettings settings) {
        // Binds to the calling thread's looper, so this constructor must be used on a thread that
        // has one.
        super(Looper.myLooper());
        this.settings = settings;
    }

    public SettingHandler(Looper looper, DeviceSettings settings) {
        super(looper);
        this.settings = settings;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.obj instanceof String) {
            settings.saveSetting((String) message.obj, message.arg1);
        }
    }
}
