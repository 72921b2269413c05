/*
 * Stores a string setting after encoding and encrypting it, writing it to any mix of system
 * settings, a SettingFileStore file and private shared preferences under the single key held in
 * settingKey. Callers obtain the shared object through getInstance, set settingKey, then call
 * saveSetting. On the main thread the write is handed to a SettingWriteTask thread instead of
 * running inline.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import app.location.SettingWriteTask;
import app.location.StringCodec;

public final class DeviceSettings {
    public static final String prefsFileName = StringCodec.decode("SU2hhcmVkUHJlZmVyZW5jZUFkaXU");

    public final Context context;
    public String settingKey;
    public static DeviceSettings instance;

    /**
     * Keeps the application context rather than the caller's context. The SettingHandler is bound
     * to the main looper when the constructing thread has no looper of its own, and to the current
     * thread's looper otherwise.
     */
    public DeviceSettings(Context ctx) {
        this.context = ctx.getApplicationContext();
        if (Looper.myLooper() == null) {
            new SettingHandler(Looper.getMainLooper(), this);
        } else {
            new SettingHandler(this);
        }

    }

    /**
     * Only the first call uses its context to build the object; later calls return that same
     * object and ignore the argument.
     */
    public static DeviceSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceSettings.class) {
                if (instance == null) {
                    instance = new DeviceSettings(context);
                }
            }
        }

        return instance;
    }

    /**
     * Any failure in UTF-8 conversion, encoding or encryption is swallowed and leaves
     * encryptedValue null. A null value fails the same way. In those cases nothing is written to
     * any store.
     */
    public final synchronized void saveSetting(String value, int flags) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            (new SettingWriteTask(this, value, flags, 1)).start();
        } else {
            String encryptedValue = null;

            try {
                byte[] bytes = value.getBytes("UTF-8");
                encryptedValue = CryptoUtils.encrypt(DeviceHelper.encode(bytes));
            } catch (Throwable ignored) {
            }

            // An empty or null ciphertext skips every store, so a failed encryption never
            // overwrites an existing value with a blank one.
            if (!TextUtils.isEmpty(encryptedValue)) {
                // The flags are bits: 0x1 writes to system settings, 0x10 to SettingFileStore, and
                // 0x100 to shared preferences. For example, 0x111 writes all three.
                if ((flags & 1) > 0) {
                    try {
                        Settings.System.putString(this.context.getContentResolver(), this.settingKey, encryptedValue);
                    } catch (Exception ignored) {
                    }
                }

                if ((flags & 0x10) > 0) {
                    SettingFileStore.store(this.context, this.settingKey, encryptedValue);
                }

                if ((flags & 256) > 0) {
                    SharedPreferences prefs = this.context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString(this.settingKey, encryptedValue);
                    edit.apply();
                }

            }
        }
    }

}
