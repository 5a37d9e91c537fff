/*
 * Drives the app's cold start under Robolectric through AppHost, one test per job. Each test
 * launches MainActivity and advances the host's clock so the splash, the settings request to
 * StubServer and the screens that follow can run. It then checks preferences, views, started
 * activities and the requests StubServer recorded. setUp resets the static start flag and builds a
 * new AppHost, so each test begins like a new process. Request checks take a count before the
 * action and compare after it. failing() swaps the JVM-wide default ProxySelector, and the caller
 * must put back the selector it returns.
 */
package com.app.lsnmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.Permission;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.PreferenceStore;
import app.util.StringResources;
import app.util.ViewResources;
import server.StubServer;

/** The app's start: one test per job, from the launcher as Android starts the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Home address the settings reply is expected to store under "homeurl" and load in the main
     * web view; the back test builds its history entries from it.
     */
    private static final String HOME = "https://m.shop.example/";
    private AppHost host;

    @Before
    public void setUp() {
        // enabled is static, so it outlives each test instance:
        // settingsFetchDrivesMainPageTabsPopupsAndExpiry ends with it false, and without this
        // reset a later test would start with whatever an earlier one left.
        ByappsApplication.enabled = true; // a new process: the cold start flag as the class sets it
        host = new AppHost();
    }

    /**
     * Launches with the optional extras intent and runs 3500 ms of host clock. In
     * launchShowsSplash a three-second splash is still up at 2700 ms and gone by 3300 ms, so a
     * splash of that length is over before the caller looks at the main page.
     */
    private MainActivity start(Intent extra) {
        MainActivity main = (MainActivity) host.launch(extra);
        host.run(3500);
        return main;
    }

    /**
     * Searches the host's stack from the top down, so the most recently started instance of cls
     * wins. An entry whose get() yields null fails isInstance and is skipped, and null comes back
     * when nothing matches.
     */
    private <T extends Activity> T started(Class<T> cls) {
        for (int i = host.stack.size() - 1; i >= 0; i--) {
            if (cls.isInstance(host.stack.get(i).get())) return cls.cast(host.stack.get(i).get());
        }
        return null;
    }

    /**
     * Returns null for an empty list instead of throwing.
     */
    private static <T> T last(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The network refuses requests whose path ends with {@code path}; returns the selector to put back. */
    static ProxySelector failing(String path) {
        // Saved before the swap: the wrapper sends every other URI to it, and the caller hands it
        // back to ProxySelector.setDefault when done, as the push token test does.
        ProxySelector net = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // A matching path gets an HTTP proxy at a local address, so that request fails
                // instead of reaching StubServer. For example, failing("push_token.php") breaks
                // only the token upload while the other calls still go through.
                return uri.getPath().endsWith(path) ? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9))) : net.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        return net;
    }

    @Test
    public void processStartAppliesLanguageTracksActivitiesAndReportsCrashes() {
        ByappsApplication app = (ByappsApplication) host.app;
        // Right after launch, before the clock runs, both flags read true; once the splash has
        // started on top 100 ms later, both read false.
        host.launch(null);
        assertTrue(app.isReturnedToForeground() && app.isLastActivity());
        host.run(100); // the splash starts on top
        assertFalse(app.isReturnedToForeground() || app.isLastActivity());

        // The stored language is applied on the next onCreate: "ko_KR" becomes Locale.KOREA, both
        // as the JVM default and as the first locale of the app's resource configuration.
        PreferenceStore.putString(app, "set_lang", "ko_KR");
        app.onCreate(); // the next process start
        assertEquals(Locale.KOREA, Locale.getDefault());
        assertEquals(Locale.KOREA, app.getResources().getConfiguration().getLocales().get(0));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // onCreate also registers the notification channels these three ids name, and each must
        // exist afterwards.
        for (String channel : new String[]{"message", "retarget", "reminder"}) assertNotNull(nm.getNotificationChannel(channel));

        // Counted first, so the check below proves that exactly one crash report was posted for
        // this exception.
        int before = StubServer.requests("app_debug.php").size();
        // Allows every permission but turns System.exit into a SecurityException carrying the
        // status. The app's exit then does not end the test JVM, and the catch block can read the
        // status.
        SecurityManager exitCatcher = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(exitCatcher);
        try {
            // Hands an exception from a thread named "worker" straight to the app's default
            // handler. Within 3000 ms of host clock the handler must post to app_debug.php, kill
            // the process and exit with status 10; the thrown SecurityException is what leaves the
            // try block.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
            host.run(3000);
            fail("the process should end");
        } catch (SecurityException e) {
            assertEquals("exit 10", e.getMessage());
        } finally {
            // Removed in finally, so later tests and the rest of the JVM run without the exit
            // check.
            System.setSecurityManager(null);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(before + 1, StubServer.requests("app_debug.php").size());
        String crash = last(StubServer.requests("app_debug.php")).params().get("crash");
        // The crash text joins a prefix, the thread name and the exception's toString with " - ",
        // then the stack lines, each after a newline and four spaces.
        assertTrue(crash, crash.startsWith("1.0.0(6.0) - worker - java.lang.IllegalStateException: boom\n    at "));
    }

    @Test
    public void launchShowsSplashForItsShowtimeThenChecksPushAgreement() {
        // With 3 stored, the splash is still shown at 2700 ms and destroyed by 3300 ms, so the
        // value counts whole seconds.
        PreferenceStore.putInt(host.app, "splash_showtime", 3);
        PreferenceStore.putString(host.app, "update", "99999999999999"); // the look is stored already: the reply keeps it
        MainActivity main = (MainActivity) host.launch(null);
        host.run(2700);
        SplashActivity splash = started(SplashActivity.class);
        assertTrue(!splash.isFinishing() && splash.findViewById(ViewResources.splashImage).isShown());
        assertFalse(main.findViewById(ViewResources.errorLayout).isShown());
        // 600 ms more passes the three seconds: the splash is destroyed and gone from the stack,
        // and the main page's agreement layer shows.
        host.run(600);
        assertTrue(splash.isDestroyed() && started(SplashActivity.class) == null);
        assertEquals(View.VISIBLE, main.findViewById(ViewResources.errorLayout).getVisibility()); // the agreement layer
    }

    @Test
    public void settingsFetchDrivesMainPageTabsPopupsAndExpiry() {
        // After the start, the settings request to app_log.php carries the device's app_uid. The
        // reply's home address is stored and loaded in the main web view, and its color is applied
        // to the status bar.
        MainActivity main = start(null);
        StubServer.Request log = last(StubServer.requests("app_log.php"));
        assertEquals("a1b2c3d4e5f60718", log.params().get("app_uid"));
        assertEquals("0", log.params().get("update")); // nothing stored yet: the whole look comes
        assertEquals(HOME, PreferenceStore.getString(main, "homeurl", ""));
        assertEquals(HOME, shadowOf(main.mainPage.webView).getLastLoadedUrl());
        assertEquals(0xffff6600, main.getWindow().getStatusBarColor());

        // The reply's tab menu has five tabs on a background color from the reply. The last tab
        // carries an "N" badge, and badge_news counts 1.
        ViewGroup tabs = main.mainPage.tabMenu.findViewById(ViewResources.tabContainer);
        assertEquals(5, tabs.getChildCount());
        assertEquals(0xffffffff, ((ColorDrawable) tabs.getBackground()).getColor());
        TextView settingsBadge = tabs.getChildAt(4).findViewById(ViewResources.tabBadge);
        assertTrue(settingsBadge.isShown() && settingsBadge.getText().toString().equals("N"));
        assertEquals(1, (int) PreferenceStore.getInt(main, "badge_news", 0));

        // The same reply opens the rolling popup, with the popup API address and popup number "11"
        // as extras.
        PopBannerRollingActivity pop = started(PopBannerRollingActivity.class);
        assertEquals("https://api.appservice.example/API6.0/app_popup.php", pop.getIntent().getStringExtra("apiurl"));
        assertEquals("11", pop.getIntent().getStringExtra("openidx"));

        // The reply also marks the app expired: an alert with the appExpired text shows, and the
        // static enabled flag turns false.
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(expired.isShowing());
        assertEquals(main.getString(StringResources.appExpired), shadowOf(expired).getMessage().toString());
        assertFalse(ByappsApplication.enabled);

        // The reply's script for pages is stored under inject_js_set.
        assertTrue(PreferenceStore.getString(main, "inject_js_set", "").contains("window.shopApp.ready = true"));
    }

    @Test
    public void pushAgreementAnswerPostsStateAndTokenIsRegistered() {
        MainActivity main = start(null);
        // Tapping yes on the agreement layer posts one push_state.php request with push_agree "1"
        // and an empty op. It also stores pushEnable and shows the server's answer as a dialog.
        View yes = main.findViewById(ViewResources.actionButton);
        assertTrue(yes.isShown());
        int before = StubServer.requests("push_state.php").size();
        yes.performClick();
        host.run(1000);
        assertEquals(before + 1, StubServer.requests("push_state.php").size());
        StubServer.Request state = last(StubServer.requests("push_state.php"));
        assertEquals("1", state.params().get("push_agree"));
        assertEquals("", state.params().get("op"));
        assertTrue(PreferenceStore.getBoolean(main, "pushEnable", false));
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the server's answer

        // A new messaging token is posted to push_token.php with the app_uid, and it is stored
        // under device_id once the post has gone through.
        Robolectric.setupService(MyFireBaseMessagingService.class).onNewToken("fcm-token-1");
        host.run(1000);
        StubServer.Request token = last(StubServer.requests("push_token.php"));
        assertEquals("fcm-token-1", token.params().get("device_id"));
        assertEquals("a1b2c3d4e5f60718", token.params().get("app_uid"));
        assertEquals("fcm-token-1", PreferenceStore.getString(main, "device_id", ""));

        // While the upload fails, device_id keeps the old token, so the same token given again is
        // not treated as sent and is posted on the next onNewToken.
        ProxySelector net = failing("push_token.php"); // the upload of a new token fails
        Robolectric.setupService(MyFireBaseMessagingService.class).onNewToken("fcm-token-2");
        host.run(1000);
        ProxySelector.setDefault(net);
        assertEquals("fcm-token-1", PreferenceStore.getString(main, "device_id", ""));
        Robolectric.setupService(MyFireBaseMessagingService.class).onNewToken("fcm-token-2"); // sent again
        host.run(1000);
        assertEquals("fcm-token-2", last(StubServer.requests("push_token.php")).params().get("device_id"));
        assertEquals("fcm-token-2", PreferenceStore.getString(main, "device_id", ""));
    }

    @Test
    public void koreanFirstRunOpensNoticeScreen() {
        // A Korean default locale on the first run opens NoticeActivity, and the agreement layer
        // stays hidden.
        Locale.setDefault(Locale.KOREA);
        MainActivity main = start(null);
        assertNotNull(started(NoticeActivity.class));
        assertFalse(main.findViewById(ViewResources.errorLayout).isShown());
    }

    @Test
    public void deepLinksFromLaunchAndNewIntentOpenTheirUrl() {
        String event = "https://m.shop.example/event/winter.html";
        // An openurl extra at launch is what the main web view loads last.
        MainActivity main = start(new Intent().putExtra("openurl", event));
        assertEquals(event, shadowOf(main.mainPage.webView).getLastLoadedUrl());

        String product = "https://m.shop.example/product/detail.html?no=7";
        // The bottom stack entry receives a new intent with openurl, and the same web view loads
        // that address.
        host.stack.get(0).newIntent(new Intent(main, MainActivity.class).putExtra("openurl", product));
        assertEquals(product, shadowOf(main.mainPage.webView).getLastLoadedUrl());

        main.mainPage.handleBannerLink("byapps://bannerLink", true); // a banner link with nothing after the marker
        // The empty banner link loads nothing, so the product page stays the last one loaded.
        assertEquals(product, shadowOf(main.mainPage.webView).getLastLoadedUrl());
    }

    @Test
    public void backGoesThroughHistoryThenPressAgainThenExitRules() {
        MainActivity main = start(null);
        ShadowAlertDialog.getLatestAlertDialog().dismiss(); // drive the job behind the expired dialog
        ByappsWebView web = main.mainPage.webView;
        // Two history entries make going back possible, so the first back press calls goBack once
        // instead of starting the exit rules.
        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory(HOME + "category/");
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // With no history left, back presses step through the exit rules: first a toast asking for
        // another press, then the finish popup started with its own API address.
        main.onBackPressed();
        assertEquals(main.getString(StringResources.pressBackAgain), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        Intent exitPopup = shadowOf(host.app).getNextStartedActivity();
        assertEquals(PopBannerRollingActivity.class.getName(), exitPopup.getComponent().getClassName());
        assertEquals("https://api.appservice.example/API6.0/app_finish_popup.php", exitPopup.getStringExtra("apiurl"));

        main.onBackPressed();
        main.onBackPressed(); // within 2 s: the finish_popup confirm
        // texts gathers the dialog's text. The confirm must contain finishConfirm formatted with
        // the app name, and the activity stays open while the dialog waits for an answer.
        String confirm = AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(confirm, confirm.contains(String.format(main.getString(StringResources.finishConfirm), main.getString(StringResources.appName))));
        assertFalse(main.isFinishing());
    }

    @Test
    public void shortcutsAndInstallReferrer() throws Exception {
        MainActivity main = (MainActivity) host.launch(null);
        Bundle referrer = new Bundle();
        referrer.putString("install_referrer", "utm_source=news&utm_medium=mail&utm_campaign=spring&openurl=https%3A%2F%2Fm.shop.example%2Fevent%2Fspring.html");
        // The referrer client is replaced with one that is ready at once, so
        // onInstallReferrerSetupFinished with OK reads the bundle above.
        main.installReferrerClient = new InstallReferrerClient() { // the Play Store's answer
            public boolean isReady() { return true; }
            public void startConnection(InstallReferrerStateListener l) { }
            public void endConnection() { }
            public ReferrerDetails getInstallReferrer() { return new ReferrerDetails(referrer); }
        };
        main.onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.OK);
        // After 5500 ms the utm part of the referrer, without its openurl, is stored under
        // app_refer, and the decoded openurl is opened in WebviewActivity.
        host.run(5500);
        assertEquals("utm_source=news&utm_medium=mail&utm_campaign=spring", PreferenceStore.getString(main, "app_refer", ""));
        WebviewActivity opened = started(WebviewActivity.class);
        assertEquals("https://m.shop.example/event/spring.html", opened.getIntent().getStringExtra("url"));

        ShortcutManager sm = main.getSystemService(ShortcutManager.class);
        // The settings reply gives two dynamic shortcuts; the first, appshortcut0, opens the cart
        // page through its openurl extra, and nothing is pinned yet.
        List<ShortcutInfo> dynamic = sm.getDynamicShortcuts();
        assertEquals(2, dynamic.size());
        assertEquals("appshortcut0", dynamic.get(0).getId());
        assertEquals("https://m.shop.example/order/basket.html", dynamic.get(0).getIntent().getStringExtra("openurl"));
        assertEquals(0, sm.getPinnedShortcuts().size());

        // The stored init reply, with addshortcut switched to "Y", is handled twice, yet only one
        // shortcut gets pinned.
        String reply = PreferenceStore.getString(main, "applogData", "").replace("\"addshortcut\":\"N\"", "\"addshortcut\":\"Y\"");
        main.handleInitResponse(reply);
        main.handleInitResponse(reply);
        assertEquals(1, sm.getPinnedShortcuts().size()); // once

        main.handleInitResponse(reply.replace("\"appshortcut\":\"", "\"appshortcut\":\"Event{|}")); // a title without its URL
        // An entry with a title and no address adds no dynamic shortcut, so the count stays at
        // two.
        assertEquals(2, sm.getDynamicShortcuts().size());
    }

    @Test
    public void tabIconsAreDownloadedOnceNotOnEveryRebuild() {
        MainActivity main = start(null);
        // Icon downloads are counted by their /tabmenu/ path; rebuilding the tabs must reuse the
        // icons already fetched and send no new request.
        int icons = (int) StubServer.requests().stream().filter(r -> r.path().startsWith("/tabmenu/")).count();
        main.mainPage.tabMenu.rebuildTabs();
        host.run(1000);
        assertEquals(icons, StubServer.requests().stream().filter(r -> r.path().startsWith("/tabmenu/")).count());

        // A failure while loading the icon would reach the default handler on another thread. The
        // app's handler is therefore swapped for one that collects into a thread-safe list, and it
        // is restored in finally.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            main.mainPage.tabMenu.addTab("news", "broken", HOME, 0); // the image host answers with a page, not an image
            main.mainPage.tabMenu.rebuildTabs();
            // Waits up to 50 steps of 100 ms for the broken icon's request, then 500 ms more for
            // its answer to be handled.
            for (int i = 0; i < 50 && StubServer.requests("/tabmenu/shop/broken_w.png").isEmpty(); i++) host.run(100);
            host.run(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(app);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void leaveTimeOfTheLastLoginReachesAppLog() {
        MainActivity main = start(null);
        // A login post through postAndNavigate stores leaveTime, and the next app log sends that
        // same value as leave_time.
        main.postAndNavigate("https://m.shop.example/exec/front/Member/login/", "member_id=a&member_passwd=b", "reload", 0);
        host.run(200);
        main.sendAppLog();
        host.run(1000);
        long left = PreferenceStore.getLong(main, "leaveTime", 0L);
        assertTrue(left > 0);
        assertEquals(String.valueOf(left), last(StubServer.requests("app_log.php")).params().get("leave_time"));
    }
}
