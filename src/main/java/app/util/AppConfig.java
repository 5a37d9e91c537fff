/*
 * Holds fixed feature switches and the server endpoints picked by build type. The Boolean flags
 * are set at class load, and several are copied through chains of earlier fields. buildType is
 * read once from PreferenceStore, then resolveConfigValue derives serverUrl, appScript and
 * appScriptCustom from it. Because these fields are static final, they do not change if the stored
 * preference changes later in the same process.
 */
package app.util;

import com.app.lsnmall.ByappsApplication;

/**
 * Define
 */
public abstract class AppConfig{

    private static String logTag = "*>Define";

    public static final Boolean offFlag = false;

    public static final Boolean onFlag = true;

    /**
     * Static fields initialize top to bottom, so each copy may only name a field above it. The
     * chains leave rotationEnabled, pullRefreshEnabled and onFlagCopy4 true and offFlagCopy3
     * false.
     */
    public static final Boolean offFlagCopy = offFlag;

    public static final Boolean offFlagCopy2 = offFlagCopy;

    public static final Boolean onFlagCopy = onFlag;

    public static final Boolean rotationEnabled = onFlagCopy;

    public static final Boolean pullRefreshEnabled = rotationEnabled;

    public static final Boolean offFlagCopy3 = offFlagCopy2;

    public static final Boolean onFlagCopy4 = pullRefreshEnabled;

    public static final Boolean rootCheckEnabled = false;

    public static final Boolean tokenExpiryEnabled = true;

    public static final Boolean addShortcutDefault = false;

    public static final Boolean bottomMenuShowDefault = true;

    public static final Boolean bottomMenuAniDefault = false;

    public static final Boolean useGifSplash = false;

    /**
     * This must stay above the endpoint fields, because resolveConfigValue reads it while they
     * initialize.
     */
    public static final String buildType = PreferenceStore.getString(ByappsApplication.getAppContext(), "app_dev", "RELEASE");

    /**
     * Any buildType other than DEV, DEV2 or ALPHA keeps the base values. Example: DEV2 with key
     * APP_SCRIPT yields the DEV script path on the test host. An unknown key yields an empty
     * string.
     */
    private static String resolveConfigValue(String key) {

        // 서버 URL
        String SERVER_URL = "https://api.appservice.example";
        String APP_SCRIPT = "/API6.0/app_script.php";
        String APP_SCRIPT_CUSTOM = "/API6.0/app_script_custom.php";

        if(buildType.equals("DEV")) {
            SERVER_URL = "https://api-dev.appservice.example";
            APP_SCRIPT = "/API6.0/app_script.DEV.php";
            APP_SCRIPT_CUSTOM = "/API6.0/app_script_custom.DEV.php";
        }
        else if(buildType.equals("DEV2")) {
            SERVER_URL = "https://api-test.appservice.example";
            APP_SCRIPT = "/API6.0/app_script.DEV.php";
            APP_SCRIPT_CUSTOM = "/API6.0/app_script_custom.DEV.php";
        }
        else if(buildType.equals("ALPHA")) {
            SERVER_URL = "https://api-alpha.appservice.example";
            APP_SCRIPT = "/API6.0/app_script.ALPHA.php";
            APP_SCRIPT_CUSTOM = "/API6.0/app_script_custom.ALPHA.php";
        }

        if(key.equals("SERVER_URL")) return SERVER_URL;
        else if(key.equals("APP_SCRIPT")) return APP_SCRIPT;
        else if(key.equals("APP_SCRIPT_CUSTOM")) return APP_SCRIPT_CUSTOM;
        else return "";
    }

    public static final String serverUrl = resolveConfigValue("SERVER_URL");

    public static final String appScript = resolveConfigValue("APP_SCRIPT");

    public static final String appScriptCustom = resolveConfigValue("APP_SCRIPT_CUSTOM");

}
