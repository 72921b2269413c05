package app.ui2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's settings for this app (AppUtils.serverConfig). ActivityLogin sets appName, LoginTask
 * fills mustFields, and AppUtils.saveSetup fills the rest from the "setup" object of setup.gsp
 * (and of json.gsp?a=setup). AppConfig, its base, is the same settings under another name and
 * holds the fields read under that name. Several fields are other names for the same value: saveSetup
 * assigns them together, and lists and maps that have two names are one object.
 */
public final class ServerConfig extends AppConfig {
    public String appName = "";
    public String versionName = "";
    public String buildNumber = "";
    public String serialNumber = "";
    public String title = "";
    /** Address of the file server, ending in '/', e.g. "http://host/" (upload/, api/). */
    public String baseUrl = "";

    public boolean wideLayout;
    /** Chat is on: the same value as AppConfig.chatEnabled. */
    public boolean enabled;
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
    public String modules = "";
    public String cityCode = "";

    /** Resident status texts: death, and the ones shown in red. */
    public String deathStatus = "";
    public String alertStatus = "";
    public String warnStatus = "";

    /** Gender texts; the three names of each are the same value. */
    public String maleGender = "男";
    public String maleLabel = "男";
    public String maleText = "男";
    public String femaleGender = "女";
    public String femaleLabel = "女";
    public String femaleText = "女";

    /** Relation texts (towards the householder). headRelation is householderRelation. */
    public String householderRelation = "";
    public String headRelation = "";
    public String parentRelation = "";
    public String siblingRelation = "";
    public String spouseRelation = "";
    public String childRelation = "";
    public String excludedRelation = "";
    public String defaultRelation = "";
    /** Relations of each kind, as keys. */
    public final HashMap<String, Object> spouseRelations = new HashMap<>();
    public final HashMap<String, Object> childRelations = new HashMap<>();
    public final HashMap<String, Object> parentRelations = new HashMap<>();
    public final HashMap<String, Object> siblingRelations = new HashMap<>();

    /** Prefixes of scanned QR codes. */
    public String[] qrPrefixes = new String[0];

    /**
     * Extended (server-defined) fields per table, e.g. {"resident":[...],"place":[...]}. The five
     * names are one object, or null when the server defines none.
     */
    public JSONObject extendFields;
    public JSONObject customFields;
    public JSONObject placeConfig;
    public JSONObject settingsJson;

    /** Fields that must be filled. */
    public final ArrayList<String> mustFields = new ArrayList<>();

    /** The rights the server knows: [{"name": text, "value": bit}], for the rights dialogs. */
    public JSONArray powers = new JSONArray();
}
