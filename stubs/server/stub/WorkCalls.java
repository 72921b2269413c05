// Part of the stand-in server (stubs/): the calls of the work, records and system screens:
// inspect.gsp, e.gsp (result, load, type, denied, feedback; the lists of eType 2 and 4 through
// events(), which e.gsp?a=list hands on), Schedule.gsp, ask4leave.gsp, log.gsp (panel, report),
// tag.gsp, archive.gsp, image.gsp (and api/upload.php, and the pictures they store, served back
// by picture()), table.gsp, users.gsp, community.gsp?a=getPower, Password.gsp, qrcode.gsp, and
// setup.gsp (shutdown, exitPC, temp, token_only); the json.gsp menus built from these tables
// (tags, inspects, archive, tables) and the lists in work.json "workLookups".
// Tables (stubs/data/work.json): inspectTypes, inspects, inspectTasks, reports, reportLogs,
// appointments, schedules, leaves, logs, tagTypes, tagged, archiveTypes, archives, images, files,
// tables, tableRows, qrcodes, userRoles, powerLimits, shutdowns, qrlogins.
package stub;

import static stub.StubServer.err;
import static stub.Store.list;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class WorkCalls {
    /** Answer codes; the app shows the "msg" of an answer whose ret is above 0. */
    static final int NO_ACCOUNT = 2, WRONG_PASSWORD = 3, NOT_FOUND = 6, REFUSED = 7, EXISTS = 8;

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(StubServer s) {
        Store db = s.store;
        // json.gsp menus (AppUtils.requestConfig) and lists kept in work.json.
        s.on("json/tags", c -> new JSONObject().put("tags", menu(db.all("tagTypes"), -1)));
        s.on("json/archive", c -> new JSONObject().put("archive", menu(db.all("archiveTypes"), -1)));
        s.on("json/tables", c -> new JSONObject().put("tables", menu(db.all("tables"), -1)));
        // ActivityInspectTask asks "a=inspects&class=1" and reads "data"; the main menu reads "inspects".
        s.on("json/inspects", c -> new JSONObject().put("inspects", menu(db.all("inspectTypes"), -1))
                .put("data", menu(db.all("inspectTypes"), c.params.optInt("class", -1))));
        JSONObject lists = db.data.optJSONObject("workLookups");
        if (lists != null)
            for (Iterator<String> it = lists.keys(); it.hasNext(); ) {
                String key = it.next();
                s.on("json/" + key, c -> new JSONObject().put(key, lists.get(key)));
            }

        // ActivityMain's badges: the visits due (inspect) and the schedule items still to do.
        s.on("inspect/task", c -> {
            int due = 0;
            for (JSONObject t : db.all("inspectTasks"))
                if (t.optInt("cid", 1) == cid(c) && !visited(db, t))
                    due++;
            return new JSONObject().put("task", due);
        });
        s.on("schedule/task", c -> {
            int due = 0;
            LocalDate until = LocalDate.now().plusDays(7);
            for (JSONObject i : db.all("schedules")) {
                LocalDate d = date(i.optString("date"));
                if (d != null && !d.isAfter(until) && sees(i, c) && !contains(list(i, "done"), c.userId()))
                    due++;
            }
            return new JSONObject().put("task", due);
        });
        s.on("inspect/type", c -> inspectType(db, c));
        s.on("inspect/list", c -> inspectList(db, c));
        s.on("inspect/tasks", c -> inspectTasks(db, c));
        s.on("inspect/load", c -> inspectLoad(db, c));
        s.on("inspect/modify", c -> inspectModify(db, c));
        s.on("inspect/delete", c -> {
            int id = c.params.optInt("id");
            if (!db.remove("inspects", id))
                return err(NOT_FOUND, "记录不存在");
            for (JSONObject i : images(db, "inspect", id))
                db.remove("images", i.getInt("id"));
            return new JSONObject();
        });
        s.on("inspect/clock", c -> inspectPoint(db, c, true));
        s.on("inspect/map", c -> inspectPoint(db, c, false));
        s.on("inspect/qrcode", c -> {
            JSONObject r = db.byId("inspects", c.params.optInt("id"));
            if (r == null)
                return err(NOT_FOUND, "记录不存在");
            if (db.find("qrcodes", "code", c.params.optString("code")) == null)
                return err(NOT_FOUND, "无效的二维码");
            r.put("qrcode", c.params.optString("code"));
            return new JSONObject();
        });

        s.on("e/load", c -> {
            List<JSONObject> rows = db.where("reportLogs", "rid", c.params.optInt("id"));
            return new JSONObject().put("rows", Store.array(rows));
        });
        s.on("e/result", c -> eventResult(db, c));
        s.on("e/type", c -> {
            JSONObject r = db.byId(eventTable(c.params.optInt("eType", 4)), c.params.optInt("id"));
            if (r == null)
                return err(NOT_FOUND, "记录不存在");
            r.put("type", c.params.optString("type"));
            return new JSONObject();
        });
        s.on("e/denied", c -> eventClose(db, c, eventTable(c.params.optInt("eType", 3)), 3));
        s.on("e/feedback", c -> eventClose(db, c, "appointments", 1));

        s.on("schedule/list", c -> scheduleList(db, c));
        s.on("schedule/schedule", c -> scheduleWeek(db, c));
        s.on("schedule/modify", c -> scheduleModify(db, c));
        s.on("schedule/del", c -> {
            if (!db.remove("schedules", c.params.optInt("id")))
                return err(NOT_FOUND, "日程不存在");
            return new JSONObject();
        });
        s.on("schedule/fulfil", c -> {
            JSONObject r = db.byId("schedules", c.params.optInt("id"));
            if (r == null)
                return err(NOT_FOUND, "日程不存在");
            JSONArray done = list(r, "done");
            if (!contains(done, c.userId()))
                done.put(c.userId());
            return new JSONObject().put("status", 1);
        });
        s.on("schedule/alarm", c -> {
            JSONObject r = db.byId("schedules", c.params.optInt("id"));
            if (r == null)
                return err(NOT_FOUND, "日程不存在");
            // The reminder has been seen: it does not ring again.
            r.put("alarm", 0);
            return new JSONObject();
        });

        s.on("ask4leave/list", c -> leaveList(db, c));
        s.on("ask4leave/load", c -> leaveLoad(db, c));
        s.on("ask4leave/submit", c -> leaveSubmit(db, c));
        s.on("ask4leave/result", c -> leaveResult(db, c));
        s.on("ask4leave/revoke", c -> {
            JSONObject r = db.byId("leaves", c.params.optInt("id"));
            if (r == null)
                return err(NOT_FOUND, "请假条不存在");
            if (r.optInt("uid") != c.userId() || r.optInt("status") > 0)
                return err(REFUSED, "已审核的请假条不能撤销");
            db.remove("leaves", r.getInt("id"));
            return new JSONObject();
        });

        s.on("log/panel", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject l : db.where("logs", "rid", c.params.optInt("rid")))
                if (l.optString("table").equals(c.params.optString("type")))
                    rows.add(l);
            rows.sort(Comparator.comparing((JSONObject l) -> l.optString("time")).reversed());
            return new JSONObject().put("total", rows.size()).put("rows", page(rows, c.params));
        });
        s.on("log/report", c -> report(db, c));

        s.on("tag/tag", c -> {
            JSONObject t = db.find("tagTypes", "name", c.params.optString("tag"));
            if (t == null)
                return err(NOT_FOUND, "没有这个标签");
            JSONObject out = Store.copy(t, "opers", "family", "fields", "cols", "member", "memberMax", "readme");
            return new JSONObject().put("tag", out);
        });
        s.on("tag/list", c -> tagList(db, c));
        s.on("tag/fields", c -> tagFields(db, c));
        s.on("tag/add", c -> tagSave(db, c, c.params.optString("type"), c.params.optInt("id")));
        s.on("tag/data", c -> tagSave(db, c, c.params.optString("type"), c.params.optInt("id")));
        s.on("tag/query", c -> {
            JSONObject r = tagged(db, c.params.optString("tag"), c.params.optInt("family"), c.params.optInt("id"));
            if (r == null)
                return err(NOT_FOUND, "没有这个标签");
            return new JSONObject().put("data", r.optJSONObject("data")).put("members", list(r, "members"));
        });
        s.on("tag/remove", c -> tagRemove(db, c));

        s.on("archive/type", c -> {
            JSONObject t = db.find("archiveTypes", "name", c.params.optString("type"));
            if (t == null)
                return err(NOT_FOUND, "没有这个档案类型");
            return new JSONObject().put("type", t);
        });
        s.on("archive/list", c -> {
            String type = c.params.optString("type");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : db.search("archives", c.params.optString("search"), "title", "content"))
                if (type.isEmpty() || a.optString("type").equals(type))
                    rows.add(archiveRow(db, a));
            rows.sort(Comparator.comparingLong((JSONObject a) -> a.optLong("timer")).reversed());
            return new JSONObject().put("total", rows.size()).put("rows", page(rows, c.params));
        });
        s.on("archive/load", c -> {
            JSONObject a = db.byId("archives", c.params.optInt("id"));
            if (a == null)
                return err(NOT_FOUND, "档案不存在");
            JSONObject out = Store.copy(a);
            JSONArray images = new JSONArray();
            for (JSONObject i : images(db, "archive", a.getInt("id")))
                images.put(Store.copy(i, "id", "title", "timer", "ts"));
            return new JSONObject().put("archive", out.put("images", images));
        });
        s.on("archive/homes", c -> {
            JSONArray rows = new JSONArray();
            for (JSONObject a : db.all("archives"))
                if (a.optBoolean("home"))
                    rows.put(Store.copy(a, "id", "title", "type", "timer"));
            return new JSONObject().put("rows", rows);
        });

        s.on("image/upload", c -> imageUpload(db, c));
        s.on("image/del", c -> {
            JSONObject i = db.byId("images", c.params.optInt("id"));
            if (i == null)
                return err(NOT_FOUND, "图片不存在");
            db.remove("images", i.getInt("id"));
            imageCount(db, i.optString("t"), i.optInt("fid"));
            return new JSONObject();
        });
        // ImageListDialog: <table>.gsp?a=image lists the pictures that image.gsp?a=upload keeps
        // for that table's record (fid).
        for (String t : new String[] {"resident", "house", "place"})
            s.on(t + "/image", c -> {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject i : images(db, t, c.params.optInt("fid")))
                    rows.add(Store.copy(i, "id", "title", "oper", "timer"));
                return new JSONObject().put("total", rows.size()).put("rows", page(rows, c.params));
            });
        s.on("upload.php", c -> upload(db, c));

        s.on("table/table", c -> {
            JSONObject t = db.find("tables", "name", c.params.optString("table"));
            if (t == null)
                return err(NOT_FOUND, "没有这个表格");
            return new JSONObject().put("fields", t.getJSONArray("fields")).put("opers", list(t, "opers"));
        });
        s.on("table/list", c -> {
            String name = c.params.optString("name"), key = c.params.optString("type");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject r : db.where("tableRows", "table", c.params.optString("table")))
                if (name.isEmpty() || r.optString(key).contains(name))
                    rows.add(r);
            return new JSONObject().put("total", rows.size()).put("rows", page(rows, c.params));
        });
        s.on("table/add", c -> tableSave(db, c));
        s.on("table/modify", c -> tableSave(db, c));
        s.on("table/remove", c -> {
            JSONObject r = db.byId("tableRows", c.params.optInt("id"));
            if (r == null || !r.optString("table").equals(c.params.optString("table")))
                return err(NOT_FOUND, "记录不存在");
            db.remove("tableRows", r.getInt("id"));
            return new JSONObject();
        });

        s.on("users/list", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : db.search("users", c.params.optString("search"), "name", "account", "phone"))
                rows.add(userRow(db, u));
            return new JSONObject().put("total", rows.size()).put("rows", page(rows, c.params));
        });
        s.on("users/modify", c -> userModify(db, c));
        s.on("users/active", c -> {
            JSONObject u = db.byId("users", c.params.optInt("uid"));
            if (u == null)
                return err(NOT_FOUND, "用户不存在");
            u.put("active", c.params.optInt("active") != 0);
            return new JSONObject();
        });
        s.on("users/userrole", c -> new JSONObject().put("rows", Store.array(db.all("userRoles"))));
        s.on("community/getpower", c -> {
            JSONObject limits = db.data.optJSONObject("powerLimits");
            return limits == null ? new JSONObject() : Store.copy(limits);
        });
        s.on("users/password", c -> {
            JSONObject u = db.byId("users", c.params.optInt("uid"));
            if (u == null)
                return err(NOT_FOUND, "用户不存在");
            // The app sends the MD5 of the new password; the login compares it as "md5".
            u.put("md5", c.params.optString("password").toLowerCase());
            u.remove("passwd");
            return new JSONObject();
        });
        s.on("users/monitor", c -> {
            JSONArray rows = new JSONArray();
            for (JSONObject u : db.all("users"))
                if (u.optBoolean("online")) {
                    // bid: the user's community id; ip0 only while the desktop client is on;
                    // login and active (last use) in seconds.
                    JSONObject row = new JSONObject().put("id", u.getInt("id")).put("name", u.optString("name"))
                            .put("bid", u.optInt("cid")).put("cid", u.optInt("cid"))
                            .put("ip1", u.optString("ip", "127.0.0.1")).put("cid2", u.optInt("cid"))
                            .put("login", u.optLong("timer")).put("active", u.optLong("timer"));
                    if (u.has("ip0"))
                        row.put("ip0", u.getString("ip0"));
                    rows.put(row);
                }
            return new JSONObject().put("users", rows);
        });
        s.on("users/setwork", c -> {
            if (c.user == null)
                return err(4, "请重新登录");
            c.user.put("workState", c.params.optInt("state"));
            return new JSONObject();
        });
        s.on("users/work", c -> {
            JSONArray rows = new JSONArray();
            int cid = c.user == null ? 0 : c.user.optInt("cid");
            for (JSONObject u : db.all("users"))
                if (cid == 0 || u.optInt("cid") == cid)
                    rows.put(new JSONObject().put("id", u.getInt("id")).put("n", u.optString("name")).put("s", u.optInt("workState")));
            return new JSONObject().put("rows", rows);
        });
        s.on("password", c -> password(s, c));

        s.on("qrcode/search", c -> {
            String field = c.params.optString("type", "code"), q = c.params.optString("search");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject r : db.all("qrcodes"))
                if (r.optString(field).contains(q))
                    rows.add(r);
            return new JSONObject().put("total", rows.size()).put("rows", page(rows, c.params));
        });
        s.on("qrcode/add", c -> {
            String code = c.params.optString("code");
            if (db.find("qrcodes", "code", code) != null)
                return err(EXISTS, "二维码已登记");
            JSONObject r = db.save("qrcodes", new JSONObject().put("code", code)
                    .put("building", c.params.optString("building")).put("unit", c.params.optString("unit")).put("cid", cid(c)));
            return new JSONObject().put("id", r.getInt("id"));
        });
        s.on("qrcode/del", c -> {
            if (!db.remove("qrcodes", c.params.optInt("id")))
                return err(NOT_FOUND, "二维码不存在");
            return new JSONObject();
        });
        s.on("qrcode/query", c -> {
            JSONObject r = db.find("qrcodes", "code", c.params.optString("code"));
            if (r == null)
                return err(NOT_FOUND, "未登记的二维码");
            return Store.copy(r);
        });
        s.on("qrcode/login", c -> {
            // The desktop client shows the token; the phone's user confirms it and the desktop
            // client's next poll finds the grant.
            if (c.user == null)
                return err(4, "请重新登录");
            db.save("qrlogins", new JSONObject().put("token", c.params.optString("token")).put("uid", c.userId()).put("timer", now()));
            return new JSONObject();
        });

        s.on("setup/shutdown", c -> {
            if (c.user == null)
                return err(4, "请重新登录");
            if (!passwordMatches(c.user, c.params.optString("p")))
                return err(WRONG_PASSWORD, "密码错误");
            db.save("shutdowns", new JSONObject().put("t", c.params.opt("t")).put("w", c.params.optString("w"))
                    .put("uid", c.userId()).put("timer", now()));
            return new JSONObject();
        });
        s.on("setup/exitpc", c -> {
            db.save("shutdowns", new JSONObject().put("t", "exitPC").put("uid", c.userId()).put("timer", now()));
            return new JSONObject();
        });
        s.on("setup/temp", c -> {
            // A temporary account ("L" and 5 digits, made up by the app) that stands for the user
            // who made it: it must log in within 3 minutes and lasts "expire" minutes.
            if (c.user == null)
                return err(4, "请重新登录");
            String account = c.params.optString("account");
            if (db.find("users", "account", account) != null || db.find("temps", "account", account) != null)
                return err(EXISTS, "账号已存在");
            db.save("temps", new JSONObject().put("account", account).put("md5", c.params.optString("passwd").toLowerCase())
                    .put("uid", c.userId()).put("loginBy", now() + 180).put("until", now() + 60L * c.params.optInt("expire")));
            return new JSONObject();
        });
        s.on("setup/token_only", c -> {
            if (c.user == null)
                return err(4, "请重新登录");
            int set = c.params.optInt("set", -1);
            if (set >= 0)
                c.user.put("tokenOnly", set);
            return new JSONObject().put("set", c.user.optInt("tokenOnly"));
        });
    }

    // ---- helpers -------------------------------------------------------------------------------

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String nowText() {
        return LocalDateTime.now().format(TIME);
    }

    static String oper(StubServer.Call c) {
        return c.user == null ? "" : c.user.optString("name");
    }

    static int cid(StubServer.Call c) {
        return c.user == null ? 1 : c.user.optInt("cid", 1);
    }

    static boolean contains(JSONArray a, int value) {
        for (int i = 0; i < a.length(); i++)
            if (a.optInt(i, Integer.MIN_VALUE) == value)
                return true;
        return false;
    }

    /** The page of a list: "page" from 1, "rows" a page (none or 0: all). */
    static JSONArray page(List<JSONObject> all, JSONObject p) {
        int rows = p.optInt("rows", 0), pageNo = Math.max(1, p.optInt("page", 1));
        int from = rows > 0 ? (pageNo - 1) * rows : 0, to = rows > 0 ? Math.min(all.size(), from + rows) : all.size();
        JSONArray out = new JSONArray();
        for (int i = from; i < to; i++)
            out.put(all.get(i));
        return out;
    }

    /**
     * A json.gsp menu of names ("t"), as ActivityMain builds its panels: a type with a "group"
     * goes into that group's {"g", "sub"}; cls >= 0 keeps the types of that class, ungrouped. A
     * family tag type is marked "f" 1: the member screen offers it, the resident screen does not.
     */
    static JSONArray menu(List<JSONObject> types, int cls) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject t : types) {
            if (cls >= 0 && t.optInt("class") != cls)
                continue;
            JSONObject item = new JSONObject().put("t", t.getString("name"));
            if (t.optBoolean("family"))
                item.put("f", 1);
            String group = cls >= 0 ? "" : t.optString("group");
            if (group.isEmpty()) {
                out.put(item);
                continue;
            }
            JSONObject g = null;
            for (int i = 0; i < out.length(); i++)
                if (group.equals(out.getJSONObject(i).optString("g")))
                    g = out.getJSONObject(i);
            if (g == null)
                out.put(g = new JSONObject().put("g", group).put("sub", new JSONArray()));
            g.getJSONArray("sub").put(item);
        }
        return out;
    }

    /** "2024-3-5" or "2024-03-05 ..." as a date, or null. */
    static LocalDate date(String text) {
        try {
            String[] p = text.trim().split("[ T]")[0].split("-");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String join(JSONArray a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length(); i++)
            sb.append(i > 0 ? "，" : "").append(a.optString(i));
        return sb.toString();
    }

    /** Whether the MD5 the app sends is the user's password (plain "passwd" or stored "md5"). */
    static boolean passwordMatches(JSONObject user, String md5) {
        md5 = md5.toLowerCase();
        if (user.has("passwd") && md5(user.optString("passwd")).equals(md5))
            return true;
        return user.optString("md5").equalsIgnoreCase(md5) && !md5.isEmpty();
    }

    /** A line of the record's change log, shown by log.gsp?a=panel (table "", "house_", "place_", "lease_"). */
    static void log(Store db, StubServer.Call c, String table, int rid, String type, String info) throws Exception {
        db.save("logs", new JSONObject().put("table", table).put("rid", rid).put("oper", oper(c))
                .put("time", nowText()).put("type", type).put("info", info));
    }

    // ---- inspect.gsp ---------------------------------------------------------------------------

    static JSONObject inspectType(Store db, StubServer.Call c) throws Exception {
        JSONObject t = db.find("inspectTypes", "name", c.params.optString("type"));
        if (t == null)
            return err(NOT_FOUND, "没有这个巡查走访类型");
        return new JSONObject().put("table", Store.copy(t));
    }

    /** The images of a record: t is the table ("inspect", "ask4leave", "archive"...), fid its id. */
    static List<JSONObject> images(Store db, String t, int fid) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject i : db.where("images", "fid", fid))
            if (i.optString("t").equals(t))
                out.add(i);
        return out;
    }

    /** An inspection as the list reads it: item values under "data", picture counts, qrcode 1. */
    static JSONObject inspectRow(Store db, JSONObject r) throws Exception {
        JSONObject v = Store.copy(r);
        v.remove("clock");
        if (!v.has("data"))
            v.put("data", new JSONObject());
        int[] counts = new int[4];
        for (JSONObject i : images(db, "inspect", r.getInt("id")))
            if (i.optInt("it") >= 0 && i.optInt("it") < 4)
                counts[i.optInt("it")]++;
        v.put("image", counts[0]).put("sign", counts[1]).put("image2", counts[2]).put("sign2", counts[3]);
        v.put("qrcode", r.optString("qrcode").isEmpty() ? 0 : 1);
        return v;
    }

    static JSONObject inspectList(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        String type = p.optString("type"), q = p.optString("name"), key = p.optString("key");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : db.all("inspects")) {
            if (!type.isEmpty() && !r.optString("type").equals(type))
                continue;
            if (p.has("rid") && p.optInt("rid") > 0 && r.optInt("rid") != p.optInt("rid"))
                continue;
            if (!q.isEmpty()) {
                String value = key.startsWith(".") ? String.valueOf(r.optJSONObject("data") == null ? "" : r.getJSONObject("data").opt(key.substring(1)))
                        : r.optString(key);
                if (!value.contains(q))
                    continue;
            }
            rows.add(inspectRow(db, r));
        }
        rows.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("id")).reversed());
        return new JSONObject().put("total", rows.size()).put("rows", page(rows, p));
    }

    static JSONObject inspectTasks(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        String type = p.optString("type"), building = p.optString("building");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : db.all("inspectTasks")) {
            if (!type.isEmpty() && !t.optString("type2").equals(type))
                continue;
            if (!building.isEmpty() && !t.optString("building").contains(building))
                continue;
            JSONObject v = Store.copy(t);
            // "task": 1 when the resident was visited in the task's current cycle; the resident's state as the lists show it.
            v.put("task", visited(db, t) ? 1 : 0);
            JSONObject resident = db.byId("residents", t.optInt("rid"));
            v.put("active", resident == null ? 1 : resident.optInt("active", 1));
            v.put("status", resident == null ? "" : resident.optString("status"));
            v.put("rcid", resident == null ? t.optInt("cid") : resident.optInt("cid", t.optInt("cid")));
            rows.add(v);
        }
        return new JSONObject().put("total", rows.size()).put("rows", page(rows, p));
    }

    /** The months of ActivityInspectTask's cycles: once, weekly (0: a week), monthly, quarterly, half-yearly, yearly. */
    static final int[] CYCLE_MONTHS = {-1, 0, 1, 3, 6, 12};

    /** Whether the task's resident has a visit of the task's type within its current cycle. */
    static boolean visited(Store db, JSONObject task) throws Exception {
        int cyc = Math.max(0, Math.min(CYCLE_MONTHS.length - 1, task.optInt("cyc")));
        LocalDate today = LocalDate.now();
        LocalDate since = cyc == 0 ? LocalDate.MIN : CYCLE_MONTHS[cyc] == 0 ? today.minusWeeks(1) : today.minusMonths(CYCLE_MONTHS[cyc]);
        for (JSONObject r : db.where("inspects", "rid", task.optInt("rid"))) {
            LocalDate d = date(r.optString("time"));
            if (r.optString("type").equals(task.optString("type2")) && d != null && d.isAfter(since))
                return true;
        }
        return false;
    }

    static JSONObject inspectLoad(Store db, StubServer.Call c) throws Exception {
        JSONObject r = db.byId("inspects", c.params.optInt("id"));
        if (r == null)
            return err(NOT_FOUND, "记录不存在");
        JSONObject out = Store.copy(r);
        if (!out.has("data"))
            out.put("data", new JSONObject());
        JSONArray images = new JSONArray();
        for (JSONObject i : images(db, "inspect", r.getInt("id")))
            images.put(Store.copy(i, "id", "it", "ts", "title", "timer"));
        out.put("images", images);
        if (!out.has("clock"))
            out.put("clock", new JSONArray());
        return out;
    }

    static JSONObject inspectModify(Store db, StubServer.Call c) throws Exception {
        JSONObject p = Store.copy(c.params);
        p.remove("a");
        int id = p.optInt("id");
        JSONObject r;
        if (id > 0) {
            r = db.byId("inspects", id);
            if (r == null)
                return err(NOT_FOUND, "记录不存在");
            JSONObject data = r.optJSONObject("data");
            if (data != null && p.optJSONObject("data") != null) {
                StubServer.merge(data, p.getJSONObject("data"));
                p.remove("data");
            }
            StubServer.merge(r, p);
        } else {
            p.remove("id");
            p.put("uin", c.userId()).put("cid", cid(c)).put("oper", oper(c));
            if (!p.has("clock"))
                p.put("clock", new JSONArray());
            r = db.save("inspects", p);
        }
        r.put("timer", now());
        return new JSONObject().put("id", r.getInt("id"));
    }

    /** ActivityMap's save: a clock-in ("clock", added to the record's list) or the record's place. */
    static JSONObject inspectPoint(Store db, StubServer.Call c, boolean clock) throws Exception {
        JSONObject r = db.byId("inspects", c.params.optInt("id"));
        if (r == null)
            return err(NOT_FOUND, "记录不存在");
        long timer = now();
        double lat = c.params.optDouble("lat"), lng = c.params.optDouble("lng");
        if (clock)
            list(r, "clock").put(new JSONObject().put("timer", timer).put("lat", lat).put("lng", lng));
        else
            r.put("gps", new JSONArray().put(lng).put(lat));
        return new JSONObject().put("timer", timer);
    }

    // ---- e.gsp: reported events (eType 4), appointments (2); residents' own entries (3) ----------

    static String eventTable(int eType) {
        return eType == 2 ? "appointments" : eType == 3 ? "eresidents" : "reports";
    }

    /**
     * e.gsp?a=list for eType 2 (ActivityEAppointments) and 4 (ActivityEReports): {total, rows};
     * state -1 is every state, "my" the events given to the user, "cid" -1 every community.
     */
    static JSONObject events(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        int state = p.optInt("state", -1), cid = p.optInt("cid", -1);
        String type = p.optString("type"), q = p.optString("search");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : db.search(eventTable(p.optInt("eType", 4)), q, "name", "phone", "address", "remark")) {
            if (state >= 0 && e.optInt("state") != state)
                continue;
            if (!type.isEmpty() && !type.equals("所有类型") && !e.optString("type").equals(type))
                continue;
            if (p.optBoolean("my") && e.optInt("uid") != c.userId())
                continue;
            if (cid > 0 && e.optInt("cid", 1) != cid)
                continue;
            rows.add(e);
        }
        rows.sort(Comparator.comparingInt((JSONObject e) -> e.optInt("id")).reversed());
        return new JSONObject().put("total", rows.size()).put("rows", page(rows, p));
    }

    /** A step of handling a reported event: its log line, the event's new state and who has it. */
    static JSONObject eventResult(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        JSONObject e = db.byId(eventTable(p.optInt("eType", 4)), p.optInt("id"));
        if (e == null)
            return err(NOT_FOUND, "记录不存在");
        if (e.optInt("state") >= 3)
            return err(REFUSED, "该事件已办结");
        int state = p.optInt("state");
        long timer = now();
        db.save("reportLogs", new JSONObject().put("rid", e.getInt("id")).put("state", state).put("timer", timer)
                .put("oper", oper(c)).put("result", p.optString("result")).put("image", p.optInt("image")));
        e.put("state", state);
        if (state == 1)
            e.put("uid", p.optInt("uid"));
        else if (state == 2 && p.optInt("cid") > 0)
            e.put("cid", p.optInt("cid"));
        return new JSONObject().put("id", e.getInt("id")).put("oper", oper(c)).put("timer", timer);
    }

    /**
     * Closes an entry with the user's answer: appointment fed back (1), resident's entry discarded
     * (3, the reason shown as "discard"). The answer is the closed entry, with "oper" and "timer":
     * ActivityEResident puts it in place of its row.
     */
    static JSONObject eventClose(Store db, StubServer.Call c, String table, int state) throws Exception {
        JSONObject e = db.byId(table, c.params.optInt("id"));
        if (e == null)
            return err(NOT_FOUND, "记录不存在");
        long timer = now();
        e.put("state", state).put("result", c.params.optString("result")).put("oper", oper(c)).put("timer", timer);
        if (state == 3)
            e.put("discard", c.params.optString("result"));
        return Store.copy(e);
    }

    // ---- Schedule.gsp --------------------------------------------------------------------------

    /** Whether the user sees the item: their own, or a public one of their community naming them (or nobody). */
    static boolean sees(JSONObject item, StubServer.Call c) throws Exception {
        if (item.optInt("uin") == c.userId())
            return true;
        if (!item.optBoolean("public"))
            return false;
        JSONArray uids = list(item, "uids");
        return item.optInt("cid") == cid(c) && (uids.length() == 0 || contains(uids, c.userId()));
    }

    static JSONObject scheduleRow(JSONObject item, StubServer.Call c, boolean count) throws Exception {
        JSONObject v = Store.copy(item);
        JSONArray done = list(item, "done");
        v.put("status", count ? done.length() : contains(done, c.userId()) ? 1 : 0);
        v.remove("done");
        return v;
    }

    static Comparator<JSONObject> byDate() {
        return Comparator.comparing((JSONObject i) -> String.valueOf(date(i.optString("date")))).thenComparing(i -> i.optString("time"));
    }

    static JSONObject scheduleList(Store db, StubServer.Call c) throws Exception {
        boolean pub = c.params.optBoolean("public");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject i : db.all("schedules"))
            if (i.optBoolean("public") == pub && sees(i, c))
                items.add(i);
        items.sort(byDate().reversed());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject i : items)
            rows.add(scheduleRow(i, c, pub));
        return new JSONObject().put("total", rows.size()).put("rows", page(rows, c.params));
    }

    /** The items from "date" to "date2" that the user has to do, each with its own "status". */
    static JSONObject scheduleWeek(Store db, StubServer.Call c) throws Exception {
        LocalDate from = date(c.params.optString("date")), to = date(c.params.optString("date2"));
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject i : db.all("schedules")) {
            LocalDate d = date(i.optString("date"));
            if (d == null || !sees(i, c) || from != null && d.isBefore(from) || to != null && d.isAfter(to))
                continue;
            items.add(i);
        }
        items.sort(byDate());
        JSONArray rows = new JSONArray();
        for (JSONObject i : items)
            rows.put(scheduleRow(i, c, false));
        return new JSONObject().put("total", rows.length()).put("rows", rows);
    }

    static JSONObject scheduleModify(Store db, StubServer.Call c) throws Exception {
        JSONObject p = Store.copy(c.params);
        p.remove("a");
        p.remove("status");
        int id = p.optInt("id");
        if (id > 0) {
            JSONObject r = db.byId("schedules", id);
            if (r == null)
                return err(NOT_FOUND, "日程不存在");
            StubServer.merge(r, p);
            return new JSONObject().put("id", id);
        }
        p.remove("id");
        // A new public item comes with the community (ActivitySchedule's public tab); a private one without.
        boolean pub = p.optInt("cid") > 0;
        p.put("uin", c.userId()).put("public", pub).put("cid", pub ? p.optInt("cid") : cid(c)).put("done", new JSONArray());
        if (!p.has("uids"))
            p.put("uids", new JSONArray());
        return new JSONObject().put("id", db.save("schedules", p).getInt("id"));
    }

    // ---- ask4leave.gsp -------------------------------------------------------------------------

    static final String[] DECISIONS = {"", "审核", "审查", "审批", "拒绝"};

    /** A leave request as the list reads it: "status" its last decision, "uid2" who decides next. */
    static JSONObject leaveRow(Store db, JSONObject l) throws Exception {
        JSONObject v = Store.copy(l);
        v.remove("p");
        v.put("status", l.optInt("status")).put("uid2", l.optInt("approver"));
        v.put("image", images(db, "ask4leave", l.getInt("id")).size());
        v.put("verify", list(l, "verify"));
        return v;
    }

    static JSONObject leaveList(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        int status = p.optInt("status", -1), cid = p.optInt("cid", 0);
        String type = p.optString("type");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject l : db.all("leaves")) {
            if (status >= 0 && l.optInt("status") != status)
                continue;
            if (!type.isEmpty() && !l.optString("type").equals(type))
                continue;
            if (p.optInt("my") == 1 && l.optInt("uid") != c.userId())
                continue;
            if (p.optInt("verify") == 1 && l.optInt("approver") != c.userId() && !decided(l, c.userId()))
                continue;
            if (cid > 0 && l.optInt("cid") != cid || cid == 0 && l.optInt("cid") != cid(c))
                continue;
            rows.add(leaveRow(db, l));
        }
        rows.sort(Comparator.comparingLong((JSONObject l) -> l.optLong("timer")).reversed());
        return new JSONObject().put("total", rows.size()).put("rows", page(rows, p));
    }

    static boolean decided(JSONObject leave, int uid) throws Exception {
        JSONArray steps = list(leave, "p");
        for (int i = 0; i < steps.length(); i++)
            if (steps.getJSONObject(i).optInt("uid") == uid)
                return true;
        return false;
    }

    static JSONObject leaveLoad(Store db, StubServer.Call c) throws Exception {
        JSONObject l = db.byId("leaves", c.params.optInt("id"));
        if (l == null)
            return err(NOT_FOUND, "请假条不存在");
        JSONObject d = Store.copy(l);
        // The detail screen shows "timer" as milliseconds (the list sends seconds).
        d.put("timer", l.optLong("timer") * 1000L);
        d.put("days", String.valueOf(l.opt("days")));
        d.put("status", l.optInt("status")).put("uid2", l.optInt("approver"));
        JSONObject approver = db.byId("users", l.optInt("approver"));
        d.put("name2", approver == null ? "" : approver.optString("name"));
        JSONArray images = new JSONArray();
        for (JSONObject i : images(db, "ask4leave", l.getInt("id")))
            images.put(Store.copy(i, "id", "ts", "title"));
        d.put("images", images).put("p", list(l, "p"));
        return new JSONObject().put("data", d);
    }

    static JSONObject leaveSubmit(Store db, StubServer.Call c) throws Exception {
        if (c.user == null)
            return err(4, "请重新登录");
        JSONObject p = c.params;
        int approver = p.optInt("uid2");
        if (db.byId("users", approver) == null)
            return err(NOT_FOUND, "审核人不存在");
        String start = p.optString("start");
        double days = p.optDouble("days", 1);
        String stop = start;
        try {
            stop = LocalDateTime.parse(start, TIME).plusSeconds(Math.round(days * 86400) - 1).format(TIME);
        } catch (Exception ignored) {
        }
        JSONObject l = db.save("leaves", new JSONObject().put("uid", c.userId()).put("name", oper(c)).put("cid", cid(c))
                .put("type", p.optString("type")).put("start", start).put("stop", stop).put("days", days)
                .put("content", p.optString("content")).put("timer", now()).put("state", 0).put("status", 0)
                .put("approver", approver).put("p", new JSONArray()).put("verify", new JSONArray()));
        return new JSONObject().put("id", l.getInt("id"));
    }

    /**
     * The decision of the user the request waits for: 1 审核 and 2 审查 hand it on to "uid2"
     * (still pending, "state" 0), 3 审批 and 4 拒绝 end it ("state" the decision).
     */
    static JSONObject leaveResult(Store db, StubServer.Call c) throws Exception {
        JSONObject l = db.byId("leaves", c.params.optInt("id"));
        if (l == null)
            return err(NOT_FOUND, "请假条不存在");
        if (l.optInt("approver") != c.userId())
            return err(REFUSED, "您不是当前审核人");
        JSONObject d = c.params.optJSONObject("p");
        int type = d == null ? 0 : d.optInt("type");
        if (type <= l.optInt("status") || type > 4)
            return err(REFUSED, "批复类型无效");
        int next = type < 3 ? d.optInt("uid2") : 0;
        if (type < 3 && db.byId("users", next) == null)
            return err(NOT_FOUND, "请选择转给哪个领导");
        long timer = now();
        list(l, "p").put(new JSONObject().put("type", type).put("timer", timer).put("uid", c.userId())
                .put("name", oper(c)).put("content", d.optString("content")));
        list(l, "verify").put(oper(c) + "（" + DECISIONS[type] + "）");
        l.put("status", type).put("approver", next).put("state", type < 3 ? 0 : type).put("timer2", timer);
        return new JSONObject();
    }

    // ---- log.gsp?a=report ----------------------------------------------------------------------

    /** The move kinds (log.gsp?a=total) under the names ActivityReport's boxes send. */
    static final String[][] MOVE_NAMES = {{"迁入", "in"}, {"迁出", "out"}, {"出生", "birth"}, {"死亡", "death"},
            {"户内迁入", "in2"}, {"户内迁出", "out2"}};

    static JSONObject report(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        JSONArray time = p.optJSONArray("time"), types = p.optJSONArray("type");
        LocalDate from = time == null ? null : date(time.optString(0)), to = time == null ? null : date(time.optString(1));
        List<String> kinds = new ArrayList<>();
        for (int i = 0; types != null && i < types.length(); i++)
            for (String[] m : MOVE_NAMES)
                if (m[0].equals(types.optString(i)))
                    kinds.add(m[1]);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : db.all("moves")) {
            LocalDate d = date(m.optString("date"));
            if (d == null || from != null && d.isBefore(from) || to != null && d.isAfter(to))
                continue;
            if (!kinds.contains(m.optString("kind")))
                continue;
            JSONObject r = db.byId("residents", m.optInt("rid"));
            JSONObject v = new JSONObject();
            for (String k : new String[]{"name", "gender", "birthday", "type", "householder", "relation", "address", "phone", "status"})
                v.put(k, r != null ? r.optString(k) : m.optString(k));
            if (v.optString("name").isEmpty())
                v.put("name", m.optString("name"));
            JSONObject family = db.byId("families", r != null ? r.optInt("fid") : m.optInt("fid"));
            if (family != null)
                v.put("householder", family.optString("name"));
            String logType = m.optString("kind");
            for (String[] n : MOVE_NAMES)
                if (n[1].equals(logType))
                    logType = n[0];
            v.put("id", m.optInt("rid")).put("fid", m.optInt("fid")).put("active", r == null ? 1 : r.optInt("active", 1))
                    .put("cid", r == null ? 1 : r.optInt("cid", 1)).put("logType", logType)
                    .put("time", m.optString("date")).put("note", m.optString("remark", m.optString("note")));
            rows.add(v);
        }
        rows.sort(Comparator.comparing((JSONObject v) -> v.optString("time")).reversed());
        return new JSONObject().put("total", rows.size()).put("rows", page(rows, p));
    }

    // ---- tag.gsp -------------------------------------------------------------------------------

    /** The record of a tag on a resident (family 0) or a family (1), by the resident's or family's id. */
    static JSONObject tagged(Store db, String tag, int family, int rid) throws Exception {
        for (JSONObject t : db.where("tagged", "rid", rid))
            if (t.optString("tag").equals(tag) && t.optInt("family") == family)
                return t;
        return null;
    }

    static int familyOf(JSONObject tagType) {
        return tagType.optBoolean("family") ? 1 : 0;
    }

    static JSONObject tagList(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        JSONObject type = db.find("tagTypes", "name", p.optString("tag"));
        if (type == null)
            return err(NOT_FOUND, "没有这个标签");
        int family = familyOf(type);
        String key = p.optString("key"), q = p.optString("search");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : db.where("tagged", "tag", type.getString("name"))) {
            if (t.optInt("family") != family)
                continue;
            JSONObject who = db.byId(family == 1 ? "families" : "residents", t.optInt("rid"));
            if (who == null)
                continue;
            JSONObject v = new JSONObject();
            for (String k : new String[]{"name", "gender", "idCard", "phone", "building", "unit", "address", "group", "status"})
                v.put(k, who.optString(k));
            v.put("id", who.getInt("id")).put("fid", family == 1 ? who.getInt("id") : who.optInt("fid"))
                    .put("cid", who.optInt("cid", 1)).put("active", who.optInt("active", 1));
            JSONObject data = t.optJSONObject("data");
            if (data != null)
                for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                    String k = it.next();
                    v.put("." + k, data.get(k));
                }
            if (!q.isEmpty() && !String.valueOf(v.opt(key.isEmpty() ? "name" : key)).contains(q))
                continue;
            rows.add(v);
        }
        return new JSONObject().put("total", rows.size()).put("rows", page(rows, p));
    }

    static JSONObject tagFields(Store db, StubServer.Call c) throws Exception {
        JSONObject type = db.find("tagTypes", "name", c.params.optString("tag"));
        if (type == null)
            return err(NOT_FOUND, "没有这个标签");
        JSONObject out = new JSONObject().put("fields", list(type, "fields")).put("family", familyOf(type))
                .put("memberMax", type.optInt("memberMax")).put("readme", type.optString("readme"));
        if (type.has("member"))
            out.put("member", type.getJSONArray("member"));
        if (c.params.has("id")) {
            JSONObject t = tagged(db, type.getString("name"), familyOf(type), c.params.optInt("id"));
            if (t != null)
                out.put("data", t.optJSONObject("data") == null ? new JSONObject() : t.getJSONObject("data"))
                        .put("members", list(t, "members"));
        }
        return out;
    }

    /** tag.gsp?a=add (a new tag on the resident or family) and ?a=data (its values): the record, and the tag in the person's "tag" list. */
    static JSONObject tagSave(Store db, StubServer.Call c, String tag, int rid) throws Exception {
        JSONObject type = db.find("tagTypes", "name", tag);
        if (type == null)
            return err(NOT_FOUND, "没有这个标签");
        int family = familyOf(type);
        JSONObject who = db.byId(family == 1 ? "families" : "residents", rid);
        if (who == null)
            return err(NOT_FOUND, family == 1 ? "该家庭不存在" : "该居民不存在");
        JSONObject t = tagged(db, tag, family, rid);
        JSONObject data = c.params.optJSONObject("data");
        if (t == null)
            t = db.save("tagged", new JSONObject().put("tag", tag).put("family", family).put("rid", rid)
                    .put("cid", who.optInt("cid", 1)).put("data", new JSONObject()).put("members", new JSONArray()));
        JSONObject values = t.optJSONObject("data");
        if (values == null)
            t.put("data", values = new JSONObject());
        if (data != null)
            StubServer.merge(values, data);
        if (c.params.optJSONArray("members") != null)
            t.put("members", c.params.getJSONArray("members"));
        t.put("oper", oper(c)).put("timer", now());
        JSONArray tags = list(who, "tag");
        boolean has = false;
        for (int i = 0; i < tags.length(); i++)
            has |= tags.optString(i).equals(tag);
        if (!has)
            tags.put(tag);
        return new JSONObject().put("id", t.getInt("id"));
    }

    static JSONObject tagRemove(Store db, StubServer.Call c) throws Exception {
        String tag = c.params.optString("type");
        JSONObject type = db.find("tagTypes", "name", tag);
        int family = type != null ? familyOf(type) : c.params.optInt("family");
        int rid = c.params.optInt("id");
        JSONObject t = tagged(db, tag, family, rid);
        if (t != null)
            db.remove("tagged", t.getInt("id"));
        JSONObject who = db.byId(family == 1 ? "families" : "residents", rid);
        if (who != null) {
            JSONArray tags = list(who, "tag");
            for (int i = tags.length() - 1; i >= 0; i--)
                if (tags.optString(i).equals(tag))
                    tags.remove(i);
        }
        if (t == null && who == null)
            return err(NOT_FOUND, "没有这个标签");
        return new JSONObject();
    }

    // ---- archive.gsp ---------------------------------------------------------------------------

    static JSONObject archiveRow(Store db, JSONObject a) throws Exception {
        int images = images(db, "archive", a.getInt("id")).size();
        int size = a.optString("content").getBytes(StandardCharsets.UTF_8).length;
        return new JSONObject().put("id", a.getInt("id")).put("title", a.optString("title"))
                .put("size", size < 1024 ? size + "B" : (size / 1024) + "KB").put("image", String.valueOf(images))
                .put("attachment", String.valueOf(a.optInt("attachment"))).put("oper", a.optString("oper"))
                .put("timer", a.optLong("timer")).put("type", a.optString("type"));
    }

    // ---- image.gsp, api/upload.php and the pictures ----------------------------------------------

    /** Which of an inspection's four picture areas a title ("image/安全巡查") names. */
    static int area(String title) {
        String kind = title.contains("/") ? title.substring(0, title.indexOf('/')) : title;
        switch (kind) {
            case "sign": return 1;
            case "image2": return 2;
            case "sign2": return 3;
            default: return 0;
        }
    }

    static JSONObject imageUpload(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        String data = p.optString("data");
        int comma = data.indexOf(',');
        byte[] bytes = Base64.getDecoder().decode(comma >= 0 ? data.substring(comma + 1) : data);
        // ActivityPhotos sends the archive's id as "aid"; the other screens "fid" and their table.
        String t = p.has("aid") ? "archive" : p.optString("table");
        int fid = p.has("aid") ? p.optInt("aid") : p.optInt("fid");
        String title = p.optString("title");
        int it = t.equals("inspect") ? area(title) : 0;
        if (t.equals("inspect") && (it == 1 || it == 3) || t.equals("photo"))
            // A signature and a resident's photo are single: the new one replaces the old.
            for (JSONObject old : images(db, t, fid))
                if (old.optInt("it") == it)
                    db.remove("images", old.getInt("id"));
        long timer = now();
        JSONObject image = db.save("images", new JSONObject().put("t", t).put("fid", fid).put("it", it)
                .put("title", title.contains("/") ? title.substring(0, title.indexOf('/')) : title)
                .put("ts", timer).put("timer", timer).put("oper", oper(c)).put("size", bytes.length)
                .put("gps", p.optJSONArray("gps") == null ? new JSONArray() : p.getJSONArray("gps"))
                .put("data", Base64.getEncoder().encodeToString(bytes)));
        imageCount(db, t, fid);
        JSONObject item = Store.copy(image, "id", "it", "ts", "timer", "title", "fid");
        return new JSONObject().put("id", image.getInt("id")).put("item", item).put("image", item);
    }

    /** Keeps the picture count of the records whose lists show one. */
    static void imageCount(Store db, String t, int fid) throws Exception {
        if (t.equals("ask4leave")) {
            JSONObject l = db.byId("leaves", fid);
            if (l != null)
                l.put("image", images(db, t, fid).size());
        }
    }

    /**
     * api/upload.php (UploadTask): multipart fields file, p ("e-<event id>"), id, ndx, timer. The
     * pictures of a handling step of event R are read back as upload/e-R-<step id>-<ndx>.jpg, so
     * the file goes under the newest step of R.
     */
    static JSONObject upload(Store db, StubServer.Call c) throws Exception {
        JSONObject fields = new JSONObject();
        byte[] file = multipart(c.bytes, fields);
        if (file == null)
            return err(REFUSED, "没有文件");
        String page = fields.optString("p"), ndx = fields.optString("ndx", "0");
        String name = page + "-" + ndx + ".jpg";
        if (page.startsWith("e-")) {
            int rid = Integer.parseInt(page.substring(2));
            int step = 0;
            for (JSONObject l : db.where("reportLogs", "rid", rid))
                step = Math.max(step, l.optInt("id"));
            if (step > 0)
                name = page + "-" + step + "-" + ndx + ".jpg";
        }
        JSONObject old = db.find("files", "name", name);
        if (old != null)
            db.remove("files", old.getInt("id"));
        db.save("files", new JSONObject().put("name", name).put("timer", now())
                .put("data", Base64.getEncoder().encodeToString(file)));
        return new JSONObject().put("file", "upload/" + name);
    }

    /** The file part of a multipart/form-data body; the text parts go into fields. */
    static byte[] multipart(byte[] body, JSONObject fields) throws Exception {
        if (body == null || body.length == 0)
            return null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n");
        if (!text.startsWith("--") || eol < 0)
            return null;
        String boundary = "\r\n" + text.substring(0, eol);
        byte[] file = null;
        int at = eol + 2;
        while (true) {
            int end = text.indexOf(boundary, at);
            if (end < 0)
                break;
            int head = text.indexOf("\r\n\r\n", at);
            if (head >= 0 && head < end) {
                String headers = text.substring(at, head);
                int n = headers.indexOf("name=\"");
                String name = n < 0 ? "" : headers.substring(n + 6, headers.indexOf('"', n + 6));
                byte[] value = text.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1);
                if (headers.contains("filename="))
                    file = value;
                else
                    fields.put(name, new String(value, StandardCharsets.UTF_8));
            }
            at = end + boundary.length() + 2;
        }
        return file;
    }

    /**
     * The bytes of a stored picture, for StubServer to send back: image.gsp?id=N (with no "a"),
     * or a file under upload/ (api/upload.php's). Null for every other call.
     */
    static byte[] picture(Store db, StubServer.Call c, String path) throws Exception {
        JSONObject found = null;
        if (c.name.equals("image") && c.action.isEmpty())
            found = db.byId("images", c.params.optInt("id"));
        else if (path.contains("/upload/"))
            found = db.find("files", "name", path.substring(path.lastIndexOf('/') + 1));
        else
            return null;
        return found == null ? new byte[0] : Base64.getDecoder().decode(found.optString("data"));
    }

    // ---- table.gsp -----------------------------------------------------------------------------

    static JSONObject tableSave(Store db, StubServer.Call c) throws Exception {
        String table = c.params.optString("table");
        if (db.find("tables", "name", table) == null)
            return err(NOT_FOUND, "没有这个表格");
        JSONObject data = c.params.optJSONObject("data") == null ? new JSONObject() : Store.copy(c.params.getJSONObject("data"));
        data.remove("id");
        int id = c.params.optInt("id");
        JSONObject r;
        if (id > 0) {
            r = db.byId("tableRows", id);
            if (r == null || !r.optString("table").equals(table))
                return err(NOT_FOUND, "记录不存在");
            StubServer.merge(r, data);
        } else
            r = db.save("tableRows", data.put("table", table));
        r.put("oper", oper(c)).put("timer", now());
        return new JSONObject().put("id", r.getInt("id"));
    }

    // ---- users.gsp, Password.gsp ---------------------------------------------------------------

    /** A user as ActivityUser's table and UserEditDialog read it. */
    static JSONObject userRow(Store db, JSONObject u) throws Exception {
        Object role = u.opt("role");
        String roleName = role == null ? "" : String.valueOf(role);
        if (role instanceof Number) {
            JSONObject r = db.byId("userRoles", ((Number) role).intValue());
            roleName = r == null ? "" : r.optString("name");
        }
        Object active = u.opt("active");
        int on = active instanceof Boolean ? ((Boolean) active ? 1 : 0) : u.optInt("active", 1);
        return new JSONObject().put("uid", u.getInt("id")).put("id", u.getInt("id")).put("account", u.optString("account"))
                .put("name", u.optString("name")).put("cid", u.optInt("cid")).put("cids", list(u, "cids"))
                .put("group", u.optJSONArray("mesh") == null ? "" : join(u.getJSONArray("mesh"))).put("role", roleName).put("power", u.optLong("power"))
                .put("active", on).put("show", u.optBoolean("show", true)).put("chat", u.optInt("chat", 1))
                .put("work", u.optString("work")).put("remark", u.optString("remark")).put("address", u.optString("address"))
                .put("phone", u.optString("phone")).put("timer", u.optLong("timer")).put("ip", u.optString("ip"));
    }

    static JSONObject userModify(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        int uid = p.optInt("uid", p.optInt("id"));
        String account = p.optString("account").trim();
        JSONObject same = db.find("users", "account", account);
        if (same != null && same.getInt("id") != uid)
            return err(EXISTS, "账号已存在");
        JSONObject u = uid > 0 ? db.byId("users", uid) : null;
        if (uid > 0 && u == null)
            return err(NOT_FOUND, "用户不存在");
        if (u == null)
            u = db.save("users", new JSONObject().put("active", true));
        u.put("account", account).put("name", p.optString("name")).put("cid", p.optInt("cid", u.optInt("cid", 1)));
        for (String k : new String[]{"cids", "address", "phone", "role", "power", "remark", "chat", "show", "work"})
            if (p.has(k))
                u.put(k, p.get(k));
        // The rights are kept as "power", which the login hands out at the user's next login.
        return new JSONObject().put("uid", u.getInt("id")).put("id", u.getInt("id"));
    }

    /** Password.gsp: the RSA-encrypted {account, old, new}: the user's own change of password. */
    static JSONObject password(StubServer s, StubServer.Call c) throws Exception {
        JSONObject p = new JSONObject(s.rsa.decrypt(c.body.trim()));
        JSONObject u = s.store.find("users", "account", p.optString("account"));
        if (u == null)
            return err(NO_ACCOUNT, "账号不存在");
        String old = p.optString("old");
        if (!(u.has("passwd") ? u.optString("passwd").equals(old) : u.optString("md5").equalsIgnoreCase(md5(old))))
            return err(WRONG_PASSWORD, "原密码错误");
        u.put("passwd", p.optString("new"));
        u.remove("md5");
        return new JSONObject();
    }
}
