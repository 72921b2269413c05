// Part of the stand-in server (stubs/): the chat and notice websocket at /cims/connect.gsp.
//
// Both sides write lines "cmd:json\r\n" (one or more to a frame). The server greets a new socket
// with "login:{ret:0, SP}"; the app answers "join:<RSA hex of [uid, room, SP]>" and gets
// "login:{ret:0}" (or ret 1: the session ended). Then the app sends
//   GUI:<cid>                      -> users:{cid, users:[{uid, name, online, new}], cids (cid 0)}
//   chat:{cmd:get, uid}            -> chat:{uid, chats:[{id,U,T,F,B}, newest first], no, new}
//   chat:{cmd:get, uid, id}        -> the unread message id as chat:{uid, say, new}, or the page
//                                     of history older than id as above
//   chat:{cmd:say, uid, say}       -> chat:{uid, say:{id,U,T,F,B}, new} to the sender, and
//                                     chat:{uid: sender, id, new} to the receiver (now or at join)
//   backup:{cmd:backup}            -> backup:{cmd, progress}, then backup:{cmd, progress, file}
// and gets users:{uid, online} when another user comes or goes, alarm:{cmd:alarm, id, title,
// content} when one of its schedules' alarm time comes. "online" is a mask: 1 desktop, 2 phone.
package stub;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONObject;

final class Chat {
    /** History pages hold this many messages. */
    static final int PAGE = 20;
    /** The phone app's bit of the online mask. */
    static final int PHONE = 2;

    final StubServer server;
    /** The joined sockets by user id. */
    final Map<Integer, List<Peer>> online = new HashMap<>();
    /** The alarms already sent, as "id@alarm@uid", so a changed alarm time is sent again. */
    final Set<String> alarmsSent = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private ScheduledExecutorService alarms;

    Chat(StubServer server) {
        this.server = server;
    }

    WebSocketListener listener() {
        return new Peer();
    }

    /** One app connection. */
    final class Peer extends WebSocketListener {
        WebSocket socket;
        String sp;
        int uid;
        /** Lines that came before the join, handled once it is accepted. */
        final List<String> early = new ArrayList<>();

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (server.store) {
                socket = webSocket;
                sp = Long.toHexString(random.nextLong());
                try {
                    send(this, "login", new JSONObject().put("ret", 0).put("SP", sp));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (server.store) {
                for (String line : text.split("\r\n"))
                    if (!line.isEmpty())
                        try {
                            line(this, line);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            leave(this);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            leave(this);
        }
    }

    void line(Peer peer, String line) throws Exception {
        int colon = line.indexOf(':');
        String cmd = colon < 0 ? line : line.substring(0, colon);
        String arg = colon < 0 ? "" : line.substring(colon + 1).trim();
        if (cmd.equals("join")) {
            join(peer, arg);
            return;
        }
        if (peer.uid == 0) {
            peer.early.add(line);
            return;
        }
        switch (cmd) {
            case "GUI":
                users(peer, Integer.parseInt(arg));
                break;
            case "chat": {
                JSONObject req = new JSONObject(arg);
                if (req.optString("cmd").equals("say"))
                    say(peer, req.getInt("uid"), req.getString("say"));
                else if (req.optString("cmd").equals("get"))
                    get(peer, req.getInt("uid"), req.optInt("id", 0));
                break;
            }
            case "backup":
                backup(peer);
                break;
            default:
                System.out.println("chat: unknown line " + line);
        }
    }

    /** The join: the RSA-encrypted [userId, roomId, SP] with the SP of this socket's greeting. */
    void join(Peer peer, String hex) throws Exception {
        JSONArray logon;
        try {
            logon = new JSONArray(server.rsa.decrypt(hex));
        } catch (Exception e) {
            logon = null;
        }
        JSONObject user = logon == null ? null : server.store.byId("users", logon.getInt(0));
        if (user == null || !peer.sp.equals(logon.getString(2))) {
            send(peer, "login", new JSONObject().put("ret", 1));
            return;
        }
        boolean first = !online.containsKey(user.getInt("id"));
        peer.uid = user.getInt("id");
        online.computeIfAbsent(peer.uid, k -> new ArrayList<>()).add(peer);
        send(peer, "login", new JSONObject().put("ret", 0));
        if (first)
            onlineChanged(peer.uid);
        for (String line : new ArrayList<>(peer.early))
            line(peer, line);
        peer.early.clear();
        // The messages that waited: one notice per sender, for its oldest unread message.
        Set<Integer> senders = new HashSet<>();
        for (JSONObject m : unread(0, peer.uid))
            if (senders.add(m.getInt("U")))
                notice(peer, m);
        startAlarms();
        alarms(peer.uid);
    }

    void leave(Peer peer) {
        synchronized (server.store) {
            List<Peer> peers = online.get(peer.uid);
            if (peers == null || !peers.remove(peer))
                return;
            if (peers.isEmpty()) {
                online.remove(peer.uid);
                try {
                    onlineChanged(peer.uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    int mask(int uid) {
        // Only the phone bit is ever given here: a joined user reads 2 and everyone else 0. The
        // desktop bit 1 of the protocol's mask is never set.
        return online.containsKey(uid) ? PHONE : 0;
    }

    /** Tells every other joined user that uid came or went. */
    void onlineChanged(int uid) throws Exception {
        JSONObject msg = new JSONObject().put("uid", uid).put("online", mask(uid));
        for (Map.Entry<Integer, List<Peer>> e : online.entrySet())
            if (e.getKey() != uid)
                for (Peer p : e.getValue())
                    send(p, "users", msg);
    }

    /** GUI:cid, the users of community cid; cid 0 also names the user's other communities. */
    void users(Peer peer, int cid) throws Exception {
        JSONArray users = new JSONArray();
        for (JSONObject u : server.store.where("users", "cid", cid))
            users.put(new JSONObject().put("uid", u.getInt("id")).put("name", u.optString("name"))
                    .put("online", mask(u.getInt("id"))).put("new", unread(u.getInt("id"), peer.uid).size()));
        JSONObject out = new JSONObject().put("cid", cid).put("users", users);
        if (cid == 0) {
            JSONObject me = server.store.byId("users", peer.uid);
            out.put("cids", me != null && me.has("cids") ? me.getJSONArray("cids") : new JSONArray());
        }
        send(peer, "users", out);
    }

    /** The unread messages to uid (from sender, or from anyone for 0), oldest first. */
    List<JSONObject> unread(int sender, int uid) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : server.store.where("chats", "to", uid))
            if (m.optInt("F") == 0 && (sender == 0 || m.getInt("U") == sender))
                out.add(m);
        return out;
    }

    static JSONObject message(JSONObject m) throws Exception {
        return Store.copy(m, "id", "U", "T", "F", "B");
    }

    /** A message: kept in the store, echoed to the sender, announced to the receiver if joined. */
    void say(Peer peer, int to, String text) throws Exception {
        JSONObject m = server.store.save("chats", new JSONObject().put("U", peer.uid).put("to", to)
                .put("T", System.currentTimeMillis() / 1000).put("F", 0).put("B", text));
        for (Peer p : online.getOrDefault(peer.uid, List.of()))
            send(p, "chat", new JSONObject().put("uid", to).put("say", message(m))
                    .put("new", unread(to, peer.uid).size()));
        if (to != peer.uid)
            for (Peer p : online.getOrDefault(to, List.of()))
                notice(p, m);
    }

    /** The new-message notice: the app fetches the message by id when its chat is open. */
    void notice(Peer peer, JSONObject m) throws Exception {
        send(peer, "chat", new JSONObject().put("uid", m.getInt("U")).put("id", m.getInt("id"))
                .put("new", unread(m.getInt("U"), peer.uid).size()));
    }

    /**
     * chat get: an unread message to this user by its id comes alone (and is read); else a page of
     * the talk with uid, older than id (0: the newest page), which marks the talk read.
     */
    void get(Peer peer, int uid, int id) throws Exception {
        JSONObject wanted = id > 0 ? server.store.byId("chats", id) : null;
        if (wanted != null && wanted.getInt("to") == peer.uid && wanted.getInt("U") == uid && wanted.optInt("F") == 0) {
            wanted.put("F", 1);
            send(peer, "chat", new JSONObject().put("uid", uid).put("say", message(wanted))
                    .put("new", unread(uid, peer.uid).size()));
            // The next waiting message from uid, if any, is announced in turn.
            List<JSONObject> more = unread(uid, peer.uid);
            if (!more.isEmpty())
                notice(peer, more.get(0));
            return;
        }
        List<JSONObject> talk = new ArrayList<>();
        for (JSONObject m : server.store.all("chats")) {
            boolean between = m.getInt("U") == peer.uid && m.getInt("to") == uid
                    || m.getInt("U") == uid && m.getInt("to") == peer.uid;
            if (between && (id <= 0 || m.getInt("id") < id))
                talk.add(m);
        }
        if (id <= 0)
            for (JSONObject m : talk)
                if (m.getInt("to") == peer.uid)
                    m.put("F", 1);
        JSONArray chats = new JSONArray();
        for (int i = talk.size() - 1; i >= 0 && chats.length() < PAGE; i--)
            chats.put(message(talk.get(i)));
        send(peer, "chat", new JSONObject().put("uid", uid).put("chats", chats)
                .put("no", Math.max(0, talk.size() - chats.length())).put("new", unread(uid, peer.uid).size()));
    }

    /** backup: a copy of the store's tables, kept in the "backups" table under a file name. */
    void backup(Peer peer) throws Exception {
        send(peer, "backup", new JSONObject().put("cmd", "backup").put("progress", 50));
        String data = server.store.data.toString();
        String file = "backup-" + java.time.LocalDateTime.now().format(
                java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")) + ".json";
        server.store.save("backups", new JSONObject().put("file", file).put("uid", peer.uid)
                .put("T", System.currentTimeMillis() / 1000).put("data", data));
        send(peer, "backup", new JSONObject().put("cmd", "backup").put("progress", 100).put("file", file));
    }

    /** Checks the schedules' alarms every few seconds while anyone is joined. */
    void startAlarms() {
        if (alarms != null)
            return;
        alarms = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "chat-alarms");
            t.setDaemon(true);
            return t;
        });
        alarms.scheduleWithFixedDelay(() -> {
            synchronized (server.store) {
                for (int uid : new ArrayList<>(online.keySet()))
                    try {
                        alarms(uid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    /**
     * Sends uid the alarms that are due: the schedules (WorkCalls' "schedules") the user sees and
     * has not fulfilled, whose "alarm" (seconds) has come; Schedule.gsp?a=alarm clears it.
     */
    void alarms(int uid) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        StubServer.Call as = new StubServer.Call();
        as.user = server.store.byId("users", uid);
        for (JSONObject s : server.store.all("schedules")) {
            long alarm = s.optLong("alarm");
            if (alarm <= 0 || alarm > now || !WorkCalls.sees(s, as) || WorkCalls.contains(Store.list(s, "done"), uid)
                    || !alarmsSent.add(s.optInt("id") + "@" + alarm + "@" + uid))
                continue;
            JSONObject msg = new JSONObject().put("cmd", "alarm").put("id", s.optInt("id"))
                    .put("title", s.optString("title")).put("content", s.optString("content"));
            for (Peer p : online.getOrDefault(uid, List.of()))
                send(p, "alarm", msg);
        }
    }

    static void send(Peer peer, String cmd, JSONObject msg) {
        if (peer.socket != null)
            peer.socket.send(cmd + ":" + msg + "\r\n");
    }
}
