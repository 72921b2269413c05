/*
 * A ViewCallback whose onRowAction does nothing for any action or data.
 */
package app.ui2;

import org.json.JSONObject;

public final class EmptyCallback implements ViewCallback {

    @Override
    public final void onRowAction(int action, JSONObject data) {
    }
}
