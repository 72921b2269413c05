/*
 * Logs in through two posts to login.gsp on a background thread, then loads the session into
 * AppUtils statics on the UI thread. The first, empty post returns uin, an optional RSA modulus
 * and the server time SP. The second sends the credentials and session fields RSA-encrypted.
 * onPostExecute copies the user, community, permission, required-field and keyword data, then
 * requests lookup tables. When the community id is not positive it goes straight to the main
 * screen instead.
 */
package app.ui2;

import android.os.AsyncTask;
import android.util.Log;

import com.dradevex.cims.ActivityLogin;
import com.dradevex.cims.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask to perform login request
 */
public final class LoginTask extends AsyncTask<String, Void, JSONObject> {
    public final ActivityLogin login;

    public LoginTask(ActivityLogin login) {
        this.login = login;
    }

    /**
     * Runs on a background thread: fetches the server time stamp and modulus,
     * then posts the encrypted login request.
     *
     * @param params Account and password.
     * @return The server response, or null on failure.
     */
    @Override
    public JSONObject doInBackground(String... params) {
        try {
            JSONObject json = new JSONObject();
            json = AppUtils.postJson("login.gsp", "", false);
            // A first reply without uin, or with a non-negative uin but no SP, falls through and
            // yields null.
            if (json != null && json.has("uin")) {
                int uin = json.getInt("uin");
                // A negative uin is returned unchanged so that onPostExecute reports it as a login
                // error.
                if (uin < 0) // Login failed
                    return json;
                if (json.has("modulus"))
                    AppUtils.rsaModulus = json.getString("modulus");
                if (json.has("SP")) {
                    long sp = json.getLong("SP");
                    json = new JSONObject();
                    // Reject when the server time and the local clock differ too much
                    long dt = System.currentTimeMillis() / 1000;
                    // SP is shifted back 60 seconds before comparing. With a local time of 1000
                    // and an SP of 1200, |1200−60−1000| = 140 passes, but an SP of 1300 gives 240
                    // and returns uin −13. onPostExecute then shows alert 13.
                    if (Math.abs(sp - 60 - dt) > 180) {
                        json.put("uin", -13);
                        return json;
                    }
                    // params[0] is the account and params[1] the password. Fewer arguments throw,
                    // and the catch below turns that into a null result.
                    json.put("account", params[0]);
                    json.put("passwd", params[1]);
                    json.put("SP", sp);
                    json.put("key", AppUtils.runKey);
                    json.put("device", 2);
                    json.put("type", login.loginType);
                    json.put("k", "a");
                    json.put("b", 3);
                    // The entire request JSON is encrypted with the modulus from the first reply
                    // and sent as the request body.
                    final JSONObject result = AppUtils.postJson("login.gsp", AppUtils.rsaEncrypt(json.toString()), false);
                    return result;
                }
            }
        } catch (Exception e) {
            // Any network, JSON or encryption error is only logged, and the method returns null.
            Log.e("Err", e.toString());
        }

        return null;
    }

    /**
     * Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.
     *
     * @param json The JSON response
     */

    @Override
    public void onPostExecute(JSONObject json) {
        // The decrement comes before every check, so it happens once on each outcome.
        AppUtils.decrementProgress();
        final ActivityLogin act = login;
        try {
            if (json != null) {
                // A non-null reply without uin changes nothing beyond the progress decrement.
                if (json.has("uin")) {
                    // sessionUserId is overwritten even on failure; only a positive value counts
                    // as logged in.
                    AppUtils.sessionUserId = json.getInt("uin");
                    if (AppUtils.sessionUserId > 0) {
                        AppUtils.userFullName = json.getString("name");
                        // The same cid feeds both fields; currentCommunityId > 0 later decides whether
                        // community tables are fetched.
                        AppUtils.loginCommunityId = json.getInt("cid");
                        AppUtils.currentCommunityId = json.getInt("cid");
                        AppUtils.cTypeFilter = json.getInt("ctype");
                        AppUtils.currentCommunityName = json.getString("community");
                        AppUtils.permissionMask = json.getLong("power");
                        AppUtils.residentGroupLabel = json.getString("groupName");
                        // Clearing first means a reply without "must" leaves no required fields
                        // from an earlier login.
                        AppUtils.serverConfig.mustFields.clear();
                        if (json.has("must")) {
                            JSONArray ja = json.getJSONArray("must");
                            for (int i = 0; i < ja.length(); i++)
                                AppUtils.serverConfig.mustFields.add(ja.getString(i));
                        }
                        ArrayList<Integer> cs = AppUtils.communityIds;
                        cs.clear();
                        AppUtils.loginType = act.loginType;
                        // With "cids" the list holds the login community first, then each listed
                        // id. Without it the list stays empty.
                        if (json.has("cids")) {
                            cs.add(AppUtils.loginCommunityId);
                            JSONArray ja = json.getJSONArray("cids");
                            int n = ja.length();
                            for (int i = 0; i < n; i++)
                                AppUtils.communityIds.add(ja.getInt(i));
                        }
                        // Set keyword mapping
                        HashMap<String, Object> ks = AppUtils.keywordMap;
                        ks.clear();
                        if (json.has("mesh")) {
                            JSONArray ja = json.getJSONArray("mesh");
                            int n = ja.length();
                            for (int i = 0; i < n; i++) {
                                String s = ja.getString(i);
                                // Each mesh string maps to its slash-separated parts, e.g. "a/b/c"
                                // becomes {"a","b","c"}.
                                ks.put(s, s.split("/"));
                            }
                        }
                        // These four tables are requested on every successful login.
                        AppUtils.fetchJsonData(act.currentActivity, "community");
                        AppUtils.fetchJsonData(act.currentActivity, "setup");
                        AppUtils.fetchJsonData(act.currentActivity, "relation");
                        AppUtils.fetchJsonData(act.currentActivity, "menu");
                        // With a positive id, nine community tables are also requested and the
                        // button shows the loading text rather than proceeding.
                        if (AppUtils.currentCommunityId > 0) {
                            AppUtils.fetchJsonData(act.currentActivity, "group");
                            AppUtils.fetchJsonData(act.currentActivity, "building");
                            AppUtils.fetchJsonData(act.currentActivity, "marital");
                            AppUtils.fetchJsonData(act.currentActivity, "nation");
                            AppUtils.fetchJsonData(act.currentActivity, "type");
                            AppUtils.fetchJsonData(act.currentActivity, "edu");
                            AppUtils.fetchJsonData(act.currentActivity, "tags");
                            AppUtils.fetchJsonData(act.currentActivity, "work");
                            AppUtils.fetchJsonData(act.currentActivity, "disease");
                            act.loginButton.setText(R.string.loadData);
                        } else
                            act.proceedToMain();
                    } else {
                        act.loginButton.setText(R.string.btn_login);
                        act.loginButton.setEnabled(true);
                        // The stored negative code is negated back to a positive alert number.
                        AppUtils.showAlert(-AppUtils.sessionUserId, 1, act, act, "");
                    }
                }
            } else {
                // A null result resets the session id to 0, re-enables the button and shows a
                // generic error.
                AppUtils.sessionUserId = 0;
                act.loginButton.setText(R.string.btn_login);
                act.loginButton.setEnabled(true);
                AppUtils.showSimpleAlert(act, R.string.alert_error_title, R.string.error, R.string.alert_btn_ok, 1, act);
            }
        } catch (JSONException e) {
            // A missing key such as "name" or "cid" stops here. Fields assigned earlier keep their
            // new values, and no table is requested.
            Log.e("Err", e.toString());
        }
    }
}
