/*
 * Application subclass that sets up process-wide state at startup. It records the locale's country
 * code, applies a saved language override, installs an uncaught-exception handler that posts crash
 * details to the server and then ends the process, starts the SDK, creates notification channels
 * and registers an activity tracker. The tracker keeps currentActivity and a started-activity
 * count, and appState and isLastActivity are derived from that count. When
 * AppConfig.rotationEnabled is set, the tracker also registers the rotation observer on resume and
 * removes it on pause or destroy. getAppContext returns the context stored in onCreate, so it is
 * null until onCreate has run.
 */
package com.app.lsnmall;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import app.util.AppConfig;
import app.util.FunLib;
import app.util.NetworkManager;
import app.util.PreferenceStore;

import com.android.volley.toolbox.StringRequest;

import sdk.SdkBootstrap;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ByappsApplication extends Application {
    /**
     * RETURNED_TO_FOREGROUND marks a start that takes the count from 0 to 1, FOREGROUND means more
     * than one activity is started, and BACKGROUND is set when the count falls back to 0.
     */
    public enum AppState {
        BACKGROUND,
        RETURNED_TO_FOREGROUND,
        FOREGROUND
    }
    private static Context appContext;
    private String logTag = "*>ByappsApplication";
    public static String countryCode = "";
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    public static Boolean enabled = true;
    public static boolean debugEnabled = false;
    public static ArrayList itemList = new ArrayList();
    public static ArrayList otherList = new ArrayList();

    private Activity currentActivity;
    /**
     * Holds FOREGROUND until the first onActivityStarted sets it from activityCount.
     */
    private AppState appState = AppState.FOREGROUND;
    /**
     * Counts activities between onActivityStarted and onActivityStopped; only ActivityTracker
     * changes it.
     */
    private int activityCount = 0;

    /**
     * Watches the system auto-rotate setting and reapplies orientation to currentActivity. It is
     * registered in onActivityResumed and removed on pause or destroy, and only when rotationEnabled
     * is set.
     */
    private ContentObserver rotationObserver = new ContentObserver(new android.os.Handler()) {
        @Override
        public void onChange(boolean isSelf) {
            // Reads the display rotation of currentActivity, which onActivityResumed sets before
            // it registers this observer.
            rotation = currentActivity.getWindowManager().getDefaultDisplay().getRotation();
            FunLib.applyOrientation(currentActivity);
        }
    };

    /**
     * Last display rotation read by rotationObserver; it starts at 0 and is written only there.
     */
    public int rotation = 0;

    public static Context getAppContext() {
        return ByappsApplication.appContext;
    }

    public String stateTag = "";
    public String stateValue = "";

    public class CrashReporter implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {

            Context context = getApplicationContext();
            String version = FunLib.getAppVersion(context);
            // The message holds the app version, a fixed "(6.0)" marker, the thread name and the
            // throwable, followed by one indented "at" line per stack frame.
            String errMsg = version + "(6.0) - " + thread.getName()+" - "+throwable.toString()+"\n";
            StackTraceElement[] stacks = throwable.getStackTrace();
            for(int i = 0; i < stacks.length; i++){
                errMsg += "    at "+stacks[i]+"\n";
            }
            Log.d(logTag, errMsg);

            // The stored app_uid preference, or an empty string when none is stored, identifies
            // the device in the report.
            String deviceId = PreferenceStore.getString(context, "app_uid", "");
            String crashLog = errMsg;

            // 크래시 내용을 서버로 보낸 뒤 응답 여부와 관계없이 프로세스 종료
            StringRequest request = new StringRequest(
                    1,
                    AppConfig.serverUrl + "/API6.0/app_debug.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            onResponseText(response);
                        }
                        // onResponse delegates here, so the server's reply is logged before the
                        // process is killed.
                        public void onResponseText(String response) {
                            Log.d(logTag, response);
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(10);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(10);
                        }
                    }
            ) {
                @Override
                public Map getHeaders() {
                    // Declares the form-encoded body that getParams supplies.
                    Map params = new HashMap();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
                @Override
                protected Map getParams() {
                    // POST fields: app and device identifiers, platform, the full crash text and a
                    // core version string.
                    Map params = new HashMap();
                    params.put("app_id", "YOUR_APP_ID");
                    params.put("app_uid", deviceId);
                    params.put("app_os", "android");

                    params.put("crash", crashLog);
                    params.put("byapps_core_ver", "6.0.22");
                    return params;
                }
            };
            // The request is only queued, so uncaughtException returns at once and the process
            // ends later from one of the two listeners.
            NetworkManager.getInstance(context).getRequestQueue().add(request);
        }
    }

    public boolean isLastActivity() {
        // True when exactly one activity is started (count 1 gives 1 - 1 = 0), so stopping that
        // activity would set BACKGROUND.
        return (activityCount - 1) == 0;
    }

    public boolean isReturnedToForeground() {
        // Comparing enum ordinals gives the same result as comparing the constants.
        return this.appState.ordinal() == AppState.RETURNED_TO_FOREGROUND.ordinal();
    }

    public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }
        // 현재 포커스의 Activity를 추적
        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
            if (AppConfig.rotationEnabled) {
                FunLib.applyOrientation(activity);
                // The observer watches the accelerometer-rotation setting and its descendant URIs.
                // Each resume registers it again after pause has unregistered it.
                getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
            }
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }
        @Override
        public void onActivityDestroyed(Activity activity) {
            if (AppConfig.rotationEnabled) {
                getContentResolver().unregisterContentObserver(rotationObserver);
            }
        }
        
        @Override
        public void onActivityStarted(Activity activity) {
            activityCount += 1;
            // Example: the first activity starts and takes the count from 0 to 1, giving
            // RETURNED_TO_FOREGROUND. A second activity starting on top gives 2 and FOREGROUND.
            if (activityCount == 1) {
                appState = AppState.RETURNED_TO_FOREGROUND;
            } else if (activityCount > 1) {
                appState = AppState.FOREGROUND;
            }
        }
        @Override
        public void onActivityPaused(Activity activity) {
            if (AppConfig.rotationEnabled) {
                getContentResolver().unregisterContentObserver(rotationObserver);
            }
        }
        @Override
        public void onActivityStopped(Activity activity) {
            activityCount -= 1;
            // 앱이 백그라운드 상태일 때
            if (activityCount == 0) {
                appState = AppState.BACKGROUND;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        // Country defaults to KR, and the catch restores KR if reading the configuration locale
        // throws.
        String ccode = "KR";
        try {
            ccode = getResources().getConfiguration().locale.getCountry();
        } catch (Exception e) {
            ccode = "KR";
        }
        countryCode = ccode;

        // The saved value must be a language and a country joined by an underscore; for example
        // "en_US" splits into "en" and "US".
        String setLang = PreferenceStore.getString(this, "set_lang", "");
        if(!setLang.equals("")) {
            String[] sl = setLang.split("_");
            Locale locale = new Locale(sl[0], sl[1]);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            // Locale.setDefault and this resource update together make both default formatting and
            // resource lookup use the saved locale.
            this.getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());
        }


        // The previous default handler is kept before CrashReporter replaces it for every thread.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());

        SdkBootstrap.init(this);

        // Android 8.0(Oreo, API 26) 이상: Notification Channel 생성
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            FunLib.createNotificationChannels(this, true, true, true);
        }

        // Registered last, so lifecycle tracking begins after all the setup above.
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

}
