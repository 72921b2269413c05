/*
 * Device info is built as a query-style string and then XXTEA-encrypted by encryptDeviceInfo.
 * Statistics records reach the thread pool through postTask, and uploadBytes appends raw bytes to
 * a cache file.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Device helpers of the map and network code: XXTEA encryption, the device info header, the
 * statistics uploads (kept in the cache dir until sent) and permission checks.
 */
public final class DeviceUtils {
    // XXTEA over little-endian 32-bit words; the key is zero-padded to 16 bytes.
    public static byte[] xxteaEncrypt(byte[] data, byte[] key) {
        // Null and empty input are returned as they are, without encryption.
        if (data == null || data.length == 0) {
            return data;
        }
        // The byte length is added as an extra last word and is encrypted along with the data; for
        // example 5 bytes become three words, so n is 2.
        int[] v = toIntArray(data, true);
        byte[] k16 = new byte[16];
        // Shorter keys are padded with zeros and longer ones are cut to 16 bytes; a null key
        // throws.
        System.arraycopy(key, 0, k16, 0, Math.min(16, key.length));
        int[] k = toIntArray(k16, false);
        int n = v.length - 1;
        if (n >= 1) {
            int z = v[n], y, sum = 0, e;
            // The round count is 6 + 52/(n+1). For example 3 words give 6 + 17 = 23 rounds, and 53
            // or more words give 6.
            int q = 6 + 52 / (n + 1);
            final int delta = 0x9E3779B9;
            while (q-- > 0) {
                sum += delta;
                e = (sum >>> 2) & 3;
                int p;
                for (p = 0; p < n; p++) {
                    y = v[p + 1];
                    z = v[p] += (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
                }
                y = v[0];
                // After the loop p equals n, so the last word is mixed with key word (n & 3) ^ e
                // and wraps around to v[0].
                z = v[n] += (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
            }
        }
        return toByteArray(v);
    }

    private static int[] toIntArray(byte[] data, boolean withLength) {
        // The word count is the length divided by 4, rounded up; for example 5 bytes need 2 words.
        int n = (data.length & 3) == 0 ? (data.length >>> 2) : ((data.length >>> 2) + 1);
        int[] result = new int[withLength ? n + 1 : n];
        if (withLength) {
            result[n] = data.length;
        }
        for (int i = 0; i < data.length; i++) {
            result[i >>> 2] |= (0xff & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    private static byte[] toByteArray(int[] data) {
        // The output always includes the length word, so it is longer than the input; for example
        // 5 bytes come back as 12.
        byte[] result = new byte[data.length << 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }

    public static byte[] collectDeviceInfo(Context context, boolean full) {
        StringBuilder info = new StringBuilder();
        info.append("model=").append(Build.MODEL)
                .append("&manufacturer=").append(Build.MANUFACTURER)
                .append("&os=").append(Build.VERSION.RELEASE)
                .append("&pkg=").append(context == null ? "" : context.getPackageName());
        if (full && context != null) {
            // Only the full form adds the stored random uuid, and only when a context is given.
            info.append("&diu=").append(AppInfo.getDeviceUuid(context));
        }
        return info.toString().getBytes();
    }

    public static byte[] encryptDeviceInfo(byte[] info) {
        return xxteaEncrypt(info, "YXBtX25ldHdvcmtf".getBytes());
    }

    // The record is appended to the pending uploads on the map's thread pool.
    public static void postTask(PacketBuilder packetBuilder, Context context) {
        // The job gets mode 1 and carries the builder as its entry; it runs later on the pool, not
        // on the caller's thread.
        TaskJob job = new TaskJob(context, 1);
        job.entry = packetBuilder;
        MultiCallback.getInstance().execute(job);
    }

    public static void uploadBytes(Context context, byte[] data) {
        if (context == null || data == null || data.length == 0) {
            return;
        }
        // true opens the file for appending, so records pile up across calls; a failed write is
        // only printed.
        File file = new File(context.getCacheDir(), "amap_stats.log");
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean check(Context context, String permission) {
        return context != null && permission != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
