/*
 * Writes one setting as a UTF-8 file; each call replaces the whole file named by the key.
 */
package app.core;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The file store of the device settings (DeviceSettings flag 0x10): store writes the value to a
 * file named by the key in the app's external files directory; a failed write is dropped, as the
 * other stores' failures are.
 */
public final class SettingFileStore {
    private SettingFileStore() {
    }

    public static void store(Context context, String key, String value) {
        try {
            File dir = context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is not available, and then
            // nothing is written.
            if (dir == null) {
                return;
            }
            // try-with-resources closes the stream even when the write throws.
            try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
                out.write(value.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception ignored) {
        }
    }
}
