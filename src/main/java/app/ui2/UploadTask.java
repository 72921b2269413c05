/*
 * Uploads one file with four text fields as a multipart/form-data POST on a background thread,
 * then parses a 200 reply as JSON. The caller must set url, file, pageParam, recordId, index and
 * timerValue before execute; a null among them throws inside the try and ends as a null result. On
 * the UI thread, onPostExecute lowers the progress count, takes a new runKey from a key field, and
 * passes the result, possibly null, to callback.
 */
package app.ui2;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadTask extends AsyncTask<Void, Void, JSONObject> {
    public EReportCallback callback;
    public byte[] file;
    public String index, pageParam, recordId, timerValue, url;

    @Override
    public final JSONObject doInBackground(Void[] params) {
        String url = this.url;
        byte[] data = this.file;
        String page = this.pageParam;
        String id = this.recordId;
        String ndx = this.index;
        String timer = this.timerValue;
        // A random UUID serves as the part boundary for this request.
        String boundary = UUID.randomUUID().toString();
        JSONObject result = null;
        HttpURLConnection connection = null;

        try {
            // Relative URLs are resolved against AppUtils.baseUrl under /cims/; a URL containing
            // :// is used as given.
            if (!url.contains("://")) {
                url = AppUtils.baseUrl + "/cims/" + url;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 6 s to connect, 180 s to read the reply.
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(180000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

            // data.
            outputStream.writeBytes("--" + boundary + "\r\n");
            // writeBytes keeps only the low byte of each char, which suits these ASCII header
            // lines; field values are encoded to UTF-8 bytes instead.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"stream\"\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.write(data);
            outputStream.writeBytes("\r\n");

            Charset charset = StandardCharsets.UTF_8;
            // parameter p.
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"p\"\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.write(page.getBytes(charset));
            outputStream.writeBytes("\r\n");
            // parameter id.
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"id\"\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.write(id.getBytes(charset));
            outputStream.writeBytes("\r\n");
            // parameter ndx.
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"ndx\"\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.write(ndx.getBytes(charset));
            outputStream.writeBytes("\r\n");
            // parameter timer.
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"timer\"\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.write(timer.getBytes(charset));
            outputStream.writeBytes("\r\n");

            // end of all posts.
            outputStream.writeBytes("--" + boundary + "--" + "\r\n");

            outputStream.flush();
            outputStream.close();

            // Any status other than 200 leaves result null without reading the body.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();

                ByteArrayOutputStream bytearray = new ByteArrayOutputStream();
                byte[] temp = new byte[4096];
                int off;
                while ((off = inputStream.read(temp)) != -1) {
                    bytearray.write(temp, 0, off);
                }
                inputStream.close();
                bytearray.close();

                // A body that is not a JSON object throws, is caught below and leaves result null.
                result = new JSONObject(bytearray.toString("utf8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs after the catch, so the connection is closed on both success and failure.
        if (connection != null)
            connection.disconnect();

        return result;
    }

    @Override
    public final void onPostExecute(JSONObject result) {
        AppUtils.decrementProgress();

        if (result != null) {
            try {
                if (result.has("key")) {
                    // A "key" in the reply replaces AppUtils.runKey.
                    AppUtils.runKey = result.getInt("key");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The callback is also called with null, so it has to handle a failed upload.
        if (callback != null)
            callback.onResponse(result);
    }
}
