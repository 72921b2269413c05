/*
 * Implements JsonCallback4 with a mode fixed at construction. onResponse reads nothing from the
 * reply in any mode, since case 19 and the default both only break.
 */
package common;

import org.json.JSONObject;

import app.ui2.JsonCallback4;

/**
 * Replies to session requests. Mode 19 is the logout sent when the main screen closes: nothing
 * waits for its answer, so the reply is dropped.
 */
public final class SessionTracker implements JsonCallback4 {
    public final int mode;

    public SessionTracker(int mode) {
        this.mode = mode;
    }

    @Override
    public void onResponse(JSONObject response) {
        switch (mode) {
            case 19:
            default:
                break;
        }
    }
}
