/*
 * Builds one statistics record. time is fixed when the builder is created, not when build runs,
 * and setPayload must come before build to be included.
 */
package app.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One statistics record of a product and version, of a type, with its payload; build gives it as
 * a JSON line followed by a comma (records are joined back to back).
 */
public final class PacketBuilder {
    public final Context context;
    public final String product;
    public final String version;
    public final String type;
    public final long time = System.currentTimeMillis();
    public String payload;

    public PacketBuilder(Context context, String product, String version, String type) {
        this.context = context;
        this.product = product;
        this.version = version;
        this.type = type;
    }

    public final void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * A null payload is written as an empty string, and a failed put gives an empty array.
     * Otherwise the result is the JSON text plus "," in the platform's default charset, e.g.
     * {"product":"p",...,"payload":""},.
     */
    public final byte[] build() {
        JSONObject json = new JSONObject();
        try {
            json.put("product", product);
            json.put("version", version);
            json.put("type", type);
            json.put("time", time);
            json.put("payload", payload == null ? "" : payload);
        } catch (JSONException e) {
            return new byte[0];
        }
        return (json.toString() + ",").getBytes();
    }
}
