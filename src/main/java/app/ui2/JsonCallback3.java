/*
 * Callback contract that takes a single JSON object as its result.
 */
package app.ui2;

import org.json.JSONObject;

public interface JsonCallback3
{
    void onResult(JSONObject data);
}
