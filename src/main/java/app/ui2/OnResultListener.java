/*
 * Callback that receives one JSONObject result through onResult.
 */
package app.ui2;

import org.json.JSONObject;

public interface OnResultListener {

    void onResult(JSONObject ret);
}
