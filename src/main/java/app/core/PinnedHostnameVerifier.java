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
        // A non-empty expectedHost requires exact string equality and a certificate that the
        // platform default verifier accepts for that host. Otherwise the platform default verifier decides.
        if (!TextUtils.isEmpty(expectedHost)) {
            return expectedHost.equals(actualHost) && defaultVerifier.verify(actualHost, session);
        } else {
            return !TextUtils.isEmpty(fallbackHost) ? defaultVerifier.verify(fallbackHost, session) : defaultVerifier.verify(actualHost, session);
        }
    }
}
