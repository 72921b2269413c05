/*
 * Routes WebView callbacks by mode. In mode 1, host is an ActionHandler whose secondary
 * WebViewClient, when set, gets the first chance at URL overrides and request interception before
 * the default handling. In mode 0, host is an ActivityAnalyse: each finished page enables its date
 * input and passes the male and female gender labels to the page's loadGender function. Other
 * modes keep the base WebViewClient behaviour.
 */
package app.ui2;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.ActionHandler;
import com.dradevex.cims.ActivityAnalyse;

import org.json.JSONArray;

/**
 * Custom WebViewClient.
 */
public final class WebClient extends WebViewClient {
    /**
     * host is cast according to mode, so a host of the wrong type for the mode throws
     * ClassCastException on first use.
     */
    public final Object host;
    public final int mode;

    public WebClient(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            default:
                return super.shouldInterceptRequest(view, url);
            case 1: {
                WebResourceResponse response;
                WebViewClient client = (WebViewClient) ((ActionHandler) host).secondary;
                if (client != null) {
                    response = client.shouldInterceptRequest(view, url);
                    if (response != null)
                        return response;
                }
                response = super.shouldInterceptRequest(view, url);
                return response;
            }
        }
    }

    /**
     * In mode 1 the secondary client gets the first chance to handle the URL.
     *
     * @param view    WebView
     * @param request WebResourceRequest
     * @return True if the URL was handled, otherwise the default result.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            default:
                return super.shouldOverrideUrlLoading(view, request);
            case 1: {
                WebViewClient client = (WebViewClient) ((ActionHandler) host).secondary;
                // Only a true from the secondary client ends handling; false falls through to the
                // base result.
                if (client != null && client.shouldOverrideUrlLoading(view, request))
                    return true;
                return super.shouldOverrideUrlLoading(view, request);
            }
        }
    }

    /**
     * In mode 1 the secondary client gets the first chance to supply the response.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                      WebResourceRequest request) {
        switch (mode) {
            default:
                return super.shouldInterceptRequest(view, request);
            case 1: {
                WebResourceResponse response;
                    WebViewClient client = (WebViewClient) ((ActionHandler) host).secondary;
                    if (client != null) {
                        response = client.shouldInterceptRequest(view, request);
                        if (response != null) {
                            return response;
                        }
                    }
                    response = super.shouldInterceptRequest(view, request);
                    return response;
                }
            }
        }

    /**
     * After page loaded.
     *
     * @param view WebView
     * @param url  Url string
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0:
                super.onPageFinished(view, url);
                Log.d("调用", "javascript:loadGender");
                ActivityAnalyse act = (ActivityAnalyse) host;
                // The date input is re-enabled on every finished page, reloads included.
                act.dateInput.setEnabled(true);
                JSONArray genders = new JSONArray();
                ServerConfig config = AppUtils.serverConfig;
                genders.put(config.maleGender);
                genders.put(config.femaleGender);
                // The labels travel as a JSON array string, e.g. labels M and F give
                // javascript:loadGender('["M","F"]'). The script runs in act.webView rather than
                // the view argument.
                String fun = "javascript:loadGender('" + genders.toString() + "')";
                act.webView.loadUrl(fun);
                break;

            default:
                super.onPageFinished(view, url);
        }
    }
}
