// Stand-in for the app's server (not the real one): answers the app's calls to
// <server>/cims/<name>.gsp?a=<action> from data kept in memory, seeded from stubs/data/seed.json,
// and carries the chat websocket at /cims/connect.gsp. It listens on loopback only.
package stub;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer {
    /** One call of the app: the page name (lower case, no .gsp), its action, its parameters. */
    public static final class Call {
        public String name, action, body;
        /** The raw body (api/upload.php's multipart file). */
        public byte[] bytes;
        public JSONObject params = new JSONObject();
        /** The user of the `session` header, or null without one. */
        public JSONObject user;
        public int userId() { return user == null ? 0 : user.optInt("id"); }
    }

    public interface Handler {
        JSONObject handle(Call call) throws Exception;
    }

    public final Store store;
    public final Rsa rsa = new Rsa();
    public final Chat chat;
    /** The outside hosts the app names (update check, area list). */
    final OutsideHosts outside;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final MockWebServer server = new MockWebServer();

    public StubServer(Store store) {
        this.store = store;
        this.chat = new Chat(this);
        this.outside = new OutsideHosts(store);
        StartCalls.register(this);
        PeopleCalls.register(this);
        PlaceCalls.register(this);
        WorkCalls.register(this);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    /** Registers a handler for "name" (every action) or "name/action"; names are case-blind. */
    public void on(String key, Handler handler) {
        handlers.put(key.toLowerCase(), handler);
    }

    public StubServer start(int port) throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), port);
        outside.start();
        return this;
    }

    /** The address to type into the login screen's server field, e.g. http://127.0.0.1:8080 */
    public String address() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public void stop() throws Exception {
        server.shutdown();
        outside.stop();
    }

    MockResponse answer(RecordedRequest request) {
        String target = request.getPath();
        if (target.startsWith("/cims/connect.gsp"))
            return new MockResponse().withWebSocketUpgrade(chat.listener());
        Call call = new Call();
        try {
            String path = target, query = "";
            int q = target.indexOf('?');
            if (q >= 0) {
                path = target.substring(0, q);
                query = target.substring(q + 1);
            }
            call.name = path.substring(path.lastIndexOf('/') + 1).replace(".gsp", "").toLowerCase();
            call.bytes = request.getBody().readByteArray();
            call.body = new String(call.bytes, StandardCharsets.UTF_8);
            // A GET puts its parameters in the query; the app sometimes puts a JSON object after a
            // second '?' or as the POST body.
            for (String part : query.split("[&?]")) {
                if (part.startsWith("{")) {
                    merge(call.params, new JSONObject(URLDecoder.decode(part, "UTF-8")));
                    continue;
                }
                int eq = part.indexOf('=');
                if (eq > 0)
                    call.params.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
            String body = call.body.trim();
            if (body.startsWith("{"))
                merge(call.params, new JSONObject(body));
            else if (body.contains("=") && !body.startsWith("[") && !body.startsWith("--"))
                for (String part : body.split("&")) {
                    int eq = part.indexOf('=');
                    if (eq > 0)
                        call.params.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                }
            call.action = call.params.optString("a", "");
            String session = request.getHeader("session");
            if (session != null && !session.isEmpty()) {
                // "[userId,orgId,0,seconds]", RSA-encrypted by the app with the key of the login.
                JSONArray s = new JSONArray(rsa.decrypt(session));
                call.user = store.byId("users", s.getInt(0));
            }
            byte[] picture;
            synchronized (store) {
                picture = WorkCalls.picture(store, call, path);
            }
            if (picture != null)
                return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new okio.Buffer().write(picture));
            // A session the server has ended (the user logged out, or it was ended for them) gets
            // ret 4 until the user logs in again.
            if (call.user != null && !call.user.optBoolean("online", true) && !call.name.equals("login"))
                return json(new JSONObject().put("ret", 4).put("msg", "会话已结束，请重新登录"));
            Handler h = handlers.get(call.name + "/" + call.action.toLowerCase());
            if (h == null)
                h = handlers.get(call.name);
            JSONObject out;
            if (h == null)
                out = new JSONObject().put("ret", 404).put("msg", "no such call: " + call.name + "?a=" + call.action);
            else
                synchronized (store) {
                    out = h.handle(call);
                }
            if (!out.has("ret"))
                out.put("ret", 0);
            return json(out);
        } catch (Exception e) {
            e.printStackTrace();
            return json(new JSONObject(Map.of("ret", 500, "msg", String.valueOf(e))));
        }
    }

    /** An error answer: ret > 0 and the message the app shows. */
    static JSONObject err(int ret, String msg) throws Exception {
        return new JSONObject().put("ret", ret).put("msg", msg);
    }

    static MockResponse json(JSONObject out) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(out.toString());
    }

    static void merge(JSONObject into, JSONObject from) throws Exception {
        for (java.util.Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            into.put(k, from.get(k));
        }
    }

    /** Starts the stand-in alone: `java ... stub.StubServer [port]`. */
    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(Store.seeded()).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + s.address());
    }
}
