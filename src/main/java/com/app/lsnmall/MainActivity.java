/*
 * Hosts the app's main screen: a view pager whose main page wraps a web view, plus an optional
 * landing page, and all the startup and lifecycle work around it. onCreate applies the saved
 * locale, builds the pager from cached settings, opens the splash screen, gathers device
 * identifiers and posts an app log whose response reaches handleInitResponse. handleInitResponse
 * stores the server settings in PreferenceStore, decides badges, popups and update state, then
 * calls onSettingsLoaded to show dialogs, popups and shortcuts. Most methods use mainPage.webView,
 * so they need the main fragment's web view to exist; many wrap that access in try blocks. Popups,
 * push state and shop logins run through shared fields, static accessors and delayed Handler
 * posts.
 */
package com.app.lsnmall;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AnimResources;
import app.util.AppConfig;
import app.util.CustomDialog;
import app.util.DrawableResources;
import app.util.FunLib;
import app.util.FirstPageFragment;
import app.util.LayoutResources;
import app.util.MainPagerAdapter;
import app.util.NetworkManager;
import app.util.PreferenceStore;
import app.util.MipmapResources;
import app.util.StringResources;
import app.util.ViewResources;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Install-referrer callbacks arrive here because onCreate passes this activity to startConnection.
 * The class keeps per-launch state in plain fields, and the static appContext and pendingAction
 * let other classes reach it.
 */
public class MainActivity extends AppCompatActivity implements InstallReferrerStateListener {
    /**
     * Set to this activity in onCreate, not to the application context; onSettingsLoaded casts it
     * back to MainActivity, and dialogs use it as their window context, so it must hold the
     * activity.
     */
    public static Context appContext;
    /**
     * Read and cleared on each onResume: "reload" reloads the main web view, and any other
     * non-empty value is handed to FunLib.goMainWeb as the page to open.
     */
    public static String pendingAction = "";

    private String logTag = "*>MainActivity";
    /**
     * Looked up in onCreate; it has no adapter until setupPager runs, either from cached settings
     * at startup or from the first successful init response.
     */
    public CustomViewPager viewPager;
    MainPagerAdapter pagerAdapter;
    /**
     * Comes from the pager adapter's second-page fragment in both pager layouts. Many methods
     * dereference mainPage.webView directly, so they rely on that fragment having created its web
     * view.
     */
    public MainFragment mainPage;
    /**
     * Time in milliseconds of the last back press that showed the "press back again" toast; a
     * second press within 2000 ms of it goes on to the finish flow.
     */
    private long lastBackPressTime;
    /**
     * Shared by the update dialog and the finish-confirm dialog; showUpdateDialog dismisses a
     * showing instance before replacing it, so two of them never stack.
     */
    private CustomDialog alertDialog;
    /**
     * showMessage builds a new confirm dialog only when this one is null or not showing; otherwise
     * the message falls back to a toast.
     */
    private CustomDialog popupDialog;
    InstallReferrerClient installReferrerClient;
    /**
     * Set through setPendingUrl from the install-referrer openurl parameter; openPendingUrl opens
     * it 1.5 s later and then empties it.
     */
    private String pendingUrl = "";
    /**
     * Holds "init" until onSettingsLoaded stores today's date string. onResume uses it to skip
     * badge refreshes before the first settings load and to resend the app log once the date has
     * moved on.
     */
    private String initState = "init";
    /**
     * Set in handleInitResponse only when the server's updatever differs from the installed
     * version; showUpdateDialog then reads forceUpdateType, where "force1" and "force2" pick the
     * forced variants and any other value gives the optional prompt.
     */
    private boolean updateAvailable = false;
    private String forceUpdateType = "";
    /**
     * True when the server asks for the app popup page and no start banner is given;
     * onSettingsLoaded consumes it once and opens that page after 1 s.
     */
    private boolean appPopupPending = false;
    /**
     * Set when a pending URL or the notice screen is about to open, so onSettingsLoaded does not
     * show a start popup on top of them.
     */
    private boolean popupSuppressed = false;
    private RelativeLayout contentView;
    private TabMenu tabMenu;
    /**
     * Set when the server's clear_cache token differs from the stored clearDate; onSettingsLoaded
     * then clears the main web view's cache.
     */
    private boolean cacheClearPending = false;
    boolean settingsPending = false; // settings came before the main page's web view; MainFragment runs them
    /**
     * Limits the finish-app web popup to one showing per activity instance; after that, back
     * presses fall through to the next branch of showFinishPopup.
     */
    private boolean finishPopupShown = false;
    /**
     * Start-popup banner data from the init response; all three of idx, image and URL must be
     * non-empty for the banner to open.
     */
    private String startPopupIdx = "";
    private String startPopupImg = "";
    private String startPopupUrl = "";
    /**
     * End-popup banner data, shown by showFinishPopup on a back press that would otherwise leave
     * the app, and cleared after it opens.
     */
    private String endPopupIdx = "";
    private String endPopupImg = "";
    private String endPopupUrl = "";
    private String endPopupTitle = "";
    private String endPopupReminder = "";
    /**
     * Seconds since the epoch, -1 until postAndNavigate first records a value; onResume runs the
     * shop auto-login only once more than 30 minutes have passed since then.
     */
    private long leaveTime = -1;
    /**
     * Request code for the notice screen started in checkPushAgreement; its result comes back
     * through onActivityResult to the web view.
     */
    private int noticeRequestCode = 1001;
    /**
     * Set only when the two-page (landing) pager is built, so it stays null in the single-page
     * layout and refreshTabBadges checks it first.
     */
    private FirstPageFragment tabFragment = null;
    /**
     * Requested with request code 1013 on API 33 and later; onRequestPermissionsResult tells that
     * code apart from the web view's own requests.
     */
    private String[] notificationPermissions = {"android.permission.POST_NOTIFICATIONS"};

    /**
     * Opens the rolling banner activity with the popup index, target URL, image URL and the API
     * URL used for that banner type. It empties the start-popup fields afterwards so a later
     * onSettingsLoaded does not open the same banner again; showFinishPopup clears the end-popup
     * fields itself.
     */
    private void openPopBanner(String openidx, String openurl, String imgurl, String apiurl) {
        Intent intentP = new Intent(appContext, PopBannerRollingActivity.class);
        intentP.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intentP.putExtra("openidx", openidx);
        intentP.putExtra("openurl", openurl);
        intentP.putExtra("imgurl", imgurl);
        intentP.putExtra("apiurl", apiurl);
        this.startActivity(intentP);
        startPopupIdx = "";
        startPopupUrl = "";
        startPopupImg = "";
    }

    /**
     * Asks the instance-id service for the push token without blocking. On a non-empty token it
     * registers the token with the server, then syncs topic subscriptions with the stored
     * pushEnable flag. The success listener is tied to this activity; failures and thrown
     * exceptions are dropped, so a missing token just leaves device_id as it was.
     */
    private void fetchPushToken() {
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String token = instanceIdResult.getToken();
                            if (token != null && !token.equals("")) {
                                registerDeviceToken(token);
                                callUpdatePushTopics(MainActivity.this, PreferenceStore.getBoolean(appContext, "pushEnable", false));
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                        }
                    });
        } catch (Exception ex) {
        }
    }

    /**
     * Logs the stored member into the shop when shop_host selects this host. It decrypts the
     * stored key with shop_login_key, asks a remote auth endpoint to encrypt the credentials, then
     * posts the result from inside the web view so the page's own session is logged in. With an
     * empty reply or a network error it falls back to posting id and password to the shop's front
     * login path. With an id but no key it uses the SNS login instead.
     */
    private void cafe24Login() {
        final String byappsID = PreferenceStore.getString(getApplicationContext(), "byappsID", "");
        String key = PreferenceStore.getString(getApplicationContext(), "shop_key", "");
        String basekey = PreferenceStore.getString(getApplicationContext(), "shop_login_key", "");
        if (!key.equals("")) {
            try {
                // When decryption throws, the exception is only printed and key keeps the stored
                // value, so the checks below still see a non-empty key.
                key = FunLib.decrypt(key, basekey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!byappsID.equals("") && !key.equals("")) {
            final String UserAgent = System.getProperty("http.agent");
            final String sURL = "https://login2.cafe24ssl.com/crypt/AuthSSLManagerV2.php";
            // The JSON is built by hand; escapeJson keeps a quote or backslash in the id or
            // password from ending the string literal early.
            final String auth_string = "{\"adminLoginForm::member_id\":\"" + escapeJson(byappsID) + "\",\"adminLoginForm::member_passwd\":\"" + escapeJson(key) + "\",\"adminLoginForm::check_save_id\":\"\"}";
            // Copied into a final local because key is reassigned above, and the anonymous
            // listeners below can only capture effectively final variables.
            final String shop_pw = key;
            StringRequest loginRequest = new StringRequest(Request.Method.POST, sURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    onLoginResponse(response);
                }

                // A non-empty reply is the encrypted credential string. It is stored as shop_token
                // and sent, URL-encoded, to the stored shop_login_exe URL together with the shop
                // number (mem_type, default "1") and client id; when shop_login_exe is empty the
                // URL stays "".
                public void onLoginResponse(String response) {
                    String login_exe = "";
                    String postData;
                    if (!response.equals("")) {
                        PreferenceStore.putString(getApplicationContext(), "shop_token", response);
                        String cafe24id = PreferenceStore.getString(getApplicationContext(), "shop_client_id", "");
                        String loginurl = PreferenceStore.getString(getApplicationContext(), "shop_login_exe", "");
                        if (!loginurl.equals("")) {
                            login_exe = loginurl;
                        }
                        postData = "shop_no=" + PreferenceStore.getString(getApplicationContext(), "mem_type", "1") + "&client_id=" + cafe24id + "&app_user_agent=" + System.getProperty("http.agent") + "from@APP_BYAPPS_ANDROID&encrypted_str=" + FunLib.urlEncode(response);
                        // postAndNavigate waits 1000 ms, posts from inside the page, and with
                        // "reload" sets location.href to '' so the current page loads again with
                        // the new session.
                        postAndNavigate(login_exe, postData, "reload", 1000);
                    } else {
                        // Fallback for an empty reply: a plain form login with the URL-encoded id
                        // and password sent to the shop's relative login path, resolved against
                        // the page currently in the web view.
                        postData = "member_id=" + FunLib.urlEncode(byappsID) + "&member_passwd=" + FunLib.urlEncode(shop_pw);
                        postAndNavigate("/exec/front/Member/login/", postData, "reload", 1000);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same fallback as an empty reply, so a failed auth request still tries the
                    // plain form login.
                    String postData = "member_id=" + FunLib.urlEncode(byappsID) + "&member_passwd=" + FunLib.urlEncode(shop_pw);
                    postAndNavigate("/exec/front/Member/login/", postData, "reload", 1000);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("auth_string", auth_string);
                    params.put("auth_mode", "encrypt");
                    params.put("byapps_core_ver", "6.0.22");
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("User-Agent", UserAgent);
                    return params;
                }
            };
            // Queued on the shared Volley queue; Volley delivers both listeners on the main
            // thread, which postAndNavigate's Handler relies on.
            NetworkManager.getInstance(MainActivity.appContext).getRequestQueue().add(loginRequest);
        } else if (!byappsID.equals("")) {
            openSnsLogin();
        }
    }

    // Escapes a value for use inside a double-quoted JSON string
    private static String escapeJson(String value) {
        // Backslashes are escaped before quotes; the other order would double the backslash added
        // in front of each quote. Example: a"b\c becomes a\"b\\c.
        return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Sets one cookie on the shop's cookie domain, taken from the stored homeurl or FunLib's
     * default home URL. The expiry is expireDays converted to seconds, so 7 days gives 7 * 24 * 60
     * * 60 = 604800. flush writes the cookie store to disk so the value outlives the process.
     */
    private void setBarsCookie(String value, int expireDays) {
        String homeurl = PreferenceStore.getString(appContext, "homeurl", "");
        if (homeurl.equals("")) {
            homeurl = FunLib.getHomeUrl(appContext);
        }

        String domain = FunLib.getCookieDomain(homeurl);
        String expiresDate = FunLib.cookieExpiresDate(expireDays * 24 * 60 * 60);
        CookieManager.getInstance().setCookie(domain, value + "; expires=" + expiresDate);
        CookieManager.getInstance().flush();
    }

    // Accessors used by the anonymous classes below
    static void callSaveSplashBitmap(MainActivity ref, Bitmap bitmap) {
        ref.saveSplashBitmap(bitmap);
    }

    static void callOpenMarket(MainActivity ref) {
        ref.openMarket();
    }

    static void callOpenPopBanner(MainActivity ref, String openidx, String openurl, String imgurl, String apiurl) {
        ref.openPopBanner(openidx, openurl, imgurl, apiurl);
    }

    static void callUpdatePushTopics(MainActivity ref, Boolean confirmed) {
        ref.updatePushTopics(confirmed);
    }

    /**
     * Any URL containing ".gif" is downloaded byte for byte by GifDownloadTask so the animation is
     * kept; other images go through Volley, are decoded to a Bitmap and saved as PNG. A failed
     * Volley request is ignored and savedsplash is not updated, so loadSplash tries the same URL
     * again on the next settings load.
     */
    private void loadSplashImage(String image_url, String tag) {
        if (image_url.contains(".gif")) {
            GifDownloadTask task = new GifDownloadTask();
            task.execute(image_url);
        } else {
            Response.Listener<Bitmap> imageListener = new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    handleBitmap(response);
                }

                public void handleBitmap(Bitmap response) {
                    if (!tag.equals("tabIcon")) {
                    }
                    callSaveSplashBitmap(MainActivity.this, response);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            };
            // Max width and height of 0 tell Volley not to downscale, so the splash bitmap is
            // decoded at full size with ARGB_8888.
            ImageRequest spRequest = new ImageRequest(image_url, imageListener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, errorListener);
            NetworkManager.getInstance(appContext).getRequestQueue().add(spRequest);
        }

    }

    /**
     * Runs the GIF download on a background thread and writes it to files/splash.gif. It records
     * the path in newsplash and the current splash URL in savedsplash only after the whole copy
     * succeeded; any exception is swallowed and leaves both preferences untouched.
     */
    private class GifDownloadTask extends AsyncTask<String, Integer, Void> {
        protected Void doInBackground(String... params) {
            try {
                String absolutePath = getFilesDir().getAbsolutePath();
                File dir = new File(absolutePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(absolutePath + "/splash.gif");
                // The files directory and file are created ahead of time; an existing splash.gif
                // is overwritten by the FileOutputStream below.
                file.createNewFile();

                InputStream in = new URL(params[0]).openStream();
                try {
                    OutputStream output = new FileOutputStream(file);
                    try {
                        byte data[] = new byte[2048];
                        int count;
                        // read returns -1 at end of stream; a zero-byte read also passes the >= 0
                        // test but writes nothing.
                        while ((count = in.read(data, 0, 2048)) >= 0) {
                            output.write(data, 0, count);
                        }
                    } finally {
                        // The nested finally blocks close the output file and then the network
                        // stream, each even when the copy throws.
                        output.close();
                    }
                } finally {
                    in.close();
                }

                // savedsplash is set to the URL in use at this moment; loadSplash compares it with
                // splash to skip downloading the same image again.
                String saved_url = PreferenceStore.getString(appContext, "splash", "");
                PreferenceStore.putString(appContext, "newsplash", absolutePath + "/splash.gif");
                PreferenceStore.putString(appContext, "savedsplash", saved_url);
            } catch (Exception e) {
            }

            return null;
        }
    }

    /**
     * Downloads the splash image only when the configured URL is non-empty and differs from the
     * last saved one. Example: splash "a.png" with savedsplash "" starts a download; once it is
     * saved, savedsplash becomes "a.png" and later loads skip it.
     */
    private void loadSplash() {
        String newsplash_url = PreferenceStore.getString(appContext, "splash", "");
        String saved_url = PreferenceStore.getString(appContext, "savedsplash", "");

        if (!newsplash_url.equals("") && !newsplash_url.equals(saved_url)) {
            loadSplashImage(newsplash_url, "Splash");
        }
    }

    /**
     * Writes the decoded splash bitmap to files/splash.png; PNG is lossless, so the quality
     * argument of 100 has no effect. The newsplash and savedsplash preferences are updated only
     * after the file is written; I/O errors are printed and leave them unchanged.
     */
    private void saveSplashBitmap(Bitmap bitmap) {
        String absolutePath = getFilesDir().getAbsolutePath();
        FileOutputStream fos;
        File dir = new File(absolutePath);

        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(absolutePath + "/splash.png");
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            String saved_url = PreferenceStore.getString(appContext, "splash", "");
            PreferenceStore.putString(appContext, "newsplash", absolutePath + "/splash.png");
            PreferenceStore.putString(appContext, "savedsplash", saved_url);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the launcher's dynamic shortcuts from the appShortcut setting, which holds entries
     * split by "{|}", each "title{}url". Example: "Cart{}/basket.html{|}Coupons{}/coupon" gives
     * appshortcut0 with the cart icon and appshortcut1 with the coupon icon. setDynamicShortcuts
     * replaces the whole previous set, so an empty setting removes them all.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createDynamicShortcuts() {
        String appshortcut = PreferenceStore.getString(appContext, "appShortcut", "");
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        Intent shortcutIntent = new Intent(appContext, MainActivity.class);
        // Pattern.quote is needed because split takes a regex and braces and the pipe are regex
        // metacharacters.
        String[] shortcutList = appshortcut.split(Pattern.quote("{|}"));
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        for (int i = 0; i < shortcutList.length; i++) {
            if (!shortcutList[i].equals("")) {
                String item = shortcutList[i];
                String[] items = item.split(Pattern.quote("{}"));
                // Entries missing a title or a URL are skipped, but i still counts them, so each
                // shortcut's id follows its position in the setting.
                if (items.length > 1 && !items[0].equals("") && !items[1].equals("")) {
                    String titleS = items[0];
                    String urlS = items[1];
                    Integer resId = DrawableResources.shortcutDefault;
                    // Keywords are checked in this order against the lowercased URL and the first
                    // match wins; "/order/cart" gets the cart icon, and "myshop/order" gets the
                    // order icon because order is tested before mypage.
                    String shortcut_url = urlS.toLowerCase();
                    if (shortcut_url.contains("cart") || shortcut_url.contains("basket")) {
                        resId = DrawableResources.shortcutCart;
                    } else if (shortcut_url.contains("coupon")) {
                        resId = DrawableResources.shortcutCoupon;
                    } else if (shortcut_url.contains("push")) {
                        resId = DrawableResources.shortcutPush;
                    } else if (shortcut_url.contains("news")) {
                        resId = DrawableResources.shortcutNews;

                    } else if (shortcut_url.contains("settings")) {
                        resId = DrawableResources.shortcutSettings;
                    } else if (shortcut_url.contains("delivery") || shortcut_url.contains("ship")) {
                        resId = DrawableResources.shortcutDelivery;
                    } else if (shortcut_url.contains("order")) {
                        resId = DrawableResources.shortcutOrder;
                    } else if (shortcut_url.contains("mypage") || shortcut_url.contains("myshop")) {
                        resId = DrawableResources.shortcutMypage;
                    }

                    // Each shortcut starts MainActivity with ACTION_MAIN and an "openurl" extra
                    // holding its URL.
                    ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(appContext, "appshortcut" + i)
                            .setIntent(shortcutIntent.setAction(Intent.ACTION_MAIN).putExtra("openurl", "" + urlS))
                            .setShortLabel("" + titleS)
                            .setIcon(Icon.createWithResource(appContext, resId))
                            .build();
                    shortcuts.add(shortcutInfo);
                }
            }
        }
        shortcutManager.setDynamicShortcuts(shortcuts);
    }

    /**
     * Creates a home-screen shortcut to this app. On API 26+ it asks the launcher to pin one,
     * using the app name as shortcut id, and does nothing when the launcher does not support
     * pinning. Older versions send the legacy install-shortcut broadcast instead. onSettingsLoaded
     * calls it at most once per install, guarded by the isShortcut flag.
     */
    private void addHomeShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent shortcutIntent = new Intent(appContext, MainActivity.class);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            if (shortcutManager.isRequestPinShortcutSupported()) {
                ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(appContext, getString(StringResources.appName))
                        .setIntent(shortcutIntent)
                        .setShortLabel(getString(StringResources.appName))
                        .setIcon(Icon.createWithResource(appContext, MipmapResources.appIcon))
                        .build();
                Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(pinShortcutInfo);
                // The callback is a broadcast of the shortcut result intent; FLAG_IMMUTABLE is
                // required for PendingIntents on recent Android versions.
                PendingIntent successCallback = PendingIntent.getBroadcast(appContext, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_IMMUTABLE);
                shortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());
            }
        } else {
            String shortcName = appContext.getPackageName();
            Intent appIntent = new Intent(Intent.ACTION_MAIN);
            appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The component name is built from the package name plus ".MainActivity".
            appIntent.setClassName(appContext, shortcName + ".MainActivity");
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, appIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(StringResources.appName));
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(appContext, MipmapResources.appIcon));
            // The "duplicate" extra set to false asks the legacy launcher not to add a second icon
            // when one exists.
            addIntent.putExtra("duplicate", false);
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            sendBroadcast(addIntent);
        }
    }

    /**
     * Builds one of three update prompts, each showing the server's updatever (default "1.0").
     * "force1" has a single button that opens the store and closes the dialog. "force2" keeps the
     * dialog up after opening the store and offers only an exit button that finishes the activity.
     * Any other value gives an optional yes/no prompt.
     */
    private void showUpdateDialog() {
        String msg;
        String ver = PreferenceStore.getString(appContext, "updatever", "1.0");
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (forceUpdateType.equals("force1")) {
            msg = String.format(getString(StringResources.forceUpdateMessage), ver);
            alertDialog = new CustomDialog(
                    appContext, getString(StringResources.appName), msg,
                    "", Gravity.CENTER,
                    getString(android.R.string.yes),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callOpenMarket(MainActivity.this);
                            alertDialog.dismiss();
                        }
                    });
        } else if (forceUpdateType.equals("force2")) {
            msg = String.format(getString(StringResources.forceUpdateMessage), ver);
            alertDialog = new CustomDialog(
                    appContext, getString(StringResources.appName), msg,
                    Gravity.CENTER,
                    getString(android.R.string.yes), getString(StringResources.exitApp),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callOpenMarket(MainActivity.this);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            finish();
                        }
                    });

        } else {
            msg = String.format(getString(StringResources.updateMessage), ver);
            alertDialog = new CustomDialog(
                    appContext, getString(StringResources.appName), msg,
                    Gravity.CENTER,
                    getString(android.R.string.yes), getString(android.R.string.no),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callOpenMarket(MainActivity.this);
                            alertDialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
        }
        alertDialog.show();
    }

    /**
     * Returns true only when Play services reports SUCCESS. For errors the user can resolve, a
     * toast shows the result code; other errors return false with no message.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        int result = googleApi.isGooglePlayServicesAvailable(appContext);
        if (result != ConnectionResult.SUCCESS) {
            if (googleApi.isUserResolvableError(result)) {
                showMessage("Google Play is Not available(" + result + ")", false);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true as soon as any of the listed su binaries, su apps or hidden su directories
     * exists on the file system.
     */
    private static boolean hasRootFiles() {
        final String[] SU_PATHS = {"/sbin/su", "/system/su", "/system/bin/su", "/system/sbin/su", "/system/xbin/su",
                "/system/xbin/mu", "/system/bin/.ext/.su", "/system/usr/su-backup", "/data/data/com.noshufou.android.su",
                "/system/app/Superuser.apk", "/system/app/su.apk", "/system/bin/.ext", "/system/xbin/.ext",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su",};

        int length = SU_PATHS.length;
        for (int i = 0; i < length; i++) {
            if (new File(SU_PATHS[i]).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries to start "su" directly; if that does not throw, the device counts as rooted, otherwise
     * the combined isRooted checks decide. A rooted device gets a non-cancelable dialog whose only
     * button finishes the activity. It uses appContext, so onCreate must set that first, as it
     * does.
     */
    private void showRootWarning() {
        boolean rooted = false;
        try {
            Runtime.getRuntime().exec("su");
            rooted = true;
        } catch (Exception ignored) {
        }
        if (rooted == false) {
            rooted = isRooted();
        }
        if (rooted) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);
            dialog.setIcon(MipmapResources.appIcon)
                    .setTitle(getString(StringResources.appName))
                    .setMessage(getString(StringResources.rootedDevice))
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                    .show();
        }
    }

    /**
     * Starting "su" without an exception counts as root; any Error or Exception, such as the
     * binary not being found, returns false.
     */
    private static boolean canExecSu() {
        try {
            Runtime.getRuntime().exec("su");
            return true;
        } catch (Error e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs "which su"; any line of output means su is on the path. The process is destroyed on
     * both paths, and any Throwable, including a missing which binary, returns false.
     */
    private static boolean hasSuWhich() {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            boolean found = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine() != null;
            p.destroy();
            return found;
        } catch (Throwable th) {
            if (p != null) {
                p.destroy();
            }
            return false;
        }
    }

    /**
     * A build signed with test keys reports "test-keys" in Build.TAGS; a null tag string returns
     * false.
     */
    private static boolean hasTestKeys() {
        String BuildTags = Build.TAGS;
        return BuildTags != null && BuildTags.contains("test-keys");
    }

    /**
     * Stops at the first check that returns true: files first, then su execution, then which, then
     * build tags.
     */
    public static boolean isRooted() {
        return hasRootFiles() || canExecSu() || hasSuWhich() || hasTestKeys();
    }

    /**
     * Runs only when sns_login_url is set. It uses postAndNavigate's "sns" mode, which loads that
     * URL with a returnUrl of the current page in a hidden 1x1 iframe; the empty post data is not
     * used in that mode.
     */
    private void openSnsLogin() {
        String sns_login_url = PreferenceStore.getString(appContext, "sns_login_url", "");
        String rg_url = "";
        if (!sns_login_url.equals("")) {
            String currurl = PreferenceStore.getString(appContext, "homeurl", "");
            if (currurl.equals("")) {
                currurl = FunLib.getHomeUrl(appContext);
            }
            postAndNavigate(sns_login_url, rg_url, "sns", 1000);
        }
    }

    /**
     * Shows the splash activity over this one; onCreate opens it before starting the network work.
     */
    private void openSplash() {
        Intent intentS = new Intent(appContext, SplashActivity.class);
        intentS.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        this.startActivity(intentS);
    }

    /**
     * Stores the device's ANDROID_ID as app_uid and sets it as the bars_uuid cookie for 7 days.
     * With confirmed true, as called from onSettingsLoaded, it also opens any pending URL and
     * sends the app log again so the server gets the new id. Errors reading the id are ignored.
     */
    private void storeAppUid(Boolean confirmed) {
        Log.d(logTag, "storeOpenUDID:" + confirmed);
        try {
            String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            PreferenceStore.putString(appContext, "app_uid", android_id);
            setBarsCookie("bars_uuid=" + android_id, 7);
        } catch (Exception e) {
        }
        if (confirmed) {
            openPendingUrl();
            sendAppLog();
        }
    }

    /**
     * Keeps push topic subscriptions in line with the consent flag. With consent it joins the base
     * notice topic, its language variant (for example "-ko"), and the two trigger topics. Without
     * consent it leaves only the base and language topics. Exceptions from the messaging library
     * are ignored.
     */
    private void updatePushTopics(Boolean confirmed) {
        String lang = FunLib.getLanguageCode(appContext);
        try {
            if (confirmed) {
                FirebaseMessaging.getInstance().subscribeToTopic("byapps-notice-YOUR_APP_ID");
                FirebaseMessaging.getInstance().subscribeToTopic("byapps-notice-YOUR_APP_ID" + "-" + lang);
                FirebaseMessaging.getInstance().subscribeToTopic("byapps-notice-YOUR_APP_ID" + "-trigger");
                FirebaseMessaging.getInstance().subscribeToTopic("byapps-notice-YOUR_APP_ID" + "-trigger-" + lang);
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("byapps-notice-YOUR_APP_ID");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("byapps-notice-YOUR_APP_ID" + "-" + lang);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Opens pendingUrl in the web-view activity after 1.5 s and then empties it. popupSuppressed
     * is set first so a start popup does not open over it. The field is read when the runnable
     * fires, so a value set during the delay is the one that opens.
     */
    private void openPendingUrl() {
        if (!pendingUrl.equals("")) {
            popupSuppressed = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openWebview(pendingUrl);
                    pendingUrl = "";
                }
            }, 1500L);
        }
    }

    /**
     * "Y" builds the two-page layout: the landing fragment first, the main web page second, with
     * one offscreen page kept alive. Anything else builds a single page. It runs once per start:
     * from cached applogData in onCreate, or from the first successful init response when no cache
     * exists.
     */
    private void setupPager(String appLanding) {
        if (appLanding.equals("Y")) {
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), 2);
            mainPage = pagerAdapter.getSecondPageFragment();
            tabFragment = pagerAdapter.getFirstPageFragment();
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(1);
        } else {
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), 1);
            mainPage = pagerAdapter.getSecondPageFragment();
            viewPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Decides what a leaving back press does, in priority order. First the end-popup banner, when
     * all three fields are set, which is then cleared. Next the finish-app web popup, once per
     * instance and not on a day stored in notToday_rp. Then a yes/no confirm when finish_popup is
     * on. Otherwise the double-press rule: a toast, then finishing on a second press within 2000
     * ms.
     */
    private void showFinishPopup() {
        final Boolean finish_popup = PreferenceStore.getBoolean(appContext, "finish_popup", Boolean.valueOf(false));
        final Boolean finish_app_popup = PreferenceStore.getBoolean(appContext, "finish_app_popup", Boolean.valueOf(false));
        final String notToday_rp = PreferenceStore.getString(appContext, "notToday_rp", "");
        if (!endPopupIdx.equals("") && !endPopupImg.equals("") && !endPopupUrl.equals("")) {
            String apiUrl = AppConfig.serverUrl + "/API6.0/app_finish_popup.php";
            callOpenPopBanner(this, endPopupIdx, endPopupUrl, endPopupImg, apiUrl);
            endPopupIdx = "";
            endPopupUrl = "";
            endPopupImg = "";
            endPopupTitle = "";
        } else if (!finishPopupShown && finish_app_popup && !notToday_rp.equals(FunLib.getDateString())) {
            String openurl = AppConfig.serverUrl + "/API6.0/app_finish_popup.php";
            openWebview(openurl);
            finishPopupShown = true;
        } else if (finish_popup) {
            alertDialog = new CustomDialog(
                    appContext,
                    getString(StringResources.appName), String.format(getString(StringResources.finishConfirm), getString(StringResources.appName)),
                    Gravity.CENTER,
                    getString(android.R.string.yes),
                    getString(android.R.string.no),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Finishing also closes either live-shopping screen still open, since
                            // they track their own active context.
                            finish();
                            if (ShoppingLive.activeContext != null) {
                                ((ShoppingLive) ShoppingLive.activeContext).closeWebView();
                            }
                            if (ShoppingLive2.activeContext != null) {
                                ((ShoppingLive2) ShoppingLive2.activeContext).closeLive();
                            }
                            alertDialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Choosing "no" clears the web view's back flag so the next back press
                            // is handled from a clean state.
                            mainPage.webView.isBackEnabled = false;
                            alertDialog.dismiss();
                        }
                    });
            alertDialog.show();
        } else if (System.currentTimeMillis() > lastBackPressTime + 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, StringResources.pressBackAgain, Toast.LENGTH_SHORT).show();
        } else {
            finish();
            if (ShoppingLive.activeContext != null) {
                ((ShoppingLive) ShoppingLive.activeContext).closeWebView();
            }
            if (ShoppingLive2.activeContext != null) {
                ((ShoppingLive2) ShoppingLive2.activeContext).closeLive();
            }
        }
    }

    private void openMarket() {
        String packagename = PreferenceStore.getString(appContext, "packagename", "");
        if (packagename.equals("")) {
            packagename = appContext.getPackageName();
        }
        if (packagename.equals("byapps")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.example/market/?id=YOUR_APP_ID")));
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
        }
    }

    /**
     * Makes sure the device identifiers exist before the app log is sent. It requests the push
     * token, stores or re-sends the app uid cookie, decides whether the token must be fetched
     * again, and starts an advertising-id lookup when none is stored.
     */
    private void initDeviceIds() {
        String app_uid = PreferenceStore.getString(appContext, "app_uid", "");
        String device_token = PreferenceStore.getString(appContext, "device_id", "");
        String app_gaid = PreferenceStore.getString(appContext, "app_gaid", "");
        Long reg_time = PreferenceStore.getLong(appContext, "reg_time", Long.valueOf(0));

        fetchPushToken();

        if (app_uid.equals("")) {
            storeAppUid(false);
        } else {
            setBarsCookie("bars_uuid=" + app_uid, 7);
        }

        // With expiry enabled, a token older than 14 days counts as missing: reg_time + 14 * 86400
        // < now. Example: reg_time 1,000,000 expires once the clock passes 2,209,600 s. Only these
        // locals are cleared; registerDeviceToken skips a token equal to the stored device_id.
        if (AppConfig.tokenExpiryEnabled && !device_token.equals("") && (reg_time + 14 * 86400) < (System.currentTimeMillis() / 1000L)) {
            device_token = "";
            app_gaid = "";
        }

        // An empty token, or one starting with the prefix checked here, is fetched again, but only
        // when Play services is available.
        if (device_token.equals("") || device_token.startsWith("APA9")) {
            if (this.checkPlayServices()) {
                fetchPushToken();
            }
        }
        // The lookup runs on a background thread; an empty result leaves app_gaid empty, so the
        // next launch tries again.
        if (app_gaid.equals("")) {
            AdIdTask adIdTask = new AdIdTask();
            adIdTask.execute();
        }
    }

    /**
     * Refreshes the badges shown on the tab menus.
     */
    public void refreshTabBadges() {
        Integer badge_news = PreferenceStore.getInt(appContext, "badge_news", 0);
        Integer badge_push = PreferenceStore.getInt(appContext, "badge_push", 0);
        Integer badge_coupon = PreferenceStore.getInt(appContext, "badge_coupon", 0);

        // Each badge holder is asked to update itself only when it exists, so this can run before
        // the pager or the web view is built.
        if (mainPage != null && mainPage.webView != null) {
            if (mainPage.webView.tabMenu != null)
                mainPage.webView.tabMenu.updateBadges();

        }
        if (tabFragment != null) {
            tabFragment.updateBadges();
        }
    }

    /**
     * Applies freshly loaded settings to the UI. If the main web view does not exist yet, it only
     * sets settingsPending and returns. Otherwise it refreshes badges and the splash, opens a
     * start popup once, handles expiry or update, fills in the app uid, clears the cache when
     * asked, and creates shortcuts. It ends by clearing ByappsApplication.enabled, which also lets
     * onResume run its full body afterwards.
     */
    void onSettingsLoaded() {
        Log.d(logTag, "loaded_settings");
        // The retarget state is reset and the status bar restyled before the web-view check, so
        // they apply even when the rest is deferred.
        FunLib.retargetPush.reset();
        applyStatusBarStyle();

        if (mainPage.webView == null) {
            settingsPending = true;
            return;
        }

        ((MainActivity) appContext).refreshTabBadges();
        loadSplash();

        if (!popupSuppressed) {
            Log.d(logTag, "sPopIdx:" + startPopupIdx + "/sPopImg:" + startPopupImg + "/sPopUrl:" + startPopupUrl);
            // The start banner needs all three fields and the application's enabled flag. Opening
            // it is delayed 1 s and posted to the web view, and openPopBanner then empties the
            // fields so it shows once.
            if (!startPopupIdx.equals("") && !startPopupImg.equals("") && !startPopupUrl.equals("") && ByappsApplication.enabled) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainPage.webView.post(new Runnable() {
                            @Override
                            public void run() {
                                String apiUrl = AppConfig.serverUrl + "/API6.0/app_popup.php";
                                callOpenPopBanner(MainActivity.this, startPopupIdx, startPopupUrl, startPopupImg, apiUrl);
                            }
                        });
                    }
                }, 1000L);
            } else if (appPopupPending && ByappsApplication.enabled) {
                appPopupPending = false;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String openurl = AppConfig.serverUrl + "/API6.0/app_popup.php";
                        openWebview(openurl);
                    }
                }, 1000L);
            }
        }
        // Today's date string replaces "init"; onResume compares it with the current date to
        // decide when to send a new app log.
        initState = FunLib.getDateString();

        String expire = PreferenceStore.getString(appContext, "expire", "");

        // An expired app gets a non-cancelable dialog whose OK finishes the activity; the update
        // prompt is shown only when the app is not expired.
        if (expire.equals("Y")) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(appContext);
            builder1.setCancelable(false);
            builder1.setIcon(MipmapResources.appIcon).setTitle(getString(StringResources.appName)).setMessage(getString(StringResources.appExpired)).setPositiveButton(getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        } else {
            if (updateAvailable) {

                showUpdateDialog();
            }
        }
        // app_uid is normally stored by initDeviceIds; if it is still empty, it is stored now with
        // confirmed true so the log is sent again with it.
        String app_uid = PreferenceStore.getString(appContext, "app_uid", "");
        if (app_uid.equals("")) {
            storeAppUid(true);
        }

        if (cacheClearPending) {
            mainPage.webView.clearCache(true);
            // deleteRecursively is the main web view's own method; it runs together with
            // clearCache when the server's clear token changed.
            mainPage.webView.deleteRecursively(null);
        }
        Boolean isShortcut = PreferenceStore.getBoolean(appContext, "isShortcut", false);
        // isShortcut is saved before the shortcut request, so the attempt is made once per install
        // whether or not the launcher pins it.
        if (PreferenceStore.getBoolean(appContext, "isAddShortcut", AppConfig.addShortcutDefault) && !isShortcut) {
            PreferenceStore.putBoolean(appContext, "isShortcut", true);
            addHomeShortcut();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createDynamicShortcuts();
        }
        ByappsApplication.enabled = Boolean.FALSE;
    }

    /**
     * Works out whether to ask for push consent. With push on, missing ps1/ps2 flags get ps1, ps2
     * and ps4 set to true. Push counts as on only if the "message" channel is also enabled. A
     * Korean-locale user who has not confirmed the notice gets the notice screen. Otherwise, with
     * push off, the web view's push dialog is shown when it was never asked, or when push_confirm
     * days have passed since the last ask. Example: confirm 7 and 8 days since → ask again.
     */
    public void checkPushAgreement() {
        String push_agree_checkdate = PreferenceStore.getString(appContext, "pushAgreeCheckDate", "");
        Boolean ispushEnable = PreferenceStore.getBoolean(appContext, "pushEnable", false);
        int confirm = PreferenceStore.getInt(appContext, "push_confirm", 0);
        String notice_confirm = PreferenceStore.getString(appContext, "notice_confirm", "");
        applyStatusBarStyle();
        if (ispushEnable) {
            if (!PreferenceStore.contains(appContext, "ps1") || !PreferenceStore.contains(appContext, "ps2")) {
                PreferenceStore.putBoolean(appContext, "ps1", true);
                PreferenceStore.putBoolean(appContext, "ps2", true);
                PreferenceStore.putBoolean(appContext, "ps4", true);
            }
        }
        if (ispushEnable) {
            ispushEnable = FunLib.areChannelNotificationsEnabled(appContext, "message");
        }
        // Locale.KOREA is exactly ko_KR, so a "ko" locale without a country does not match.
        if (notice_confirm.equals("") && Locale.getDefault().equals(Locale.KOREA)) {
            popupSuppressed = true;
            Intent intentP = new Intent(appContext, NoticeActivity.class);
            intentP.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            this.startActivityForResult(intentP, noticeRequestCode);
        } else if (!ispushEnable && (push_agree_checkdate.equals("") || (confirm > 0 && FunLib.daysSince(push_agree_checkdate) >= confirm))) {
            refreshWebView();
        }
        openPendingUrl();
    }

    /**
     * Opens a server page in the web-view activity. Retarget URLs first get a timestamp code in
     * seconds, stored in the application state as "retarget_<code>" and as the bars_vcode cookie
     * for 7 days. The feed, coupon, reward and feedback pages open with a top bar and slide in
     * from the right ("side"); everything else slides up from the bottom ("up").
     */
    public void openWebview(String openurl) {
        mainPage.webView.isBackEnabled = false;
        String newWindow = "up";
        Boolean isTopbar = false;
        if (openurl.contains("/API6.0/app_retarget_cart.php") || openurl.contains("byapps_retarget_service")) {
            String bars_vcode = "" + (System.currentTimeMillis() / 1000L);
            ((ByappsApplication) getApplication()).stateValue = "retarget_" + bars_vcode;
            setBarsCookie("bars_vcode=" + bars_vcode, 7);
        }
        if (openurl.contains("/API6.0/news_feed.php") || openurl.contains("/API6.0/push_feed.php") || openurl.contains("/API6.0/app_coupon.php") || openurl.contains("/API6.0/reward_list.php") || openurl.contains("/API6.0/app_feedback.php")) {
            isTopbar = true;
            newWindow = "side";
        }
        Intent intentP = new Intent(appContext, WebviewActivity.class);
        intentP.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intentP.putExtra("isApi", true);
        intentP.putExtra("isTopbar", isTopbar);
        intentP.putExtra("url", openurl);
        intentP.putExtra("ani", newWindow);
        this.startActivity(intentP);
        int ani = AnimResources.slideInBottom;
        if (newWindow.equals("side")) {
            ani = AnimResources.slideInRight;
        }

        // overridePendingTransition must follow startActivity to set the animation of that
        // transition.
        overridePendingTransition(ani, AnimResources.noFade);
    }

    /**
     * Records "pop_<id>" in the application state and posts a click_pop event for popup id to url
     * with the user's ids and language. The reply body is ignored; only its cookie is kept.
     */
    public void sendPopClick(String id, String url) {
        ((ByappsApplication) MainActivity.this.getApplication()).stateValue = "pop_" + id;
        final String app_lang = FunLib.getLanguageCode(appContext);
        final String app_uid = PreferenceStore.getString(appContext, "app_uid", "");
        final String mem_id = PreferenceStore.getString(appContext, "byappsID", "");
        final String mem_type = PreferenceStore.getString(appContext, "mem_type", "");
        StringRequest clickRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The reply's Set-Cookie value is saved under the "cookie" key so later requests
                // can send it back.
                String str = response.headers.get("Set-Cookie");
                FunLib.saveCookie(appContext, "cookie", str);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // A Cookie header is added only when the stored cookie, after expired values are
                // dropped, is non-empty.
                if (!FunLib.getPrefAndClearExpired(appContext, "cookie").equals("")) {
                    headers.put("Cookie", FunLib.getPrefAndClearExpired(appContext, "cookie"));
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> pParams = new HashMap<>();
                pParams.put("op", "click_pop");
                pParams.put("app_id", "YOUR_APP_ID");
                pParams.put("app_uid", app_uid);
                pParams.put("app_os", "android");
                pParams.put("app_lang", app_lang);
                pParams.put("idx", id);
                pParams.put("mem_id", mem_id);
                pParams.put("mem_type", mem_type);
                pParams.put("byapps_core_ver", "6.0.22");
                return pParams;
            }
        };
        NetworkManager.getInstance(appContext).getRequestQueue().add(clickRequest);
    }

    /**
     * Reports a push setting change to the server. op names the setting and state is "1" or "0".
     * On a non-empty reply, a named op other than "push" stores ps_<op> (for example op
     * "etiquette" with "1" stores ps_etiquette true, which onDestroy later reads), while an empty
     * op or "push" re-syncs topics. The URL-decoded reply is then shown in a confirm dialog.
     */
    public void sendPushState(String op, String state) {
        String app_uid = PreferenceStore.getString(appContext, "app_uid", "");
        String device_id = PreferenceStore.getString(appContext, "device_id", "");
        final String mem_id = PreferenceStore.getString(appContext, "byappsID", "");
        final String mem_type = PreferenceStore.getString(appContext, "mem_type", "1");
        Boolean ispushEnable = PreferenceStore.getBoolean(appContext, "pushEnable", false);
        final String app_lang = FunLib.getLanguageCode(appContext);
        String sUrl = AppConfig.serverUrl + "/API6.0/push_state.php";

        StringRequest pushStateRequest = new StringRequest(Request.Method.POST, sUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                if (!response.equals("")) {
                    if (!op.equals("") && !op.equals("push")) {
                        PreferenceStore.putBoolean(appContext, "ps_" + op, state.equals("1"));

                    } else {
                        // ispushEnable was read when the request was built, not when the reply
                        // arrived.
                        callUpdatePushTopics(MainActivity.this, ispushEnable);
                    }
                    try {
                        // URLDecoder turns "+" into a space and %XX into characters, as in form
                        // encoding.
                        String message = URLDecoder.decode(response, "utf-8");
                        showMessage(message, true);
                    } catch (UnsupportedEncodingException e) {

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String str = response.headers.get("Set-Cookie");
                FunLib.saveCookie(appContext, "cookie", str);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                if (!FunLib.getPrefAndClearExpired(appContext, "cookie").equals("")) {
                    headers.put("Cookie", FunLib.getPrefAndClearExpired(appContext, "cookie"));
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> pParams = new HashMap<>();
                pParams.put("app_id", "YOUR_APP_ID");
                pParams.put("app_uid", app_uid);
                pParams.put("device_id", device_id);
                pParams.put("op", op);
                pParams.put("push_agree", state);
                pParams.put("mem_id", mem_id);
                pParams.put("mem_type", mem_type);
                pParams.put("app_os", "android");
                pParams.put("app_lang", app_lang);
                pParams.put("app_ver", FunLib.getAppVersion(appContext));
                pParams.put("byapps_core_ver", "6.0.22");
                return pParams;
            }
        };
        NetworkManager.getInstance(appContext).getRequestQueue().add(pushStateRequest);
    }

    /**
     * Sends the same push-state request as sendPushState, but stores no ps_ flags. It re-syncs
     * topics only for an empty op or "push" and shows the decoded reply on the calling settings
     * screen. Activities of any other type get no message.
     */
    public void sendPushStateToSettings(String op, String state, Activity currAct) {
        String app_uid = PreferenceStore.getString(appContext, "app_uid", "");
        String device_id = PreferenceStore.getString(appContext, "device_id", "");
        final String mem_id = PreferenceStore.getString(appContext, "byappsID", "");
        final String mem_type = PreferenceStore.getString(appContext, "mem_type", "1");
        Boolean ispushEnable = PreferenceStore.getBoolean(appContext, "pushEnable", false);
        final String app_lang = FunLib.getLanguageCode(appContext);
        String sUrl = AppConfig.serverUrl + "/API6.0/push_state.php";

        StringRequest pushStateRequest = new StringRequest(Request.Method.POST, sUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                if (!response.equals("")) {
                    if (op.equals("") || op.equals("push")) {
                        callUpdatePushTopics(MainActivity.this, ispushEnable);
                    }
                    try {
                        String message = URLDecoder.decode(response, "utf-8");
                        if (currAct instanceof NotiSettingsActivity) {
                            ((NotiSettingsActivity) currAct).showDialog(currAct, message);
                        } else if (currAct instanceof SettingsActivity) {
                            ((SettingsActivity) currAct).showNotice(currAct, message);
                        }
                    } catch (UnsupportedEncodingException e) {

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String str = response.headers.get("Set-Cookie");
                FunLib.saveCookie(appContext, "cookie", str);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                if (!FunLib.getPrefAndClearExpired(appContext, "cookie").equals("")) {
                    headers.put("Cookie", FunLib.getPrefAndClearExpired(appContext, "cookie"));
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> pParams = new HashMap<>();
                pParams.put("app_id", "YOUR_APP_ID");
                pParams.put("app_uid", app_uid);
                pParams.put("device_id", device_id);
                pParams.put("op", op);
                pParams.put("push_agree", state);
                pParams.put("mem_id", mem_id);
                pParams.put("mem_type", mem_type);
                pParams.put("app_os", "android");
                pParams.put("app_lang", app_lang);
                pParams.put("app_ver", FunLib.getAppVersion(appContext));
                pParams.put("byapps_core_ver", "6.0.22");
                return pParams;
            }
        };
        NetworkManager.getInstance(appContext).getRequestQueue().add(pushStateRequest);
    }

    /**
     * Builds and posts the app log that starts each settings load. It gathers version, device,
     * ids, referrer, installer, signing certificate, push consent and activity counters, and
     * passes the reply to handleInitResponse. push_agree is "1" only when pushEnable is set and
     * the "message" channel is enabled.
     */
    public void sendAppLog() {
        String app_version = FunLib.getAppVersion(appContext);
        String android_os = Build.VERSION.RELEASE;
        String android_model = Build.MODEL;
        String device = Build.DEVICE;
        String lang = FunLib.getLanguageCode(appContext);
        String app_uid = PreferenceStore.getString(appContext, "app_uid", "");
        String adid = PreferenceStore.getString(appContext, "app_gaid", "");
        String enlipleid = PreferenceStore.getString(appContext, "enliple_au_id", "");
        String device_id = PreferenceStore.getString(appContext, "device_id", "");
        String refer = PreferenceStore.getString(appContext, "app_refer", "");
        String mem_id = PreferenceStore.getString(appContext, "byappsID", "");
        String mem_type = PreferenceStore.getString(appContext, "mem_type", "1");
        String update = PreferenceStore.getString(appContext, "update", "0");
        Boolean ispushEnable = PreferenceStore.getBoolean(appContext, "pushEnable", false);
        String push_agree = "0";
        if (ispushEnable) {
            ispushEnable = FunLib.areChannelNotificationsEnabled(appContext, "message");
        }
        if (ispushEnable) {
            push_agree = "1";
        }
        Long leave_time = PreferenceStore.getLong(appContext, "leaveTime", Long.valueOf(0));
        String dau_mau = "";
        String dau_mau_date = PreferenceStore.getString(appContext, "dau_mau", "");
        String sDateString = FunLib.getDateString();
        // Activity counters are sent only with the first log of each date. A different
        // six-character date prefix, or no stored date, reports "dau_mau", the same prefix reports
        // "dau", and the same date reports "". The stored date is updated at once.
        if (!dau_mau_date.equals(sDateString)) {
            if (dau_mau_date.equals("") || !dau_mau_date.substring(0, 6).equals(sDateString.substring(0, 6))) {
                dau_mau = "dau_mau";
            } else {
                dau_mau = "dau";
            }
            PreferenceStore.putString(appContext, "dau_mau", sDateString);
        }
        PackageManager manager = getPackageManager();
        String package_name = appContext.getPackageName();
        // The installer package is null for sideloaded installs, so it is sent as "".
        String app_installer = manager.getInstallerPackageName(package_name);
        if (app_installer == null) {
            app_installer = "";
        }
        String app_certificate = "";
        try {
            // The SHA-1 digest of the first signing certificate is sent Base64-encoded;
            // Base64.DEFAULT ends the string with a newline. Any failure leaves it empty.
            PackageInfo info = manager.getPackageInfo(
                    package_name,
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            Signature sign = signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(sign.toByteArray());
            app_certificate = Base64.encodeToString(md.digest(), Base64.DEFAULT);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(logTag, "send_data_init - PackageManager.NameNotFoundException error" + e.getMessage());
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            Log.d(logTag, "send_data_init - NoSuchAlgorithmException error" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(logTag, "send_data_init PackageInfo error:" + e.getMessage());
        }
        if (app_certificate == null) {
            app_certificate = "";
        }
        final String installer = app_installer;
        final String certificate = app_certificate;
        final String pushAgree = push_agree;
        final String dauMau = dau_mau;

        String sUrl = AppConfig.serverUrl + "/API6.0/app_log.php";
        Log.d(logTag, "url:" + sUrl);
        // A successful reply goes to handleInitResponse; network errors are only logged, and
        // cached settings remain in use.
        StringRequest logRequest = new StringRequest(Request.Method.POST, sUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                handleInitResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(logTag, "send_data_init onErrorResponse:" + error.getMessage());
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String str = response.headers.get("Set-Cookie");
                    FunLib.saveCookie(appContext, "cookie", str);
                } catch (Exception ex) {
                    Log.d(logTag, "send_data_init parseNetworkResponse error:" + ex.getMessage());

                }
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();
                try {
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    if (!FunLib.getPrefAndClearExpired(appContext, "cookie").equals("")) {
                        headers.put("Cookie", FunLib.getPrefAndClearExpired(appContext, "cookie"));
                    }
                } catch (Exception ex) {
                    Log.d(logTag, "send_data_init getHeaders error:" + ex.getMessage());

                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> pParams = new HashMap<>();
                try {
                    pParams.put("app_id", "YOUR_APP_ID");
                    pParams.put("app_uid", app_uid);
                    pParams.put("app_gaid", adid);
                    pParams.put("enliple_au_id", enlipleid);
                    pParams.put("app_os", "android");
                    pParams.put("app_lang", lang);
                    pParams.put("byapps_ver", "6.0");
                    pParams.put("app_ver", app_version);
                    pParams.put("app_package", package_name);
                    pParams.put("app_refer", refer);
                    pParams.put("app_installer", installer);
                    pParams.put("app_cert", certificate);
                    pParams.put("push_agree", pushAgree);
                    pParams.put("device_id", device_id);
                    pParams.put("device_name", android_model);
                    pParams.put("device_ver", android_os);
                    pParams.put("device_height", PreferenceStore.getString(appContext, "height", ""));
                    pParams.put("device_width", PreferenceStore.getString(appContext, "width", ""));
                    pParams.put("mem_id", mem_id);
                    pParams.put("mem_type", mem_type);
                    pParams.put("update", update);
                    pParams.put("dau_mau", dauMau);
                    // leave_time is the stored seconds value last written by setLeaveTime.
                    pParams.put("leave_time", leave_time + "");
                    pParams.put("byapps_core_ver", "6.0.22");
                    Log.d(logTag, "param:" + pParams.toString());
                } catch (Exception ex) {
                    Log.d(logTag, "send_data_init getParams error:" + ex.getMessage());
                }
                return pParams;
            }
        };
        NetworkManager.getInstance(appContext).getRequestQueue().add(logRequest);
    }

    /**
     * Runs on the UI thread because the web view must be used there. The script reads the page's
     * EC_SDE_SHOP_NUM global, when defined, and navigates to a custom-scheme URL carrying it, so
     * the value comes back through the web view's URL handling.
     */
    public void updateShopNumber()
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                    mainPage.webView.evaluateJavascript("if(typeof EC_SDE_SHOP_NUM !== 'undefined'){self.location.href='byapps://cafe24ECNUM?'+EC_SDE_SHOP_NUM;}", null);

                } catch (Exception ex) {
                    Log.d(logTag, "setShopNumber-runOnUiThread error:"+ex.getMessage());

                }
            }});
    }

    /**
     * Fetches the advertising id on a background thread. The result is empty when ad tracking is
     * limited or the lookup fails. onPostExecute runs on the main thread and stores only a
     * non-empty id, so an empty result is looked up again next launch.
     */
    private class AdIdTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... params) {
            String newid = "";
            try {
                AdvertisingIdClient.Info adinfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                if (!adinfo.isLimitAdTrackingEnabled()) {
                    newid = adinfo.getId();
                }
            } catch (IOException | com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newid;
        }

        protected void onPostExecute(String result) {
            if (!result.equals("")) {
                PreferenceStore.putString(appContext, "app_gaid", result);
            }
        }
    }

    /**
     * Colors the status bar from the first "|" part of status_set, or "#000000" when nothing is
     * stored. That part must be a color parseColor accepts. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
     * needed for setStatusBarColor to take effect. When FunLib.isLightColor reports false, the
     * light-status-bar flag is OR-ed into the main page's root layout; failures such as a missing
     * page are ignored.
     */
    public void applyStatusBarStyle() {
        String status_color = PreferenceStore.getString(appContext, "status_set", "");
        if (status_color.equals("")) {
            status_color = "#000000";
        }
        String[] status_sets = status_color.split(Pattern.quote("|"));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(android.graphics.Color.parseColor(status_sets[0]));

        if (!FunLib.isLightColor(status_sets[0])) {
            try {
                contentView = mainPage.rootLayout;
                int systemUiVisibility = contentView.getSystemUiVisibility();
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                contentView.setSystemUiVisibility(systemUiVisibility);
            } catch (Exception err) {
            }
        }
    }

    /**
     * With confirm set, a dialog is shown unless one is already up, in which case the message
     * becomes a toast; without confirm it is always a toast.
     */
    public void showMessage(String msg, boolean confirm) {
        if (confirm) {
            if (popupDialog == null || (popupDialog != null && !popupDialog.isShowing())) {
                popupDialog = new CustomDialog(appContext,
                        getString(StringResources.appName), msg,
                        "", Gravity.CENTER,
                        getString(android.R.string.yes),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupDialog.dismiss();
                            }
                        });
                popupDialog.show();
            } else {
                Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a new push token to the server only when it differs from the stored device_id.
     * device_id and reg_time, the time of this call in seconds, are stored only after a reply, so
     * a failed send is retried on the next launch. The app_uid parameter is read fresh from
     * ANDROID_ID.
     */
    public void registerDeviceToken(String registrationId) {
        Long reg_time = System.currentTimeMillis() / 1000L;
        if (!PreferenceStore.getString(appContext, "device_id", "").equals(registrationId)) {
            String sUrl = AppConfig.serverUrl + "/API6.0/push_token.php";
            StringRequest tokenRequest = new StringRequest(Request.Method.POST, sUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    handleResponse(response);
                }

                public void handleResponse(String response) {
                    Log.d(logTag, "storeRegistrationId ssend token:" + response);
                    PreferenceStore.putString(appContext, "device_id", registrationId);
                    PreferenceStore.putLong(appContext, "reg_time", reg_time);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String str = response.headers.get("Set-Cookie");
                    FunLib.saveCookie(appContext, "cookie", str);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    if (!FunLib.getPrefAndClearExpired(appContext, "cookie").equals("")) {
                        headers.put("Cookie", FunLib.getPrefAndClearExpired(appContext, "cookie"));
                    }
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> pParams = new HashMap<>();
                    pParams.put("app_id", "YOUR_APP_ID");
                    pParams.put("app_uid", Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                    pParams.put("device_id", registrationId);
                    pParams.put("byapps_core_ver", "6.0.22");
                    return pParams;
                }
            };
            NetworkManager.getInstance(appContext).getRequestQueue().add(tokenRequest);
        }

    }

    /**
     * Asks the main web view to show its push-consent dialog, and does nothing while the page or
     * its web view is missing.
     */
    public void refreshWebView() {
        if (mainPage != null && mainPage.webView != null) {
            mainPage.webView.showPushDialog();
        }
    }

    public void setSwipeEnabled(Boolean swipeEnabled) {
        viewPager.setSwipeEnabled(swipeEnabled);
    }

    /**
     * Logs the stored member into the shop. One shop_host value goes through the dedicated auth
     * flow; for others, shop_login_param lists the id field, the password field and extra raw
     * pairs. Example "user|pass|keep=1" posts "user=<id>&pass=<key>&keep=1" to shop_login_exe.
     * Fewer than two parts returns without posting. An id without key or exec URL falls back to
     * SNS login.
     */
    public void loginShop() {
        if (PreferenceStore.getString(appContext, "shop_host", "").equals("cafe24")) {
            cafe24Login();
        } else {

            String byappsID = PreferenceStore.getString(appContext, "byappsID", "");
            String key = PreferenceStore.getString(appContext, "shop_key", "");
            String basekey = PreferenceStore.getString(appContext, "shop_login_key", "");
            if (!key.equals("")) {
                try {

                    key = FunLib.decrypt(key, basekey);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            String rg_exec_url = PreferenceStore.getString(appContext, "shop_login_exe", "");
            if (!byappsID.equals("") && !key.equals("") && !rg_exec_url.equals("")) {
                String login_param = PreferenceStore.getString(appContext, "shop_login_param", "");
                String[] params = login_param.split(Pattern.quote("|"));
                if (params.length < 2) return;
                String postData = params[0] + "=" + FunLib.urlEncode(byappsID) + "&" + params[1] + "=" + FunLib.urlEncode(key);
                if (params.length > 2) {
                    for (int i = 2; i < params.length; i++) {
                        // Extra pairs are added as stored, without URL encoding, so the setting
                        // must hold them already encoded.
                        postData += "&" + params[i];
                    }
                }
                postAndNavigate(rg_exec_url, postData, "reload", 1000);
            } else if (!byappsID.equals("")) {
                openSnsLogin();
            }
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // As with escapeJson, backslashes go first so the one added before each quote is not
        // doubled. Example: it's becomes it\'s inside the script's single quotes.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Runs a request from inside the main web view after time ms, so the page's own cookies and
     * origin apply. "sns" loads url with a returnUrl of the current page in a hidden 1x1 iframe.
     * Any other op POSTs postData as a form body with fetch and, on an ok status, navigates to op,
     * where "reload" becomes '' and reloads the current page. A relative url resolves against that
     * page.
     */
    public void postAndNavigate(final String url, final String postData, final String op, final int time) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posting to the web view runs the script on its thread once the view is attached,
                // after the Handler delay.
                mainPage.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        String script = "";
                        if (op.equals("sns")) {

                            script = "(function(){var iframe=document.createElement('iframe');iframe.setAttribute('src', '" + escapeJs(url) + "?returnUrl='+encodeURIComponent(location.href));iframe.setAttribute('frameborder', '0');iframe.style.width='1px';iframe.style.height='1px';document.body.appendChild(iframe);})();";
                        } else {
                            String sNavi = op;
                            if (op.equals("reload")) {
                                sNavi = "";
                            }
                            script = "fetch('" + escapeJs(url) + "',{method: \"POST\",headers: {\"Content-Type\": \"application/x-www-form-urlencoded\"},body:'" + escapeJs(postData) + "'}).then((res)=>{if(res.ok) location.href='" + sNavi + "';});";
                        }
                        mainPage.webView.runScript(script);
                        // Records the time in seconds, which restarts the 30-minute window that
                        // onResume uses for auto-login.
                        setLeaveTime(MainActivity.this, System.currentTimeMillis() / 1000L);
                    }
                });
            }
        }, time);
    }

    /**
     * Applies the server's init reply, shaped as {"result":[{...}]} with settings in the first
     * element. With code "1" it stores every setting, updates badges and decides the update and
     * popup state. It then runs onSettingsLoaded and caches the reply in applogData. Any other
     * code that carries "init" sends the log again. Malformed JSON replays the cached reply, which
     * is written only after a full successful run.
     */
    public void handleInitResponse(String response) {
        Log.d(logTag, "set_init response:" + response);
        String app_version = FunLib.getAppVersion(appContext);
        String app_uid = PreferenceStore.getString(appContext, "app_uid", "");
        String diff_date = PreferenceStore.getString(appContext, "notToday", "");
        String diff_date_rp = PreferenceStore.getString(appContext, "notToday_rp", "");
        int badge_news = PreferenceStore.getInt(appContext, "badge_news", 0);
        String newnews = PreferenceStore.getString(appContext, "newnews", "");
        int badge_coupon = PreferenceStore.getInt(appContext, "badge_coupon", 0);
        String newcoupon = PreferenceStore.getString(appContext, "newcoupon", "");
        int badge_push = PreferenceStore.getInt(appContext, "badge_push", 0);
        String newpush = PreferenceStore.getString(appContext, "newpush", "");
        Boolean lockEnable = PreferenceStore.getBoolean(appContext, "lockEnable", Boolean.valueOf(false));
        // Popup state from an earlier reply is cleared so a reply without popups shows none.
        appPopupPending = false;
        startPopupImg = "";
        startPopupUrl = "";
        endPopupImg = "";
        endPopupUrl = "";
        endPopupTitle = "";
        endPopupReminder = "";
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray jArray = jObj.getJSONArray("result");
            JSONObject jObj1 = jArray.getJSONObject(0);
            if (jObj1.getString("code").equals("1")) {
                PreferenceStore.putString(appContext, "expire", jObj1.getString("expire"));

                // A news badge is added once per new value that FunLib.isLaterThan ranks after the
                // stored one. Example: stored "A", server "B" later than "A" → badge +1 and "B"
                // stored; the same "B" again adds nothing.
                if (!jObj1.getString("newnews").equals("") && !jObj1.getString("newnews").equals(newnews)) {
                    if (newnews.equals("") || FunLib.isLaterThan(newnews, jObj1.getString("newnews"))) {
                        badge_news += 1;
                        PreferenceStore.putInt(appContext, "badge_news", badge_news);
                        PreferenceStore.putString(appContext, "newnews", jObj1.getString("newnews"));
                    }
                }

                if (!jObj1.getString("newcoupon").equals("") && !jObj1.getString("newcoupon").equals(newcoupon)) {
                    if (newcoupon.equals("") || FunLib.isLaterThan(newcoupon, jObj1.getString("newcoupon"))) {
                        badge_coupon += 1;
                        PreferenceStore.putInt(appContext, "badge_coupon", badge_coupon);
                        PreferenceStore.putString(appContext, "newcoupon", jObj1.getString("newcoupon"));
                    }
                }

                // Unlike news and coupons, any different push value adds a badge with no ordering
                // check, and the value is stored even when unchanged.
                if (!jObj1.getString("newpush").equals("")) {
                    if (!jObj1.getString("newpush").equals(newpush)) {
                        badge_push += 1;
                    }
                    PreferenceStore.putInt(appContext, "badge_push", badge_push);
                    PreferenceStore.putString(appContext, "newpush", jObj1.getString("newpush"));
                }
                // point must be a decimal integer string; Integer.parseInt throws
                // NumberFormatException otherwise, which the JSONException handler below does not
                // catch.
                PreferenceStore.putInt(appContext, "apppoint", Integer.parseInt(jObj1.getString("point")));
                PreferenceStore.putBoolean(appContext, "loginPoint", (jObj1.getString("loginpoint").equals("Y") || jObj1.getString("loginpoint").equals("V")));
                PreferenceStore.putString(appContext, "updatever", jObj1.getString("updatever"));
                PreferenceStore.putString(appContext, "txtencode", jObj1.getString("txtencode"));
                PreferenceStore.putBoolean(appContext, "isAddShortcut", jObj1.getString("addshortcut").equals("Y"));
                PreferenceStore.putString(appContext, "appShortcut", jObj1.getString("appshortcut"));
                PreferenceStore.putString(appContext, "packagename", jObj1.getString("packagename"));
                PreferenceStore.putString(appContext, "app_loading_bar", jObj1.getString("loading_bar"));
                PreferenceStore.putString(appContext, "app_loading_bar_bg", jObj1.getString("loading_bar_bg"));
                PreferenceStore.putString(appContext, "app_lang", jObj1.getString("app_lang"));

                // The display and menu settings in this block are written only when the server
                // sends a non-empty "update" value, which is stored last and sent back in later
                // app logs.
                if (!jObj1.getString("update").equals("")) {
                    PreferenceStore.putBoolean(appContext, "auto_login", jObj1.getString("auto_login").equals("Y"));
                    PreferenceStore.putString(appContext, "cscall", jObj1.getString("cscall"));
                    PreferenceStore.putString(appContext, "settings_menu", jObj1.getString("settings_menu"));
                    PreferenceStore.putString(appContext, "settings_links", jObj1.getString("settings_links"));
                    // A non-empty splash_new is used in place of splash; loadSplash downloads it
                    // later if it differs from the saved one.
                    if (!jObj1.getString("splash_new").equals("")) {
                        PreferenceStore.putString(appContext, "splash", jObj1.getString("splash_new"));
                    } else {
                        PreferenceStore.putString(appContext, "splash", jObj1.getString("splash"));
                    }
                    PreferenceStore.putInt(appContext, "splash_showtime", Integer.parseInt(jObj1.getString("splash_showtime")));
                    PreferenceStore.putString(appContext, "splash_ani", jObj1.getString("splash_ani"));
                    PreferenceStore.putInt(appContext, "push_confirm", Integer.parseInt(jObj1.getString("push_confirm")));
                    PreferenceStore.putString(appContext, "status_set", jObj1.getString("status_set"));
                    PreferenceStore.putString(appContext, "navi_set", jObj1.getString("navi_set"));
                    PreferenceStore.putString(appContext, "tabstyle", jObj1.getString("tabstyle"));
                    PreferenceStore.putBoolean(appContext, "bottom_menu_show", (jObj1.getString("bottom_menu_show").equals("Y")));
                    PreferenceStore.putBoolean(appContext, "bottom_menu_ani", (jObj1.getString("bottom_menu_ani").equals("Y")));
                    PreferenceStore.putString(appContext, "tab_menu_sets", jObj1.getString("tab_menu_set"));
                    PreferenceStore.putBoolean(appContext, "finish_popup", jObj1.getString("finish_popup").equals("Y"));
                    PreferenceStore.putBoolean(appContext, "finish_app_popup", jObj1.getString("finish_app_popup").equals("Y"));
                    PreferenceStore.putString(appContext, "homeurl", jObj1.getString("homeurl"));
                    PreferenceStore.putString(appContext, "lc_title1", jObj1.getString("lc_title1"));
                    PreferenceStore.putString(appContext, "lc_url1", jObj1.getString("lc_url1"));
                    PreferenceStore.putString(appContext, "lc_title2", jObj1.getString("lc_title2"));
                    PreferenceStore.putString(appContext, "lc_url2", jObj1.getString("lc_url2"));
                    PreferenceStore.putString(appContext, "update", jObj1.getString("update"));
                }
                PreferenceStore.putString(appContext, "retarget_time", jObj1.getString("retarget_time"));
                PreferenceStore.putString(appContext, "retarget", jObj1.getString("retarget"));
                // Besides being stored, the retarget flag and interval are applied to the running
                // retarget object; parseIntSafe is used for the interval.
                FunLib.retargetPush.setRetargetEnabled(jObj1.getString("retarget"), FunLib.parseIntSafe(jObj1.getString("retarget_time")));
                PreferenceStore.putString(appContext, "script_api", jObj1.getString("script_api"));
                PreferenceStore.putString(appContext, "adid_prevent", jObj1.getString("adid_prevent"));
                PreferenceStore.putString(appContext, "channel_id", jObj1.getString("channel_id"));
                PreferenceStore.putString(appContext, "http_block", jObj1.getString("http_block"));
                // Keys checked with has() are optional; the rest must be present, since getString
                // throws JSONException for a missing key and sends control to the cache fallback.
                PreferenceStore.putString(appContext, "app_landing", jObj1.has("app_landing") && jObj1.getString("app_landing").equals("Y") ? "Y" : "N");
                PreferenceStore.putString(appContext, "debug_ip", (jObj1.has("debug_ip") ? jObj1.getString("debug_ip") : ""));
                PreferenceStore.putString(appContext, "public_ip", (jObj1.has("public_ip") ? jObj1.getString("public_ip") : ""));
                PreferenceStore.putString(appContext, "uuid_enable", (jObj1.has("uuid_enable") ? jObj1.getString("uuid_enable") : "N"));
                PreferenceStore.putString(appContext, "secret_key", (jObj1.has("secret_key") ? jObj1.getString("secret_key") : "N"));
                PreferenceStore.putString(appContext, "cart_bg", jObj1.getString("cart_bg"));
                PreferenceStore.putString(appContext, "pop_cart_custom", jObj1.getString("pop_cart_custom"));
                PreferenceStore.putString(appContext, "cart_img", jObj1.getString("cart_img"));
                PreferenceStore.putString(appContext, "wish_bg", jObj1.getString("wish_bg"));

                PreferenceStore.putString(appContext, "pop_wish_custom", jObj1.getString("pop_wish_custom"));
                PreferenceStore.putString(appContext, "wish_img", jObj1.getString("wish_img"));
                PreferenceStore.putString(appContext, "push_type", jObj1.getString("push_type"));
                PreferenceStore.putString(appContext, "push_agree_no_color", jObj1.getString("push_agree_no_color"));
                PreferenceStore.putString(appContext, "push_agree_no_background", jObj1.getString("push_agree_no_background"));
                PreferenceStore.putString(appContext, "push_agree_yes_color", jObj1.getString("push_agree_yes_color"));
                PreferenceStore.putString(appContext, "push_agree_yes_background", jObj1.getString("push_agree_yes_background"));
                PreferenceStore.putString(appContext, "push_agree_no_text", jObj1.getString("push_agree_no_text"));
                PreferenceStore.putString(appContext, "push_agree_yes_text", jObj1.getString("push_agree_yes_text"));
                PreferenceStore.putString(appContext, "push_agree_img", jObj1.getString("push_agree_img"));
                refreshTabBadges();
                // The pager is built here only when no cached reply existed; otherwise onCreate
                // already built it from the cache.
                if (PreferenceStore.getString(appContext, "applogData", "").equals("")) {

                    setupPager(jObj1.has("app_landing") && jObj1.getString("app_landing").equals("Y") ? "Y" : "N");
                }

                // The update check runs only when versions differ: updateAvailable is true when
                // the server version is later than the installed one, and forceUpdateType is
                // copied either way.
                if (!jObj1.getString("updatever").equals(app_version)) {
                    updateAvailable = FunLib.isLaterThan(app_version, jObj1.getString("updatever"));
                    forceUpdateType = jObj1.getString("forceupdate");
                }
                // The start banner is used unless the user dismissed popups today (notToday equals
                // today's date); without a banner, "appopup" Y queues the app popup page under the
                // same rule.
                if (!jObj1.getString("spop_idx").equals("") && !jObj1.getString("spop_img").equals("") && !jObj1.getString("spop_url").equals("") && !diff_date.equals(FunLib.getDateString())) {
                    startPopupIdx = jObj1.getString("spop_idx");
                    startPopupImg = jObj1.getString("spop_img");
                    startPopupUrl = jObj1.getString("spop_url");
                } else if (jObj1.getString("appopup").equals("Y") && !diff_date.equals(FunLib.getDateString())) {
                    appPopupPending = true;
                }
                // The end banner uses its own dismissal date, notToday_rp, and is shown later by
                // showFinishPopup.
                if (!jObj1.getString("epop_idx").equals("") && !jObj1.getString("epop_img").equals("") && !jObj1.getString("epop_url").equals("") && !diff_date_rp.equals(FunLib.getDateString())) {
                    endPopupIdx = jObj1.getString("epop_idx");
                    endPopupImg = jObj1.getString("epop_img");
                    endPopupUrl = jObj1.getString("epop_url");
                    endPopupTitle = jObj1.getString("epop_title");
                    endPopupReminder = jObj1.getString("epop_reminder");
                }
                // A message split by "<!>" is shown as one toast per non-empty piece; a single
                // message is a dialog when msg_pop is "1" and a toast otherwise.
                if (!jObj1.getString("msg").equals("")) {
                    boolean pop_up_msg = jObj1.has("msg_pop") && jObj1.getString("msg_pop").equals("1");

                    String strMsg = jObj1.getString("msg");
                    if (strMsg.contains("<!>")) {
                        for (String splitMsg : strMsg.split("<!>")) {
                            if (!TextUtils.isEmpty(splitMsg)) {

                                Toast.makeText(appContext, splitMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        showMessage(jObj1.getString("msg"), pop_up_msg);
                    }
                }
                // Any new clear_cache token, compared as a string with clearDate, schedules one
                // cache clear and becomes the stored token.
                if (!jObj1.getString("clear_cache").equals("")) {
                    String clearDate = PreferenceStore.getString(appContext, "clearDate", "");
                    String newClearDate = jObj1.getString("clear_cache");
                    if (!newClearDate.equals(clearDate)) {
                        cacheClearPending = true;
                        PreferenceStore.putString(appContext, "clearDate", newClearDate);
                    }
                }
                // Turns on web-contents debugging for every web view in the process and marks the
                // application as debugging.
                if (jObj1.has("isDebug") && jObj1.getString("isDebug").equals("Y")) {
                    WebView.setWebContentsDebuggingEnabled(true);
                    ByappsApplication.debugEnabled = true;
                }
                // The reply is cached only after onSettingsLoaded returns, so a reply that throws
                // while being applied does not replace the cache.
                onSettingsLoaded();
                PreferenceStore.putString(appContext, "applogData", response);
            } else {
                if (jObj1.has("init")) {
                    sendAppLog();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            String log_data = PreferenceStore.getString(appContext, "applogData", "");
            if (!log_data.equals("")) {
                handleInitResponse(log_data);
            }
        }
    }

    /**
     * Reads the install referrer once the client connects; only an OK response is handled. The
     * referrer is a bare query string, so it is parsed behind a dummy URL. utm_source, utm_medium
     * and utm_campaign are rebuilt in that order with their decoded values. Example:
     * "utm_medium=cpc&x=1&utm_source=g" becomes "utm_source=g&utm_medium=cpc".
     */
    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        String resultMsg = "";
        String utm_source, utm_medium, utm_campaign;
        Log.d(logTag, "onInstallReferrerSetupFinished:" + responseCode);
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try {
                    ReferrerDetails response = installReferrerClient.getInstallReferrer();
                    if (response != null) {
                        String referrerUrl = response.getInstallReferrer();
                        if (!referrerUrl.equals("")) {
                            Uri uri = Uri.parse("http://referrer.example?" + referrerUrl);
                            utm_source = "";
                            utm_medium = "";
                            utm_campaign = "";
                            if (uri.getQueryParameter("utm_source") != null) {
                                utm_source = "&utm_source=" + uri.getQueryParameter("utm_source");
                            }
                            if (uri.getQueryParameter("utm_medium") != null) {
                                utm_medium = "&utm_medium=" + uri.getQueryParameter("utm_medium");
                            }
                            if (uri.getQueryParameter("utm_campaign") != null) {
                                utm_campaign = "&utm_campaign=" + uri.getQueryParameter("utm_campaign");
                            }
                            resultMsg = utm_source + utm_medium + utm_campaign;
                            if (!resultMsg.equals("")) {
                                // Each present part starts with "&", so the first character is
                                // dropped to form a plain query string.
                                resultMsg = resultMsg.substring(1);
                            }

                            String redirectUrl = "";
                            if (uri.getQueryParameter("openurl") != null) {
                                redirectUrl = redirectUrl + uri.getQueryParameter("openurl");
                            }

                            PreferenceStore.putString(appContext, "app_refer", resultMsg);
                            // The referrer's openurl is kept only before the notice is confirmed,
                            // i.e. on first runs, and then becomes the pending URL that
                            // checkPushAgreement or storeAppUid opens.
                            PreferenceStore.putString(appContext, "app_refer_openurl",
                                    PreferenceStore.getString(appContext, "notice_confirm", "").equals("") ? redirectUrl : "");
                            setPendingUrl(this, PreferenceStore.getString(appContext, "app_refer_openurl", ""));
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
        // The connection is closed after any response code, so the referrer is read at most once
        // per activity creation.
        installReferrerClient.endConnection();
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }


    /**
     * Same as handleScheme with no API URL.
     */
    public void handleUrl(String url) {
        handleScheme(url, null);
    }

    public void handleScheme(String url, String apiurl) {
        try {
            if (url.startsWith("byapps://")) {
                if (url.startsWith("byapps://js_")) {
                    // Only the first occurrence of the prefix is removed, so the script may itself
                    // contain that text.
                    final String script = url.replaceFirst("byapps://js_", "");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            mainPage.webView.evaluateJavascript(script, null);

                        }
                    });
                } else if (url.equals("byapps://clearCache")) {
                    mainPage.webView.clearCache(true);
                    mainPage.webView.deleteRecursively(null);
                    Toast.makeText(appContext, getString(StringResources.cacheCleared), Toast.LENGTH_SHORT).show();
                } else if (url.equals("byapps://deBug")) {
                    WebView.setWebContentsDebuggingEnabled(true);
                    Toast.makeText(appContext, "Debugging Enabled", Toast.LENGTH_SHORT).show();
                } else if (url.equals("byapps://showSettings")) {
                    mainPage.webView.openSettings();
                } else {
                    String redirectUrl = url.replaceFirst("byapps://", !TextUtils.isEmpty("https://m.shop.example") ? "https://" : "http://");

                    FunLib.goMainWebWithUrl(redirectUrl, "", true);
                }
            } else {
                FunLib.goMainWebWithUrl(url, apiurl, true);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Every activity result, including the notice screen's, is handed to the main web view; errors
     * such as a missing web view are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            mainPage.webView.handleActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
        }
    }

    /**
     * Handles back in web-view terms first. When the main page is showing (not page 0, or a pager
     * without two children), back goes through the web view's history, or the popup web view's,
     * reloading the page when the popup has no history. With no history, presses use the
     * double-press rule before showFinishPopup. On the landing page, the back flag decides between
     * the double-press rule and clearing the flag.
     */
    @Override
    public void onBackPressed() {
        try {
            if (viewPager.getCurrentItem() != 0 || viewPager.getChildCount() != 2) {
                if (!mainPage.webView.isPopupCreated && mainPage.webView.canGoBack()) {
                    mainPage.webView.goBack();
                } else if (mainPage.webView.isPopupCreated) {
                    if (mainPage.webView.popupWebView != null) {
                        if (!mainPage.webView.popupWebView.canGoBack()) {
                            mainPage.webView.reloadPage();
                        } else {
                            mainPage.webView.popupWebView.goBack();
                        }
                    }
                } else if (mainPage.webView.canGoBack()) {
                    mainPage.webView.isBackEnabled = false;
                    mainPage.webView.goBack();
                } else if (!mainPage.webView.isBackEnabled && !mainPage.webView.canGoBack()) {
                    // Example: a first press shows the toast and stores the time; a second within
                    // 2000 ms calls showFinishPopup, whose own 2000 ms check then finishes when
                    // nothing else is configured.
                    if (System.currentTimeMillis() > lastBackPressTime + 2000) {
                        lastBackPressTime = System.currentTimeMillis();
                        Toast.makeText(this, StringResources.pressBackAgain, Toast.LENGTH_SHORT).show();
                    } else {
                        showFinishPopup();
                    }
                } else if (!mainPage.webView.isBackEnabled) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ByappsApplication.enabled = Boolean.FALSE;
                    }
                } else {
                    mainPage.webView.isBackEnabled = false;
                }
            } else if (!mainPage.webView.isBackEnabled) {
                if (System.currentTimeMillis() > lastBackPressTime + 2000) {
                    lastBackPressTime = System.currentTimeMillis();
                    Toast.makeText(this, StringResources.pressBackAgain, Toast.LENGTH_SHORT).show();
                } else {
                    showFinishPopup();
                }
            } else {
                mainPage.webView.isBackEnabled = false;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * On rotation, sets the web view's height to the new display height. On phones it locks the
     * height in landscape rotations (90° and 270°) and unlocks it at 0° and 180°. While the page
     * has not loaded yet, the tab menu is set up again 400 ms later, once layout has settled.
     * Errors are ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;
                Log.d(logTag, "세로모드" + height);
                try {
                    ViewGroup.LayoutParams lpWeb = mainPage.webView.getLayoutParams();
                    lpWeb.height = height;
                    mainPage.webView.setLayoutParams(lpWeb);
                } catch (Exception ex) {
                }
            }
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;
                Log.d(logTag, "가로모드" + height);
                try {
                    ViewGroup.LayoutParams lpWeb = mainPage.webView.getLayoutParams();
                    lpWeb.height = height;
                    mainPage.webView.setLayoutParams(lpWeb);
                } catch (Exception ex) {
                }
            }
            if (!FunLib.isTablet(appContext)) {
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                if ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180)) {
                    mainPage.webView.heightLocked = false;
                } else {
                    mainPage.webView.heightLocked = true;
                }
            }
            if (mainPage.webView.pageLoaded) {
                return;
            }
            // The tab menu view is found lazily on the first rotation that needs it.
            if (tabMenu == null) {
                tabMenu = findViewById(ViewResources.tabMenu);
            }
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getTabMenu(MainActivity.this).post(new Runnable() {
                        @Override
                        public void run() {
                            mainPage.webView.setupTabMenu();
                        }
                    });
                }
            }, 400);


        } catch (Exception ex) {
        }
    }

    /**
     * Startup order matters here. The locale is applied before setContentView so resources load in
     * that language. appContext is set before anything that uses it. The pager is built from
     * cached settings when present, and the retarget object is created before the app log, whose
     * reply calls onSettingsLoaded and resets it. The referrer connection, log, script download
     * and permission request all run asynchronously.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
        String setLang = PreferenceStore.getString(MainActivity.this, "set_lang", "");
        if (!setLang.equals("")) {
            // set_lang must hold language and country split by "_", e.g. "ko_KR"; a value without
            // "_" makes langParts[1] throw.
            String[] langParts = setLang.split(Pattern.quote("_"));
            final Locale locale = new Locale(langParts[0], langParts[1]);
            Locale.setDefault(locale);
            final Configuration config = new Configuration();
            config.setLocale(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        // When rotation is disabled in AppConfig, the screen stays in portrait.
        if (!AppConfig.rotationEnabled) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // ADJUST_RESIZE shrinks the window for the soft keyboard so web form fields stay visible.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        appContext = this;
        currentActivity = this;

        CookieManager.getInstance().setAcceptCookie(true);
        installReferrerClient = InstallReferrerClient.newBuilder(this)
                .build();
        installReferrerClient.startConnection(this);
        setContentView(LayoutResources.activityMain);
        viewPager = findViewById(ViewResources.viewPager);
        if (!PreferenceStore.getString(appContext, "applogData", "").equals("")) {
            setupPager(PreferenceStore.getString(appContext, "app_landing", "N"));
        }

        if (AppConfig.rootCheckEnabled) {
            showRootWarning();
        }
        FunLib.retargetPush = new RetargetPush(appContext);
        openSplash();
        initDeviceIds();
        sendAppLog();
        downloadInjectScript();
        // On API 33+ notifications need a runtime permission; the result returns with request code
        // 1013.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int notification = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
            if (notification == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, notificationPermissions, 1013);
            }
        }
    }

    /**
     * Downloads a script the web pages should inject and stores a non-empty reply as
     * inject_js_set. After 500 ms it marks the main web view as loading, and ignores errors
     * because the web view may not exist yet. The request is sent with the app's ids, language and
     * versions, and shares the saved cookie like the other server calls.
     */
    private void downloadInjectScript() {
        String app_uid = PreferenceStore.getString(appContext, "app_uid", "");
        String app_lang = FunLib.getLanguageCode(appContext);
        String app_version = FunLib.getAppVersion(appContext);
        String sUrl = AppConfig.serverUrl + AppConfig.appScript;
        Log.d(logTag, "download_inject_script:" + sUrl);
        StringRequest scriptRequest = new StringRequest(Request.Method.POST, sUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleScript(response);
            }

            public void handleScript(String response) {
                if (!response.equals("")) {
                    PreferenceStore.putString(appContext, "inject_js_set", response);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mainPage.webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            mainPage.webView.isLoading = true;
                                        } catch (Exception err) {
                                        }
                                    }
                                });
                            } catch (Exception err) {
                            }
                        }
                    }, 500);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String str = response.headers.get("Set-Cookie");
                FunLib.saveCookie(appContext, "cookie", str);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                if (!FunLib.getPrefAndClearExpired(appContext, "cookie").equals("")) {
                    headers.put("Cookie", FunLib.getPrefAndClearExpired(appContext, "cookie"));
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> pParams = new HashMap<>();
                pParams.put("app_id", "YOUR_APP_ID");
                pParams.put("app_uid", app_uid);
                pParams.put("app_os", "android");
                pParams.put("app_lang", app_lang);
                pParams.put("byapps_ver", "6.0");
                pParams.put("app_ver", app_version);
                pParams.put("byapps_core_ver", "6.0.22");
                return pParams;
            }
        };
        NetworkManager.getInstance(appContext).getRequestQueue().add(scriptRequest);
    }

    /**
     * Hands the retarget state and etiquette setting (default true) to ClearService, then fully
     * tears down the main web view and drops the page references. It unregisters the rotation
     * observer, resets the application's rotation and state, and closes any live-shopping screen.
     * Everything sits in one try so a failure still reaches super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        Log.d(logTag, "onDestory");
        try {
            final Intent clearServiceIntent = new Intent(getBaseContext(), ClearService.class);
            clearServiceIntent.putExtra("retarget_yn", FunLib.retargetPush.retargetYn);
            clearServiceIntent.putExtra("retarget_mlist", FunLib.retargetPush.retargetList.toString());
            clearServiceIntent.putExtra("retarget_time", PreferenceStore.getString(appContext, "retarget_time", "0"));
            clearServiceIntent.putExtra("ps_etiquette", PreferenceStore.getBoolean(appContext, "ps_etiquette", true));
            startService(clearServiceIntent);
            mainPage.webView.clearCache(true);
            mainPage.webView.deleteRecursively(null);
            mainPage.webView.stopLoading();
            mainPage.webView.setWebChromeClient(null);
            mainPage.webView.setWebViewClient(null);
            mainPage.webView.removeAllViews();
            mainPage.webView.destroy();
            // With these references null, later delayed callbacks that touch mainPage throw inside
            // their own try blocks instead of using a destroyed view.
            mainPage.webView = null;
            mainPage = null;
            if (AppConfig.rotationEnabled) {
                getContentResolver().unregisterContentObserver(rotationObserver);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            ((ByappsApplication) getApplication()).rotation = 0;
            ((ByappsApplication) getApplication()).stateValue = "";

            if (ShoppingLive.activeContext != null) {
                ((ShoppingLive) ShoppingLive.activeContext).closeWebView();
            }
            if (ShoppingLive2.activeContext != null) {
                ((ShoppingLive2) ShoppingLive2.activeContext).closeLive();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Log.d(logTag, "ondestory - -end");
        super.onDestroy();
    }

    /**
     * setIntent makes the new intent the one getIntent returns, and FunLib.setDeeplink then reads
     * its deep link.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(logTag, "onNewIntent");
        if (intent != null) {
            try {

                setIntent(intent);
                FunLib.setDeeplink(intent, "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Pauses the web view and unregisters the rotation observer that onResume registers; errors,
     * such as a missing page, are ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            mainPage.webView.onPause();
            if (AppConfig.rotationEnabled) {
                getContentResolver().unregisterContentObserver(rotationObserver);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Request code 1013 is this activity's notification permission request; every other code
     * belongs to the web view's own requests and is passed on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == 1013) {
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
            } else {
                mainPage.webView.handlePermissionResult(requestCode, permissions, grantResults);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns early while ByappsApplication.enabled is set; onSettingsLoaded clears it, so the
     * rest runs only after the first settings load. Then it resumes the web view, rebuilds tabs,
     * watches the auto-rotate setting, and resets retarget state when returning to the foreground.
     * It also unlocks the height on phones back in portrait, refreshes badges, auto-logs in after
     * 30 minutes away, resends the log on a new date and runs pendingAction.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(logTag, "onResume isRunning:" + ByappsApplication.enabled);
        if (ByappsApplication.enabled) {
            return;
        }
        try {
            mainPage.webView.onResume();
            mainPage.tabMenu.rebuildTabs();
            if (AppConfig.rotationEnabled) {
                // notifyForDescendants is true so changes under the auto-rotate setting's URI also
                // reach the observer.
                getContentResolver().registerContentObserver(
                        Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
                        rotationObserver);
            }

            Boolean isReturned = ((ByappsApplication) getApplication()).isReturnedToForeground();
            if (isReturned) {
                FunLib.retargetPush.resetAll(false);
            }

            if (mainPage.webView.heightLocked) {
                if (!FunLib.isTablet(appContext)) {
                    int rotation = getWindowManager().getDefaultDisplay().getRotation();
                    if ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180)) {
                        mainPage.webView.heightLocked = false;
                        // Flagging a system-UI change here makes the block below rebuild the tab
                        // menu after 400 ms.
                        mainPage.webView.hasSystemUiChange = true;
                    }
                }
            }
            if (mainPage.webView.hasSystemUiChange) {
                mainPage.webView.hasSystemUiChange = false;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mainPage.tabMenu.post(new Runnable() {
                                @Override
                                public void run() {
                                    mainPage.webView.setupTabMenu();
                                }
                            });
                        } catch (Exception err) {
                        }
                    }
                }, 400);
            }

            if (!initState.equals("init")) {
                refreshTabBadges();
            }
            Boolean isAutoLogin = FunLib.isAutoLogin(appContext);
            if (isAutoLogin) {
                if (leaveTime != -1) {
                    // The window is 30 * 60 = 1800 s: with leaveTime 1,000,000 the shop login runs
                    // once the clock passes 1,001,800. The -1 check skips it until a login post
                    // has recorded a time.
                    if (leaveTime + (30 * 60) < (System.currentTimeMillis() / 1000L)) {
                        loginShop();
                    }
                }
            }
            // A log is sent again only after settings were loaded on an earlier date, so the
            // counters in sendAppLog see the new day.
            if (!initState.equals("init") && !initState.equals(FunLib.getDateString())) {
                sendAppLog();
            }
            if (!pendingAction.equals("")) {
                if (pendingAction.equals("reload")) {
                    mainPage.webView.reload();
                } else {
                    FunLib.goMainWeb(pendingAction);
                }
                pendingAction = "";
            }
        } catch (Exception ex) {
            Log.d(logTag, "onresume error:" + ex.getMessage());
        }

    }

    /**
     * Called when the user leaves by choice, for example with the home key. It stops watching
     * rotation and forces portrait. When this is the last activity it refreshes the retarget push
     * state.
     */
    @Override
    protected void onUserLeaveHint() {
        Log.d(logTag, "onUserLeaveHint:" + ((ByappsApplication) getApplication()).isLastActivity());
        super.onUserLeaveHint();
        if (AppConfig.rotationEnabled) {
            getContentResolver().unregisterContentObserver(rotationObserver);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (((ByappsApplication) getApplication()).isLastActivity()) {
            if (FunLib.retargetPush != null) {
                FunLib.retargetPush.refresh();
            }
        }
    }

    /**
     * Runs on the main thread's Handler whenever the auto-rotate setting changes. It stores the
     * display's current rotation on the application and lets FunLib.applyOrientation apply it to
     * this activity.
     */
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            ((ByappsApplication) getApplication()).rotation = getWindowManager().getDefaultDisplay().getRotation();
            FunLib.applyOrientation(MainActivity.this);
        }
    };

    @Override
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks listener) {
        super.registerActivityLifecycleCallbacks(listener);
    }

    /**
     * Set to this activity in onCreate so other classes can reach the current activity.
     */
    public static Activity currentActivity;

    /**
     * Static accessors let other classes in the package read this activity's private state through
     * an explicit instance.
     */
    static String getPendingUrl(MainActivity ref) {
        return ref.pendingUrl;
    }

    static String getStartPopupIdx(MainActivity ref) {
        return ref.startPopupIdx;
    }

    static String getStartPopupImg(MainActivity ref) {
        return ref.startPopupImg;
    }

    static String getStartPopupUrl(MainActivity ref) {
        return ref.startPopupUrl;
    }

    static String getLogTag(MainActivity ref) {
        return ref.logTag;
    }

    static TabMenu getTabMenu(MainActivity ref) {
        return ref.tabMenu;
    }

    static CustomDialog getAlertDialog(MainActivity ref) {
        return ref.alertDialog;
    }

    static CustomDialog getPopupDialog(MainActivity ref) {
        return ref.popupDialog;
    }

    /**
     * Keeps the time in seconds both in the field, for onResume's auto-login check, and in
     * preferences, where sendAppLog sends it as leave_time.
     */
    static void setLeaveTime(MainActivity ref, long val) {
        ref.leaveTime = val;
        PreferenceStore.putLong(ref, "leaveTime", val);
    }

    /**
     * Read by openPendingUrl, which opens the URL after 1.5 s and then clears it.
     */
    static void setPendingUrl(MainActivity ref, String value) {
        ref.pendingUrl = value;
    }
}
