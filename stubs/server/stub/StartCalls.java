// Part of the stand-in server (stubs/): the calls of the start, the login and the main screen
// (setup.gsp, login.gsp, logout.gsp, json.gsp, token.gsp, pending.gsp, log.gsp?a=total, the task
// badges and community.gsp).
package stub;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class StartCalls {
    /** The login's answer codes (LoginTask shows -uin): 2 unknown account, 3 wrong password, 5 disabled. */
    static final int NO_ACCOUNT = 2, WRONG_PASSWORD = 3, DISABLED = 5;

    static void register(StubServer s) {
        Store db = s.store;
        // baseUrl: where the app sends uploads and finds the stored pictures.
        s.on("setup/load", c -> new JSONObject().put("setup", Store.copy(db.data.getJSONObject("setup")).put("baseUrl", s.address() + "/")));
        // The about text and the two addresses the about screen shows.
        s.on("setup/about", c -> new JSONObject().put("about", db.data.getJSONObject("setup").optString("about"))
                .put("url", s.address() + "/").put("url2", s.address() + "/cims/"));
        s.on("setup/contacts", c -> new JSONObject().put("rows", Store.array(db.all("contacts"))));
        s.on("login", c -> login(s, c));
        s.on("logout", c -> {
            if (c.user != null)
                c.user.put("online", false);
            return new JSONObject();
        });
        s.on("token", c -> {
            if (c.user != null)
                c.user.put("token", c.params.optString("token"));
            return new JSONObject();
        });
        s.on("json", c -> lookup(s, c));
        s.on("pending/home", c -> new JSONObject().put("c", pending(db, c)));
        s.on("log/total", c -> totals(db, c));
        s.on("community/change", c -> {
            JSONObject community = db.byId("communities", c.params.getInt("cid"));
            if (community == null)
                return new JSONObject().put("ret", 6);
            c.user.put("cid", community.getInt("id"));
            // What the main screen takes over from the new community, as at login.
            return new JSONObject().put("cid", community.getInt("id")).put("name", community.getString("name"))
                    .put("community", community.getString("name")).put("ctype", community.optInt("type"))
                    .put("power", c.user.optLong("power")).put("groupName", community.optString("groupName"));
        });
    }

    /**
     * Two steps: an empty body gets uin 0, the RSA modulus and the server time SP; then the body
     * is the RSA-encrypted {account, passwd, SP, type...}, answered with the user or -code.
     */
    static JSONObject login(StubServer s, StubServer.Call c) throws Exception {
        String body = c.body.trim();
        long now = System.currentTimeMillis() / 1000;
        if (body.isEmpty())
            return new JSONObject().put("uin", 0).put("modulus", s.rsa.modulusHex()).put("SP", now + 60);
        JSONObject req = new JSONObject(s.rsa.decrypt(body));
        JSONObject user = s.store.find("users", "account", req.optString("account"));
        String passwd = req.optString("passwd");
        // A temporary account (setup.gsp?a=temp) logs in, within its 3 minutes, as its maker.
        JSONObject temp = s.store.find("temps", "account", req.optString("account"));
        if (user == null && temp != null) {
            if (!temp.optString("md5").equalsIgnoreCase(WorkCalls.md5(passwd)))
                return new JSONObject().put("uin", -WRONG_PASSWORD);
            if (temp.optLong("loginBy") < now)
                return new JSONObject().put("uin", -NO_ACCOUNT);
            user = s.store.byId("users", temp.getInt("uid"));
        } else if (user == null)
            return new JSONObject().put("uin", -NO_ACCOUNT);
        // The password as stored in the seed, or its MD5 once an admin or the user has set it.
        else if (!user.optString("passwd").equals(passwd) && !user.optString("md5").equalsIgnoreCase(WorkCalls.md5(passwd)))
            return new JSONObject().put("uin", -WRONG_PASSWORD);
        if (!user.optBoolean("active", true))
            return new JSONObject().put("uin", -DISABLED);
        JSONObject community = s.store.byId("communities", user.optInt("cid"));
        JSONObject out = new JSONObject().put("uin", user.getInt("id")).put("name", user.getString("name"))
                .put("cid", user.optInt("cid")).put("ctype", community == null ? 0 : community.optInt("type"))
                .put("community", community == null ? "" : community.getString("name"))
                .put("power", user.optLong("power"))
                // The word the community uses for its resident groups, e.g. "小组".
                .put("groupName", community == null ? "" : community.optString("groupName"));
        for (String k : new String[]{"must", "cids", "mesh"})
            if (user.has(k))
                out.put(k, user.get(k));
        user.put("online", true).put("login", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '))
                .put("ip", "127.0.0.1").put("timer", now);
        return out;
    }

    /**
     * json.gsp: the table named by "a", answered as {"<a>": value} (what AppUtils.fetchJsonData
     * stores). The other areas' Calls register the lookups built from their own tables.
     */
    static JSONObject lookup(StubServer s, StubServer.Call c) throws Exception {
        Store db = s.store;
        String name = c.action;
        JSONArray rows = new JSONArray();
        switch (name) {
            case "community":
                // Section 0 stands for the whole system; the chat service reads it.
                rows.put(new JSONObject().put("id", 0).put("name", "全部"));
                for (JSONObject r : db.all("communities"))
                    rows.put(Store.copy(r, "id", "name"));
                return new JSONObject().put(name, rows);
            case "users":
            case "meshers":
                for (JSONObject u : db.all("users"))
                    if (name.equals("users") || u.optBoolean("mesher"))
                        rows.put(Store.copy(u, "id", "name", "phone", "groupName", "cid", "role").put("uid", u.getInt("id")));
                return new JSONObject().put(name, rows);
            case "setup":
                return new JSONObject().put(name, Store.copy(db.data.getJSONObject("setup")).put("baseUrl", s.address() + "/"));
            default:
                JSONObject lookups = db.data.getJSONObject("lookups");
                if (!lookups.has(name))
                    return new JSONObject().put("ret", 404).put("msg", "no table " + name);
                return new JSONObject().put(name, lookups.get(name));
        }
    }

    /** pending.gsp?a=home: what waits for the user, by the badge t. */
    static int pending(Store db, StubServer.Call c) throws Exception {
        switch (c.params.optInt("t")) {
            case 2: return db.where("appointments", "state", 0).size();
            case 3: return db.where("eresidents", "state", 0).size();
            case 4: return db.where("reports", "state", 0).size();
            case 7: {
                int n = 0;
                for (JSONObject l : db.where("leaves", "state", 0))
                    if (l.optInt("approver") == c.userId())
                        n++;
                return n;
            }
            default: return 0;
        }
    }

    /** log.gsp?a=total: the moves of residents on a day ("date"), or in the 7 days up to it. */
    static JSONObject totals(Store db, StubServer.Call c) throws Exception {
        String date = c.params.optString("date");
        boolean week = c.params.optBoolean("day7");
        JSONObject out = new JSONObject();
        String[] keys = {"in", "out", "birth", "death", "in2", "out2", "ma", "mo"};
        for (String k : keys)
            out.put(k, 0);
        java.time.LocalDate day = date.isEmpty() ? java.time.LocalDate.now() : java.time.LocalDate.parse(date.substring(0, 10));
        for (JSONObject e : db.all("moves")) {
            java.time.LocalDate d = java.time.LocalDate.parse(e.getString("date").substring(0, 10));
            boolean hit = week ? !d.isAfter(day) && d.isAfter(day.minusDays(7)) : d.equals(day);
            if (hit && out.has(e.getString("kind")))
                out.put(e.getString("kind"), out.getInt(e.getString("kind")) + 1);
        }
        return out;
    }
}
