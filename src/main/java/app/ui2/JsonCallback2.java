/*
 * Callback that receives a single JSON object as its result.
 */
package app.ui2;

import org.json.JSONObject;

public interface JsonCallback2 {
    void onResult(JSONObject json);
}
