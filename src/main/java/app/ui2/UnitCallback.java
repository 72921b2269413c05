/*
 * Callback pair for a unit operation: cancellation, or a JSON result.
 */
package app.ui2;

import org.json.JSONObject;

public interface UnitCallback {
    void onCancel();

    void onResult(JSONObject result);
}
