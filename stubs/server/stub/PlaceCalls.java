// Part of the stand-in server (stubs/): the calls of the place screens (building.gsp, unit.gsp,
// house.gsp, place.gsp, lease.gsp, car.gsp, block.gsp, land.gsp, crop.gsp, fy.gsp, opi.gsp,
// inout.gsp, mesh.gsp) and the json.gsp lookups built from their tables ("building", "unit").
// Tables (stubs/data/places.json): buildings (the tree: pid, n, t, s = short name, unit = its
// units), houses, places, placeAddrs, employees, leases, cars, lands, blocks, crops, fys, mes,
// bzTypes, opis, mcis, inouts, meshBinds, unitNotes. It reads the people tables (residents,
// families, notes) and the users of seed.json. A building is named by the names of its tree path
// joined without "/" ("一组" + "1幢" gives "一组1幢"), as the records store it.
package stub;

import static stub.StubServer.err;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class PlaceCalls {
    /** Leases whose term ends within these days count as ending soon (lease.gsp?a=task). */
    static final int TERM_DAYS = 30;

    static void register(StubServer s) {
        Store db = s.store;

        // ---- buildings and units ---------------------------------------------------------------
        s.on("building/tree", c -> new JSONObject().put("rows", tree(db, 0)));
        s.on("json/building", c -> new JSONObject().put("building",
                new JSONObject().put("tree", tree(db, 0)).put("short", shortNames(db))));
        s.on("building/add", c -> {
            JSONObject node = new JSONObject().put("pid", c.params.optInt("pid")).put("n", c.params.getString("n"))
                    .put("t", c.params.optInt("t")).put("unit", new JSONArray());
            return new JSONObject().put("id", db.save("buildings", node).getInt("id"));
        });
        s.on("building/edit", c -> {
            JSONObject node = db.byId("buildings", c.params.getInt("id"));
            if (node == null)
                return err(6, "楼栋不存在");
            node.put("n", c.params.getString("n")).put("t", c.params.optInt("t"));
            return new JSONObject();
        });
        s.on("building/del", c -> {
            removeBuilding(db, c.params.getInt("id"));
            return new JSONObject();
        });
        s.on("building/short", c -> {
            // {n, s} sets the short name of the buildings named n; without s it is removed.
            for (JSONObject node : db.where("buildings", "n", c.params.getString("n")))
                if (c.params.optString("s").isEmpty())
                    node.remove("s");
                else
                    node.put("s", c.params.getString("s"));
            return new JSONObject();
        });
        s.on("building/unit", c -> {
            JSONObject node = db.byId("buildings", c.params.getInt("id"));
            return new JSONObject().put("unit", node == null ? new JSONArray() : node.optJSONArray("unit"));
        });
        s.on("unit/set", c -> {
            JSONObject node = db.byId("buildings", c.params.getInt("id"));
            if (node == null)
                return err(6, "楼栋不存在");
            node.put("unit", c.params.optJSONArray("unit") == null ? new JSONArray() : c.params.getJSONArray("unit"));
            return new JSONObject();
        });
        s.on("json/unit", c -> new JSONObject().put("unit", new JSONArray(unitsOf(db, c.params.optString("q")))));
        s.on("unit/list", c -> unitList(db, c.params.optString("building"), null));
        s.on("unit/qrcode", c -> unitList(db, c.params.optString("building"), c.params.optString("unit")));
        s.on("unit/note", c -> {
            // id 0 adds a note to the unit; an id edits it, and an empty text removes it.
            int id = c.params.optInt("id");
            String note = c.params.optString("note");
            if (id > 0 && note.isEmpty()) {
                db.remove("unitNotes", id);
                return new JSONObject().put("id", id);
            }
            JSONObject r = new JSONObject().put("building", plain(c.params.optString("building")))
                    .put("unit", c.params.optString("unit")).put("note", note).put("uid", c.userId());
            if (id > 0)
                r.put("id", id);
            return new JSONObject().put("id", db.save("unitNotes", r).getInt("id"));
        });

        // ---- houses ----------------------------------------------------------------------------
        s.on("house/search", c -> page(houses(db, c), c.params));
        s.on("house/query", c -> page(houses(db, c), c.params));
        s.on("house/load", c -> {
            JSONObject h = db.byId("houses", c.params.getInt("id"));
            return h == null ? err(6, "房屋不存在") : new JSONObject().put("house", houseDetail(db, h));
        });
        s.on("house/modify", c -> {
            JSONObject r = record(c);
            for (String k : new String[]{"family", "place", "lease"})
                r.remove(k);
            // The list shows the owners joined as the screen joins them: "A,B" and "1/3".
            JSONArray owners = r.optJSONArray("owners");
            if (owners != null) {
                StringBuilder names = new StringBuilder(), phones = new StringBuilder();
                for (int i = 0; i < owners.length(); i++) {
                    JSONObject o = owners.getJSONObject(i);
                    names.append(names.length() > 0 ? "," : "").append(o.optString("name"));
                    if (!o.optString("phone").isEmpty())
                        phones.append(phones.length() > 0 ? "/" : "").append(o.optString("phone"));
                }
                r.put("owner", names.toString()).put("phone", phones.toString());
            }
            if (r.has("building") && r.has("unit")) {
                String address = plain(r.optString("building")) + r.optString("unit");
                r.put("building", plain(r.optString("building"))).put("name", address).put("address", address);
            }
            newRecord(db, "houses", r, c);
            stamp(r, c);
            return new JSONObject().put("id", db.save("houses", r).getInt("id"));
        });
        s.on("house/setGPS", c -> {
            JSONObject h = db.byId("houses", c.params.getInt("id"));
            if (h == null)
                return err(6, "房屋不存在");
            h.put("lat", c.params.optDouble("lat")).put("lng", c.params.optDouble("lng"));
            return new JSONObject();
        });
        s.on("house/owner", c -> {
            // The houses at the address, for picking the owner of a shop, lease or address.
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject h : at(db, "houses", c.params.optString("building"), c.params.optString("unit")))
                rows.add(texts(h, "group", "owner", "property", "building", "unit", "phone").put("id", h.getInt("id")));
            return new JSONObject().put("total", rows.size()).put("rows", Store.array(rows));
        });
        s.on("house/resident", c -> {
            // With a name: the residents of that name; without: the residents at the address.
            String name = c.params.optString("name");
            List<JSONObject> found = name.isEmpty()
                    ? at(db, "residents", c.params.optString("building"), c.params.optString("unit"))
                    : db.search("residents", name, "name");
            JSONArray rows = new JSONArray();
            for (JSONObject r : found)
                rows.put(texts(r, "name", "idCard", "phone", "building", "unit").put("id", r.getInt("id")));
            return new JSONObject().put("rows", rows);
        });

        // ---- places (shops) and their employees -----------------------------------------------
        s.on("place/search", c -> {
            int status = c.params.optInt("status", 2);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : db.all("places")) {
                boolean left = !p.optString("leave").isEmpty();
                if (sameCommunity(c, p) && (status == 2 || (status == 1) == left) && hit(p, c.params))
                    rows.add(p);
            }
            return page(rows, c.params);
        });
        s.on("place/load", c -> {
            JSONObject p = db.byId("places", c.params.getInt("id"));
            return p == null ? err(6, "场所不存在") : new JSONObject().put("place", Store.copy(p));
        });
        s.on("place/modify", c -> {
            JSONObject r = record(c);
            r.remove("addr");
            if (r.has("building"))
                r.put("building", plain(r.optString("building")));
            newRecord(db, "places", r, c);
            stamp(r, c);
            return new JSONObject().put("id", db.save("places", r).getInt("id"));
        });
        s.on("place/addr", c -> new JSONObject().put("addr", Store.array(db.where("placeAddrs", "sid", c.params.optInt("sid")))));
        s.on("place/addrAdd", c -> {
            JSONObject a = new JSONObject().put("sid", c.params.optInt("rid", c.params.optInt("sid")))
                    .put("building", plain(c.params.optString("building"))).put("unit", c.params.optString("unit"))
                    .put("owner", c.params.optString("owner")).put("hid", c.params.optInt("hid"));
            return new JSONObject().put("id", db.save("placeAddrs", a).getInt("id"));
        });
        s.on("place/addrUp", c -> {
            // The extra address becomes the shop's address and leaves the list of extra addresses.
            JSONObject a = db.byId("placeAddrs", c.params.getInt("id"));
            JSONObject p = db.byId("places", c.params.optInt("sid", a == null ? 0 : a.optInt("sid")));
            if (a == null || p == null)
                return err(6, "地址不存在");
            for (String k : new String[]{"building", "unit", "owner", "hid"})
                p.put(k, a.get(k));
            db.remove("placeAddrs", a.getInt("id"));
            return new JSONObject();
        });
        s.on("place/addrDel", c -> {
            db.remove("placeAddrs", c.params.getInt("id"));
            return new JSONObject();
        });
        s.on("place/manager", c -> {
            // The registration of a shop of that name: its code, class, licences and manager.
            String name = c.params.optString("search").trim();
            for (JSONObject p : db.all("places"))
                if (!name.isEmpty() && p.optString("name").contains(name) && p.has("uscc"))
                    return new JSONObject().put("user", Store.copy(p, "uscc", "class", "license", "manager", "phone"));
            return new JSONObject();
        });
        s.on("place/employees", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject e : db.where("employees", "pid", c.params.optInt("id")))
                if (e.optString("name").contains(c.params.optString("name")))
                    rows.add(e);
            return page(rows, c.params);
        });
        s.on("place/employee", c -> {
            JSONObject e = c.params.optJSONObject("data") == null ? new JSONObject() : c.params.getJSONObject("data");
            e.put("pid", c.params.optInt("pid"));
            if (c.params.optInt("id") > 0)
                e.put("id", c.params.getInt("id"));
            JSONObject saved = db.save("employees", e);
            return new JSONObject().put("id", saved.getInt("id")).put("data", saved);
        });
        s.on("place/delEmployee", c -> {
            db.remove("employees", c.params.getInt("id"));
            return new JSONObject();
        });

        // ---- leases ----------------------------------------------------------------------------
        s.on("lease/search", c -> {
            int status = c.params.optInt("status", 2);
            boolean ending = c.params.optString("type").equals("term");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject l : db.all("leases")) {
                JSONObject row = leaseRow(db, l);
                boolean statusHit = status == 2 || row.optInt("status") == status;
                boolean hit = ending ? endsSoon(row) : hit(row, c.params);
                if (sameCommunity(c, l) && statusHit && hit)
                    rows.add(row);
            }
            return page(rows, c.params);
        });
        s.on("lease/load", c -> {
            JSONObject l = db.byId("leases", c.params.getInt("id"));
            if (l == null)
                return err(6, "租赁不存在");
            // The lease screen reads "local" as a flag, the list as a number.
            JSONObject lease = leaseRow(db, l);
            if (lease.has("local"))
                lease.put("local", lease.optInt("local") > 0 || lease.optBoolean("local"));
            return new JSONObject().put("lease", lease);
        });
        s.on("lease/modify", c -> {
            JSONObject r = record(c);
            if (r.has("building"))
                r.put("building", plain(r.optString("building")));
            if (!r.has("status") && r.optInt("id") <= 0)
                r.put("status", 0);
            newRecord(db, "leases", r, c);
            stamp(r, c);
            return new JSONObject().put("id", db.save("leases", r).getInt("id"));
        });
        s.on("lease/task", c -> {
            int n = 0;
            for (JSONObject l : db.all("leases"))
                if (sameCommunity(c, l) && endsSoon(l))
                    n++;
            return new JSONObject().put("task", n);
        });

        // ---- cars ------------------------------------------------------------------------------
        s.on("car/list", c -> {
            int operating = c.params.optInt("operating", -1);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject car : db.all("cars"))
                if ((operating < 0 || car.optBoolean("operating") == (operating > 0))
                        && car.optString("number").contains(c.params.optString("number").trim()))
                    rows.add(car);
            return page(rows, c.params);
        });
        s.on("car/panel", c -> page(db.where("cars", "fid", c.params.optInt("fid")), c.params));
        s.on("car/modify", c -> {
            // Answers with the saved car, which the list shows as its row.
            JSONObject r = record(c);
            JSONObject owner = r.optString("idCard").isEmpty() ? null : db.find("residents", "idCard", r.getString("idCard"));
            if (owner != null)
                r.put("name", owner.optString("name")).put("fid", owner.optInt("fid"));
            JSONObject saved = db.save("cars", r);
            return Store.copy(saved).put("ret", 0);
        });
        s.on("car/del", c -> {
            db.remove("cars", c.params.getInt("id"));
            return new JSONObject();
        });

        // ---- lands, blocks and crops -----------------------------------------------------------
        s.on("land/search", c -> {
            int status = c.params.optInt("status", 2);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject l : db.all("lands")) {
                JSONObject row = Store.copy(l).put("block", String.valueOf(db.where("blocks", "fid", l.getInt("id")).size()));
                boolean expired = expired(l.optString("date2"));
                if (sameCommunity(c, l) && (status == 2 || (status == 1) == expired) && hit(row, c.params))
                    rows.add(row);
            }
            return page(rows, c.params);
        });
        s.on("land/load", c -> {
            JSONObject l = db.byId("lands", c.params.getInt("id"));
            return l == null ? err(6, "承包地不存在") : new JSONObject().put("land", Store.copy(l));
        });
        s.on("land/block", c -> page(blocksOf(db, c.params.optInt("id")), c.params));
        s.on("land/crop", c -> {
            int land = c.params.optInt("fid");
            JSONArray blocks = new JSONArray();
            for (JSONObject b : db.where("blocks", "fid", land))
                blocks.put(Store.copy(b, "id", "name", "code"));
            return page(db.where("crops", "fid", land), c.params).put("block", blocks);
        });
        s.on("block/search", c -> {
            // status: 0 all, 1 contract ended, 2 under contract.
            int status = c.params.optInt("status");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject b : db.all("blocks")) {
                JSONObject row = blockRow(db, b);
                boolean expired = expired(row.optString("date2"));
                if ((status == 0 || (status == 1) == expired) && hit(row, c.params))
                    rows.add(row);
            }
            return page(rows, c.params);
        });
        s.on("block/load", c -> {
            JSONObject b = db.find("blocks", "code", c.params.optString("code"));
            return b == null ? err(6, "地块不存在") : blockRow(db, b);
        });
        s.on("block/crop", c -> page(db.where("crops", "code", c.params.optString("code")), c.params));
        s.on("crop/search", c -> {
            // status: 2 growing, 1 harvested, 0 all; "cropper" is the contractor of the land.
            int status = c.params.optInt("status");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject crop : db.all("crops")) {
                JSONObject row = Store.copy(crop);
                JSONObject b = db.find("blocks", "code", crop.optString("code"));
                if (b != null)
                    for (String k : new String[]{"name", "class", "level", "use", "area"})
                        if (b.has(k))
                            row.put(k, b.get(k));
                JSONObject land = db.byId("lands", crop.optInt("fid"));
                row.put("cropper", land == null ? "" : land.optString("contract"));
                boolean expired = expired(crop.optString("date2"));
                if ((status == 0 || (status == 1) == expired) && hit(row, c.params))
                    rows.add(row);
            }
            return page(rows, c.params);
        });
        s.on("crop/modify", c -> {
            JSONObject r = record(c);
            JSONObject b = db.find("blocks", "code", r.optString("code"));
            if (b != null)
                r.put("fid", b.optInt("fid")).put("name", b.optString("name"));
            return new JSONObject().put("id", db.save("crops", r).getInt("id"));
        });
        s.on("crop/del", c -> {
            db.remove("crops", c.params.getInt("id"));
            return new JSONObject();
        });

        // ---- health and benefit records of a person ---------------------------------------------
        s.on("fy/load", c -> new JSONObject().put("rows", Store.array(db.where("fys", "idCard", c.params.optString("idCard")))));
        s.on("me/load", c -> new JSONObject().put("rows", Store.array(db.where("mes", "idCard", c.params.optString("idCard")))));
        s.on("fy/modify", c -> {
            JSONObject r = Store.copy(c.params, "id", "idCard", "type", "dose", "time", "clinic");
            return new JSONObject().put("id", db.save("fys", r).getInt("id"));
        });
        s.on("fy/del", c -> {
            db.remove("fys", c.params.getInt("id"));
            return new JSONObject();
        });
        for (String kind : new String[]{"opi", "mci"})
            s.on(kind + "/load", c -> {
                String idCard = c.params.optString("idCard");
                JSONObject type = db.find("bzTypes", "idCard", idCard);
                return new JSONObject().put("type", type == null ? "" : type.optString(kind))
                        .put("rows", Store.array(db.where(kind + "s", "idCard", idCard)));
            });

        // ---- moves in and out ------------------------------------------------------------------
        s.on("inout/list", c -> {
            int io = c.params.optInt("io", -1);
            JSONArray time = c.params.optJSONArray("time");
            String from = time == null ? "" : time.optString(0), to = time == null ? "" : time.optString(1);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject r : db.all("inouts")) {
                String t = r.optString("time");
                if ((io < 0 || r.optInt("io") == io) && (from.isEmpty() || t.compareTo(from) >= 0)
                        && (to.isEmpty() || t.substring(0, Math.min(10, t.length())).compareTo(to) <= 0))
                    rows.add(inoutRow(db, r));
            }
            if (!c.params.has("sort"))
                c.params.put("sort", "time desc");
            return page(rows, c.params);
        });
        s.on("inout/load", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject r : db.where("inouts", "rid", c.params.optInt("rid")))
                rows.add(inoutRow(db, r));
            return page(rows, new JSONObject().put("sort", "time desc"));
        });
        s.on("inout/modify", c -> {
            JSONObject r = Store.copy(c.params, "id", "rid", "io", "type", "dest", "work", "time");
            r.put("oper", c.user == null ? "" : c.user.optString("name"))
                    .put("optimer", System.currentTimeMillis() / 1000);
            int id = db.save("inouts", r).getInt("id");
            return new JSONObject().put("id", id).put("out", out(db, r.optInt("rid")));
        });
        s.on("inout/del", c -> {
            db.remove("inouts", c.params.getInt("id"));
            return new JSONObject().put("out", out(db, c.params.optInt("rid")));
        });

        // ---- grid workers (meshers) ------------------------------------------------------------
        s.on("mesh/meshs", c -> {
            // mesher: the users who work a grid (flagged or bound); users: the others;
            // meshor: the bindings {id: building node (0 the whole community), uid}.
            Set<Integer> bound = new LinkedHashSet<>();
            JSONArray meshor = new JSONArray();
            for (JSONObject b : db.all("meshBinds")) {
                bound.add(b.optInt("uid"));
                meshor.put(new JSONObject().put("id", b.optInt("bid")).put("uid", b.optInt("uid")));
            }
            JSONArray meshers = new JSONArray(), users = new JSONArray();
            for (JSONObject u : db.all("users")) {
                JSONObject m = new JSONObject().put("id", u.getInt("id")).put("name", u.optString("name")).put("phone", u.optString("phone"));
                (u.optBoolean("mesher") || bound.contains(u.getInt("id")) ? meshers : users).put(m);
            }
            return new JSONObject().put("mesher", meshers).put("users", users).put("meshor", meshor);
        });
        s.on("mesh/user", c -> {
            JSONObject u = db.byId("users", c.params.getInt("id"));
            if (u == null)
                return err(6, "用户不存在");
            JSONObject community = db.byId("communities", u.optInt("cid"));
            JSONObject user = new JSONObject().put("id", u.getInt("id")).put("name", u.optString("name"))
                    .put("phone", u.optString("phone")).put("workgroup", u.optString("groupName"))
                    .put("workunit", u.optString("workunit", community == null ? "" : community.optString("name")))
                    .put("remark", u.optString("remark"));
            JSONArray mesh = new JSONArray();
            for (JSONObject b : db.where("meshBinds", "uid", u.getInt("id")))
                mesh.put(b.optString("building"));
            return new JSONObject().put("user", user).put("mesh", mesh);
        });
        s.on("mesh/bind", c -> {
            int bid = c.params.optInt("bid"), uid = c.params.optInt("uid");
            for (JSONObject b : db.where("meshBinds", "uid", uid))
                if (b.optInt("bid") == bid)
                    return new JSONObject().put("id", b.getInt("id"));
            JSONObject b = new JSONObject().put("bid", bid).put("uid", uid).put("building", c.params.optString("building"));
            return new JSONObject().put("id", db.save("meshBinds", b).getInt("id"));
        });
        s.on("mesh/unbind", c -> {
            for (JSONObject b : db.where("meshBinds", "uid", c.params.optInt("uid")))
                if (b.optInt("bid") == c.params.optInt("bid"))
                    db.remove("meshBinds", b.getInt("id"));
            return new JSONObject();
        });
        s.on("mesh/myNote", c -> {
            // The notes the user wrote about residents (the people notes), newest first.
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject n : db.all("notes"))
                if (c.user == null || n.optInt("oid") == c.userId()) {
                    JSONObject resident = db.byId("residents", n.optInt("rid"));
                    rows.add(Store.copy(n).put("name", resident == null ? "" : resident.optString("name")));
                }
            if (!c.params.has("sort"))
                c.params.put("sort", "timer desc");
            return page(rows, c.params);
        });
    }

    // ---- buildings -------------------------------------------------------------------------------

    /** The nodes under pid as the tree screens read them: {id, n, t, m: bound meshers, sub}. */
    static JSONArray tree(Store db, int pid) throws Exception {
        JSONArray nodes = new JSONArray();
        for (JSONObject b : db.where("buildings", "pid", pid)) {
            JSONObject node = new JSONObject().put("id", b.getInt("id")).put("n", b.getString("n")).put("t", b.optInt("t"));
            JSONArray m = new JSONArray();
            for (JSONObject bind : db.where("meshBinds", "bid", b.getInt("id")))
                m.put(bind.optInt("uid"));
            node.put("m", m);
            JSONArray sub = tree(db, b.getInt("id"));
            if (sub.length() > 0)
                node.put("sub", sub);
            nodes.put(node);
        }
        return nodes;
    }

    static JSONObject shortNames(Store db) throws Exception {
        JSONObject names = new JSONObject();
        for (JSONObject b : db.all("buildings"))
            if (!b.optString("s").isEmpty())
                names.put(b.getString("n"), b.getString("s"));
        return names;
    }

    static void removeBuilding(Store db, int id) throws Exception {
        for (JSONObject child : db.where("buildings", "pid", id))
            removeBuilding(db, child.getInt("id"));
        db.remove("buildings", id);
        for (JSONObject bind : db.where("meshBinds", "bid", id))
            db.remove("meshBinds", bind.getInt("id"));
    }

    /** The name of a node as the records store it: its path joined without "/". */
    static String path(Store db, JSONObject node) throws Exception {
        StringBuilder out = new StringBuilder();
        for (JSONObject n = node; n != null; n = n.optInt("pid") > 0 ? db.byId("buildings", n.getInt("pid")) : null)
            out.insert(0, n.getString("n"));
        return out.toString();
    }

    /** A building text as the screens send it ("一组/1幢", "一组1幢%") in the stored form. */
    static String plain(String building) {
        return building.replace("/", "").replace("%", "").trim();
    }

    static JSONObject node(Store db, String building) throws Exception {
        String name = plain(building);
        for (JSONObject b : db.all("buildings"))
            if (path(db, b).equals(name))
                return b;
        return null;
    }

    /** The units of a building: those set on its node, then those the records at it use. */
    static List<String> unitsOf(Store db, String building) throws Exception {
        Set<String> units = new LinkedHashSet<>();
        JSONObject node = node(db, building);
        JSONArray set = node == null ? null : node.optJSONArray("unit");
        for (int i = 0; set != null && i < set.length(); i++)
            units.add(set.getString(i));
        for (String table : new String[]{"houses", "places", "placeAddrs", "leases", "families", "residents", "addrs", "unitNotes"})
            for (JSONObject r : at(db, table, building, null))
                units.add(r.optString("unit"));
        units.remove("");
        return new ArrayList<>(units);
    }

    /** The records of a table at a building (and unit, when given). */
    static List<JSONObject> at(Store db, String table, String building, String unit) throws Exception {
        String name = plain(building);
        List<JSONObject> out = new ArrayList<>();
        if (name.isEmpty())
            return out;
        for (JSONObject r : db.all(table))
            if (plain(r.optString("building")).equals(name) && (unit == null || r.optString("unit").equals(unit)))
                out.add(r);
        return out;
    }

    /**
     * unit.gsp?a=list / qrcode: the units of the building ("unit") and, each with its "unit",
     * the families, places, leases, houses and notes there.
     */
    static JSONObject unitList(Store db, String building, String unit) throws Exception {
        JSONArray units = new JSONArray();
        for (String u : unitsOf(db, building))
            if (unit == null || u.equals(unit))
                units.put(u);
        if (unit != null && units.length() == 0)
            units.put(unit);
        JSONArray family = new JSONArray(), place = new JSONArray(), lease = new JSONArray(), house = new JSONArray(), note = new JSONArray();
        for (JSONObject f : at(db, "families", building, unit))
            family.put(new JSONObject().put("unit", f.optString("unit")).put("fid", f.getInt("id")).put("name", f.optString("name"))
                    .put("type", f.optString("type")).put("members", String.valueOf(db.where("residents", "fid", f.getInt("id")).size()))
                    .put("cid", f.optInt("cid")));
        for (JSONObject p : at(db, "places", building, unit))
            if (p.optString("leave").isEmpty())
                place.put(texts(p, "unit", "name", "manager", "employee").put("id", p.getInt("id")).put("cid", p.optInt("cid")));
        // A shop with an extra address here is listed with "ma" (more addresses).
        for (JSONObject a : at(db, "placeAddrs", building, unit)) {
            JSONObject p = db.byId("places", a.optInt("sid"));
            if (p != null && p.optString("leave").isEmpty())
                place.put(texts(p, "name", "manager").put("id", p.getInt("id")).put("cid", p.optInt("cid"))
                        .put("unit", a.optString("unit")).put("ma", 1));
        }
        for (JSONObject l : at(db, "leases", building, unit))
            if (l.optInt("status") == 0)
                lease.put(texts(l, "unit", "lessor", "lessee", "type").put("id", l.getInt("id")).put("cid", l.optInt("cid")));
        for (JSONObject h : at(db, "houses", building, unit))
            house.put(texts(h, "unit", "owner", "property").put("id", h.getInt("id")).put("cid", h.optInt("cid")));
        for (JSONObject n : at(db, "unitNotes", building, unit))
            note.put(texts(n, "unit", "note").put("id", n.getInt("id")));
        return new JSONObject().put("building", plain(building)).put("unit", units).put("family", family).put("place", place)
                .put("lease", lease).put("house", house).put("note", note);
    }

    // ---- houses, leases, blocks, moves ---------------------------------------------------------

    static List<JSONObject> houses(Store db, StubServer.Call c) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        if (c.params.has("fid")) {
            // The houses of one family: those it holds and the one it lives in.
            int fid = c.params.optInt("fid");
            JSONObject family = db.byId("families", fid);
            for (JSONObject h : db.all("houses"))
                if (h.optInt("fid") == fid || family != null && family.optInt("hid") == h.getInt("id"))
                    rows.add(h);
            return rows;
        }
        String group = c.params.optString("group");
        for (JSONObject h : db.all("houses"))
            if (sameCommunity(c, h) && (group.isEmpty() || group.equals(h.optString("group"))) && hit(h, c.params))
                rows.add(h);
        return rows;
    }

    /** A house with the families, shops and leases at it, as ActivityHouse reads it. */
    static JSONObject houseDetail(Store db, JSONObject h) throws Exception {
        int id = h.getInt("id");
        JSONObject out = Store.copy(h);
        JSONArray family = new JSONArray(), place = new JSONArray(), lease = new JSONArray();
        for (JSONObject f : db.all("families"))
            if (f.optInt("hid") == id || f.getInt("id") == h.optInt("fid"))
                family.put(new JSONObject().put("fid", f.getInt("id")).put("name", f.optString("name")).put("cid", f.optInt("cid")));
        for (JSONObject p : db.all("places"))
            if (p.optInt("hid") == id)
                place.put(Store.copy(p, "id", "name", "hid"));
        for (JSONObject a : db.where("placeAddrs", "hid", id)) {
            JSONObject p = db.byId("places", a.optInt("sid"));
            if (p != null)
                place.put(Store.copy(p, "id", "name", "hid"));
        }
        for (JSONObject l : db.where("leases", "hid", id))
            lease.put(Store.copy(l, "id", "lessor", "lessee", "type", "term"));
        return out.put("family", family).put("place", place).put("lease", lease);
    }

    /** A lease with the property of its house, as the lease list and screen read it. */
    static JSONObject leaseRow(Store db, JSONObject l) throws Exception {
        JSONObject row = Store.copy(l);
        JSONObject h = l.optInt("hid") > 0 ? db.byId("houses", l.getInt("hid")) : null;
        if (h != null && !row.has("property"))
            row.put("property", h.optString("property"));
        if (row.has("local"))
            row.put("local", row.optBoolean("local") || row.optInt("local") > 0 ? 1 : 0);
        return row;
    }

    static boolean endsSoon(JSONObject lease) {
        String term = lease.optString("term");
        return lease.optInt("status") == 0 && term.length() >= 10
                && term.substring(0, 10).compareTo(LocalDate.now().plusDays(TERM_DAYS).toString()) <= 0;
    }

    static boolean expired(String date) {
        return date.length() >= 10 && date.substring(0, 10).compareTo(LocalDate.now().toString()) < 0;
    }

    static List<JSONObject> blocksOf(Store db, int land) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : db.where("blocks", "fid", land))
            rows.add(blockRow(db, b));
        return rows;
    }

    /** A block with the contract (contractor and dates) of its land. */
    static JSONObject blockRow(Store db, JSONObject b) throws Exception {
        JSONObject row = Store.copy(b);
        JSONObject land = db.byId("lands", b.optInt("fid"));
        if (land != null)
            row.put("contract", land.optString("contract")).put("date", land.optString("date")).put("date2", land.optString("date2"));
        return row;
    }

    /** A move with the resident's name, birthday, phone and address. */
    static JSONObject inoutRow(Store db, JSONObject r) throws Exception {
        JSONObject row = Store.copy(r);
        JSONObject resident = db.byId("residents", r.optInt("rid"));
        if (resident != null)
            for (String k : new String[]{"name", "birthday", "phone", "address"})
                row.put(k, resident.optString(k));
        return row;
    }

    /** 1 when the resident's latest move is outward (io 0), else 0. */
    static int out(Store db, int rid) throws Exception {
        JSONObject last = null;
        for (JSONObject r : db.where("inouts", "rid", rid))
            if (last == null || (r.optString("time") + "#" + r.optInt("id")).compareTo(last.optString("time") + "#" + last.optInt("id")) > 0)
                last = r;
        return last != null && last.optInt("io") == 0 ? 1 : 0;
    }

    // ---- common ----------------------------------------------------------------------------------

    /** The request's fields (without "a") as a record to store. */
    static JSONObject record(StubServer.Call c) throws Exception {
        JSONObject r = Store.copy(c.params);
        r.remove("a");
        return r;
    }

    /** A record without a stored id is new: it gets the user's community. */
    static void newRecord(Store db, String table, JSONObject r, StubServer.Call c) throws Exception {
        if (r.optInt("id") > 0 && db.byId(table, r.getInt("id")) != null)
            return;
        r.remove("id");
        if (r.optInt("cid") <= 0)
            r.put("cid", c.user == null ? 1 : c.user.optInt("cid", 1));
    }

    static void stamp(JSONObject r, StubServer.Call c) throws Exception {
        r.put("oper", c.user == null ? "" : c.user.optString("name")).put("opTimer", System.currentTimeMillis() / 1000);
    }

    /** Without a user (a hand-made call) every community is seen. */
    static boolean sameCommunity(StubServer.Call c, JSONObject r) {
        return c.user == null || !r.has("cid") || r.optInt("cid") == c.user.optInt("cid");
    }

    /**
     * The search of the list screens: "type" names the field ("built_year" for builtYear, ".f"
     * for the extended field f), "search" the text it holds; an empty search matches all.
     */
    static boolean hit(JSONObject r, JSONObject p) throws Exception {
        String search = p.optString("search").trim().replace("%", "");
        if (search.isEmpty())
            return true;
        String type = p.optString("type");
        Object value;
        if (type.startsWith(".")) {
            JSONObject extend = r.optJSONObject("extend");
            value = extend == null ? null : extend.opt(type.substring(1));
        } else if (type.isEmpty()) {
            return r.toString().contains(search);
        } else {
            value = r.opt(type.equals("built_year") ? "builtYear" : type);
        }
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++)
                if (a.optString(i).contains(search))
                    return true;
            return false;
        }
        return value != null && String.valueOf(value).contains(search);
    }

    /**
     * One page of rows: {"total", "rows"}, sorted by "sort" ("id desc", "l.owner asc": the table
     * prefix is dropped), cut by "page" and "rows" (no "rows": every row).
     */
    static JSONObject page(List<JSONObject> rows, JSONObject p) throws Exception {
        List<JSONObject> sorted = new ArrayList<>(rows);
        String[] sort = p.optString("sort").trim().split("\\s+");
        if (!sort[0].isEmpty()) {
            String field = sort[0].substring(sort[0].indexOf('.') + 1);
            if (field.equals("built_year"))
                field = "builtYear";
            String key = field;
            Comparator<JSONObject> by = (a, b) -> compare(a.opt(key), b.opt(key));
            sorted.sort(sort.length > 1 && sort[1].equalsIgnoreCase("desc") ? by.reversed() : by);
        }
        int size = p.optInt("rows"), page = Math.max(1, p.optInt("page", 1));
        List<JSONObject> cut = sorted;
        if (size > 0) {
            int from = Math.min(sorted.size(), (page - 1) * size);
            cut = sorted.subList(from, Math.min(sorted.size(), from + size));
        }
        return new JSONObject().put("total", rows.size()).put("rows", Store.array(cut));
    }

    static int compare(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /** The named fields as texts ("" when missing), for the screens that read them all. */
    static JSONObject texts(JSONObject r, String... fields) throws Exception {
        JSONObject out = new JSONObject();
        for (String f : fields)
            out.put(f, r.optString(f));
        return out;
    }

    private PlaceCalls() {
    }
}
