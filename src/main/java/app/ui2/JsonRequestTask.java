/*
 * Background HTTP call that yields a JSONObject, or null on failure, and hands it to a
 * JsonCallback on the UI thread. The four-argument constructor selects mode 0, a GET request built
 * here. The three-argument one selects mode 1, which always uses the session and delegates to
 * AppUtils.postJson. In both modes onPostExecute calls AppUtils.decrementProgress before the
 * listener, matching the AppUtils.showProgress that callers in this package make before execute.
 */
package app.ui2;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

// JSON请求
public final class JsonRequestTask extends AsyncTask
{
    public final String url, params;
    public final JsonCallback listener;
    public final boolean useSession;
    public final int mode;
    
    // mode0
    public JsonRequestTask(String url, String params, JsonCallback listener, boolean useSession)
    {
    	this.mode = 0;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.useSession = useSession;
    }

    // mode1
    public JsonRequestTask(String url, String params, JsonCallback listener) 
    { 
        this.mode = 1;
    	this.url = url;
        this.params = params;
        this.listener = listener;
        this.useSession = true;
    }

    @Override
    public final Object doInBackground(Object[] param) 
    {
    	final boolean useSession = this.useSession;
    	final String params = this.params, url = this.url;
    	switch(mode) {
    	case 0: {
    		JSONObject response = null;
            HttpURLConnection connection = null;
            try
            {
                // params is appended after '?' as given, and a relative url is resolved against
                // the server; for example "list.gsp" with "p=1" becomes AppUtils.baseUrl +
                // "/cims/list.gsp?p=1".
                String fullUrl = url + "?" + params, baseUrl;
                
                if(fullUrl.indexOf("://") == -1)
                {
                    baseUrl = AppUtils.baseUrl + "/cims/";
                    fullUrl = baseUrl + fullUrl;
                }

                URL connectUrl = new URL(fullUrl);
                connection = (HttpURLConnection)connectUrl.openConnection();
                connection.setRequestMethod("GET"); // 请求方式，post、get
                // Connecting may take up to 5 seconds and reading up to 60 seconds before an
                // exception ends the call with a null result.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(60000);
                connection.setUseCaches(false);
               
                if(useSession)
                {
                    // 设置Session属性，加密用户信息
                    // 会话格式: "[userId,orgId,0,ticks]"
                    String secret = String.format(Locale.CHINA, "[%1$d,%2$d,0,%3$d]", AppUtils.sessionUserId,
                            AppUtils.runKey, System.currentTimeMillis() / 1000);
                    // The formatted text carries the session user id, AppUtils.runKey and the
                    // current time in whole seconds, and is sent RSA-encrypted in the session
                    // header.
                    String cipherText = AppUtils.rsaEncrypt(secret);
                    connection.setRequestProperty("session", cipherText);
                }
                
                // Any status other than 200 leaves response null, as does any exception, which is
                // only printed.
                if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    // 循环读取
                    InputStream inStream = connection.getInputStream();
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    while((len = inStream.read(buffer)) != -1)
                        outStream.write(buffer, 0, len);
                    inStream.close();
                    outStream.close();
                    // The whole body is buffered and decoded as UTF-8 before JSON parsing.
                    response = new JSONObject(outStream.toString("utf8"));
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // Runs after the catch, so the connection is released on both success and failure.
            if(connection != null)
                connection.disconnect();
            return response;
    	}
    	default:
    		return AppUtils.postJson(url, params, useSession);
    	}
    }
    
    @Override
    public final void onPostExecute(Object response) 
    {
    	switch(mode) {
    	case 0: {
    		JSONObject result = (JSONObject)response;
    		AppUtils.decrementProgress();
            if(listener != null) 
            	listener.onResponse(result);
    		break;
    	}
    	default:
    		JSONObject result = (JSONObject)response;
            AppUtils.decrementProgress();
            if(listener != null)
                listener.onResponse(result);
    		break;
    	}
    }
}
