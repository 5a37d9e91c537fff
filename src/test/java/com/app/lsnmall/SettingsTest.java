/*
 * Opens each settings screen the way a user would. The app is launched through a new AppHost,
 * preferences are written once the main page's tab bar has items, and the settings tab is tapped.
 * List rows are maps read through the ListView adapter and tapped by matching one key. Results are
 * checked through recorded started intents, dialogs, toasts, preferences and StubServer's
 * requests, with server replies awaited by until. The request queue and the default locale are
 * process-wide, so pending requests are cancelled before each test and the locale is restored
 * after it.
 */
package com.app.lsnmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.util.AppConfig;
import app.util.FunLib;
import app.util.NetworkManager;
import app.util.PreferenceStore;
import server.StubServer;

/** The settings screens, each opened from its caller in the started app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Captured when the test instance is built; one test switches to Locale.KOREA before
     * launching.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Created by openSettings or by the notice test, one per test.
     */
    private AppHost host;

    @Before
    public void dropEarlierTestsRequests() { // the queue outlives a test; a late reply would reach this test's main looper
        // The filter accepts every request, so all of them are cancelled.
        NetworkManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(r -> true);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Runs the app until {@code done} holds (server replies take real time). */
    private void until(BooleanSupplier done) {
        // Gives up after 100 * 500 ms = 50 s of app time without failing; callers assert
        // afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) host.run(500);
    }

    private static StubServer.Request lastRequest(String path) {
        List<StubServer.Request> reqs = StubServer.requests(path);
        // null when the path saw no request, so callers that read params() expect at least one.
        return reqs.isEmpty() ? null : reqs.get(reqs.size() - 1);
    }

    /** Starts the app and taps its "settings" tab. */
    private SettingsActivity openSettings(Map<String, Object> prefs) {
        host = new AppHost();
        host.launch(null);
        // 8 s of startup first, then up to 60 more steps of 500 ms until the tab bar has items.
        host.run(8000);
        for (int i = 0; i < 60 && !tabsShown(); i++) host.run(500); // a slow network
        for (Map.Entry<String, Object> e : prefs.entrySet()) {
            // Boolean values go through putBoolean and all others are cast to String, so any other
            // value type throws ClassCastException.
            if (e.getValue() instanceof Boolean) PreferenceStore.putBoolean(host.app, e.getKey(), (Boolean) e.getValue());
            else PreferenceStore.putString(host.app, e.getKey(), (String) e.getValue());
        }
        TabMenu tabs = ((MainActivity) MainActivity.appContext).mainPage.webView.tabMenu;
        // Every tab named settings is tapped. If there is none, host.top() is not a
        // SettingsActivity and the cast at the end fails.
        for (int i = 0; i < tabs.items.size(); i++) {
            if (((HashMap) tabs.items.get(i)).get("name").equals("settings")) {
                ((View) ((HashMap) tabs.tabViews.get(i)).get("btn")).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            }
        }
        host.run(500);
        return (SettingsActivity) host.top();
    }

    private static boolean tabsShown() {
        // During startup appContext can hold another activity, and each link of the chain may
        // still be null.
        MainActivity main = MainActivity.appContext instanceof MainActivity ? (MainActivity) MainActivity.appContext : null;
        return main != null && main.mainPage != null && main.mainPage.webView != null && main.mainPage.webView.tabMenu != null
                && main.mainPage.webView.tabMenu.items.size() > 0;
    }

    private static ListView list(Activity a, int id) {
        return a.findViewById(id);
    }

    private static List<String> column(ListView list, String key) {
        List<String> out = new ArrayList<>();
        // Each adapter item is a Map, and the value under key is cast to String.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add((String) ((Map) list.getAdapter().getItem(i)).get(key));
        return out;
    }

    /** Taps the row whose {@code key} is {@code value}. */
    private static View tap(ListView list, String key, String value) {
        // indexOf takes the first matching row; the assertion message lists the whole column on
        // failure.
        int pos = column(list, key).indexOf(value);
        assertTrue(value + " in " + column(list, key), pos >= 0);
        // A fresh row view is built with no view to reuse, then clicked through the list's item
        // listener.
        View row = list.getAdapter().getView(pos, null, list);
        list.performItemClick(row, pos, pos);
        return row;
    }

    private static Intent started() {
        // Consumes the recorded start, so successive calls return starts in order and null when
        // none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText() {
        Dialog d = dialog();
        // Empty when no dialog exists or the latest one is not showing.
        return d != null && d.isShowing() ? AppHost.texts(d.getWindow().getDecorView()) : "";
    }

    /** The reply as the app shows it: a dialog, or a toast while another dialog is up. */
    private static String shown() {
        // The two are concatenated so that one contains check finds the reply in either place.
        return dialogText() + ShadowToast.getTextOfLatestToast();
    }

    private static void press(Dialog d, int buttonId) {
        d.findViewById(buttonId).performClick();
    }

    private static Map<String, Object> prefs(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Keys and values alternate, e.g. prefs("pushEnable", true) gives {pushEnable=true}.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void settingsTabListsRowsAndOpensTheirPages() {
        SettingsActivity s = openSettings(prefs());
        ListView list = list(s, R.id.listView);
        List<String> types = column(list, "type");
        types.removeIf("section"::equals);
        // server's settings_links "default{}{|}Y{}{|}links...", cscall, auto_login Y, app_lang "ko"; no public_ip, no debug row
        assertEquals(List.of("news", "pms", "coupon", "cscenter", "login", "push", "link", "link", "lang", "version"), types);

        tap(list, "type", "news");
        Intent web = started();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // The news page URL is built from AppConfig.serverUrl and sent with isApi true.
        assertEquals(AppConfig.serverUrl + "/API6.0/news_feed.php", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("isApi", false));

        tap(list, "type", "cscenter");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1588-0000", dial.getDataString());

        // This link row is found by its label, since both link rows share the type "link".
        tap(list, "list", "공식 블로그");
        assertEquals("https://blog.shop.example/", started().getStringExtra("url"));

        tap(list, "type", "login");
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("fromSettings", false));
    }

    @Test
    public void menuEntryWithoutTextOpensNewsWithItsDefaultTitle() {
        // The news entry carries no text of its own, so the news screen falls back to the
        // newsTitle string.
        SettingsActivity s = openSettings(prefs("settings_menu", "news{}{|}pms{}푸시 알림함"));
        tap(list(s, R.id.listView), "type", "news");
        WebviewActivity news = (WebviewActivity) host.start(started());
        assertEquals(s.getString(R.string.newsTitle), news.titleView.getText().toString());
    }

    @Test
    public void versionRowRegistersTesterOnEighthTap() {
        SettingsActivity s = openSettings(prefs("pushEnable", true));
        ListView list = list(s, R.id.listView);
        // The first seven taps only show the btxt20 toast; no tester request is sent yet.
        for (int i = 0; i < 7; i++) tap(list, "type", "version");
        assertEquals(s.getString(R.string.btxt20), ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.requests("register_tester.php").isEmpty());

        tap(list, "type", "version");
        // The eighth tap sends the request, and the toast changes once the reply is handled.
        until(() -> !ShadowToast.getTextOfLatestToast().equals(s.getString(R.string.btxt20)));
        List<StubServer.Request> reqs = StubServer.requests("register_tester.php");
        assertEquals(1, reqs.size());
        assertEquals(PreferenceStore.getString(s, "app_uid", ""), reqs.get(0).params().get("app_uid"));
        assertEquals(android.os.Build.MODEL, reqs.get(0).params().get("device_name"));
        String toast = ShadowToast.getTextOfLatestToast();
        // Either of the two replies the app can show is accepted.
        assertTrue(toast, toast.contains("테스트 기기") || toast.contains("푸시 토큰"));
    }

    @Test
    public void pushSwitchOnPostsStateAndOffOpensNotiSettings() {
        SettingsActivity s = openSettings(prefs("pushEnable", false));
        ListView list = list(s, R.id.listView);
        int pos = column(list, "type").indexOf("push");
        // The switch is taken from a freshly built row view.
        Switch sw = list.getAdapter().getView(pos, null, list).findViewById(R.id.rowSwitch);
        sw.performClick();
        until(() -> shown().contains("수신에 동의하셨습니다"));
        assertTrue(shown(), shown().contains("수신에 동의하셨습니다"));
        assertTrue(PreferenceStore.getBoolean(s, "pushEnable", false));
        // The master switch sends an empty op with push_agree "1".
        assertEquals("", lastRequest("push_state.php").params().get("op"));
        assertEquals("1", lastRequest("push_state.php").params().get("push_agree"));

        // The row is rebuilt to get the current switch. Tapping it while push is on leaves it on
        // and opens NotiSettingsActivity.
        sw = list.getAdapter().getView(pos, null, list).findViewById(R.id.rowSwitch);
        sw.performClick();
        assertTrue(sw.isChecked());
        assertTrue(PreferenceStore.getBoolean(s, "pushEnable", false));
        host.run(500);
        assertTrue(host.top() instanceof NotiSettingsActivity);
    }

    @Test
    public void logoutRowClearsShopLogin() {
        // The shop's login cookie is set before settings open.
        CookieManager.getInstance().setCookie("https://m.shop.example", "member_login=tester");
        SettingsActivity s = openSettings(prefs("byappsID", "tester", "shop_key", "k1", "shop_token", "t1",
                "shop_login_cookie", "member_login", "shop_logout_url", "https://m.shop.example/exec/front/Member/logout/?returnUrl=/"));
        ListView list = list(s, R.id.listView);
        tap(list, "type", "logout");
        host.run(500);
        assertEquals("", PreferenceStore.getString(s, "byappsID", ""));
        assertEquals("", PreferenceStore.getString(s, "shop_key", ""));
        assertEquals("", PreferenceStore.getString(s, "shop_token", ""));
        assertTrue(s.isFinishing());
        MainActivity main = (MainActivity) MainActivity.appContext;
        // Logging out loads shop_logout_url in the main web view and finishes settings.
        assertEquals("https://m.shop.example/exec/front/Member/logout/?returnUrl=/", shadowOf(main.mainPage.webView).getLastLoadedUrl());
    }

    @Test
    public void notiSettingsRowsFromServerAndTheirSwitches() {
        SettingsActivity s = openSettings(prefs("pushEnable", true));
        ListView list = list(s, R.id.listView);
        int pos = column(list, "type").indexOf("push");
        View pushRow = list.getAdapter().getView(pos, null, list);
        // The push row's view is passed as the view to reuse, so the link row is built on it.
        View linkRow = list.getAdapter().getView(column(list, "type").indexOf("link"), pushRow, list); // scrolled: the view is reused
        linkRow.findViewById(R.id.itemContainer).performClick();
        host.run(500);
        // A tap on the reused view must act for the link row, not open notification settings.
        assertTrue(host.top() instanceof SettingsActivity); // the push row's tap stays with the push row
        list.getAdapter().getView(pos, null, list).findViewById(R.id.itemContainer).performClick();
        host.run(500);
        NotiSettingsActivity n = (NotiSettingsActivity) host.top();
        ListView rows = list(n, R.id.noti_list);
        until(() -> column(rows, "type").contains("ps4"));
        // Opening the screen requests the current state with op "state".
        assertEquals("state", lastRequest("push_state.php").params().get("op"));
        assertEquals("1", lastRequest("push_state.php").params().get("push_agree"));
        List<String> types = column(rows, "type");
        types.removeIf("section"::equals);
        assertEquals(List.of("push", "event", "retarget", "reminder", "etiquette", "ps1", "ps2", "ps3", "ps4"), types);

        Switch event = rows.getAdapter().getView(column(rows, "type").indexOf("event"), null, rows).findViewById(R.id.settingSwitch);
        assertTrue(event.isChecked());
        event.performClick();
        until(() -> shown().contains("이벤트 알림 수신을 거부하셨습니다"));
        assertTrue(shown(), shown().contains("이벤트 알림 수신을 거부하셨습니다"));
        assertEquals("event", lastRequest("push_state.php").params().get("op"));
        assertEquals("0", lastRequest("push_state.php").params().get("push_agree"));
        // The default is true, so false can only come from a stored value.
        assertFalse(PreferenceStore.getBoolean(n, "ps_event", true));

        rows.getAdapter().getView(column(rows, "type").indexOf("ps4"), null, rows).findViewById(R.id.settingSwitch).performClick();
        // A server-supplied row stores its own key, here ps4, as true.
        assertTrue(PreferenceStore.getBoolean(n, "ps4", false));
    }

    @Test
    public void languageRowChangesLanguageAndRestarts() {
        SettingsActivity s = openSettings(prefs()); // the server's app_lang "ko"
        tap(list(s, R.id.listView), "type", "lang");
        host.run(500);
        LangSettingsActivity l = (LangSettingsActivity) host.top();
        ListView rows = list(l, R.id.listView);
        // Three rows, and only the middle one has text.
        assertEquals(List.of("", "한국어", ""), column(rows, "list"));
        assertEquals("0", column(rows, "on").get(1)); // the device's language is en
        tap(rows, "code", "ko");
        press(dialog(), R.id.positiveButton);
        assertEquals("ko_KR", PreferenceStore.getString(l, "set_lang", ""));
        Intent restart = started();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK restarts the app with a fresh task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("ko", FunLib.getLanguageCode(l));
    }

    @Test
    public void debugRowSwitchesServerAndRestarts() {
        // public_ip is one of the debug_ip entries, so the debug row appears.
        SettingsActivity s = openSettings(prefs("public_ip", "198.51.100.7", "debug_ip", "192.0.2.1,198.51.100.7"));
        tap(list(s, R.id.listView), "type", "debug");
        host.run(500);
        SettingsDebugActivity d = (SettingsDebugActivity) host.top();
        ListView rows = list(d, R.id.settingsList);
        int release = column(rows, "code").indexOf("RELEASE");
        // RELEASE is the selected server, and its check mark is visible.
        assertEquals("1", column(rows, "on").get(release));
        assertEquals(View.VISIBLE, rows.getAdapter().getView(release, null, rows).findViewById(R.id.rowCheck).getVisibility());
        tap(rows, "code", "DEV");
        press(dialog(), R.id.positiveButton);
        assertEquals("DEV", PreferenceStore.getString(d, "app_dev", ""));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void noticeConfirmStoresDateThenPushDialog() {
        // The Korean locale is set before launch; restoreLocale puts the saved one back.
        Locale.setDefault(Locale.KOREA);
        host = new AppHost();
        host.launch(null);
        host.run(8000);
        Activity notice = host.top();
        // After 8 s of startup the notice is on top.
        assertTrue(notice instanceof NoticeActivity);
        MainActivity main = (MainActivity) MainActivity.appContext;
        // The push offer text is not yet on the main page while the notice is open.
        assertFalse(AppHost.texts(main.getWindow().getDecorView()).contains("혜택 알림 받기"));

        notice.findViewById(R.id.btn_confirm).performClick();
        // Confirming stores today's date string under notice_confirm.
        assertEquals(FunLib.getDateString(), PreferenceStore.getString(notice, "notice_confirm", ""));
        assertTrue(notice.isFinishing());
        // RESULT_CANCELED is handed back to main as for an activity started for a result.
        shadowOf(main).receiveResult(notice.getIntent(), Activity.RESULT_CANCELED, null); // Android hands the result back
        host.run(500);
        // Once main has the result, it shows the push offer.
        assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains("혜택 알림 받기"));
    }
}
