/*
 * Builds small JSON-style payloads and passes them to DeviceUtils.postTask as stats packets.
 * reportOnce records reported keys in reportedKeys so that a key marked true is not sent again.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class StatsReporter {

    public static boolean reportingEnabled;
    public static boolean sdkInitialized;

    public static final HashMap reportedKeys = new HashMap();

    /**
     * Values are appended through their string form without quotes, so a map a→1 gives {"a":1}. A
     * key that is not a String throws inside the try, and the method returns null.
     */
    public static String mapToJson(HashMap map) {
        try {

            StringBuilder builder = new StringBuilder();
            builder.append("{");

            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                builder.append("\"" + (String) entry.getKey() + "\":");
                Object value = entry.getValue();
                builder.append(value);
                builder.append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            builder.append("}");
            return builder.toString();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Synchronized, so concurrent callers cannot both pass the check for the same key before it is
     * recorded.
     */
    public static synchronized void reportOnce(Context context, String key) {
        try {
            if (reportedKeys == null || TextUtils.isEmpty(key)) {
                return;
            }
            if (reportedKeys.containsKey(key)) {
                // Only a stored true suppresses the report. A key stored as false is reported
                // again and keeps its false value.
                if (((Boolean) reportedKeys.get(key)).booleanValue()) {
                    return;
                }
            }

            HashMap map = new HashMap();
            map.put("amap_3dmap_coordinate", key);
            // The key is recorded after report is called. Since report swallows its own errors, a
            // failed send still marks the key.
            report(context, "O030", mapToJson(map));
            if (!reportedKeys.containsKey(key)) {
                reportedKeys.put(key, Boolean.valueOf(true));
            }
        } catch (Throwable t) {
        }
    }

    public static void report(Context context, String type, String payload) {
        // A null context silently skips the report.
        if (context == null) {
            return;
        }
        try {

            PacketBuilder packetBuilder = new PacketBuilder(context, "3dmap-lite", "1.3.1", type);
            packetBuilder.setPayload(payload);
            DeviceUtils.postTask(packetBuilder, context);
        } catch (Throwable t) {
        }
    }
}
