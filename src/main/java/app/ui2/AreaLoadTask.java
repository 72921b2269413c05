/*
 * Fetches a JSON array of areas with an HTTP GET off the main thread and turns each entry into a
 * FamilyNode under the node held by the InsetsHolder, then refreshes the CityTreeAdapter. The
 * holder carries the adapter (insetsTarget), the parent node (listener, null for the top level)
 * and the list that receives the children (view). It also carries offset and type, which are
 * passed on to FamilyNode and toggleNode. Any network, status or parse failure yields a null
 * array, which shows an error dialog instead of changing the tree.
 */
package app.ui2;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AreaLoadTask extends AsyncTask<Void, Void, JSONArray>
{
    public final String url = "https://api.service.example/areas.php";
    /**
     * Query string appended after '?' to the endpoint, sent as given without further encoding.
     */
    public final String query;
    public final InsetsHolder listener;

    public AreaLoadTask(String groups, InsetsHolder cb) {
        query = groups;
        listener = cb;
    }

    @Override
    protected final JSONArray doInBackground(Void... query) {
        HttpURLConnection connection = null;
        JSONArray jsonArray = null;
        try {
            // The varargs parameter shadows the field, so the field is read through this.query.
            String loadPath = url + "?" + this.query;
            URL mURL = new URL(loadPath);
            connection = (HttpURLConnection) mURL.openConnection();
            connection.setRequestMethod("GET");
            // Waits up to 5 s to connect and up to 30 s between reads.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30000);
            connection.setUseCaches(false);
            int responseCode = connection.getResponseCode();
            // Any status other than 200 leaves jsonArray null without reading the body.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                // The body is copied in 4 KB chunks and decoded as UTF-8 only after the stream
                // ends, so multi-byte characters split across chunks stay intact.
                byte[] buffer = new byte[4 * 1024];
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    byteStream.write(buffer, 0, count);
                }
                inputStream.close();
                byteStream.close();
                String mResponse = byteStream.toString("utf8");
                jsonArray = new JSONArray(mResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The connection is released on both success and failure, since the catch above swallows
        // every exception.
        if (connection != null) connection.disconnect();
        return jsonArray;
    }

    @Override
    protected final void onPostExecute(JSONArray result)
    {
        InsetsHolder cb = listener;
        if (cb == null) return;
        CityTreeAdapter adapter = (CityTreeAdapter) cb.insetsTarget;
        if (result != null) {
            // A missing name or code aborts the loop; children added so far stay in the list and
            // neither refresh path below runs.
            try {
                final int areaLen = result.length();
                for (int areaPos = 0; areaPos < areaLen; areaPos++) {
                    FamilyNode parent = (FamilyNode) cb.listener;
                    JSONObject area = result.getJSONObject(areaPos);
                    String areaName = area.getString("name");
                    int areaCode = area.getInt("code");
                    // Codes below selector.selectorType get type 1, others type 0. For example, with a
                    // limit of 1000, code 999 gets 1 and code 1000 gets 0.
                    int areaType = (areaCode < adapter.selector.selectorType) ? 1 : 0;
                    FamilyNode child = new FamilyNode(areaCode, areaType, areaName, cb.offset);
                    child.parent = parent;
                    ((ArrayList) cb.view).add(child);
                }
                FamilyNode parent = (FamilyNode) cb.listener;
                if (parent != null) {
                    parent.level = 0;
                    adapter.toggleNode(cb.type);
                } else {
                    // Root call: replace whole list
                    adapter.visibleNodes.clear();
                    adapter.flattenVisible(adapter.nodes);
                    adapter.selector.adapter.notifyDataSetChanged();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            AppUtils.showErrorDialog(adapter.selector.getContext(), 8, new JSONObject(), null);
        }
    }
}
