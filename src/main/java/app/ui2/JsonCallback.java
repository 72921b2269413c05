package app.ui2;

import org.json.JSONObject;

/**
 * Receives one JSON object result.
 */
public interface JsonCallback {
    void onResult2(JSONObject result);
}
