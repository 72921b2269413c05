package app.ui2;

import org.json.JSONObject;

/**
 * Receives a request's parsed reply. The handlers here treat null as a failed request.
 * Also receives one JSON object result.
 */
public interface JsonCallback {
    void onResponse(JSONObject json);

    default void onResult2(JSONObject result) {
        onResponse(result);
    }
}
