// Part of the stand-in server (stubs/): the records it keeps in memory, one JSON array a table,
// seeded from stubs/data/seed.json. What one call changes, the next call sees.
package stub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Store {
    public final JSONObject data;

    public Store(JSONObject data) {
        this.data = data;
    }

    /** The seed files in stubs/data/ (on the test class path under /stubs/), one per area. */
    static final String[] SEEDS = {"seed.json", "people.json", "places.json", "work.json", "outside.json"};

    /** A store filled from the seed files; each file adds its own tables. */
    public static Store seeded() throws Exception {
        JSONObject all = new JSONObject();
        for (String name : SEEDS)
            try (InputStream in = Store.class.getResourceAsStream("/stubs/" + name)) {
                if (in == null)
                    continue;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                StubServer.merge(all, new JSONObject(out.toString(StandardCharsets.UTF_8)));
            }
        return new Store(all);
    }

    public JSONArray table(String name) throws Exception {
        if (!data.has(name))
            data.put(name, new JSONArray());
        return data.getJSONArray(name);
    }

    public JSONObject byId(String table, int id) throws Exception {
        return find(table, "id", id);
    }

    /** The first record whose field equals the value (compared as text), or null. */
    public JSONObject find(String table, String field, Object value) throws Exception {
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) {
            JSONObject r = t.getJSONObject(i);
            if (r.has(field) && String.valueOf(r.get(field)).equals(String.valueOf(value)))
                return r;
        }
        return null;
    }

    /** Every record whose field equals the value. */
    public List<JSONObject> where(String table, String field, Object value) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) {
            JSONObject r = t.getJSONObject(i);
            if (value == null || r.has(field) && String.valueOf(r.get(field)).equals(String.valueOf(value)))
                out.add(r);
        }
        return out;
    }

    public List<JSONObject> all(String table) throws Exception {
        return where(table, null, null);
    }

    /** Records whose text fields hold every word of the query (an empty query matches all). */
    public List<JSONObject> search(String table, String query, String... fields) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : all(table)) {
            boolean hit = true;
            for (String word : (query == null ? "" : query.trim()).split("\\s+")) {
                if (word.isEmpty())
                    continue;
                boolean any = false;
                for (String f : fields)
                    any |= r.optString(f).contains(word);
                hit &= any;
            }
            if (hit)
                out.add(r);
        }
        return out;
    }

    /** Stores a new record (given the next free id) or updates the one with the same id. */
    public JSONObject save(String table, JSONObject record) throws Exception {
        int id = record.optInt("id", 0);
        JSONObject old = id > 0 ? byId(table, id) : null;
        if (old == null) {
            if (id <= 0) {
                for (JSONObject r : all(table))
                    id = Math.max(id, r.optInt("id"));
                record.put("id", id + 1);
            }
            table(table).put(record);
            return record;
        }
        StubServer.merge(old, record);
        return old;
    }

    public boolean remove(String table, int id) throws Exception {
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++)
            if (t.getJSONObject(i).optInt("id") == id) {
                t.remove(i);
                return true;
            }
        return false;
    }

    /** The array under key in o, made (and kept there) when o has none. */
    public static JSONArray list(JSONObject o, String key) throws Exception {
        JSONArray a = o.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            o.put(key, a);
        }
        return a;
    }

    public static JSONArray array(List<JSONObject> records) {
        JSONArray a = new JSONArray();
        for (JSONObject r : records)
            a.put(r);
        return a;
    }

    public static JSONObject copy(JSONObject o, String... fields) throws Exception {
        JSONObject c = new JSONObject();
        if (fields.length == 0)
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                c.put(k, o.get(k));
            }
        for (String f : fields)
            if (o.has(f))
                c.put(f, o.get(f));
        return c;
    }
}
