package app.core;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class PinnedHostnameVerifier implements HostnameVerifier {
    public String expectedHost;
    public String fallbackHost;

    @Override
    public final boolean verify(String actualHost, SSLSession session) {
        HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // A non-empty expectedHost requires exact string equality and does not consult the
        // session. Otherwise the platform default verifier decides.
        if (!TextUtils.isEmpty(expectedHost)) {
            return expectedHost.equals(actualHost);
        } else {
            return !TextUtils.isEmpty(fallbackHost) ? defaultVerifier.verify(fallbackHost, session) : defaultVerifier.verify(actualHost, session);
        }
    }
}
