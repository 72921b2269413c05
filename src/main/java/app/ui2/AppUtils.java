/*
 * Static state and helpers shared by every screen: server and session values set at login, lookup
 * tables from json.gsp, and dialog, toast, form and location utilities. A request starts in
 * fetchJsonData or requestConfig, which count it in pendingCount, run postJson off the main thread
 * through JsonRequestTask and hand the reply to JsonDataCallback; the callback stores the value
 * and broadcasts the key. Every dialog built here passes through showFrame, so Back and default
 * buttons close the newest one on dialogStack. No field is guarded by a lock, and postJson reads
 * baseUrl, rsaModulus, sessionUserId and runKey from whatever thread runs it.
 */
package app.ui2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dradevex.cims.EditTextEx;
import com.dradevex.cims.R;
import com.dradevex.cims.SpinnerEx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The app's core: the session and server state every screen reads, the requests to the server
 * (postJson, fetchJsonData), and the dialogs, alerts and toasts the screens share.
 *
 * Dialogs: each dialog shown here is pushed on dialogStack and is the currentDialog until the
 * next one; dismissTopDialog closes the newest. Its buttons have the ids R.id.btn1 (left, or the
 * only one), R.id.btn2 (right) and R.id.btn3, carry the caller's int code in their tag, and report
 * to the caller's View.OnClickListener, which dismisses the dialog itself.
 *
 * json.gsp: fetchJsonData(context, key) asks "json.gsp?a=key" (GET, with session) and reads the
 * value under "key" in the reply: a JSONArray of texts becomes optionListMap[key], a JSONObject
 * of text lists becomes groupedOptions[key]; some keys are kept elsewhere (see storeJsonData).
 * Then the key is broadcast through LocalBroadcastManager.
 */
public final class AppUtils {
    /**
     * Private constructor: the class only holds static members and is never instantiated.
     */
    private AppUtils() {
    }

    // ---- server and session ----------------------------------------------------------------

    /** Server address typed at login, e.g. "http://127.0.0.1:8080"; requests go to baseUrl/cims/. */
    public static String baseUrl = "";
    /** Modulus (hex) of the server's RSA key, handed out by login.gsp. */
    public static String rsaModulus = "";
    /** Logged-in user id (login "uin"); 0 means no session. */
    public static int sessionUserId;
    /** Random key of this app run, sent at login and in every session header. */
    public static int runKey;
    /** The app's versionCode, sent to setup.gsp. */
    public static int versionCode;
    /** Push registration id. */
    public static String pushRegistrationId;
    /** The account of the session (the login name). */
    public static String prefixKey = "";
    public static String account = "";
    /** The user's name (login "name"). */
    public static String userFullName = "";
    public static String userName = "";
    /** The name of the community the user works in (login "community", or a later switch). */
    public static String currentCommunityName = "";
    public static String unitName = "";
    /** Its id (login "cid", or a later switch); loginCommunityId keeps the login cid. */
    public static int currentCommunityId;
    public static int loginCommunityId;
    public static int userId;
    /** Community type (login "ctype"); 100 is an office above the communities. */
    public static int cTypeFilter;
    /** The user's rights (login "power"), one bit each. */
    public static long permissionMask;
    /** The label of a resident group, e.g. "网格" (login "groupName"). */
    public static String residentGroupLabel = "";
    /** The user's own group, or "" for all groups. */
    public static String userGroup = "";
    /** Login type: 0 normal, 1 grid worker (the building tree then follows keywordMap). */
    public static int loginType;
    public static int scopeLevel;
    /** The communities the user may see (login "cid" then "cids"). */
    public static final ArrayList<Integer> communityIds = new ArrayList<>();
    /** The user's grid paths (login "mesh"): "a/b" maps to ["a","b"]. */
    public static final HashMap keywordMap = new HashMap();
    /**
     * The instance is final and saveSetup fills it in place, so a screen holding a reference sees
     * later setups.
     */
    public static final ServerConfig serverConfig = new ServerConfig();
    /** Work status picked in the attendance menu. */
    public static int workStatus = -1;

    // ---- lookup data (json.gsp) --------------------------------------------------------------

    /** Option lists by key, e.g. "group", "relation", "class". */
    public static final HashMap<String, ArrayList<String>> optionListMap = new HashMap<>();
    /** Grouped options by key ("houseForm", "function"): group name to its options. */
    public static final HashMap<String, Object> groupedOptions = new HashMap<>();
    /** Menus by key ("menu", "tags", "inspects", "archive", "tables"), each a JSONArray. */
    public static final HashMap<String, Object> menus = new HashMap<>();
    /** Tabs and tiles the server hides ("hiddens" of the menu). */
    public static final ArrayList<String> hiddenItems = new ArrayList<>();
    public static final HashMap<String, Object> dataCache = new HashMap<>();
    /** The buildings tree: [{"id","t","n","c":[children]}]. */
    public static JSONArray buildingTree = new JSONArray();
    /** Short names of buildings, by building name. */
    public static final HashMap<String, String> aliasMap = new HashMap<>();
    /** The users of the community ("users"). */
    public static JSONArray communityUsers;
    /** The grid workers ("meshers"). */
    public static JSONArray meshers;
    /** The communities ("community") as chat sections, in order and by id. */
    public static final ArrayList<SectionState> communitySections = new ArrayList<>();
    /**
     * Shares its SectionState objects with communitySections; storeJsonData clears and refills
     * both together on each "community" reply.
     */
    public static final HashMap<Integer, SectionState> sectionById = new HashMap<>();
    /** Chat users by uid. */
    public static final HashMap<Integer, ChatUser> chatUsers = new HashMap<>();
    public static final ArrayList unitList = new ArrayList();

    // ---- records handed between screens ------------------------------------------------------

    public static JSONObject settingsJson;
    public static JSONObject extraJson;
    public static JSONArray sharedArray;
    public static JSONArray dataArray;

    // ---- device ------------------------------------------------------------------------------

    public static DisplayMetrics displayMetrics;
    public static Vibrator vibrator;
    public static double lastLatitude;
    public static double lastLongitude;
    private static LocationHandler locationHandler;

    // ---- dialogs -----------------------------------------------------------------------------

    public static final ArrayList<Dialog> dialogStack = new ArrayList<>();
    /**
     * The last entry of dialogStack, or null when it is empty, as long as both change only through
     * trackDialog and dismissTopDialog.
     */
    public static Dialog currentDialog;
    /** Requests under way; the progress dialog shows while it is above 0. */
    public static int pendingCount;
    /**
     * Kept off dialogStack, so neither dismissTopDialog nor Back closes it; only closeProgress
     * does.
     */
    private static Dialog progressDialog;
    /**
     * One shared pair for all screens, so a click on any id restarts the window that
     * isDuplicateClick checks.
     */
    private static int lastClickId;
    private static long lastClickTime;

    // =========================================================================================
    // Requests
    // =========================================================================================

    /**
     * POSTs body to baseUrl/cims/url (or to url when it has a scheme) and returns the JSON reply,
     * or null on any failure. With useSession the RSA-encrypted "[userId,orgId,0,seconds]" goes in
     * the "session" header. It blocks, so callers run it off the main thread (JsonRequestTask,
     * LoginTask) and take the reply to the main thread there.
     */
    public static JSONObject postJson(String url, String body, boolean useSession) {
        // Stays null unless a 200 reply is read and parses as a JSON object, so every failure
        // returns null.
        JSONObject response = null;
        HttpURLConnection connection = null;
        try {
            // A url containing "://" is used unchanged; a relative one such as "login.gsp" becomes
            // baseUrl + "/cims/login.gsp".
            String fullUrl = url.contains("://") ? url : baseUrl + "/cims/" + url;
            connection = (HttpURLConnection) new URL(fullUrl).openConnection();
            connection.setRequestMethod("POST");
            // Connecting fails after 5 s and a stalled read after 60 s; both land in the catch
            // below and give null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(60000);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (useSession) {
                // The header carries sessionUserId, runKey, 0 and the current Unix seconds, so it
                // differs from one call to the next. If rsaModulus is not hex, rsaEncrypt throws
                // and the call returns null before any body is sent.
                String secret = String.format(Locale.CHINA, "[%1$d,%2$d,0,%3$d]", sessionUserId,
                        runKey, System.currentTimeMillis() / 1000);
                connection.setRequestProperty("session", rsaEncrypt(secret));
            }
            // A null body is sent as zero bytes; something is always written, because doOutput is
            // set.
            byte[] data = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            // Any status but 200 leaves response null, and the error body is not read.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int len;
                // The whole reply is collected in 4 KB chunks before decoding, so a UTF-8
                // character split across two chunks still decodes correctly.
                while ((len = in.read(chunk)) != -1)
                    buffer.write(chunk, 0, len);
                in.close();
                response = new JSONObject(buffer.toString("utf8"));
            }
        } catch (Exception e) {
            // Catches everything, including timeouts, bad JSON and encryption errors, so callers
            // only ever see null.
            e.printStackTrace();
        }
        // Sits after the try rather than inside it, so it runs on the success path and the failure
        // path alike.
        if (connection != null)
            connection.disconnect();
        return response;
    }

    /**
     * Encrypts text with the server's public key (rsaModulus, exponent 65537),
     * RSA/ECB/PKCS1Padding, in blocks of (key size - 11) bytes, and returns the blocks as hex.
     */
    public static String rsaEncrypt(String text) throws Exception {
        // rsaModulus is parsed as hex; text that is not hex throws NumberFormatException to the
        // caller.
        BigInteger modulus = new BigInteger(rsaModulus, 16);
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new RSAPublicKeySpec(modulus, BigInteger.valueOf(65537)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        // Usable bytes per block are the key's bytes minus the 11 of PKCS#1 v1.5 padding. A
        // 1024-bit modulus gives 128 - 11 = 117, so a 200-byte text is cut into 117 and 83 bytes
        // and yields two 128-byte blocks, 512 hex characters.
        int block = (modulus.bitLength() + 7) / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The i == 0 term makes an empty text still produce one encrypted block of zero input
        // bytes.
        for (int i = 0; i < plain.length || i == 0; i += block)
            out.write(cipher.doFinal(plain, i, Math.min(block, plain.length - i)));
        return toHex(out.toByteArray());
    }

    /**
     * The 32 lowercase hex characters of the MD5 digest, or an empty string if the digest cannot
     * be created.
     */
    public static String md5Hex(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * b & 0xff maps a negative byte to 0..255 before formatting, so byte -1 becomes "ff" and each
     * byte gives exactly two characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        return sb.toString();
    }

    /**
     * Loads one lookup table from json.gsp?a=key, stores it (storeJsonData) and broadcasts key.
     * It counts as a pending request until the reply is in, so ActivityLogin waits for it.
     */
    public static void fetchJsonData(Context context, String key) {
        // Counted before the task starts, so the spinner is up while the reply is pending; every
        // showProgress needs one decrementProgress or a dismissProgress, or the spinner stays.
        showProgress(context);
        // A null target sends the reply through storeJsonData's handling for each key.
        new JsonRequestTask("json.gsp", "a=" + key, new JsonDataCallback(context, key, null), true).execute();
    }

    /** Fetches key unless it is loaded already; returns true when a fetch was started. */
    public static boolean ensureDataLoaded(Context context, String key) {
        // Only these three maps are checked, so keys that storeJsonData keeps elsewhere ("setup",
        // "community", "building", "users", "meshers") never count as loaded and are fetched on
        // every call.
        if (optionListMap.containsKey(key) || groupedOptions.containsKey(key) || menus.containsKey(key))
            return false;
        fetchJsonData(context, key);
        return true;
    }

    /** Loads one menu ("tags", "inspects", "archive", "tables") into menus and broadcasts it. */
    public static void requestConfig(Context context, String key) {
        showProgress(context);
        // With menus as the target, the raw value is put under key and storeJsonData is bypassed,
        // so any key fetched this way lands in menus whatever its shape.
        new JsonRequestTask("json.gsp", "a=" + key, new JsonDataCallback(context, key, menus), true).execute();
    }

    /** Receives one json.gsp table on the main thread. */
    private static final class JsonDataCallback implements JsonCallback4 {
        private final Context context;
        private final String key;
        /**
         * The map that takes the raw value; null routes it through storeJsonData instead.
         */
        private final HashMap<String, Object> target;

        JsonDataCallback(Context context, String key, HashMap<String, Object> target) {
            this.context = context;
            this.key = key;
            this.target = target;
        }

        @Override
        public void onResponse(JSONObject response) {
            // A null reply, meaning postJson failed, ends here with no alert and no broadcast.
            if (response == null)
                return;
            try {
                int ret = response.optInt("ret", 0);
                // A positive ret is a server error; zero, a negative value or no "ret" at all
                // counts as success.
                if (ret > 0) {
                    showErrorDialog(context, ret, response, null);
                    return;
                }
                // A reply without the key is dropped, and nothing is broadcast.
                if (!response.has(key))
                    return;
                Object value = response.get(key);
                if (target != null)
                    target.put(key, value);
                else
                    storeJsonData(key, value);
                // The broadcast comes after the value is stored, so a receiver can read the new
                // data at once; the intent's action is the key itself.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(key));
            } catch (JSONException e) {
                // A JSON error in storeJsonData ends here with no broadcast; a table it had
                // already cleared, such as the community sections, may stay part filled.
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps one json.gsp value: "setup" goes to serverConfig, "community" to the sections and
     * names, "building" to the buildings tree (with its "short" names), "users" and "meshers" to
     * their arrays, each menu to menus; any other array of texts to optionListMap and any other
     * object of text lists to groupedOptions.
     */
    public static void storeJsonData(String key, Object value) throws JSONException {
        switch (key) {
            case "setup":
                saveSetup((JSONObject) value);
                return;
            // Both collections are cleared first, then filled in reply order. A repeated id keeps
            // both rows in communitySections but only the later one in sectionById.
            case "community": {
                JSONArray rows = (JSONArray) value;
                communitySections.clear();
                sectionById.clear();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    SectionState section = new SectionState(row.getInt("id"), row.getString("name"));
                    communitySections.add(section);
                    sectionById.put(section.cid, section);
                }
                return;
            }
            case "building": {
                // Object form {"tree":[...],"short":{name:alias}}: a missing "tree" gives an empty
                // tree, and aliasMap is cleared even when "short" is absent.
                if (value instanceof JSONObject) {
                    JSONObject tree = (JSONObject) value;
                    buildingTree = tree.optJSONArray("tree") != null ? tree.getJSONArray("tree") : new JSONArray();
                    JSONObject shortNames = tree.optJSONObject("short");
                    aliasMap.clear();
                    if (shortNames != null)
                        for (Iterator<String> it = shortNames.keys(); it.hasNext(); ) {
                            String name = it.next();
                            aliasMap.put(name, shortNames.getString(name));
                        }
                } else {
                    // Array form: the array is the tree itself, and aliasMap keeps its previous
                    // contents.
                    buildingTree = (JSONArray) value;
                }
                return;
            }
            // These arrays are replaced whole by the reply's own objects.
            case "users":
                communityUsers = (JSONArray) value;
                return;
            case "meshers":
                meshers = (JSONArray) value;
                return;
            case "menu":
            case "tags":
            case "inspects":
            case "archive":
            case "tables":
                // Menu keys are stored raw, whatever their JSON type.
                menus.put(key, value);
                return;
            default:
                break;
        }
        // Generic keys: an array becomes a list of its items as text, e.g. ["a","b"] gives
        // optionListMap[key] = [a, b]; an object becomes an ordered map, e.g. {"g1":["x"]} gives
        // {g1=[x]}. A value of any other type is not stored.
        if (value instanceof JSONArray) {
            optionListMap.put(key, toList((JSONArray) value));
        } else if (value instanceof JSONObject) {
            JSONObject groups = (JSONObject) value;
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> it = groups.keys(); it.hasNext(); ) {
                String group = it.next();
                Object options = groups.get(group);
                // A group whose value is not an array is kept as its raw JSON value, so readers of
                // groupedOptions must not assume every entry is a list.
                map.put(group, options instanceof JSONArray ? toList((JSONArray) options) : options);
            }
            groupedOptions.put(key, map);
        }
    }

    /**
     * Each item goes through getString; a JSONException propagates, and the key then gets nothing.
     */
    private static ArrayList<String> toList(JSONArray array) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            list.add(array.getString(i));
        return list;
    }

    /**
     * Same conversion into a fixed-size array, used here for the QR prefixes.
     */
    private static String[] toArray(JSONArray array) throws JSONException {
        String[] texts = new String[array.length()];
        for (int i = 0; i < texts.length; i++)
            texts[i] = array.getString(i);
        return texts;
    }

    /**
     * Turns a list of names into a set-like map (name to TRUE) for containsKey checks. The map is
     * always cleared first, so a null array leaves it empty rather than unchanged.
     */
    private static void fillKeys(HashMap<String, Object> map, JSONArray array) throws JSONException {
        map.clear();
        if (array != null)
            for (int i = 0; i < array.length(); i++)
                map.put(array.getString(i), Boolean.TRUE);
    }

    /**
     * Stores the server settings (the "setup" object). Each key has the name of the ServerConfig
     * field it sets; a missing key leaves the field as it was. The gender texts come as "male" and
     * "female", the QR prefixes as "qrPrefixes", the extended fields as "extend", the relations as
     * "relation" {"householder","parent","sibling","spouse","child","excluded","default"} plus the
     * lists "spouses", "children", "parents", "siblings", and the rights as "powers".
     */
    public static void saveSetup(JSONObject setup) throws JSONException {
        // Each optX call falls back to the field's current value, so a partial setup object
        // changes only the keys it carries.
        ServerConfig c = serverConfig;
        c.appName = setup.optString("appName", c.appName);
        c.versionName = setup.optString("versionName", c.versionName);
        c.buildNumber = setup.optString("buildNumber", c.buildNumber);
        c.serialNumber = setup.optString("serialNumber", c.serialNumber);
        c.title = setup.optString("title", c.title);
        c.baseUrl = setup.optString("baseUrl", c.baseUrl);
        c.wideLayout = setup.optBoolean("wideLayout", c.wideLayout);
        c.chatEnabled = setup.optBoolean("chatEnabled", c.chatEnabled);
        c.qrcodeEnabled = setup.optBoolean("qrcodeEnabled", c.qrcodeEnabled);
        c.workEnabled = setup.optBoolean("workEnabled", c.workEnabled);
        c.accessEnabled = setup.optBoolean("accessEnabled", c.accessEnabled);
        c.addressEnabled = setup.optBoolean("addressEnabled", c.addressEnabled);
        c.appointmentEnabled = setup.optBoolean("appointmentEnabled", c.appointmentEnabled);
        c.residentEnabled = setup.optBoolean("residentEnabled", c.residentEnabled);
        c.reportEnabled = setup.optBoolean("reportEnabled", c.reportEnabled);
        c.openIdEnabled = setup.optBoolean("openIdEnabled", c.openIdEnabled);
        c.multiAddress = setup.optBoolean("multiAddress", c.multiAddress);
        c.pointEnabled = setup.optBoolean("pointEnabled", c.pointEnabled);
        c.scanEnabled = setup.optBoolean("scanEnabled", c.scanEnabled);
        c.shortLineEnabled = setup.optBoolean("shortLineEnabled", c.shortLineEnabled);
        c.showAlias = setup.optBoolean("showAlias", c.showAlias);
        c.features = setup.optString("features", c.features);
        c.modules = setup.optString("modules", c.modules);
        c.cityCode = setup.optString("cityCode", c.cityCode);
        c.deathStatus = setup.optString("deathStatus", c.deathStatus);
        c.alertStatus = setup.optString("alertStatus", c.alertStatus);
        c.warnStatus = setup.optString("warnStatus", c.warnStatus);
        c.firstStatus = setup.optString("firstStatus", c.firstStatus);
        c.secondStatus = setup.optString("secondStatus", c.secondStatus);
        if (setup.has("male"))
            c.maleGender = setup.getString("male");
        if (setup.has("female"))
            c.femaleGender = setup.getString("female");
        if (setup.has("qrPrefixes"))
            c.qrPrefixes = toArray(setup.getJSONArray("qrPrefixes"));
        // When "extend" is present but not an object, optJSONObject gives null and the extended
        // fields become null.
        if (setup.has("extend"))
            c.extendFields = setup.optJSONObject("extend");
        if (setup.has("relation")) {
            JSONObject r = setup.getJSONObject("relation");
            c.householderRelation = r.optString("householder", c.householderRelation);
            c.parentRelation = r.optString("parent", c.parentRelation);
            c.siblingRelation = r.optString("sibling", c.siblingRelation);
            c.spouseRelation = r.optString("spouse", c.spouseRelation);
            c.childRelation = r.optString("child", c.childRelation);
            c.excludedRelation = r.optString("excluded", c.excludedRelation);
            c.defaultRelation = r.optString("default", c.defaultRelation);
            // All four sets are cleared and refilled whenever "relation" is present, so a list
            // missing there empties its set instead of keeping the old one.
            fillKeys(c.spouseRelations, r.optJSONArray("spouses"));
            fillKeys(c.childRelations, r.optJSONArray("children"));
            fillKeys(c.parentRelations, r.optJSONArray("parents"));
            fillKeys(c.siblingRelations, r.optJSONArray("siblings"));
        }
        // Replaced whole; fillPermissions reads this array.
        if (setup.has("powers"))
            c.powers = setup.getJSONArray("powers");
    }

    /** The name of the community cid, or "" when it is not loaded. */
    public static String communityName(int cid) {
        SectionState section = sectionById.get(cid);
        return section == null ? "" : section.title;
    }

    /** True when the user has any of the rights in mask. */
    public static boolean hasPermission(long mask) {
        // Any shared bit counts: with permissionMask 0b0110, mask 0b0100 or 0b1100 gives true,
        // mask 0b1000 false, and mask 0 always false.
        return (permissionMask & mask) != 0;
    }

    /**
     * The right to manage a type's records: permission bit 30 where that right applies, else an
     * empty "opers" list (everyone) or one that names the user.
     */
    public static boolean mayManage(boolean rightApplies, JSONArray opers) throws JSONException {
        // 1073741824 is 1 << 30; it is only consulted when rightApplies is true.
        if (rightApplies && hasPermission(1073741824L))
            return true;
        // Exact match on the full name: opers ["A","B"] with userFullName "B" gives true, with "C"
        // it falls through.
        for (int i = 0; i < opers.length(); i++)
            if (opers.getString(i).equals(userFullName))
                return true;
        // Reached only when no name matched: an empty list lets everyone manage, and a non-empty
        // one lets no one else.
        return opers.length() == 0;
    }

    /** The rights the server knows: their names into names, their bits into values. */
    public static void fillPermissions(ArrayList names, ArrayList values) {
        // Appends without clearing names or values; the two lists stay index-aligned, because an
        // entry that is not an object is skipped for both.
        JSONArray powers = serverConfig.powers;
        for (int i = 0; i < powers.length(); i++) {
            JSONObject power = powers.optJSONObject(i);
            if (power == null)
                continue;
            names.add(power.optString("name"));
            // A missing "value" gives 0, which no mask bit can match.
            values.add(power.optLong("value"));
        }
    }

    // =========================================================================================
    // Progress
    // =========================================================================================

    /** Counts one more request under way and shows the progress dialog for the first. */
    public static void showProgress(Context context) {
        // Counted before any early return, so the count tracks requests even when no spinner can
        // be shown, and decrementProgress stays balanced.
        pendingCount++;
        // Only the first of several concurrent requests builds a dialog; later ones just add to
        // the count.
        if (progressDialog != null && progressDialog.isShowing())
            return;
        Activity activity = activityOf(context);
        // With no live activity, such as an application context or a finishing activity, the
        // request runs without a spinner.
        if (activity == null || activity.isFinishing())
            return;
        ProgressBar bar = new ProgressBar(activity);
        int pad = dpToPx(activity, 16);
        bar.setPadding(pad, pad, pad, pad);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(bar);
        // Not cancelable, so Back cannot close it while requests are pending.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Stored before show; if show throws, e.g. because the activity's window is gone, the
        // reference is dropped so the next showProgress builds a new one.
        progressDialog = dialog;
        try {
            dialog.show();
        } catch (RuntimeException e) {
            progressDialog = null;
        }
    }

    /** One request is done; the progress dialog closes when none is left. */
    public static void decrementProgress() {
        // Never goes below zero, so an extra call does no harm. With a count of 2, the first call
        // leaves the spinner up and the second closes it.
        if (pendingCount > 0)
            pendingCount--;
        if (pendingCount == 0)
            closeProgress();
    }

    /** Closes the progress dialog at once, whatever is still under way. */
    public static void dismissProgress() {
        // Resets the count, so decrementProgress calls from requests still running afterwards find
        // 0 and only repeat a harmless close.
        pendingCount = 0;
        closeProgress();
    }

    private static void closeProgress() {
        // The field is cleared before dismiss, so a dismiss that throws cannot leave a stale
        // dialog that keeps later showProgress calls from showing one.
        Dialog dialog = progressDialog;
        progressDialog = null;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    // =========================================================================================
    // Dialogs
    // =========================================================================================

    private static Activity activityOf(Context context) {
        // Unwraps ContextWrapper layers until an Activity appears; an application or service
        // context ends at a base that is no wrapper and gives null, which callers treat as no UI.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Puts dialog on top of the stack, so dismissTopDialog closes it. */
    public static void trackDialog(Dialog dialog) {
        // showFrame calls this after show; whatever is pushed becomes the target of the next
        // dismissTopDialog.
        dialogStack.add(dialog);
        currentDialog = dialog;
    }

    /**
     * Closes the newest dialog shown through this class. Dialogs closed some other way since
     * are dropped from the stack on the way.
     */
    public static void dismissTopDialog() {
        while (!dialogStack.isEmpty()) {
            // Pops first, then points currentDialog at the new top, so the two stay in step even
            // when dismiss throws.
            Dialog dialog = dialogStack.remove(dialogStack.size() - 1);
            currentDialog = dialogStack.isEmpty() ? null : dialogStack.get(dialogStack.size() - 1);
            // A dialog already closed is only dropped and the loop goes on; the first one still
            // showing is dismissed and the loop ends. Stack [A showing, B closed] closes A and
            // leaves the stack empty.
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    /**
     * Shows content in a dialog that Back closes (through dismissTopDialog) and a touch outside
     * does not, and returns it.
     */
    private static AlertDialog showFrame(Activity activity, View content) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(content).create();
        // Not cancelable, so neither an outside touch nor the default Back handling closes it; the
        // key listener below handles Back instead.
        dialog.setCancelable(false);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            // Acts on the release only, but also returns true for the press, so no default
            // handling sees it and one tap closes exactly one dialog.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                // Closes the top of dialogStack, which is this dialog as long as nothing was
                // pushed after it.
                dismissTopDialog();
                return true;
            }
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        dialog.show();
        // Pushed after show, so a show that throws leaves the stack unchanged.
        trackDialog(dialog);
        return dialog;
    }

    /** Gives the buttons btn1, btn2 and btn3 found under root the code and the listener. */
    private static void bindButtons(View root, int tag, View.OnClickListener listener) {
        // Missing ids are skipped, so a layout may have one, two or three buttons; the tag is
        // stored boxed as an Integer.
        int[] ids = {R.id.btn1, R.id.btn2, R.id.btn3};
        for (int id : ids) {
            View button = root.findViewById(id);
            if (button != null) {
                button.setTag(tag);
                // Without a listener a button closes the newest dialog; with one, the listener has
                // to close it itself.
                button.setOnClickListener(listener != null ? listener : v -> dismissTopDialog());
            }
        }
    }

    private static TextView titleBar(Activity activity, int iconRes, CharSequence title) {
        TextView titleView = new TextView(activity);
        int pad = dpToPx(activity, 12);
        titleView.setPadding(pad, pad, pad, pad / 2);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setText(title);
        // Icon 0 means none; otherwise it sits at the start edge, which is the right side in
        // right-to-left layouts.
        if (iconRes != 0) {
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
            titleView.setCompoundDrawablePadding(pad / 2);
        }
        return titleView;
    }

    /**
     * Shows the layout layoutRes under a title bar with icon and title, binds its btn1/btn2/btn3
     * to listener with code tag, and returns the dialog's window for the caller to fill.
     */
    public static Window showIconTextDialog(Context context, int layoutRes, int iconRes, CharSequence title, int tag, View.OnClickListener listener) {
        Activity activity = activityOf(context);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar(activity, iconRes, title));
        // Inflated with root as parent so the layout's own layout params apply, but attached by
        // the addView below.
        View content = LayoutInflater.from(activity).inflate(layoutRes, root, false);
        root.addView(content);
        // Only the inflated content is searched for buttons, not the title bar.
        bindButtons(content, tag, listener);
        // Callers look up and fill the layout's views through this window.
        return showFrame(activity, root).getWindow();
    }

    /**
     * The tag is always 0, so its listener tells buttons apart by id alone.
     */
    public static Window showIconDialog(Context context, int layoutRes, int iconRes, int titleRes, View.OnClickListener listener) {
        return showIconTextDialog(context, layoutRes, iconRes, context.getString(titleRes), 0, listener);
    }

    /**
     * An alert: title, message and one button (btn1) or two (btn1 left, btn2 right) that carry
     * tag and report to listener; with no listener a button only closes the alert.
     */
    private static AlertDialog showMessage(Activity activity, CharSequence title, CharSequence message,
                                           CharSequence button1, CharSequence button2, int tag,
                                           View.OnClickListener listener) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar(activity, 0, title));
        TextView messageView = new TextView(activity);
        // The id lets code that holds the dialog's window find and change the message text.
        messageView.setId(R.id.message);
        int pad = dpToPx(activity, 12);
        messageView.setPadding(pad, pad / 2, pad, pad);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setText(message);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The row is right-aligned, and btn2 is added after btn1, so it sits to its right in
        // left-to-right layouts.
        buttons.setGravity(Gravity.END);
        Button first = new Button(activity);
        first.setId(R.id.btn1);
        first.setText(button1);
        buttons.addView(first);
        if (button2 != null) {
            Button second = new Button(activity);
            second.setId(R.id.btn2);
            second.setText(button2);
            buttons.addView(second);
        }
        root.addView(buttons);
        bindButtons(buttons, tag, listener);
        return showFrame(activity, root);
    }

    /**
     * Null for a missing or finishing activity, where adding a window would fail.
     */
    private static Activity alertActivity(Context context) {
        Activity activity = activityOf(context);
        return activity == null || activity.isFinishing() ? null : activity;
    }

    /**
     * Resource-id form of showTextAlert with a single button.
     */
    public static void showSimpleAlert(Context context, int titleRes, int messageRes, int buttonRes, int tag, View.OnClickListener listener) {
        showTextAlert(context, context.getString(titleRes), context.getString(messageRes), buttonRes, tag, listener);
    }

    public static void showAlert(Context context, int titleRes, int messageRes, int buttonRes, int tag, View.OnClickListener listener) {
        showSimpleAlert(context, titleRes, messageRes, buttonRes, tag, listener);
    }

    public static void showTextAlert(Context context, CharSequence title, CharSequence message, int buttonRes, int tag, View.OnClickListener listener) {
        Activity activity = alertActivity(context);
        // Without a usable activity the message falls back to a toast, and the listener is then
        // never called.
        if (activity == null) {
            showToastMessage(context, message.toString());
            return;
        }
        showMessage(activity, title, message, activity.getString(buttonRes), null, tag, listener);
    }

    public static void showDualButtonMixed(Context context, int titleRes, CharSequence message, int button1Res, int button2Res, int tag, View.OnClickListener listener) {
        Activity activity = alertActivity(context);
        // Without a usable activity nothing is shown, and the listener is never called.
        if (activity == null)
            return;
        showMessage(activity, activity.getString(titleRes), message, activity.getString(button1Res), activity.getString(button2Res), tag, listener);
    }

    public static void showDualButtonAlert(Context context, int titleRes, int messageRes, int button1Res, int button2Res, int tag, View.OnClickListener listener) {
        showDualButtonMixed(context, titleRes, context.getString(messageRes), button1Res, button2Res, tag, listener);
    }

    /** The server's ret code that says the session has ended: its alert leads to relogin. */
    public static final int RET_SESSION_ENDED = 4;

    /**
     * Shows a server error: the reply's "msg" when it has one, else the generic error with the
     * code. For RET_SESSION_ENDED the button opens ActivityLogin to log in again. handler, when
     * it is a View.OnClickListener, gets the button instead.
     */
    public static void showErrorDialog(Context context, int ret, JSONObject response, Object handler) {
        // A handler that is not a click listener counts as none.
        View.OnClickListener listener = handler instanceof View.OnClickListener ? (View.OnClickListener) handler : null;
        // The server's "msg" wins whenever the key exists, even if empty; otherwise ret 5, for
        // example, shows the error string followed by "（5）".
        String message = response != null && response.has("msg") ? response.optString("msg")
                : context.getString(R.string.error) + "（" + ret + "）";
        // Relogin is only the default; a caller's own listener replaces it even for this code.
        if (ret == RET_SESSION_ENDED && listener == null)
            listener = new ActionClickListener(16, context);
        // The tag is ret, so a listener reads the code from the clicked button's tag.
        showTextAlert(context, context.getString(R.string.alert_error_title), message, R.string.alert_btn_ok, ret, listener);
    }

    /** The login's error alert: message, or the generic error with the code. */
    public static void showAlert(int code, int tag, Context context, View.OnClickListener listener, String message) {
        // Unlike showTextAlert there is no toast fallback: with no usable activity the error is
        // not shown at all.
        Activity activity = alertActivity(context);
        if (activity == null)
            return;
        // A null or empty message gives the generic text, e.g. code 3 shows the error string plus
        // "（3）"; the button tag comes from tag, not code.
        String text = message != null && !message.isEmpty() ? message
                : activity.getString(R.string.error) + "（" + code + "）";
        showMessage(activity, activity.getString(R.string.alert_error_title), text, activity.getString(R.string.alert_btn_ok), null, tag, listener);
    }

    /** A dialog with one text input; btn1 cancels, btn2 confirms. Returns the input. */
    public static EditTextEx showInputDialog(int hintRes, int tag, Context context, View.OnClickListener listener, CharSequence title) {
        // The field is built even when no activity is found and is then returned unshown, so
        // callers always get a non-null input.
        EditTextEx input = new EditTextEx(context, null);
        input.setHint(hintRes);
        Activity activity = activityOf(context);
        if (activity != null)
            showInput(activity, title, input, tag, listener);
        return input;
    }

    public static EditTextEx showInputDialog(Context context, CharSequence title, View.OnClickListener listener) {
        return showPromptDialog(context, title, listener);
    }

    public static EditTextEx showPromptDialog(Context context, CharSequence title, View.OnClickListener listener) {
        Activity activity = activityOf(context);
        EditTextEx input = new EditTextEx(context, null);
        // The title doubles as the hint, and the tag is 0.
        input.setHint(title);
        if (activity != null)
            showInput(activity, title, input, 0, listener);
        return input;
    }

    private static void showInput(Activity activity, CharSequence title, EditTextEx input, int tag, View.OnClickListener listener) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar(activity, 0, title));
        int pad = dpToPx(activity, 12);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 12 dp side margins line the field up with the title's padding.
        params.setMargins(pad, 0, pad, 0);
        root.addView(input, params);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(activity);
        cancel.setId(R.id.btn1);
        cancel.setText(R.string.btn_cancel);
        buttons.addView(cancel);
        Button ok = new Button(activity);
        ok.setId(R.id.btn2);
        ok.setText(R.string.btn_ok);
        buttons.addView(ok);
        root.addView(buttons);
        // Both buttons report to one listener with one tag; it tells cancel from confirm by view
        // id and reads the returned input itself.
        bindButtons(buttons, tag, listener);
        showFrame(activity, root);
        // Focus is asked for after show, when the field is attached to a window.
        input.requestFocus();
    }

    /** A menu at anchor to call phone, send it a text (when withSms) or copy it. */
    public static void showCallMenu(Context context, View anchor, String phone, boolean withSms) {
        // A null or blank number shows no menu.
        if (phone == null || phone.trim().isEmpty())
            return;
        final String number = phone.trim();
        PopupMenu menu = new PopupMenu(context, anchor);
        // Item ids 1 dial, 2 text and 3 copy; the order argument keeps them listed in that order.
        menu.getMenu().add(Menu.NONE, 1, 1, "拨打 " + number);
        if (withSms)
            menu.getMenu().add(Menu.NONE, 2, 2, "发送短信");
        menu.getMenu().add(Menu.NONE, 3, 3, "复制号码");
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1:
                    // ACTION_DIAL only opens the dialer with the number filled in; it places no
                    // call.
                    context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
                    return true;
                case 2:
                    context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
                    return true;
                default:
                    // Item 3 reaches the default branch and copies the trimmed number under the
                    // label "phone".
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null)
                        clipboard.setPrimaryClip(ClipData.newPlainText("phone", number));
                    return true;
            }
        });
        menu.show();
    }

    // =========================================================================================
    // Toasts and input feedback
    // =========================================================================================

    public static void showToastRes(Context context, int textRes) {
        // Every toast here uses LENGTH_SHORT.
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }

    public static void showToastMessage(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int textRes) {
        showToastRes(context, textRes);
    }

    public static void showToast(Context context, String text) {
        showToastMessage(context, text);
    }

    /** Shakes view, focuses it and shows message (when not empty). */
    public static void shakeWithMessage(Context context, View view, String message) {
        // Moves from 0 to 8 dp on the x axis; CycleInterpolator(4) turns that into four swings
        // between -8 and +8 dp over the 500 ms, ending where the view started.
        TranslateAnimation shake = new TranslateAnimation(0, dpToPx(context, 8), 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(shake);
        // Focus goes to the shaken field so the user can correct it straight away.
        view.requestFocus();
        if (message != null && !message.isEmpty())
            showToastMessage(context, message);
    }

    /** Message 0: shake only, no text. */
    public static void shakeWithResMessage(Context context, View view, int messageRes) {
        shakeWithMessage(context, view, messageRes == 0 ? null : context.getString(messageRes));
    }

    /**
     * A number field's text as a long, or null after the field is shaken with "please input label"
     * when the text is no valid long, such as a lone sign, a decimal or too many digits.
     */
    public static Long parseNumberField(Context context, TextView field, String label) {
        try {
            // "42" and "-7" give 42 and -7; "", "-", "4.5", text with spaces around it and
            // "9223372036854775808" (one past Long.MAX_VALUE) all give null after the shake.
            return Long.parseLong(field.getText().toString());
        } catch (NumberFormatException e) {
            shakeWithMessage(context, field, context.getString(R.string.please_input, label));
            return null;
        }
    }

    /** True when the same view id was clicked again within 500 ms. */
    public static boolean isDuplicateClick(int id) {
        long now = System.currentTimeMillis();
        // The id and time update on every call, duplicates included, so taps every 400 ms on one
        // id keep being rejected; a different id in between ends the run.
        boolean duplicate = id == lastClickId && now - lastClickTime < 500;
        lastClickId = id;
        lastClickTime = now;
        return duplicate;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view is skipped, since hiding needs its window token.
        if (imm != null && view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The field takes no typing: no soft keyboard opens on it (pickers fill it). */
    public static void disableEditing(EditText editText) {
        // Only the soft keyboard is suppressed; the field still takes focus and clicks.
        editText.setShowSoftInputOnFocus(false);
    }

    // =========================================================================================
    // Sizes, text and images
    // =========================================================================================

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to nearest by adding 0.5 before truncating: 3 dp at density 1.5 is 4.5 + 0.5 = 5
        // px, and 16 dp at 1.5 is exactly 24 px.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static String formatDate(long millis) {
        // A new formatter on each call, since SimpleDateFormat keeps mutable state; the device's
        // default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    public static String formatTime(long millis) {
        // Like formatDateTime, but without seconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** Building and unit as one address, e.g. "3栋" and "2单元" give "3栋2单元". */
    public static String formatAddress(String building, String unit) {
        // A null or empty unit gives the building alone.
        return unit == null || unit.isEmpty() ? building : building + unit;
    }

    /** The texts of array joined with "、". */
    public static String joinArray(JSONArray array) {
        // ["3栋","5栋"] gives "3栋、5栋"; an empty array gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (i > 0)
                sb.append('、');
            sb.append(array.optString(i));
        }
        return sb.toString();
    }

    /** The "sort" value of a list request: the column (after prefix) and its direction. */
    public static String buildOrderClause(String key, String prefix, boolean descending) {
        // Key "name", prefix "t." and descending true give "t.name desc"; a null prefix adds
        // nothing.
        return (prefix == null ? "" : prefix) + key + (descending ? " desc" : " asc");
    }

    /** The status of a resident row into its cell. */
    public static void setRidText(JSONObject row, TextView cell) {
        // A row without "status" shows an empty cell.
        cell.setText(row.optString("status"));
    }

    /**
     * Derives the group from the building: the longest group name the building text starts
     * with. An empty group field gets it; a group field holding another group makes it
     * return true (the pair is not valid). A building that names no group changes nothing.
     */
    public static boolean autoFillGroup(SpinnerEx groupField, EditText buildingField) {
        // A null text counts as empty; an empty building or a "group" list not loaded yet returns
        // false at once.
        String building = buildingField.getText() == null ? "" : buildingField.getText().toString();
        ArrayList<String> groups = optionListMap.get("group");
        if (groups == null || building.isEmpty())
            return false;
        String derived = null;
        // The longest prefix wins: with groups ["A","AB"] and building "AB12" both match, and "AB"
        // is chosen.
        for (String group : groups)
            if (!group.isEmpty() && building.startsWith(group) && (derived == null || group.length() > derived.length()))
                derived = group;
        if (derived == null)
            return false;
        if (groupField.length() == 0) {
            groupField.setSelected(derived);
            // Filled as a pick would fill it, so the forms that send only picked values send it.
            groupField.ready = true;
            return false;
        }
        // With the field already filled, "AB" there gives false and "A" gives true.
        return !derived.equals(groupField.getText().toString());
    }

    /** Scales bitmap (srcWidth x srcHeight) to width x height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, int srcWidth, int srcHeight) {
        // The same size returns the same instance, not a scaled copy; the sizes compared are the
        // caller's, and the bitmap's own size is not read.
        if (width == srcWidth && height == srcHeight)
            return bitmap;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A file path for uri: the file itself for file: uris, the media store path when it has one,
     * else a copy in the cache directory.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null)
            return null;
        // A file: uri needs no lookup.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = index >= 0 ? cursor.getString(index) : null;
                // A path is used only if it can be read now; otherwise the content is copied
                // below.
                if (path != null && new File(path).canRead())
                    return path;
            }
        } catch (RuntimeException e) {
            // A provider that rejects the query or lacks the column falls through to the copy.
            e.printStackTrace();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null)
                return null;
            // Named by the current millis with a .jpg suffix whatever the content; each call
            // leaves a new file in the cache directory.
            File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1)
                    out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // =========================================================================================
    // Extended (server-defined) fields
    // =========================================================================================

    /**
     * Builds the form of the extended fields defs ([{"field","type","label","hint","rule",
     * "options"}]) into container, one ExtendField each into fields, filled from values. Types:
     * input (default), number, textarea, date, idcard, select, multiple; "options" is an array or
     * the key of an optionListMap list. When editable is false the inputs are hidden and each
     * field's labelView shows its value. owner, when it is a View.OnClickListener, gets the
     * clicks of the ID card fields.
     */
    public static void buildEditForm(Context context, LayoutInflater inflater, ViewGroup container, ArrayList fields,
                                     JSONArray defs, JSONObject values, Object owner, Boolean editable) {
        // The list and the container are cleared first, so a rebuild replaces the previous form
        // entirely; null defs leave both empty.
        fields.clear();
        container.removeAllViews();
        if (defs == null)
            return;
        Activity activity = activityOf(context);
        // A null editable counts as false, giving a read-only form.
        boolean edit = editable != null && editable;
        for (int i = 0; i < defs.length(); i++) {
            try {
                JSONObject def = defs.getJSONObject(i);
                ExtendField field = new ExtendField();
                field.required = def.optBoolean("rule");
                field.key = def.optString("field");
                field.type = def.optString("type", "input");
                field.label = def.optString("label");
                field.hint = def.optString("hint");
                // A text "options" names an optionListMap list; if that key is not loaded, options
                // stays null and a select field is disabled.
                if (def.has("options")) {
                    Object options = def.get("options");
                    field.options = options instanceof JSONArray ? toList((JSONArray) options)
                            : optionListMap.get(options.toString());
                }
                // A missing key starts as ""; getString reads a value that is not a string as its
                // text.
                String value = values != null && values.has(field.key) ? values.getString(field.key) : "";
                LinearLayout line = (LinearLayout) inflater.inflate(R.layout.edit_line, container, false);
                container.addView(line);
                // A fresh controls layout per field holds every kind of input; the label and the
                // one input for the type are moved into the line, and the rest is left behind.
                LinearLayout controls = (LinearLayout) inflater.inflate(R.layout.edit_controls, null);
                TextView label = controls.findViewById(R.id.label);
                label.setText(field.label);
                // Removed from controls first, because a view can have only one parent.
                controls.removeView(label);
                line.addView(label);
                View input;
                switch (field.type) {
                    case "idcard":
                        field.idCardView = controls.findViewById(R.id.idCard);
                        field.idCardView.setHint(field.hint);
                        field.idCardView.setText(value);
                        if (owner instanceof View.OnClickListener)
                            field.idCardView.setOnClickListener((View.OnClickListener) owner);
                        input = field.idCardView;
                        break;
                    case "select":
                    case "multiple":
                        field.spinner = controls.findViewById(R.id.select);
                        field.spinner.setHint(field.hint);
                        // Type "multiple" passes display mode 100 and multi-select true; "select"
                        // uses the single mode.
                        if (field.options != null && activity != null)
                            field.spinner.setupFromList(activity, field.options, field.type.equals("multiple") ? 100 : SpinnerEx.DISPLAY_MODE_SINGLE, field.type.equals("multiple"));
                        else
                            field.spinner.setEnabled(false);
                        if (!value.isEmpty()) {
                            // A value starting with "[" is parsed as a JSON array of picks, so
                            // "[\"x\",\"y\"]" selects x and y.
                            if (value.startsWith("["))
                                field.spinner.setSelected(new JSONArray(value));
                            else
                                field.spinner.setSelected(value);
                        }
                        input = field.spinner;
                        break;
                    case "number":
                    case "textarea":
                    case "date":
                        // number, date and textarea each use their own preset control; an unknown
                        // type falls to the plain input below.
                        field.editText = controls.findViewById(field.type.equals("number") ? R.id.number
                                : field.type.equals("date") ? R.id.date : R.id.textarea);
                        field.editText.setHint(field.hint);
                        field.editText.setText(value);
                        input = field.editText;
                        break;
                    default:
                        field.editText = controls.findViewById(R.id.input);
                        field.editText.setHint(field.hint);
                        field.editText.setText(value);
                        input = field.editText;
                        break;
                }
                controls.removeView(input);
                line.addView(input);
                field.labelView = new TextView(context);
                // The read-only text joins array values with "、", so "[\"x\",\"y\"]" shows as
                // "x、y".
                field.labelView.setText(value.startsWith("[") ? joinArray(new JSONArray(value)) : value);
                line.addView(field.labelView);
                // Both views exist for every field and only one is visible, so a later switch of
                // mode means toggling the two.
                input.setVisibility(edit ? View.VISIBLE : View.GONE);
                field.labelView.setVisibility(edit ? View.GONE : View.VISIBLE);
                fields.add(field);
            } catch (JSONException e) {
                // A malformed definition or value stops the loop; the fields built before it stay
                // in fields and in the container.
                e.printStackTrace();
                break;
            }
        }
    }

    public static void buildEditForm(Context context, LayoutInflater inflater, ViewGroup container, ArrayList fields,
                                     JSONArray defs, JSONObject values, Object owner, boolean editable) {
        buildEditForm(context, inflater, container, fields, defs, values, owner, Boolean.valueOf(editable));
    }

    /**
     * Checks the text of an ID card field (18 characters, GB 11643 check digit) and shakes the
     * field with the message when it is not a valid number.
     */
    public static void processFieldText(Context context, View input, String text) {
        // A valid number gives no feedback at all; a null text counts as invalid.
        if (!isIdCardNumber(text))
            shakeWithMessage(context, input, context.getResources().getStringArray(R.array.msgInfo)[3]);
    }

    /** The same check when the field's host confirms its value. */
    public static void saveField(Object host, View input, String value) {
        // A host that is a Context supplies the strings; otherwise the input's own context does.
        Context context = host instanceof Context ? (Context) host : input.getContext();
        processFieldText(context, input, value);
    }

    public static boolean isIdCardNumber(String text) {
        // Requires 17 digits and then a digit or X/x; null, 15-digit numbers and anything with
        // spaces fail here.
        if (text == null || !text.matches("\\d{17}[0-9Xx]"))
            return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String checks = "10X98765432";
        int sum = 0;
        // The weighted sum of the first 17 digits, mod 11, indexes checks. For "12345678901234567"
        // the sum is 368, and 368 mod 11 = 5 picks '7', so "123456789012345677" passes.
        for (int i = 0; i < 17; i++)
            sum += (text.charAt(i) - '0') * weights[i];
        // Uppercasing lets a final "x" match the 'X' at index 2 of checks.
        return Character.toUpperCase(text.charAt(17)) == checks.charAt(sum % 11);
    }

    // =========================================================================================
    // Permissions and location
    // =========================================================================================

    /**
     * Asks for permissions. The ones not granted yet are explained in a dialog (the top dialog,
     * which onRequestPermissionsResult dismisses); the answer reaches the activity's
     * onRequestPermissionsResult with requestCode.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        // The explanation appears only when something is missing, but the system request is always
        // made, for the whole list.
        if (!missing.isEmpty())
            explainPermissions(activity, missing);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** A dialog saying which permissions are asked for and why. */
    public static void explainPermissions(Activity activity, ArrayList<String> permissions) {
        StringBuilder sb = new StringBuilder();
        for (String permission : permissions) {
            if (sb.length() > 0)
                sb.append('\n');
            sb.append(permissionText(permission));
        }
        // One line per permission; with no listener its button just closes the newest dialog.
        showMessage(activity, activity.getString(R.string.alert_title_prompt), sb, activity.getString(R.string.alert_btn_i_know), null, 0, null);
    }

    public static String permissionText(String permission) {
        switch (permission) {
            case Manifest.permission.CAMERA:
                return "相机：拍照、扫码和识别证件";
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return "位置：记录走访和房屋的位置";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            // Matched as a literal string rather than a Manifest constant, sharing the photo text
            // with storage.
            case "android.permission.READ_MEDIA_IMAGES":
                return "相册：选择图片上传";
            case Manifest.permission.RECORD_AUDIO:
                return "麦克风：录制语音";
            default:
                // Anything else shows its last segment, e.g. "android.permission.CALL_PHONE" gives
                // "CALL_PHONE".
                return permission.substring(permission.lastIndexOf('.') + 1);
        }
    }

    /** Starts location updates (GPS and network) into lastLatitude/lastLongitude. */
    public static boolean startLocation(Activity activity) {
        // Needs fine location specifically; with only coarse granted it returns false and starts
        // nothing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return false;
        LocationManager manager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null)
            return false;
        // One listener serves both providers and every call, created on first use.
        if (locationHandler == null)
            locationHandler = new LocationHandler();
        boolean started = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // A disabled provider is skipped; a runtime error on one provider is logged and
                // the other is still tried.
                if (!manager.isProviderEnabled(provider))
                    continue;
                Location last = manager.getLastKnownLocation(provider);
                // The last known fix sets the coordinates at once, before any update arrives.
                if (last != null)
                    updateLocation(last);
                // Updates come at least 60 s apart and after at least 10 m of movement.
                manager.requestLocationUpdates(provider, 60000L, 10f, locationHandler);
                started = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // True when at least one provider was registered.
        return started;
    }

    public static void updateLocation(Location location) {
        // A null fix is ignored and the previous coordinates stay, 0 and 0 before the first fix.
        if (location == null)
            return;
        lastLatitude = location.getLatitude();
        lastLongitude = location.getLongitude();
    }
}
