package com.app.lsnmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.util.FunLib;
import app.util.PreferenceStore;
import app.util.StringResources;
import app.util.SettingsAdapter;
import app.util.ViewResources;
import server.StubServer;

/** Native shop login (LoginActivity), auto-login, the shop login in the main web view and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The shop's login endpoint; the stored login URL and the posted form are both checked against
     * it.
     */
    private static final String EXE = "https://m.shop.example/exec/front/Member/login/";
    private final AppHost host = new AppHost();
    private MainActivity main;
    private WebView web;

    @After
    public void newProcess() {
        ByappsApplication.enabled = true; // a static: as a new process starts
    }

    private void startApp() {
        // launchSettled waits until applogData is stored, so commands are sent only after the
        // app's start has finished.
        main = (MainActivity) host.launchSettled(null);
        web = main.mainPage.webView;
    }

    /** What the page does: navigates to a byapps:// command. */
    private void page(String url) {
        // The method's return value is ignored; the run that follows moves any activity the
        // command started onto the host's stack.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        host.run(100);
    }

    /** Types into the open login popup, taps the login button and lets the login run until the popup closes. */
    private LoginActivity submit(String id, String pw) {
        // Assumes the popup is the top activity; the cast fails otherwise.
        LoginActivity login = (LoginActivity) host.top();
        ((EditText) login.findViewById(ViewResources.loginIdInput)).setText(id);
        ((EditText) login.findViewById(ViewResources.passwordInput)).setText(pw);
        login.findViewById(ViewResources.loginButton).performClick();
        until(login::isFinishing);
        host.run(1500); // the shop form is posted in the web view after 1 s
        return login;
    }

    private void until(BooleanSupplier done) {
        // Polls at most 300 × 100 ms = 30 s of app clock, then asserts, so a condition that never
        // holds fails with "timed out" instead of hanging.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) host.run(100);
        assertTrue("timed out", done.getAsBoolean());
    }

    private static StubServer.Request last(String path) {
        List<StubServer.Request> r = StubServer.requests(path);
        // Throws IndexOutOfBoundsException when the path was never requested.
        return r.get(r.size() - 1);
    }

    /** The form body of the page's fetch() that the app ran in the web view, decoded. */
    private Map<String, String> fetchBody(String url) {
        // Only the latest evaluated script counts, so this must be called before anything else
        // runs JavaScript.
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("fetch('" + url + "'"));
        Map<String, String> form = new HashMap<>();
        // The (?s) flag lets the match span newlines, and the lazy group takes the text between
        // body:' and the first '}); each pair splits at its first "=", so values holding "=" stay
        // whole.
        for (String pair : js.replaceFirst("(?s).*body:'(.*?)'}\\).*", "$1").split("&")) {
            String[] kv = pair.split("=", 2);
            // Decoding undoes the app's form encoding; a pair without "=" would throw here.
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    @Test
    public void loginFromPageCommandCertifiesStoresAndLogsTheWebViewIn() throws Exception {
        startApp();
        page("byapps://shopLogin?https://m.shop.example/myshop/");
        // The password's & and = check escaping: it must appear quoted in the sign-in string and
        // come back whole after decryption.
        LoginActivity login = submit("lsn_me", "my&pw=1");

        assertEquals(PreferenceStore.getString(host.app, "app_uid", ""), last("login_cert.php").params().get("app_uid"));
        assertTrue(last("AuthSSLManagerV2.php").params().get("auth_string").contains("\"my&pw=1\""));
        // The token the server saw in the shop login must be the one the web view posts, checked
        // against the form below.
        String token = last("/exec/front/Member/login/").params().get("encrypted_str");
        assertEquals("login", last("login_cert_self.php").params().get("app_op"));
        assertEquals("lsn_me", last("login_cert_self.php").params().get("mem_id"));

        assertEquals("lsn_me", PreferenceStore.getString(host.app, "byappsID", ""));
        String stored = PreferenceStore.getString(host.app, "shop_key", "");
        // The password is stored only encrypted with shop_login_key; decrypting with that key
        // returns the typed text.
        assertFalse(stored.contains("my&pw"));
        assertEquals("my&pw=1", FunLib.decrypt(stored, PreferenceStore.getString(host.app, "shop_login_key", "")));
        assertEquals(EXE, PreferenceStore.getString(host.app, "shop_login_exe", ""));
        assertEquals(token, fetchBody(EXE).get("encrypted_str"));
        // Both the toast and the 1000 points come from the first-login reply.
        assertEquals("첫 로그인 포인트 1000점이 적립되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, (int) PreferenceStore.getInt(host.app, "apppoint", 0));
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyIdOrPasswordShowsItsMessageAndCloseCloses() {
        startApp();
        // Counted before the taps: empty fields are rejected before any request, so the count must
        // not grow.
        int certs = StubServer.requests("login_cert.php").size();
        page("byapps://shopLogin");
        LoginActivity login = (LoginActivity) host.top();
        login.findViewById(ViewResources.loginButton).performClick();
        assertEquals(login.getString(StringResources.idRequired), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(ViewResources.loginIdInput)).setText("lsn_me");
        login.findViewById(ViewResources.loginButton).performClick();
        assertEquals(login.getString(StringResources.passwordRequired), ShadowToast.getTextOfLatestToast());
        // A second of app clock gives any stray request time to be recorded.
        host.run(1000);
        assertEquals(certs, StubServer.requests("login_cert.php").size());

        login.findViewById(ViewResources.closeButton).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void linkButtonFromThePageOpensItsLinkInTheMainWebView() {
        startApp();
        // The byappsBtn and byappsLink query values set the popup's extra button label and the
        // link it opens.
        page("byapps://shopLogin?https://m.shop.example/myshop/?byappsBtn=Join&byappsLink=https://m.shop.example/member/join.html");
        LoginActivity login = (LoginActivity) host.top();
        Button join = login.findViewById(ViewResources.positiveButton);
        assertEquals("Join", join.getText().toString());
        join.performClick();
        host.run(500);
        assertEquals("https://m.shop.example/member/join.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(login.isFinishing());
    }

    @Test
    public void settingsLoginRowLogsInAndLogoutRowLogsOut() {
        startApp();
        page("byapps://showSettings");
        SettingsActivity settings = (SettingsActivity) host.top();
        ListView list = settings.findViewById(R.id.listView);
        tapRow(list, "login");
        host.run(300);
        // A popup opened from the settings list carries fromSettings=true.
        assertTrue(host.top().getIntent().getBooleanExtra("fromSettings", false));
        submit("tester", "test1234");
        assertTrue(SettingsActivity.loggedIn);

        host.stack.get(host.stack.size() - 1).pause().resume(); // settings back on top
        tapRow(list, "logout");
        host.run(500);
        // Logout clears the stored ID and password and loads the shop's logout URL in the main web
        // view.
        assertEquals("", PreferenceStore.getString(host.app, "byappsID", ""));
        assertEquals("", PreferenceStore.getString(host.app, "shop_key", ""));
        assertEquals("https://m.shop.example/exec/front/Member/logout/", shadowOf(web).getLastLoadedUrl());
    }

    private static void tapRow(ListView list, String type) {
        // Clicks the first row whose "type" matches; the null view is enough for the list's click
        // listener here.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (type.equals(((SettingsAdapter) list.getAdapter()).getItem(i).get("type"))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + type + " row");
    }

    @Test
    public void autoLoginFillsAndSubmitsThePopupWithoutTyping() {
        startApp();
        page("byapps://shopLogin");
        submit("tester", "test1234");
        // Counted after the first login, so the automatic resubmit below must add exactly one.
        int certs = StubServer.requests("login_cert_self.php").size();

        page("byapps://shopLogin");
        LoginActivity login = (LoginActivity) host.top();
        assertEquals("tester", ((EditText) login.findViewById(ViewResources.loginIdInput)).getText().toString());
        // No typing: with a stored login the popup fills the ID and submits by itself.
        until(login::isFinishing);
        host.run(1500);
        assertEquals(certs + 1, StubServer.requests("login_cert_self.php").size());
        assertEquals("tester", last("login_cert_self.php").params().get("mem_id"));
        assertEquals(last("/exec/front/Member/login/").params().get("encrypted_str"), fetchBody(EXE).get("encrypted_str"));
    }

    @Test
    public void webViewLogsInAgainAfter30MinutesAwayAndOnThePagesRequest() {
        startApp();
        page("byapps://shopLogin");
        submit("tester", "test1234");
        int auths = StubServer.requests("AuthSSLManagerV2.php").size();

        ByappsApplication.enabled = false; // the cold start is over (the start chain's job; onResume does nothing before)
        // The controller of the main activity, found by identity, so its lifecycle can be driven
        // directly.
        ActivityController<?> c = host.stack.stream().filter(a -> a.get() == main).findFirst().get();
        c.pause().stop().restart().resume();
        host.run(500);
        assertEquals(auths, StubServer.requests("AuthSSLManagerV2.php").size()); // back within 30 minutes: no new login
        c.pause().stop();
        // The leave time is in seconds: now minus 31 × 60 = 1860 s, just past the 30-minute limit.
        MainActivity.setLeaveTime(main, System.currentTimeMillis() / 1000L - 31 * 60); // the app reads the wall clock
        c.restart().resume();
        until(() -> StubServer.requests("AuthSSLManagerV2.php").size() > auths);
        assertTrue(last("AuthSSLManagerV2.php").params().get("auth_string").contains("\"test1234\""));
        host.run(1500);
        // The re-login posts the shop token stored from the latest sign-in.
        assertEquals(PreferenceStore.getString(host.app, "shop_token", ""), fetchBody(EXE).get("encrypted_str"));

        // The page's autoLogin command signs in again right away, whatever the leave time.
        page("byapps://autoLogin");
        until(() -> StubServer.requests("AuthSSLManagerV2.php").size() > auths + 1);
    }

    @Test
    public void otherShopsLoginFormIsUrlEncoded() throws Exception {
        startApp();
        String exe = "https://m.shop.example/member/login_ps.php";
        // The + in the ID checks encoding: unescaped it would decode as a space.
        PreferenceStore.putString(host.app, "byappsID", "me+1");
        PreferenceStore.putString(host.app, "shop_login_key", "k1");
        PreferenceStore.putString(host.app, "shop_key", FunLib.encrypt("a&b=c%", "k1"));
        PreferenceStore.putString(host.app, "shop_login_exe", exe);
        // The format is ID field|password field|fixed name=value pairs, here mode=login.
        PreferenceStore.putString(host.app, "shop_login_param", "loginId|loginPwd|mode=login");
        page("byapps://autoLogin");
        host.run(1500);
        Map<String, String> form = fetchBody(exe);
        assertEquals("me+1", form.get("loginId"));
        assertEquals("a&b=c%", form.get("loginPwd"));
        assertEquals("login", form.get("mode"));

        PreferenceStore.putString(host.app, "shop_login_param", "loginId"); // no field name for the password
        page("byapps://autoLogin");
        host.run(1500);
        // An unchanged last script means no fetch was run for the incomplete field list.
        assertEquals(form, fetchBody(exe)); // nothing posted

        PreferenceStore.putString(host.app, "shop_host", "cafe24"); // the sign-in service can't be reached: the plain form
        // The failing sign-in request makes the app post the plain member_id/member_passwd form to
        // the shop's relative login path.
        ProxySelector net = StartTest.failing("AuthSSLManagerV2.php");
        page("byapps://autoLogin");
        host.run(1500);
        // Restores the selector that was in place before.
        ProxySelector.setDefault(net);
        form = fetchBody("/exec/front/Member/login/");
        assertEquals("me+1", form.get("member_id"));
        assertEquals("a&b=c%", form.get("member_passwd"));
    }

    @Test
    public void pageLogoutClearsTheLoginSoThePopupWaitsForTyping() {
        startApp();
        page("byapps://shopLogin");
        submit("tester", "test1234");
        // The page's logout clears the ID, the encrypted password and its key.
        page("byapps://shopLogout");
        assertEquals("", PreferenceStore.getString(host.app, "byappsID", ""));
        assertEquals("", PreferenceStore.getString(host.app, "shop_key", ""));
        assertEquals("", PreferenceStore.getString(host.app, "shop_login_key", ""));

        int certs = StubServer.requests("login_cert.php").size();
        page("byapps://shopLogin");
        host.run(1000);
        // Without a stored login the popup stays open and sends no certification request.
        assertFalse(((LoginActivity) host.top()).isFinishing());
        assertEquals(certs, StubServer.requests("login_cert.php").size());
    }
}
