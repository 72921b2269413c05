package app.ui2;

import org.json.JSONObject;

/**
 * Receives a request's parsed reply. The handlers here treat null as a failed request.
 */
public interface JsonCallback {
    void onResponse(JSONObject json);
}
