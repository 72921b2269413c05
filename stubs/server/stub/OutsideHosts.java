// Stand-ins for the two outside hosts the app names (not the real ones), answered on this machine
// from stubs/data/outside.json: updates.example (the update check, /download/android.php) and
// api.service.example (the area list, /areas.php). The app's https URLs stay as written: the JVM's
// https proxy points here, and after the CONNECT each connection turns to TLS with a certificate
// for both names, signed by CA, which the device (AppDriver) trusts as an installed CA.
// StubServer starts and stops it with itself.
package stub;

import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONArray;
import org.json.JSONObject;

final class OutsideHosts {
    /** The stand-ins' certificate authority, made once a run. */
    static final HeldCertificate CA = new HeldCertificate.Builder().certificateAuthority(0).build();
    static final HeldCertificate CERT = new HeldCertificate.Builder().signedBy(CA)
            .addSubjectAlternativeName("updates.example").addSubjectAlternativeName("api.service.example").build();

    private final MockWebServer server = new MockWebServer();

    OutsideHosts(Store store) {
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(CERT).build().sslSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            /** Each connection opens with a CONNECT to the host, then turns to TLS. */
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getMethod().equals("CONNECT"))
                    return peek();
                try {
                    synchronized (store) {
                        if ("updates.example".equals(request.getHeader("Host")))
                            return body(update(store));
                        if ("api.service.example".equals(request.getHeader("Host")))
                            return body(areas(store, Integer.parseInt(request.getRequestUrl().queryParameter("p"))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return new MockResponse().setResponseCode(500);
                }
                // Any other Host gets a 404 here, not the answer its real server would give.
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    /** The update check: the latest release (build, version, changes, download url). */
    static JSONObject update(Store store) throws Exception {
        return store.data.getJSONObject("update");
    }

    /** The area list: the areas whose parent is the given code (0 for the provinces). */
    static JSONArray areas(Store store, int code) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject area : store.all("areas")) {
            int c = area.getInt("code");
            // Province 2 digits, city 4, county 6, street 9: each begins with its parent's code.
            if ((c < 100 ? 0 : c < 1000000 ? c / 100 : c / 1000) == code)
                out.put(area);
        }
        return out;
    }

    static MockResponse body(Object json) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(json.toString());
    }

    void start() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    void stop() throws Exception {
        server.shutdown();
    }
}
