/*
 * A location-SDK request that is set up entirely in its constructor. It targets
 * Platform.apiEndpoint, uses type 1 for kind 0 and type 2 for any other kind, and loads its
 * credential fields from private shared preferences.
 */
package app.location;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key request (kind 0 primary, 1 secondary) to Platform.apiEndpoint. It carries the
 * tokens and secrets kept in "open_common", which the caller stores back on success.
 */
public final class ApiRequest extends HttpRequest {
    public final Context context;
    public final int kind;
    public String firstToken;
    public String secondToken;
    public String thirdToken;
    public String firstSecret;
    public String secondSecret;
    public String thirdSecret;
    public String fourthSecret;
    public String primaryId;
    public String secondaryId;

    public ApiRequest(Context context, int kind) {
        this.context = context;
        this.kind = kind;
        this.url = Platform.apiEndpoint;
        this.type = kind == 0 ? 1 : 2;
        // Values are read once, at construction, and a missing entry becomes an empty string, so
        // later changes to the preferences need a new request object.
        SharedPreferences prefs = context.getSharedPreferences("open_common", Context.MODE_PRIVATE);
        firstToken = prefs.getString("IS0VZVDE=", "");
        secondToken = prefs.getString("IS0VZVDI=", "");
        thirdToken = prefs.getString("IS0VZVDM=", "");
        firstSecret = prefs.getString("IS0VZUzE=", "");
        secondSecret = prefs.getString("IS0VZUzI=", "");
        thirdSecret = prefs.getString("IS0VZUzM=", "");
        fourthSecret = prefs.getString("IS0VZUzQ=", "");
        primaryId = prefs.getString("IT0FJRA==", "");
        secondaryId = prefs.getString("IR0FJRA==", "");
    }
}
