/*
 * Reads and writes single typed values in one private SharedPreferences file that every method
 * opens through getPrefs. Each put or remove commits on its own editor, and each getter returns
 * the given default when the read throws.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferenceStore {
    /**
     * This name selects the one preferences file that all calls share; values saved under another
     * name are not read.
     */
    private static String prefsFileName = "co.kr.byapps.lsnmall";

    /**
     * commit writes before returning, and its boolean result is ignored here.
     */
    public static void remove(Context ctx, String key) {
        SharedPreferences settings = getPrefs(ctx);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    public static Boolean contains(Context ctx, String key) {
        SharedPreferences settings = getPrefs(ctx);
        return settings.contains(key);
    }

    /**
     * The catch covers a key stored as another type, which throws ClassCastException, and a null
     * defaultValue, whose unboxing throws; both cases return defaultValue.
     */
    public static Boolean getBoolean(Context ctx, String key, Boolean defaultValue) {
        Boolean settingValue = defaultValue;
        SharedPreferences settings = getPrefs(ctx);
        try {
            settingValue = settings.getBoolean(key, defaultValue);
        } catch(Exception e) {}

        return settingValue;
    }

    /**
     * Falls back the same way as getBoolean when the default is null or the stored type does not
     * match.
     */
    public static Integer getInt(Context ctx, String key, Integer defaultValue) {
        Integer settingValue = defaultValue;
        SharedPreferences settings = getPrefs(ctx);
        try {
            settingValue = settings.getInt(key, defaultValue);
        } catch(Exception e) {}

        return settingValue;
    }

    public static Long getLong(Context ctx, String key, Long defaultValue) {
        Long settingValue = defaultValue;
        SharedPreferences settings = getPrefs(ctx);
        try {
            settingValue = settings.getLong(key, defaultValue);
        } catch(Exception e) {}

        return settingValue;
    }

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
    }

    /**
     * No unboxing happens here, so a null default passes straight through, while a non-string
     * value under the key throws and yields defaultValue.
     */
    public static String getString(Context ctx, String key, String defaultValue) {
        String settingValue = defaultValue;
        SharedPreferences settings = getPrefs(ctx);
        try {
            settingValue = settings.getString(key, defaultValue);
        } catch(Exception e) {}

        return settingValue;
    }

    /**
     * A null value fails unboxing before anything is written, and that exception is not caught.
     */
    public static void putBoolean(Context ctx, String key, Boolean value) {
        SharedPreferences settings = getPrefs(ctx);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putInt(Context ctx, String key, Integer value) {
        SharedPreferences settings = getPrefs(ctx);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLong(Context ctx, String key, Long value) {
        SharedPreferences settings = getPrefs(ctx);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putString(Context ctx, String key, String value) {
        SharedPreferences settings = getPrefs(ctx);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
