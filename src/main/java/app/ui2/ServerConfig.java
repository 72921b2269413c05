/*
 * Mutable settings shared through a single instance and read by many screens. Strings start empty,
 * booleans false, and qrPrefixes and powers as empty arrays, so reads before setup get defaults
 * instead of null; extendFields alone starts null and must be checked. The relation maps and
 * mustFields are final, so their contents are refilled in place rather than the objects swapped.
 */
package app.ui2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's settings for this app (AppUtils.serverConfig). ActivityLogin sets appName, LoginTask
 * fills mustFields, and AppUtils.saveSetup fills the rest from the "setup" object of setup.gsp
 * (and of json.gsp?a=setup).
 */
public final class ServerConfig {
    public String appName = "";
    public String versionName = "";
    public String buildNumber = "";
    public String serialNumber = "";
    public String title = "";
    /** Address of the file server, ending in '/', e.g. "http://host/" (upload/, api/). */
    public String baseUrl = "";

    public boolean wideLayout;
    /** Main screen features. */
    public boolean residentEnabled;
    public boolean reportEnabled;
    public boolean appointmentEnabled;
    public boolean qrcodeEnabled;
    public boolean chatEnabled;
    public boolean workEnabled;
    public boolean accessEnabled;
    public boolean addressEnabled;
    public boolean openIdEnabled;
    public boolean multiAddress;
    public boolean pointEnabled;
    public boolean scanEnabled;
    public boolean shortLineEnabled;
    public boolean showAlias;

    /** Feature, module and city codes as text, e.g. "fw,rk"; callers test contains(code). */
    public String features = "";
    /**
     * Codes are found by substring, so while the defaults are empty no non-empty code is enabled.
     */
    public String modules = "";
    public String cityCode = "";

    /** Resident status texts: death, and the ones shown in red. */
    public String deathStatus = "";
    public String alertStatus = "";
    public String warnStatus = "";
    /** The two resident statuses the search offers after "all". */
    public String firstStatus = "";
    public String secondStatus = "";

    /** Gender texts. */
    public String maleGender = "男";
    /**
     * Unlike the other texts here, both gender texts start with a non-empty default.
     */
    public String femaleGender = "女";

    /** Relation texts (towards the householder). */
    public String householderRelation = "";
    public String parentRelation = "";
    public String siblingRelation = "";
    public String spouseRelation = "";
    public String childRelation = "";
    public String excludedRelation = "";
    public String defaultRelation = "";
    /** Relations of each kind, as keys. */
    public final HashMap<String, Object> spouseRelations = new HashMap<>();
    /**
     * Being final, these maps can only be cleared and refilled, never replaced, so references held
     * elsewhere stay current.
     */
    public final HashMap<String, Object> childRelations = new HashMap<>();
    public final HashMap<String, Object> parentRelations = new HashMap<>();
    public final HashMap<String, Object> siblingRelations = new HashMap<>();

    /** Prefixes of scanned QR codes. */
    public String[] qrPrefixes = new String[0];

    /** Extended (server-defined) fields per table, e.g. {"resident":[...],"place":[...]}, or null. */
    public JSONObject extendFields;

    /** Fields that must be filled. */
    public final ArrayList<String> mustFields = new ArrayList<>();

    /** The rights the server knows: [{"name": text, "value": bit}], for the rights dialogs. */
    public JSONArray powers = new JSONArray();
}
