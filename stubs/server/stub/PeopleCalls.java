// Part of the stand-in server (stubs/): the calls of the people screens: resident.gsp (search,
// load, modify, del, tag, note, contacts, openid, queryName, total, addrAdd, addrUp, addrDel,
// useFamilyAddress), family.gsp (search, create, member, householder, setBB, death, out, to,
// points, addPoint, setExtend), Kinsfolk.gsp, Relation.gsp, extend.gsp, analyse.gsp, e.gsp?a=list
// as ActivityEResident reads it (eType 3), and the json.gsp lookups of their forms that the
// generic lookup can't answer (the units of a building; origin, register and work unit hints).
// Tables (stubs/data/people.json): residents, families, houses, notes, addrs, points, analyses,
// eresidents; each change of a family's people also goes into "moves", which log.gsp?a=total counts.
package stub;

import static stub.StubServer.err;
import static stub.Store.list;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

final class PeopleCalls {
    /** Answer codes; the app shows the "msg" of an answer whose ret is above 0. */
    static final int NOT_FOUND = 6, MISSING = 10, HOUSEHOLDER_NAME = 12, HOUSEHOLDER = 13, HAS_HOUSEHOLDER = 14;
    /** A number already registered: ActivityInput then looks the ID number up (InputSaveCallback). */
    static final int DUPLICATE_ID_CARD = 18;

    /** The text fields of a resident; the screens read each of them with getString. */
    static final String[] TEXTS = {"group", "type", "householder", "relation", "name", "idCard", "gender",
            "origin", "register", "nation", "edu", "marital", "building", "unit", "address", "workunit", "work",
            "father", "mother", "spouse", "spouseHis", "phone", "remark", "status"};
    /** What Resident.gsp?a=modify keeps of the record it is sent, besides the texts. */
    static final String[] VALUES = {"birthday", "deathday", "disease", "contacts", "extend", "cid"};

    static void register(StubServer s) {
        Store db = s.store;
        s.on("resident/search", c -> searchResidents(db, c));
        s.on("resident/load", c -> load(db, c));
        s.on("resident/modify", c -> modify(db, c));
        s.on("resident/del", c -> delete(db, c));
        s.on("resident/tag", c -> {
            JSONObject r = db.byId("residents", c.params.optInt("id"));
            if (r == null)
                return err(NOT_FOUND, "该居民不存在");
            return new JSONObject().put("tag", tags(db, 0, r.getInt("id"))).put("tagMZ", list(r, "tagMZ"));
        });
        s.on("resident/note", c -> note(db, c));
        s.on("resident/contacts", c -> {
            JSONObject r = db.byId("residents", c.params.optInt("id"));
            if (r == null)
                return err(NOT_FOUND, "该居民不存在");
            r.put("contacts", c.params.optJSONObject("contacts") == null ? new JSONObject() : c.params.getJSONObject("contacts"));
            return new JSONObject();
        });
        s.on("resident/openid", c -> {
            JSONObject r = db.byId("residents", c.params.optInt("id"));
            if (r == null)
                return err(NOT_FOUND, "该居民不存在");
            if (r.optString("idCard").isEmpty())
                return err(MISSING, "输入身份证号后可绑定");
            r.put("openid", c.params.optString("openid"));
            return new JSONObject();
        });
        s.on("resident/queryName", c -> queryName(db, c));
        s.on("resident/total", c -> total(db, c));
        s.on("resident/addrAdd", c -> addAddress(db, c));
        s.on("resident/addrUp", c -> {
            JSONObject a = db.byId("addrs", c.params.optInt("id"));
            JSONObject r = db.byId("residents", c.params.optInt("rid"));
            if (a == null || r == null || a.optInt("rid") != r.optInt("id"))
                return err(NOT_FOUND, "该地址不存在");
            for (String k : new String[]{"building", "unit", "address"})
                r.put(k, a.optString(k));
            db.remove("addrs", a.getInt("id"));
            return new JSONObject();
        });
        s.on("resident/addrDel", c -> {
            JSONObject a = db.byId("addrs", c.params.optInt("id"));
            if (a == null || a.optInt("rid") != c.params.optInt("rid"))
                return err(NOT_FOUND, "该地址不存在");
            db.remove("addrs", a.getInt("id"));
            return new JSONObject();
        });
        s.on("resident/useFamilyAddress", c -> {
            JSONObject r = db.byId("residents", c.params.optInt("id"));
            JSONObject f = db.byId("families", c.params.optInt("fid"));
            if (r == null || f == null || r.optInt("fid") != f.optInt("id"))
                return err(NOT_FOUND, "该成员不在本户");
            JSONObject out = new JSONObject();
            for (String k : new String[]{"group", "building", "unit", "address"}) {
                r.put(k, f.optString(k));
                out.put(k, f.optString(k));
            }
            return out;
        });

        s.on("family/search", c -> searchFamilies(db, c));
        s.on("family/member", c -> members(db, c));
        s.on("family/create", c -> newFamily(db, c));
        s.on("family/householder", c -> householder(db, c));
        s.on("family/setBB", c -> {
            JSONObject f = db.byId("families", c.params.optInt("fid"));
            if (f == null)
                return err(NOT_FOUND, "该户不存在");
            f.put("bb", c.params.optJSONObject("bb") == null ? new JSONObject() : c.params.getJSONObject("bb"));
            return new JSONObject();
        });
        s.on("family/death", c -> death(db, c));
        s.on("family/out", c -> moveOut(db, c));
        s.on("family/to", c -> moveTo(db, c));
        s.on("family/points", c -> points(db, c));
        s.on("family/addPoint", c -> addPoint(db, c));
        s.on("family/setExtend", c -> {
            JSONObject f = db.byId("families", c.params.optInt("id"));
            if (f == null)
                return err(NOT_FOUND, "该户不存在");
            f.put("extend", c.params.optJSONObject("extend") == null ? new JSONObject() : c.params.getJSONObject("extend"));
            return new JSONObject();
        });
        s.on("kinsfolk", c -> kinsfolk(db, c));
        s.on("relation", c -> relation(db, c));
        s.on("extend/resident", c -> extend(db, "residents", c));
        s.on("extend/family", c -> extend(db, "families", c));
        s.on("analyse", c -> analyse(db, c));
        s.on("e/list", c -> eResidents(db, c));
        s.on("json/unit", c -> units(db, c));
        for (String field : new String[]{"origin", "register", "workunit"})
            s.on("json/" + field, c -> hints(db, c, field));
    }

    // ---- helpers ---------------------------------------------------------------------------------

    /** The settings the app gets (setup.gsp's "setup", or json.gsp?a=setup from the lookups). */
    static JSONObject setup(Store db) throws Exception {
        JSONObject out = new JSONObject(), lookups = db.data.optJSONObject("lookups");
        if (lookups != null && lookups.optJSONObject("setup") != null)
            StubServer.merge(out, lookups.getJSONObject("setup"));
        if (db.data.optJSONObject("setup") != null)
            StubServer.merge(out, db.data.getJSONObject("setup"));
        return out;
    }

    /** The relation texts of the setup ("relation" {householder, spouses, parents...}). */
    static String relationText(Store db, String key, String fallback) throws Exception {
        JSONObject r = setup(db).optJSONObject("relation");
        return r == null ? fallback : r.optString(key, fallback);
    }

    static List<String> relationList(Store db, String key, String... fallback) throws Exception {
        JSONObject r = setup(db).optJSONObject("relation");
        JSONArray a = r == null ? null : r.optJSONArray(key);
        List<String> out = new ArrayList<>();
        if (a == null)
            out.addAll(List.of(fallback));
        else
            for (int i = 0; i < a.length(); i++)
                out.add(a.optString(i));
        return out;
    }

    static String householderRelation(Store db) throws Exception {
        return relationText(db, "householder", "户主");
    }

    static String male(Store db) throws Exception {
        return setup(db).optString("male", "男");
    }

    static String deathStatus(Store db) throws Exception {
        return setup(db).optString("deathStatus", "死亡");
    }

    /** The tags of a resident (family 0) or a family (1): the "tagged" records that tag.gsp keeps. */
    static JSONArray tags(Store db, int family, int id) throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject t : db.all("tagged"))
            if (t.optInt("family", t.optBoolean("family") ? 1 : 0) == family && t.optInt("rid") == id
                    && !names.contains(t.optString("tag")))
                names.add(t.optString("tag"));
        return new JSONArray(names);
    }

    static LocalDate date(String text) {
        try {
            return text == null || text.length() < 10 ? null : LocalDate.parse(text.substring(0, 10));
        } catch (Exception e) {
            return null;
        }
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static int cid(StubServer.Call c) {
        if (c.user != null && c.user.optInt("cid") > 0)
            return c.user.optInt("cid");
        return 1;
    }

    /** A change of people that log.gsp?a=total counts (kind: in, out, birth, death). */
    static void move(Store db, String kind, JSONObject r, String remark) throws Exception {
        db.save("moves", new JSONObject().put("date", today()).put("kind", kind).put("rid", r.optInt("id"))
                .put("fid", r.optInt("fid")).put("name", r.optString("name")).put("remark", remark));
    }

    /** The page ("page" from 1, "rows" a page; no rows: all) of a list, sorted by "sort" ("name desc"). */
    static JSONArray page(List<JSONObject> all, JSONObject p) {
        String sort = p.optString("sort", "id asc").trim();
        if (!sort.isEmpty()) {
            String[] parts = sort.split("\\s+");
            String key = parts[0];
            Comparator<JSONObject> by = (a, b) -> {
                Object x = a.opt(key), y = b.opt(key);
                if (x instanceof Number && y instanceof Number)
                    return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                return String.valueOf(x == null ? "" : x).compareTo(String.valueOf(y == null ? "" : y));
            };
            all.sort(parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? by.reversed() : by);
        }
        int rows = p.optInt("rows", 0), pageNo = Math.max(1, p.optInt("page", 1));
        JSONArray out = new JSONArray();
        int from = rows > 0 ? (pageNo - 1) * rows : 0, to = rows > 0 ? Math.min(all.size(), from + rows) : all.size();
        for (int i = from; i < to; i++)
            out.put(all.get(i));
        return out;
    }

    // ---- residents -------------------------------------------------------------------------------

    /** A resident as the screens read it: every text present, the householder of its family, ages. */
    static JSONObject view(Store db, JSONObject r) throws Exception {
        JSONObject v = Store.copy(r);
        for (String k : TEXTS)
            if (!v.has(k) || v.isNull(k))
                v.put(k, "");
        v.put("id", r.optInt("id")).put("fid", r.optInt("fid")).put("cid", r.optInt("cid", 1)).put("active", r.optInt("active", 1));
        JSONObject family = db.byId("families", r.optInt("fid"));
        if (family != null)
            v.put("householder", family.optString("name"));
        if (!v.has("disease"))
            v.put("disease", new JSONArray());
        if (!v.has("contacts"))
            v.put("contacts", new JSONObject());
        // Present only with a value: a "deathday" makes the resident screen show a death.
        for (String k : new String[]{"birthday", "deathday", "destroy", "create", "openid"})
            if (v.optString(k).isEmpty())
                v.remove(k);
        LocalDate birth = date(v.optString("birthday")), death = date(v.optString("deathday"));
        if (birth != null) {
            String age = String.valueOf(Period.between(birth, death != null ? death : LocalDate.now()).getYears());
            v.put("age", age);
            if (death != null)
                v.put("dieAge", age);
        }
        if (death != null)
            v.put("death", "已故" + Period.between(death, LocalDate.now()).getYears() + "年");
        v.remove("extend");
        v.remove("tagMZ");
        // The resident's photo (image.gsp?a=upload with table "photo"): its picture id.
        for (JSONObject i : db.where("images", "fid", r.optInt("id")))
            if (i.optString("t").equals("photo"))
                v.put("photo", i.getInt("id"));
        return v;
    }

    static List<JSONObject> views(Store db, List<JSONObject> records) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : records)
            out.add(view(db, r));
        return out;
    }

    /**
     * The filter of the resident search (ResidentSearchForm.buildQuery, ActivityPersonal): "active"
     * is the position of 在册/全部/注销, lists are matched whole, texts by part, dates by [from, to].
     */
    static boolean matches(JSONObject r, JSONObject q) {
        if (q == null)
            return true;
        int active = q.optInt("active", 1);
        if (active == 0 && r.optInt("active", 1) == 0 || active == 2 && r.optInt("active", 1) != 0)
            return false;
        if (q.has("cid") && q.optInt("cid") != r.optInt("cid", 1))
            return false;
        for (String k : new String[]{"group", "status", "type", "gender", "marital", "edu", "nation"})
            if (!q.optString(k).isEmpty() && !q.optString(k).equals(r.optString(k)))
                return false;
        for (String k : new String[]{"name", "idCard", "phone", "origin", "register", "address", "building", "workunit", "work"})
            if (!q.optString(k).isEmpty() && !r.optString(k).contains(q.optString(k)))
                return false;
        for (String k : new String[]{"birthday", "deathday"}) {
            JSONArray range = q.optJSONArray(k);
            if (range == null)
                continue;
            String v = r.optString(k);
            if (v.isEmpty() || v.compareTo(range.optString(0)) < 0 || v.substring(0, Math.min(10, v.length())).compareTo(range.optString(1)) > 0)
                return false;
        }
        JSONArray want = q.optJSONArray("disease");
        if (want != null && want.length() > 0) {
            JSONArray has = r.optJSONArray("disease");
            boolean any = false;
            for (int i = 0; has != null && i < has.length(); i++)
                for (int j = 0; j < want.length(); j++)
                    any |= has.optString(i).equals(want.optString(j));
            if (!any)
                return false;
        }
        return true;
    }

    static List<JSONObject> found(Store db, JSONObject q) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : db.all("residents"))
            if (matches(r, q))
                out.add(r);
        return out;
    }

    /** resident.gsp?a=search: {page, rows, sort, search{...}} to {total, male, female, rows}. */
    static JSONObject searchResidents(Store db, StubServer.Call c) throws Exception {
        List<JSONObject> hits = views(db, found(db, c.params.optJSONObject("search")));
        int men = 0;
        for (JSONObject r : hits)
            if (r.optString("gender").equals(male(db)))
                men++;
        return new JSONObject().put("total", hits.size()).put("male", men).put("female", hits.size() - men)
                .put("rows", page(hits, c.params));
    }

    /** resident.gsp?a=total (ActivityTotal): {search} to {user: {all, male, female}}. */
    static JSONObject total(Store db, StubServer.Call c) throws Exception {
        List<JSONObject> hits = found(db, c.params.optJSONObject("search"));
        int men = 0, women = 0;
        String female = setup(db).optString("female", "女");
        for (JSONObject r : hits)
            if (r.optString("gender").equals(male(db)))
                men++;
            else if (r.optString("gender").equals(female))
                women++;
        return new JSONObject().put("user", new JSONObject().put("all", String.valueOf(hits.size()))
                .put("male", String.valueOf(men)).put("female", String.valueOf(women)));
    }

    /** resident.gsp?a=queryName: the people of a name, ID number or phone, but the one being edited. */
    static JSONObject queryName(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        String name = p.optString("name").trim(), idCard = p.optString("idCard").trim(), phone = p.optString("phone").trim();
        List<JSONObject> hits = new ArrayList<>();
        if (!name.isEmpty() || !idCard.isEmpty() || !phone.isEmpty())
            for (JSONObject r : db.all("residents")) {
                if (p.optInt("id") > 0 && r.optInt("id") == p.optInt("id"))
                    continue;
                if ((name.isEmpty() || r.optString("name").contains(name))
                        && (idCard.isEmpty() || r.optString("idCard").equalsIgnoreCase(idCard))
                        && (phone.isEmpty() || r.optString("phone").contains(phone)))
                    hits.add(view(db, r));
            }
        return new JSONObject().put("total", hits.size()).put("rows", Store.array(hits));
    }

    /** Resident.gsp?a=load: {user, notes (newest first), addr} and the family's bb contact. */
    static JSONObject load(Store db, StubServer.Call c) throws Exception {
        JSONObject r = db.byId("residents", c.params.optInt("id"));
        if (r == null)
            return err(NOT_FOUND, "该居民不存在");
        JSONObject user = view(db, r);
        JSONObject family = db.byId("families", r.optInt("fid"));
        if (family != null && family.optJSONObject("bb") != null)
            user.put("bb", family.getJSONObject("bb"));
        // The photo that image.gsp?a=upload keeps for the resident (table "photo"), by its id.
        for (JSONObject image : db.where("images", "fid", r.getInt("id")))
            if (image.optString("t").equals("photo"))
                user.put("photo", image.getInt("id"));
        List<JSONObject> notes = db.where("notes", "rid", r.getInt("id"));
        notes.sort((a, b) -> Long.compare(b.optLong("timer"), a.optLong("timer")));
        return new JSONObject().put("user", user).put("notes", Store.array(notes))
                .put("addr", Store.array(db.where("addrs", "rid", r.getInt("id"))));
    }

    /**
     * Resident.gsp?a=modify (ActivityInput): the new or changed record; "fid" 0 sets up a new
     * household with this resident as its householder, "addType" (birth, in) registers the move.
     * Answers {id, fid}.
     */
    static JSONObject modify(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        int id = p.optInt("id");
        JSONObject old = id > 0 ? db.byId("residents", id) : null;
        if (id > 0 && old == null)
            return err(NOT_FOUND, "该居民不存在");
        JSONObject now = old == null ? new JSONObject() : Store.copy(old);
        for (String k : TEXTS)
            if (p.has(k))
                now.put(k, p.optString(k).trim());
        for (String k : VALUES)
            if (p.has(k))
                now.put(k, p.get(k));
        if (p.has("fid"))
            now.put("fid", p.optInt("fid"));
        String hr = householderRelation(db), name = now.optString("name"), relation = now.optString("relation");
        if (name.isEmpty())
            return err(MISSING, "请输入姓名");
        if (now.optString("gender").isEmpty())
            return err(MISSING, "请选择性别");
        if (relation.isEmpty())
            return err(MISSING, "请选择与户主关系");
        if (now.optString("building").isEmpty())
            return err(MISSING, "请输入楼栋");
        if (now.optString("address").isEmpty())
            return err(MISSING, "请输入住所地址");
        int fid = now.optInt("fid");
        JSONObject family = fid > 0 ? db.byId("families", fid) : null;
        if (fid > 0 && family == null)
            return err(NOT_FOUND, "该户不存在");
        String householder = now.optString("householder"), addType = p.optString("addType");
        // A record that left (moved out, died) keeps its old relation unless it comes back in.
        boolean registered = old == null || old.optInt("active", 1) > 0 || !addType.isEmpty();
        if (family != null && !registered) {
            householder = family.optString("name");
        } else if (family != null) {
            if (!householder.isEmpty() && !householder.equals(family.optString("name")))
                return err(HOUSEHOLDER_NAME, "户主姓名与本户户主（" + family.optString("name") + "）不一致");
            householder = family.optString("name");
            if (relation.equals(hr)) {
                for (JSONObject m : db.where("residents", "fid", fid))
                    if (m.optInt("id") != id && m.optInt("active", 1) > 0 && m.optString("relation").equals(hr))
                        return err(HAS_HOUSEHOLDER, "本户已有户主" + m.optString("name"));
                if (!name.equals(householder))
                    return err(HOUSEHOLDER, "与户主关系为户主时，姓名必须与户主姓名一致");
            }
        } else {
            if (householder.isEmpty())
                return err(MISSING, "请输入户主姓名");
            if (!relation.equals(hr))
                return err(HOUSEHOLDER, "新立户时与户主关系须为" + hr);
            if (!name.equals(householder))
                return err(HOUSEHOLDER, "与户主关系为户主时，姓名必须与户主姓名一致");
        }
        String idCard = now.optString("idCard");
        if (!idCard.isEmpty())
            for (JSONObject r : db.where("residents", "idCard", idCard))
                if (r.optInt("id") != id)
                    return err(DUPLICATE_ID_CARD, "身份证号" + idCard + "已登记（" + r.optString("name") + "）");

        if (family == null) {
            family = db.save("families", new JSONObject().put("cid", now.optInt("cid", cid(c))).put("name", name)
                    .put("group", now.optString("group")).put("type", now.optString("type"))
                    .put("building", now.optString("building")).put("unit", now.optString("unit"))
                    .put("address", now.optString("address")).put("active", 1)
                    .put("bb", new JSONObject()).put("extend", new JSONObject()));
            now.put("fid", family.getInt("id"));
        }
        if (registered)
            family.put("active", 1);
        now.put("householder", family.optString("name"));
        boolean comesIn = old == null || !addType.isEmpty() && old.optInt("active", 1) == 0;
        if (old == null) {
            now.put("cid", now.optInt("cid", cid(c))).put("active", 1).put("status", "").put("create", today())
                    .put("tagMZ", new JSONArray());
            if (!now.has("contacts"))
                now.put("contacts", new JSONObject());
        } else if (comesIn) {
            now.put("active", 1).put("status", "").put("destroy", "");
        }
        int oldFid = old == null ? 0 : old.optInt("fid");
        JSONObject saved = db.save("residents", now);
        if (oldFid > 0 && oldFid != saved.getInt("fid"))
            closeIfEmpty(db, oldFid);
        if (comesIn && !addType.isEmpty())
            move(db, addType.equals("birth") ? "birth" : "in", saved, p.optString("note"));
        return new JSONObject().put("id", saved.getInt("id")).put("fid", saved.getInt("fid"));
    }

    /** Resident.gsp?a=del: the record goes, with its notes and addresses. */
    static JSONObject delete(Store db, StubServer.Call c) throws Exception {
        JSONObject r = db.byId("residents", c.params.optInt("id"));
        if (r == null)
            return err(NOT_FOUND, "该居民不存在");
        int id = r.getInt("id");
        db.remove("residents", id);
        for (String table : new String[]{"notes", "addrs", "tagged"})
            for (JSONObject x : db.where(table, "rid", id))
                if (!table.equals("tagged") || x.optInt("family", x.optBoolean("family") ? 1 : 0) == 0)
                    db.remove(table, x.getInt("id"));
        closeIfEmpty(db, r.optInt("fid"));
        return new JSONObject();
    }

    /**
     * resident.gsp?a=note: a new note ({note: the record}), an edit ({type, note, timer, oper}) or,
     * with an empty text, the removal of the note "id".
     */
    static JSONObject note(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        int id = p.optInt("id");
        JSONObject old = id > 0 ? db.byId("notes", id) : null;
        if (id > 0 && old == null)
            return err(NOT_FOUND, "该标注不存在");
        String text = p.optString("note").trim();
        if (old != null && text.isEmpty()) {
            db.remove("notes", id);
            return new JSONObject();
        }
        if (db.byId("residents", p.optInt("rid")) == null)
            return err(NOT_FOUND, "该居民不存在");
        if (p.optString("type").isEmpty())
            return err(MISSING, "请选择标注类型");
        if (text.isEmpty())
            return err(MISSING, "请输入标注内容");
        String oper = c.user == null ? "" : c.user.optString("name");
        JSONObject n = new JSONObject().put("rid", p.optInt("rid")).put("type", p.optString("type")).put("note", text)
                .put("oper", oper).put("oid", c.userId()).put("timer", System.currentTimeMillis() / 1000);
        if (old != null) {
            n.put("id", id);
            db.save("notes", n);
            return new JSONObject().put("type", n.getString("type")).put("note", text).put("timer", n.getLong("timer")).put("oper", oper);
        }
        return new JSONObject().put("note", db.save("notes", n));
    }

    static JSONObject addAddress(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        if (db.byId("residents", p.optInt("rid")) == null)
            return err(NOT_FOUND, "该居民不存在");
        for (String k : new String[]{"building", "unit", "address"})
            if (p.optString(k).isEmpty())
                return err(MISSING, k.equals("building") ? "请输入楼栋" : k.equals("unit") ? "请选择一个单元门牌号" : "请输入住所地址");
        JSONObject a = db.save("addrs", new JSONObject().put("rid", p.optInt("rid")).put("building", p.optString("building"))
                .put("unit", p.optString("unit")).put("address", p.optString("address")));
        return new JSONObject().put("id", a.getInt("id"));
    }

    static JSONObject extend(Store db, String table, StubServer.Call c) throws Exception {
        // A household not set up yet (ActivityMember with fid 0) has no values: nothing to answer.
        if (table.equals("families") && c.params.optInt("id") == 0)
            return new JSONObject();
        JSONObject r = db.byId(table, c.params.optInt("id"));
        if (r == null)
            return err(NOT_FOUND, table.equals("families") ? "该户不存在" : "该居民不存在");
        JSONObject e = r.optJSONObject("extend");
        return new JSONObject().put("extend", e == null ? new JSONObject() : e);
    }

    // ---- families --------------------------------------------------------------------------------

    /** The registered people of a family, the householder first. */
    static List<JSONObject> people(Store db, int fid) throws Exception {
        String hr = householderRelation(db);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : db.where("residents", "fid", fid))
            if (r.optInt("active", 1) > 0)
                out.add(r);
        out.sort(Comparator.comparing((JSONObject r) -> !r.optString("relation").equals(hr)).thenComparing(r -> r.optInt("id")));
        return out;
    }

    /** A family without registered people leaves the family lists. */
    static void closeIfEmpty(Store db, int fid) throws Exception {
        JSONObject f = db.byId("families", fid);
        if (f != null && people(db, fid).isEmpty())
            f.put("active", 0);
    }

    static int points(Store db, int fid) throws Exception {
        int sum = 0;
        for (JSONObject p : db.where("points", "fid", fid))
            sum += p.optInt("pt");
        return sum;
    }

    /** A family as the lists read it: householder "name", counts "member", "male", "female". */
    static JSONObject familyView(Store db, JSONObject f) throws Exception {
        JSONObject v = Store.copy(f, "id", "cid", "group", "type", "name", "phone", "address", "building", "unit", "hid");
        for (String k : new String[]{"group", "type", "name", "phone", "address", "building", "unit"})
            if (!v.has(k))
                v.put(k, "");
        List<JSONObject> people = people(db, f.getInt("id"));
        int men = 0;
        StringBuilder names = new StringBuilder();
        for (JSONObject r : people) {
            if (r.optString("gender").equals(male(db)))
                men++;
            names.append(names.length() > 0 ? "、" : "").append(r.optString("name"));
            if (r.optString("relation").equals(householderRelation(db)) && v.optString("phone").isEmpty())
                v.put("phone", r.optString("phone"));
        }
        return v.put("cid", f.optInt("cid", 1)).put("member", String.valueOf(people.size())).put("male", String.valueOf(men))
                .put("female", String.valueOf(people.size() - men)).put("members", names.toString());
    }

    /** family.gsp?a=search: {name, building, group, cid, page, rows, sort} to {total, rows}. */
    static JSONObject searchFamilies(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject f : db.all("families")) {
            if (f.optInt("active", 1) == 0)
                continue;
            JSONObject v = familyView(db, f);
            if (!p.optString("name").isEmpty() && !v.optString("name").contains(p.optString("name"))
                    && !v.optString("members").contains(p.optString("name")))
                continue;
            if (!p.optString("building").isEmpty() && !v.optString("address").contains(p.optString("building"))
                    && !v.optString("building").contains(p.optString("building")))
                continue;
            if (!p.optString("group").isEmpty() && !p.optString("group").equals(v.optString("group")))
                continue;
            if (p.has("cid") && p.optInt("cid") != v.optInt("cid"))
                continue;
            hits.add(v);
        }
        return new JSONObject().put("total", hits.size()).put("rows", page(hits, p));
    }

    /** family.gsp?a=member: {total, member, tag, pv (the family's points)}. */
    static JSONObject members(Store db, StubServer.Call c) throws Exception {
        JSONObject f = db.byId("families", c.params.optInt("fid"));
        if (f == null)
            return err(NOT_FOUND, "该户不存在");
        List<JSONObject> people = views(db, people(db, f.getInt("id")));
        JSONObject out = new JSONObject().put("total", people.size()).put("member", Store.array(people))
                .put("tag", tags(db, 1, f.getInt("id")));
        if (setup(db).optBoolean("pointEnabled"))
            out.put("pv", points(db, f.getInt("id")));
        return out;
    }

    /** The registered member "id" of family "fid", or null. */
    static JSONObject member(Store db, int fid, int id) throws Exception {
        JSONObject r = db.byId("residents", id);
        return r != null && r.optInt("fid") == fid && r.optInt("active", 1) > 0 ? r : null;
    }

    /** family.gsp?a=create: the member sets up a household of their own, as its householder. */
    static JSONObject newFamily(Store db, StubServer.Call c) throws Exception {
        JSONObject r = member(db, c.params.optInt("fid"), c.params.optInt("id"));
        if (r == null)
            return err(NOT_FOUND, "该成员不在本户");
        JSONObject f = db.save("families", new JSONObject().put("cid", r.optInt("cid", 1)).put("name", r.optString("name"))
                .put("group", r.optString("group")).put("type", r.optString("type")).put("building", r.optString("building"))
                .put("unit", r.optString("unit")).put("address", r.optString("address")).put("active", 1)
                .put("bb", new JSONObject()).put("extend", new JSONObject()));
        int old = r.optInt("fid");
        r.put("fid", f.getInt("id")).put("relation", householderRelation(db)).put("householder", r.optString("name"));
        closeIfEmpty(db, old);
        return new JSONObject().put("fid", f.getInt("id")).put("msg", r.optString("name") + "新立一户成功，户号" + f.getInt("id"));
    }

    /** family.gsp?a=householder: {fid, to, change: [{id, relation}]}; "to" becomes the householder. */
    static JSONObject householder(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        JSONObject f = db.byId("families", p.optInt("fid"));
        if (f == null)
            return err(NOT_FOUND, "该户不存在");
        JSONArray change = p.optJSONArray("change");
        String hr = householderRelation(db), to = p.optString("to");
        if (change == null || change.length() == 0)
            return err(MISSING, "请指定一名成员为户主");
        JSONObject head = null;
        for (int i = 0; i < change.length(); i++) {
            JSONObject ch = change.getJSONObject(i);
            JSONObject r = member(db, f.getInt("id"), ch.optInt("id"));
            if (r == null)
                return err(NOT_FOUND, "该成员不在本户");
            if (ch.optString("relation").isEmpty())
                return err(MISSING, "请选择" + r.optString("name") + "与户主关系");
            if (ch.optString("relation").equals(hr)) {
                if (head != null)
                    return err(HOUSEHOLDER, "只能指定一名成员为户主");
                head = r;
            }
        }
        if (head == null)
            return err(HOUSEHOLDER, "请指定一名成员为户主");
        if (!head.optString("name").equals(to))
            return err(HOUSEHOLDER_NAME, "新户主姓名与所选成员不一致");
        for (int i = 0; i < change.length(); i++) {
            JSONObject ch = change.getJSONObject(i);
            db.byId("residents", ch.optInt("id")).put("relation", ch.optString("relation")).put("householder", to);
        }
        f.put("name", to).put("phone", head.optString("phone"));
        return new JSONObject();
    }

    /** family.gsp?a=death: {fid, id, day, remark}. */
    static JSONObject death(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        JSONObject r = member(db, p.optInt("fid"), p.optInt("id"));
        if (r == null)
            return err(NOT_FOUND, "该成员不在本户");
        String day = p.optString("day").trim();
        if (date(day) == null)
            return err(MISSING, "请输入死亡日期");
        r.put("active", 0).put("status", deathStatus(db)).put("deathday", day).put("destroy", day);
        move(db, "death", r, p.optString("remark"));
        closeIfEmpty(db, r.optInt("fid"));
        return new JSONObject().put("msg", r.optString("name") + "死亡登记成功");
    }

    /** family.gsp?a=out: {fid, type (0 one, 1 the household, 2 several), id (one or a list), remark}. */
    static JSONObject moveOut(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        int fid = p.optInt("fid");
        List<JSONObject> leaving = new ArrayList<>();
        JSONArray ids = p.optJSONArray("id");
        if (ids == null)
            ids = new JSONArray().put(p.optInt("id"));
        for (int i = 0; i < ids.length(); i++) {
            JSONObject r = member(db, fid, ids.optInt(i));
            if (r == null)
                return err(NOT_FOUND, "该成员不在本户");
            leaving.add(r);
        }
        if (leaving.isEmpty())
            return err(MISSING, "请选择迁出的成员");
        String status = setup(db).optString("outStatus", "迁出");
        for (JSONObject r : leaving) {
            r.put("active", 0).put("status", status).put("destroy", today());
            move(db, "out", r, p.optString("remark"));
        }
        closeIfEmpty(db, fid);
        return new JSONObject().put("msg", leaving.size() + "人迁出登记成功");
    }

    /** family.gsp?a=to: {fid, id, fid2, to (its householder), relation}: the member joins family fid2. */
    static JSONObject moveTo(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        JSONObject r = member(db, p.optInt("fid"), p.optInt("id"));
        if (r == null)
            return err(NOT_FOUND, "该成员不在本户");
        JSONObject f = db.byId("families", p.optInt("fid2"));
        if (f == null || f.optInt("active", 1) == 0)
            return err(NOT_FOUND, "迁入的户不存在");
        if (f.getInt("id") == r.optInt("fid"))
            return err(HOUSEHOLDER_NAME, "已在本户");
        if (!p.optString("to").equals(f.optString("name")))
            return err(HOUSEHOLDER_NAME, "户主姓名与该户户主（" + f.optString("name") + "）不一致");
        String relation = p.optString("relation").trim();
        if (relation.isEmpty())
            return err(MISSING, "请输入与户主关系");
        if (relation.equals(householderRelation(db)))
            return err(HAS_HOUSEHOLDER, "该户已有户主" + f.optString("name"));
        int old = r.optInt("fid");
        r.put("fid", f.getInt("id")).put("relation", relation).put("householder", f.optString("name"));
        closeIfEmpty(db, old);
        return new JSONObject().put("msg", r.optString("name") + "已迁入" + f.optString("name") + "家");
    }

    /** family.gsp?a=points: {fid, rows} to {total, rows: [{name, note, pt, pts}]}, newest first. */
    static JSONObject points(Store db, StubServer.Call c) throws Exception {
        int fid = c.params.optInt("fid");
        if (db.byId("families", fid) == null)
            return err(NOT_FOUND, "该户不存在");
        List<JSONObject> rows = db.where("points", "fid", fid);
        rows.sort((a, b) -> b.optInt("id") - a.optInt("id"));
        return new JSONObject().put("total", rows.size()).put("rows", page(new ArrayList<>(rows), new JSONObject()
                .put("rows", c.params.optInt("rows")).put("sort", "id desc")));
    }

    /** family.gsp?a=addPoint: {rid, fid, note, pt}; "pts" is the family's points after it. */
    static JSONObject addPoint(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        JSONObject r = member(db, p.optInt("fid"), p.optInt("rid"));
        if (r == null)
            return err(NOT_FOUND, "该成员不在本户");
        if (p.optString("note").trim().isEmpty())
            return err(MISSING, "请输入增减原因");
        if (p.optInt("pt") == 0)
            return err(MISSING, "请输入积分");
        int pts = points(db, p.optInt("fid")) + p.optInt("pt");
        JSONObject point = db.save("points", new JSONObject().put("fid", p.optInt("fid")).put("rid", r.getInt("id"))
                .put("name", r.optString("name")).put("note", p.optString("note").trim()).put("pt", p.optInt("pt"))
                .put("pts", pts).put("timer", System.currentTimeMillis() / 1000)
                .put("oper", c.user == null ? "" : c.user.optString("name")));
        return new JSONObject().put("id", point.getInt("id")).put("pts", pts);
    }

    // ---- kinsfolk and relations ------------------------------------------------------------------

    /**
     * Kinsfolk.gsp {id, fid}: the resident ("本人", first: the screen takes the spouse's name from
     * the first row) and the people named as their spouse, former spouse, parents, children and
     * siblings, each with "rela".
     */
    static JSONObject kinsfolk(Store db, StubServer.Call c) throws Exception {
        JSONObject me = db.byId("residents", c.params.optInt("id"));
        if (me == null)
            return err(NOT_FOUND, "该居民不存在");
        Map<Integer, JSONObject> rows = new LinkedHashMap<>();
        rows.put(me.getInt("id"), view(db, me).put("rela", "本人"));
        String name = me.optString("name"), father = me.optString("father"), mother = me.optString("mother");
        String[][] named = {{me.optString("spouse"), "配偶"}, {me.optString("spouseHis"), "配偶"}, {father, "父亲"}, {mother, "母亲"}};
        for (String[] n : named)
            if (!n[0].isEmpty())
                for (JSONObject r : db.where("residents", "name", n[0]))
                    rows.putIfAbsent(r.getInt("id"), view(db, r).put("rela", n[1]));
        for (JSONObject r : db.all("residents")) {
            if (r.optString("father").equals(name) || r.optString("mother").equals(name))
                rows.putIfAbsent(r.getInt("id"), view(db, r).put("rela", "子女"));
            else if (!father.isEmpty() && r.optString("father").equals(father) || !mother.isEmpty() && r.optString("mother").equals(mother))
                rows.putIfAbsent(r.getInt("id"), view(db, r).put("rela", "兄弟姐妹"));
        }
        return new JSONObject().put("rows", new JSONArray(rows.values()));
    }

    /**
     * Relation.gsp {fid, type, name (the householder), gender}: the father, mother and spouse that
     * follow for someone who is the householder (-1), a child (0), a parent (1) or a sibling (2) of
     * the householder, from the family's records.
     */
    static JSONObject relation(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        int fid = p.optInt("fid"), type = p.optInt("type");
        String hr = householderRelation(db), name = p.optString("name"), male = male(db);
        JSONObject out = new JSONObject();
        List<JSONObject> people = fid > 0 ? people(db, fid) : new ArrayList<>();
        JSONObject head = null;
        for (JSONObject r : people)
            if (r.optString("relation").equals(hr))
                head = r;
        if (type == -1) {
            List<String> parents = relationList(db, "parents", "父母", "父亲", "母亲");
            List<String> spouses = relationList(db, "spouses", "配偶");
            for (JSONObject r : people) {
                String rel = r.optString("relation");
                if (parents.contains(rel))
                    out.put(r.optString("gender").equals(male) ? "father" : "mother", r.optString("name"));
                else if (spouses.contains(rel))
                    out.put("spouse", r.optString("name"));
            }
            return out;
        }
        if (head == null)
            for (JSONObject r : db.where("residents", "name", name))
                if (r.optInt("active", 1) > 0 && r.optString("relation").equals(hr))
                    head = r;
        if (head == null)
            return out;
        switch (type) {
            case 0: {
                boolean isMan = head.optString("gender").equals(male);
                String other = head.optString("spouse");
                out.put(isMan ? "father" : "mother", head.optString("name"));
                if (!other.isEmpty())
                    out.put(isMan ? "mother" : "father", other);
                break;
            }
            case 1: {
                String f = head.optString("father"), m = head.optString("mother"), g = p.optString("gender");
                if (!g.isEmpty() && !m.isEmpty() && g.equals(male))
                    out.put("spouse", m);
                else if (!g.isEmpty() && !f.isEmpty() && !g.equals(male))
                    out.put("spouse", f);
                else if (f.isEmpty() != m.isEmpty())
                    out.put("spouse", f.isEmpty() ? m : f);
                break;
            }
            case 2:
                if (!head.optString("father").isEmpty())
                    out.put("father", head.optString("father"));
                if (!head.optString("mother").isEmpty())
                    out.put("mother", head.optString("mother"));
                break;
            default:
                break;
        }
        return out;
    }

    // ---- analysis --------------------------------------------------------------------------------

    static final String[] AGES = {"0-6岁", "7-17岁", "18-34岁", "35-59岁", "60-79岁", "80岁以上"};
    static final int[] AGE_FROM = {0, 7, 18, 35, 60, 80};

    /**
     * analyse.gsp, by "a": history ({rows: [{id, d}]}), analyse (the registered residents on
     * "date" by age, nation, education and type, each category {name, m, f}, as echarts.html
     * draws them; a saved analysis of an earlier day is answered as saved), save ({date, data} to
     * {id}), del / delete ({id}).
     */
    static JSONObject analyse(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        switch (c.action) {
            case "history": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject a : db.all("analyses"))
                    rows.add(new JSONObject().put("id", a.getInt("id")).put("d", a.optString("date")));
                rows.sort((a, b) -> b.optString("d").compareTo(a.optString("d")));
                return new JSONObject().put("rows", Store.array(rows));
            }
            case "analyse": {
                String day = p.optString("date").trim();
                LocalDate on = date(day);
                if (on == null)
                    return err(MISSING, "请输入日期");
                JSONObject saved = db.find("analyses", "date", on.toString());
                if (saved != null && on.isBefore(LocalDate.now()) && saved.optJSONObject("data") != null)
                    return Store.copy(saved.getJSONObject("data")).put("date", on.toString());
                return count(db, on);
            }
            case "save": {
                LocalDate on = date(p.optString("date"));
                if (on == null || p.optJSONObject("data") == null)
                    return err(MISSING, "请先分析");
                JSONObject data = Store.copy(p.getJSONObject("data"));
                data.remove("ret");
                JSONObject saved = db.find("analyses", "date", on.toString());
                JSONObject rec = new JSONObject().put("date", on.toString()).put("data", data);
                if (saved != null)
                    rec.put("id", saved.getInt("id"));
                return new JSONObject().put("id", db.save("analyses", rec).getInt("id"));
            }
            case "del":
            case "delete":
                if (!db.remove("analyses", p.optInt("id")))
                    return err(NOT_FOUND, "该统计不存在");
                return new JSONObject();
            default:
                return err(404, "no such call: analyse.gsp?a=" + c.action);
        }
    }

    static JSONObject count(Store db, LocalDate on) throws Exception {
        String male = male(db);
        Map<String, Map<String, int[]>> by = new LinkedHashMap<>();
        for (String k : new String[]{"age", "nation", "edu", "type"}) {
            Map<String, int[]> m = new LinkedHashMap<>();
            if (k.equals("age"))
                for (String a : AGES)
                    m.put(a, new int[2]);
            else {
                JSONObject lookups = db.data.optJSONObject("lookups");
                JSONArray known = lookups == null ? null : lookups.optJSONArray(k);
                for (int i = 0; known != null && i < known.length(); i++)
                    if (known.opt(i) instanceof String)
                        m.put(known.getString(i), new int[2]);
            }
            by.put(k, m);
        }
        for (JSONObject r : db.all("residents")) {
            LocalDate created = date(r.optString("create")), gone = date(r.optString("destroy"));
            LocalDate born = date(r.optString("birthday"));
            boolean there = (created == null || !created.isAfter(on)) && (born == null || !born.isAfter(on))
                    && (r.optInt("active", 1) > 0 ? true : gone != null && gone.isAfter(on));
            if (!there)
                continue;
            int g = r.optString("gender").equals(male) ? 0 : 1;
            String age = "未知";
            if (born != null) {
                int years = Period.between(born, on).getYears();
                for (int i = 0; i < AGES.length; i++)
                    if (years >= AGE_FROM[i])
                        age = AGES[i];
            }
            String[][] keys = {{"age", age}, {"nation", r.optString("nation")}, {"edu", r.optString("edu")}, {"type", r.optString("type")}};
            for (String[] k : keys)
                by.get(k[0]).computeIfAbsent(k[1].isEmpty() ? "未填" : k[1], x -> new int[2])[g]++;
        }
        JSONObject out = new JSONObject().put("date", on.toString());
        for (Map.Entry<String, Map<String, int[]>> e : by.entrySet()) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, int[]> cat : e.getValue().entrySet())
                list.put(new JSONObject().put("name", cat.getKey()).put("m", cat.getValue()[0]).put("f", cat.getValue()[1]));
            out.put(e.getKey(), list);
        }
        return out;
    }

    // ---- e.gsp?a=list for ActivityEResident ------------------------------------------------------

    /**
     * The residents that people reported themselves (table "eresidents"), for ActivityEResident:
     * {eType 3, state (-1 all, 0 new, 1 adopted, 3 discarded), page, rows} to {total, rows}. The
     * lists of the other e.gsp callers (other eType) are WorkCalls.events.
     */
    static JSONObject eResidents(Store db, StubServer.Call c) throws Exception {
        JSONObject p = c.params;
        if (p.optInt("eType") != 3)
            return WorkCalls.events(db, c);
        int state = p.optInt("state", -1);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : db.all("eresidents"))
            if (state < 0 || e.optInt("state") == state)
                rows.add(e);
        return new JSONObject().put("total", rows.size()).put("rows", page(rows, new JSONObject()
                .put("page", p.optInt("page", 1)).put("rows", p.optInt("rows")).put("sort", "id desc")));
    }

    // ---- json.gsp lookups of the people forms ----------------------------------------------------

    /**
     * json.gsp?a=unit&q=building: the units ("unit", texts) of the building, from the houses and
     * the addresses of residents, families and their extra addresses; "data" keeps the units
     * records whose name holds q, as the generic lookup answers.
     */
    static JSONObject units(Store db, StubServer.Call c) throws Exception {
        String building = c.params.optString("q").trim();
        TreeSet<String> units = new TreeSet<>();
        for (String table : new String[]{"houses", "residents", "families", "addrs"})
            for (JSONObject r : db.where(table, "building", building))
                if (!r.optString("unit").isEmpty())
                    units.add(r.optString("unit"));
        for (JSONObject u : db.where("units", "building", building))
            units.add(u.optString("unit", u.optString("name")));
        units.remove("");
        JSONArray data = new JSONArray();
        for (JSONObject u : db.search("units", building, "name", "address"))
            data.put(u);
        return new JSONObject().put("unit", new JSONArray(units)).put("data", data);
    }

    /** json.gsp?a=origin|register|workunit&q=: the known values holding q, as {rows: [{v}]}. */
    static JSONObject hints(Store db, StubServer.Call c, String field) throws Exception {
        String q = c.params.optString("q").trim();
        TreeSet<String> values = new TreeSet<>();
        for (JSONObject r : db.all("residents"))
            values.add(r.optString(field));
        if (field.equals("workunit")) {
            for (JSONObject u : db.all("units"))
                values.add(u.optString("name"));
            for (JSONObject f : db.all("families"))
                if (f.optJSONObject("bb") != null)
                    values.add(f.getJSONObject("bb").optString("unit"));
        }
        JSONObject lookups = db.data.optJSONObject("lookups");
        JSONArray known = lookups == null ? null : lookups.optJSONArray(field);
        for (int i = 0; known != null && i < known.length(); i++)
            values.add(known.optString(i));
        JSONArray rows = new JSONArray();
        for (String v : values)
            if (!v.isEmpty() && v.contains(q))
                rows.put(new JSONObject().put("v", v));
        return new JSONObject().put("rows", rows);
    }
}
