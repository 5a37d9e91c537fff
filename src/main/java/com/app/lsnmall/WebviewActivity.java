/*
 * Hosts a configurable web page. onCreate applies the saved language, status-bar colour and
 * orientation, then setupFromIntent reads the intent extras to choose the title, top bar, popup
 * buttons, bottom tab menu, cookies and request headers before loading the URL. Feed, push and
 * coupon URLs take their titles from saved settings menus and reset their badge counters. Back
 * presses, lifecycle calls and permission and activity results go to the embedded web view. A
 * static pendingUrl lets outside code queue a reload or a new URL, which onResume applies.
 */
package com.app.lsnmall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppConfig;
import app.util.AnimResources;
import app.util.DrawableResources;
import app.util.FunLib;
import app.util.ColorResources;
import app.util.LayoutResources;
import app.util.PreferenceStore;
import app.util.StringResources;
import app.util.ViewResources;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class WebviewActivity extends AppCompatActivity {
    /**
     * onResume reloads the page when this equals "reload", otherwise loads it as a URL, and then
     * empties it.
     */
    public static String pendingUrl = "";
    /**
     * Holds the latest created instance; setupFromIntent reads preferences through it, so onCreate
     * must assign it before that call.
     */
    public static Context appContext;
    private String TAG = "*>WebviewActivity";
    /**
     * Starts from the isBottom extra but is forced to false for feed, push and coupon pages; it
     * decides whether the tab menu is shown and hidden around the keyboard.
     */
    public Boolean bottomBarEnabled;
    private ByappsWebView webView;
    public TextView titleView;
    /**
     * "up" selects the upward exit animation; any other value, including the default "side",
     * selects the sideways one.
     */
    private String transitionType;
    int currentTheme = 0;
    /**
     * Set only for the finish-popup page; when it is set, a back press on that page's first
     * history entry does nothing.
     */
    private boolean finishOnBack = false;
    public TabMenu tabMenu;

    static ByappsWebView getWebView(WebviewActivity activity) {
        return activity.webView;
    }

    static void closeFromButton(WebviewActivity activity) {
        activity.exitWithAnimation();
    }

    /**
     * Finishes first and then overrides the transition, so the closing screen slides out while the
     * screen underneath holds still.
     */
    private void exitWithAnimation() {
        finish();
        int enterAnim = AnimResources.animStay;
        int exitAnim;
        
        if (transitionType.equals("up")) {
            exitAnim = AnimResources.animExitUp;
        } else {
            exitAnim = AnimResources.animExitSide;
        }
        overridePendingTransition(enterAnim, exitAnim);
    }

    private void setupFromIntent() {
        Intent intent = getIntent();
        // isApi marks a server API page, which gets the saved cookie, an Authorization header and
        // utf-8; isTopbar defaults to true; the title extra is ignored without a top bar.
        Boolean isApi = intent.getBooleanExtra("isApi", false);
        Boolean isTopbar = intent.getBooleanExtra("isTopbar", true);
        bottomBarEnabled = intent.getBooleanExtra("isBottom", false);
        Boolean fromSettings = intent.getBooleanExtra("fromSettings", false);
        String title = "";
        
        if (isTopbar && intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
        }
        
        String openUrl = intent.getStringExtra("url");
        transitionType = "side";
        
        if (intent.hasExtra("ani")) {
            transitionType = intent.getStringExtra("ani");
        }

        String cookieDomain = FunLib.getCookieDomain(openUrl);
        String cookie = "";
        String charset = "utf-8";

        // The saved cookie is applied only to API pages, while flush persists the cookie store on
        // every open.
        if (isApi) {
            cookie = FunLib.getPrefAndClearExpired(getApplicationContext(), "cookie");
        }

        Log.d(TAG, "openURL>>" + openUrl);
        Log.d(TAG, "domain>>" + cookieDomain);
        Log.d(TAG, "isApi>>" + isApi);
        Log.d(TAG, "rcoki>>" + (cookie.equals("") ? "" : "(set)"));
        
        if (!cookie.equals("")) {
            CookieManager.getInstance().setCookie(cookieDomain, cookie);
        }
        CookieManager.getInstance().flush();

        // Non-API pages use the saved "txtencode" encoding, defaulting to utf-8; API pages always
        // keep utf-8.
        if (!isApi) {
            charset = PreferenceStore.getString(appContext, "txtencode", "utf-8");
        }

        // The header colour comes from navi_set, or else from the part of tabstyle before "|";
        // when neither is saved, "#f8f8f8|text_1" yields "#f8f8f8".
        String colorSet = PreferenceStore.getString(appContext, "navi_set", "");
        String tabStyle = PreferenceStore.getString(appContext, "tabstyle", "");
        if (colorSet.equals("")) {
            if (tabStyle.equals("")) {
                tabStyle = "#f8f8f8|text_1";
            }
            colorSet = tabStyle.split(Pattern.quote("|"))[0];
        }

        int badgeNews = PreferenceStore.getInt(appContext, "badge_news", 0);
        int badgeCoupon = PreferenceStore.getInt(appContext, "badge_coupon", 0);
        int badgeCount = PreferenceStore.getInt(appContext, "badge_push", 0);
        
        // settings_links entries are separated by "{|}" and their fields by "{}", and only the
        // first entry is read; for "Notices{}default{|}x" the fallback title becomes "Notices" and
        // the URL is kept because its field is "default". A non-empty "news" value from
        // settings_menu still wins over that title.
        if (openUrl.contains("/API6.0/news_feed.php")) {
            bottomBarEnabled = false;
            String settingsMenu = PreferenceStore.getString(appContext, "settings_links", "");
            String defaultTitle = getString(StringResources.newsTitle);
            if (!settingsMenu.equals("")) {
                String[] entries = settingsMenu.split(Pattern.quote("{|}"));
                if (!entries[0].equals("")) {
                    String[] parts = entries[0].split(Pattern.quote("{}"));
                    if (!parts[0].equals("") && !parts[0].equals("default")) {
                        defaultTitle = parts[0];
                    }
                    if (parts.length > 1 && !parts[1].equals("") && !parts[1].equals("default")) {
                        openUrl = parts[1];
                    }
                }
            }
            title = findSettingsMenuValue("news");
            if (title.equals("")) {
                title = defaultTitle;
            }
            // Opening a feed resets its unread counter so the badge disappears.
            if (badgeNews > 0) {
                PreferenceStore.putInt(appContext, "badge_news", 0);
            }
        } else if (openUrl.contains("/API6.0/push_feed.php")) {
            bottomBarEnabled = false;
            title = getString(StringResources.pushTitle);
            String pmsTitle = findSettingsMenuValue("pms");
            if (!pmsTitle.equals("")) {
                title = pmsTitle;
            }
            if (badgeCount > 0) {
                PreferenceStore.putInt(appContext, "badge_push", 0);
            }
        } else if (openUrl.contains("/API6.0/app_coupon.php")) {
            bottomBarEnabled = false;
            String settingsMenu = getString(StringResources.couponTitle);
            title = findSettingsMenuValue("coupon");
            if (title.equals("")) {
                title = settingsMenu;
            }
            if (badgeCoupon > 0) {
                PreferenceStore.putInt(appContext, "badge_coupon", 0);
            }
        }

        ImageButton closeButton = findViewById(ViewResources.backButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFromButton(WebviewActivity.this);
            }
        });

        RelativeLayout headerLayout = findViewById(ViewResources.topBar);
        
        if (isTopbar) {
            int headerTitle;
            // The fallback applies only when no title was found: reward-list URLs get their own
            // string and every other URL gets the default title.
            if (title.equals("")) {
                if (openUrl.contains("/API6.0/reward_list.php")) {
                    headerTitle = StringResources.rewardTitle;
                } else {
                    headerTitle = StringResources.defaultTitle;
                }
                title = getString(headerTitle);
            }

            titleView = findViewById(ViewResources.topBarTitle);
            titleView.setText(title);
            titleView.setSelected(true);
            
            // When FunLib.isLightColor rejects the header colour, the title switches to the
            // general_text3 colour and the back button to its alternate background.
            if (!Boolean.valueOf(FunLib.isLightColor(colorSet))) {
                titleView.setTextColor(FunLib.getColorCompat(appContext, R.color.general_text3));
                closeButton.setBackgroundResource(DrawableResources.backButtonBackground);
            }
            
            // "default" and "#ffffff" both get the bordered drawable rather than a flat fill; any
            // other value goes through Color.parseColor, which throws on a string it cannot parse.
            if (colorSet.equals("default")) {
                colorSet = "#ffffff";
            }
            if (colorSet.equals("#ffffff")) {
                headerLayout.setBackgroundResource(R.drawable.vi_view_line5);
            } else {
                headerLayout.setBackgroundColor(Color.parseColor(colorSet));
            }
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        Button closeButton2;
        Button redirectButton;
        LinearLayout bottomLayout = findViewById(ViewResources.popupButtons);
        
        // Popup buttons appear only when there is neither a top bar nor a tab menu; otherwise both
        // stay null and initWebView receives nulls.
        if (isTopbar || bottomBarEnabled) {
            closeButton2 = null;
            redirectButton = closeButton2;
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            closeButton2 = findViewById(ViewResources.popupCloseButton);
            redirectButton = findViewById(ViewResources.popupRedirectButton);
            
            // The finish popup relabels the redirect button as exit and makes back presses
            // ignored; app_popup keeps the close button, and every other bare page hides it.
            if (openUrl.contains("/API6.0/app_finish_popup.php")) {
                finishOnBack = true;
                redirectButton.setText(getString(StringResources.exitButton));
            } else if (!openUrl.contains("/API6.0/app_popup.php")) {
                closeButton2.setVisibility(View.GONE);
            }
        }

        int progressBarId;
        ProgressBar progressBar;
        // The progress bar inside the top bar is used when that bar exists; otherwise the
        // page-level bar is chosen.
        if (isTopbar) {
            progressBarId = ViewResources.topBarProgress;
        } else {
            progressBarId = ViewResources.pageProgress;
        }
        progressBar = findViewById(progressBarId);

        tabMenu = findViewById(ViewResources.tabMenu);
        if (bottomBarEnabled) {
            tabMenu.clearItems();
            tabMenu.addTab("prev", "", "", 0);
            tabMenu.addTab("next", "", "", 0);
            tabMenu.addTab("reload", "", "", 0);
            tabMenu.addTab("close", "", "", 0);
            tabMenu.rebuildTabs();
        } else {
            tabMenu.setVisibility(View.GONE);
        }

        int topMargin = 0;
        if (isTopbar) {
            // The 50dp top bar is converted to pixels and passed as the web view's top margin;
            // without a top bar the margin stays 0.
            topMargin = FunLib.dpToPx(this, 50.0f);
        }

        webView = findViewById(ViewResources.webView);
        
        // Bare popup pages, with neither bar, get no progress bar even though one was looked up.
        if (isTopbar || bottomBarEnabled) {
            webView.initWebView("webview", charset, progressBar, topMargin, !isApi, 
                    tabMenu, bottomBarEnabled, closeButton2, redirectButton);
        } else {
            webView.initWebView("webview", charset, null, topMargin, !isApi, 
                    tabMenu, bottomBarEnabled, closeButton2, redirectButton);
        }

        // These fields are assigned after initWebView and before the first load.
        webView.fromSettings = fromSettings;
        webView.animationType = transitionType;
        webView.homeUrl = openUrl;

        // API pages send Authorization "aid=<saved ID>=<mem_type>"; for example, ID "abc" with no
        // saved member type gives "aid=abc=1". Pages without headers use the plain loadUrl
        // overload.
        Map headers = new HashMap();
        if (isApi) {
            String authToken = "aid=" + PreferenceStore.getString(appContext, "byappsID", "") + 
                    "=" + PreferenceStore.getString(appContext, "mem_type", "1");
            headers.put("Authorization", authToken);
        }

        if (headers.size() > 0) {
            webView.loadUrl(openUrl, headers);
        } else {
            webView.loadUrl(openUrl);
        }

        // A full-size detector view is overlaid on the content to report when the soft keyboard
        // appears or disappears.
        KeyboardDetector keyboard = new KeyboardDetector(this);
        addContentView(keyboard, new FrameLayout.LayoutParams(-1, -1));
        
        // The bottom tab menu is hidden while the soft keyboard is shown
        keyboard.setOnShownKeyboard(new KeyboardDetector.OnShownKeyboardListener() {
            @Override
            public void onShown() {
                // pageLoaded doubles as a keyboard-shown flag, and onConfigurationChanged skips
                // its tab-menu rebuild while it is true.
                getWebView(WebviewActivity.this).pageLoaded = true;
                if (bottomBarEnabled && tabMenu.getVisibility()==View.VISIBLE) {
                    tabMenu.setVisibility(View.GONE);
                }
            }
        });
        
        keyboard.setOnHiddenKeyboard(new KeyboardDetector.OnHiddenKeyboardListener() {
            @Override
            public void onHidden() {
                getWebView(WebviewActivity.this).pageLoaded = false;
                // The menu is restored only if the keyboard handler hid it, so a menu that was
                // never enabled stays hidden.
                if (bottomBarEnabled && tabMenu.getVisibility()==View.GONE) {
                    tabMenu.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Splits settings_menu on "{|}" and each entry on "{}" into a key and value, returning the
     * first matching key's value; for "news{}Notices{|}pms{}Alerts", the key "pms" returns
     * "Alerts". It returns "" when the preference is empty or the key is absent.
     */
    public String findSettingsMenuValue(String key) {
        String result = "";
        String settingsMenu = PreferenceStore.getString(appContext, "settings_menu", "");
        
        if (!settingsMenu.equals("")) {
            String[] entries = settingsMenu.split(Pattern.quote("{|}"));
            
            for (int i = 0; i < entries.length; i++) {
                if (!entries[i].equals("")) {
                    String[] parts = entries[i].split(Pattern.quote("{}"));
                    if (parts[0].equals(key)) {
                        return parts.length > 1 ? parts[1] : ""; // "news{}": split drops the empty value
                    }
                }
            }
        }
        return result;
    }


    public void loadUrlOrAction(String url) {
        if (url.startsWith("byapps://")) {
            if (url.startsWith("byapps://js_")) {
                // Only the first "js_" prefix is removed, so a URL ending in "js_alert(1)" runs
                // "alert(1)"; evaluateJavascript runs on the UI thread through runOnUiThread.
                final String script = url.replaceFirst("byapps://js_", "");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWebView(WebviewActivity.this).evaluateJavascript(script, null);
                    }
                });
            } else {
                if (url.equals("byapps://clearCache")) {
                    // Clears the cache, including files on disk, before confirming with a toast.
                    webView.clearCache(true);
                    webView.deleteRecursively(null);
                    Toast.makeText(appContext, getString(StringResources.cacheCleared), Toast.LENGTH_SHORT).show();
                } else if (url.equals("byapps://deBug")) {
                    WebView.setWebContentsDebuggingEnabled(true);
                    Toast.makeText(appContext, "Debugging Enabled", Toast.LENGTH_SHORT).show();
                } else {
                    url = url.replaceFirst("byapps://", "http://");
                    webView.loadPageWithReferer(url, "");
                    return;
                }
            }
        } else {
            webView.loadPageWithReferer(url, "");
        }
    }

    public void setTitleText(String title) {
        ((TextView) findViewById(ViewResources.topBarTitle)).setText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webView.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * An open popup with history goes back; a popup without history closes itself by script;
     * otherwise the main view goes back if it can, and finally the screen exits unless
     * finishOnBack is set.
     */
    @Override
    public void onBackPressed() {
        WebView backTarget;
        if (this.webView.isPopupCreated && this.webView.popupWebView.canGoBack()) {
            backTarget = this.webView.popupWebView;
        } else if (this.webView.isPopupCreated) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getWebView(WebviewActivity.this).popupWebView.evaluateJavascript("self.close()", null);
                }
            });
            return;
        } else if (this.webView.canGoBack()) {
            this.webView.isBackEnabled = false;
            backTarget = this.webView;
        } else {
            if (!this.finishOnBack) {
                exitWithAnimation();
                return;
            }
            return;
        }
        backTarget.goBack();
    }

    /**
     * On phones, rotations 0 and 2 (portrait and upside-down portrait) unlock the height and
     * landscape locks it; tablets keep the current value.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (!FunLib.isTablet(appContext)) {
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            if (rotation == 0 || rotation == 2) {
                this.webView.heightLocked = false;
            } else {
                this.webView.heightLocked = true;
            }
        }
        
        // While the keyboard is shown no rebuild is scheduled; otherwise the tab menu is rebuilt
        // 400 ms later through the menu's own message queue.
        if (this.webView.pageLoaded) return;
        
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bottomBarEnabled) {
                    tabMenu.post(new Runnable() {
                        @Override
                        public void run() {
                            getWebView(WebviewActivity.this).setupTabMenu();
                        }
                    });
                }
            }
        }, 400);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Registering returns the theme value kept in currentTheme.
        currentTheme = FunLib.activityRegistry.registerActivity(this);

        // A saved value such as "en_US" splits at "_" into a language and a country, which become
        // the default locale and update the resources before the layout is inflated.
        String langSet = PreferenceStore.getString(this, "set_lang", "");
        if (!langSet.equals("")) {
            String[] langParts = langSet.split("_");
            Locale locale = new Locale(langParts[0], langParts[1]);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        String statusBarStyle = PreferenceStore.getString(this, "status_set", "");
        if (statusBarStyle.equals("")) {
            statusBarStyle = "#000000";
        }
        // Only the part before "|" of status_set colours the status bar, and it defaults to
        // "#000000" when unset.
        String[] colorParts = statusBarStyle.split(Pattern.quote("|"));

        if (!AppConfig.rotationEnabled) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.parseColor(colorParts[0]));
        
        // When FunLib.isLightColor rejects that colour, the light-status-bar flag is set.
        if (!FunLib.isLightColor(colorParts[0])) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The window resizes when the keyboard opens instead of panning, and this resize is what
        // the keyboard detector's show and hide callbacks follow.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(LayoutResources.webviewActivity);
        // Must be set before setupFromIntent, which reads every preference through appContext.
        appContext = this;
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        setupFromIntent();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // The web view is stopped, its clients are detached and the reference is dropped; onResume
        // tests for null before using it.
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView = null;
        exitWithAnimation();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go straight to the web view, which made the request.
        webView.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        if (webView == null) return;
        
        super.onResume();
        webView.onResume();
        
        // Returning to portrait after a landscape lock clears the lock and marks a system UI
        // change, which schedules the same delayed tab-menu rebuild as a rotation.
        if (webView.heightLocked && !FunLib.isTablet(appContext)) {
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            if (rotation == 0 || rotation == 2) {
                webView.heightLocked = false;
                webView.hasSystemUiChange = true;
            }
        }
        
        if (webView.hasSystemUiChange) {
            webView.hasSystemUiChange = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bottomBarEnabled) {
                        tabMenu.post(new Runnable() {
                            @Override
                            public void run() {
                                getWebView(WebviewActivity.this).setupTabMenu();
                            }
                        });
                    }
                }
            }, 400);
        }
        
        webView.refreshMainActivity(false);
        // Any queued URL is applied once here and then cleared, so it is not loaded again on the
        // next resume.
        if (!pendingUrl.equals("")) {
            if (pendingUrl.equals("reload")) {
                webView.reload();
            } else {
                webView.loadUrl(pendingUrl);
            }
            pendingUrl = "";
        }
    }
}
