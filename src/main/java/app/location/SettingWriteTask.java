/*
 * A thread that carries one setting value and its flags to DeviceSettings.saveSetting; call start
 * from the main thread, because calling run directly would call saveSetting on the caller's
 * thread.
 */
package app.location;

import app.core.DeviceSettings;

/**
 * Writes a device setting off the main thread: run hands the value and flags to
 * DeviceSettings.saveSetting, which stores it when not on the main looper.
 */
public final class SettingWriteTask extends Thread {
    public final DeviceSettings settings;
    public final String value;
    public final int flags;
    public final int kind;

    public SettingWriteTask(DeviceSettings settings, String value, int flags, int kind) {
        this.settings = settings;
        this.value = value;
        this.flags = flags;
        this.kind = kind;
    }

    @Override
    public void run() {
        settings.saveSetting(value, flags);
    }
}
