package app.ui2;

import org.json.JSONObject;

/**
 * Another name of the server settings (AppUtils.serverConfig): the fields its callers read under
 * this name. ServerConfig extends it with the rest; AppUtils.saveSetup fills both.
 */
public class AppConfig {
    /** Main screen features. chatEnabled is also ServerConfig.enabled. */
    public boolean residentEnabled;
    public boolean reportEnabled;
    public boolean appointmentEnabled;
    public boolean qrcodeEnabled;
    public boolean chatEnabled;
    public boolean workEnabled;
    /** The two resident statuses the search offers after "all". */
    public String firstStatus = "";
    public String secondStatus = "";
    /** Gender texts, the same values as ServerConfig.maleGender and femaleGender. */
    public String genderMale = "男";
    public String genderFemale = "女";
    public String firstGender = "男";
    public String secondGender = "女";
    /** The extended fields per table; ServerConfig has more names for this object. */
    public JSONObject extendConfig;
    public JSONObject dataJson;
    public JSONObject extendTemplates;
}
