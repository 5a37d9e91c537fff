/*
 * Exercises the main web view's jobs after a full app start under Robolectric with AppHost.
 * startApp runs the host clock until the settings are stored and the main page exists, takes the
 * view's WebViewClient and WebChromeClient from its shadow and drains the activities the start
 * opened. It also notes StubServer's request count in base, so sent() sees only each test's own
 * requests. Tests feed addresses, bridge calls, chrome callbacks and permission results straight
 * into those objects, then check intents, preferences, toasts, dialogs, evaluated scripts and
 * requests. Scripts, installed through @Config, keeps every script a web view runs; Gallery serves
 * one file to content queries.
 */
package com.app.lsnmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.AppConfig;
import app.util.FunLib;
import app.util.PreferenceStore;
import app.util.ViewResources;
import server.StubServer;

/** The main web view's jobs, from the started app: what the page hands the view, and what comes out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewJobsTest.Scripts.class)
public class WebViewJobsTest {
    /** A web view's scripts, all of them in order: the last one alone hides those before it. */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        /**
         * Held per shadow, so per WebView: the popup web view's list is read on its own in
         * webViewSetup.
         */
        final List<String> all = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recorded before delegating, so the parent's tracking behind
            // getLastEvaluatedJavascript still works.
            all.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    private AppHost host;
    private MainActivity main;
    private ByappsWebView wv;
    private WebViewClient client;
    private WebChromeClient chrome;
    /**
     * StubServer's request count when setup ends; sent() only looks at requests from this index
     * on.
     */
    private int base;

    @Before
    public void startApp() {
        host = new AppHost();
        main = (MainActivity) host.launch(null);
        // 8000 ms lets the start run. The wait after it covers script_api from the settings reply
        // and the main page's web view if they come later.
        host.run(8000);
        // the start's settings (app_log.php) are in and the main page is up
        until(() -> !pref("script_api").isEmpty() && main.mainPage != null && main.mainPage.webView != null);
        wv = main.mainPage.webView;
        // Taken once: the tests call these callbacks directly instead of loading real pages.
        client = shadowOf(wv).getWebViewClient();
        chrome = shadowOf(wv).getWebChromeClient();
        while (next() != null) ; // what the start asked for is the start's business
        base = StubServer.requests().size();
    }

    /** Lets the app run until cond holds: the stand-in server answers in real time while the app's clock runs. */
    private void until(BooleanSupplier cond) {
        // At most 600 steps of 100 ms, so 60 s of host clock. The condition is checked once more
        // after the loop, so a condition that never held fails with this message.
        for (int i = 0; i < 600 && !cond.getAsBoolean(); i++) host.run(100);
        assertTrue("the app never got there", cond.getAsBoolean());
    }

    private Intent forResult(String action) {
        // Drains intents started for a result in order, dropping each one whose action differs,
        // and returns the first match or null; intents before the match are used up.
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(main).getNextStartedActivityForResult()) != null) if (action.equals(r.intent.getAction())) return r.intent;
        return null;
    }

    private Intent next() {
        // Takes and removes the next activity started through the application; null once none is
        // left.
        return shadowOf(host.app).getNextStartedActivity();
    }

    private String pref(String key) {
        return PreferenceStore.getString(main, key, "");
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String dialogText() {
        return AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private boolean[] jsResult(JsResult[] out) {
        // answer[0] turns true when the app confirms or cancels the JsResult, and answer[1] keeps
        // getResult(), which is true only for a confirm. out[0] carries the result to pass to the
        // chrome client.
        boolean[] answer = new boolean[2]; // answered, confirmed
        out[0] = new JsResult(r -> {
            answer[0] = true;
            answer[1] = r.getResult();
        });
        return answer;
    }

    private List<StubServer.Request> sent(String path) {
        List<StubServer.Request> all = StubServer.requests();
        // Only requests recorded after setup count, filtered by path suffix; for example,
        // sent("file_upload.php") lists this test's uploads in the order they came.
        return all.subList(base, all.size()).stream().filter(r -> r.path().endsWith(path)).toList();
    }

    // Job 1: the page's commands through byappsJSI.callAPI, a byapps:// navigation and alert("byapps://...")
    @Test
    public void pageCommandsThroughTheThreeWaysIn() {
        // The object the app registers as byappsJSI; callAPI takes a command name and one
        // argument, here a percent-encoded name, a cart change and a callback name.
        ByappsWebView.ByappsJsBridge jsi = (ByappsWebView.ByappsJsBridge) shadowOf(wv).getJavascriptInterface("byappsJSI");
        jsi.callAPI("saveName", "%ED%99%8D%EA%B8%B8%EB%8F%99");
        jsi.callAPI("badgeCart", "add");
        jsi.callAPI("getAppPoint", "");
        jsi.callAPI("getAppPoint", "onPoint");
        // Idling the main looper runs the work the bridge calls posted there before the checks
        // read it.
        shadowOf(Looper.getMainLooper()).idle();
        // The percent-encoded UTF-8 argument is stored decoded under userName, and "add" raises
        // badge_cart from 0 to 1. getAppPoint with a callback name calls that function with the
        // points, 0 here.
        assertEquals("홍길동", pref("userName"));
        assertEquals(1, (int) PreferenceStore.getInt(main, "badge_cart", 0));
        assertEquals("onPoint(0);", shadowOf(wv).getLastEvaluatedJavascript());

        assertTrue(client.shouldOverrideUrlLoading(wv, "byapps://viewImage?https://cdn.tabicons.example/popup/spop_11.png"));
        Intent image = next();
        assertEquals(TouchImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("https://cdn.tabicons.example/popup/spop_11.png", image.getStringExtra("imgurl"));
        client.shouldOverrideUrlLoading(wv, "byapps://showSettings");
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        // clearCache empties the web view's cache and confirms with a toast; setFavorite only
        // answers with the notSupported toast.
        client.shouldOverrideUrlLoading(wv, "byapps://clearCache");
        assertTrue(shadowOf(wv).wasClearCacheCalled());
        assertEquals(main.getString(R.string.cacheCleared), toast());
        client.shouldOverrideUrlLoading(wv, "byapps://setFavorite");
        assertEquals(main.getString(R.string.notSupported), toast());
        client.shouldOverrideUrlLoading(wv, "byapps://hideBottomMenu");
        // hideBottomMenu takes effect after time passes, so the clock runs before the tab menu
        // reads GONE.
        host.run(1000);
        assertEquals(View.GONE, wv.tabMenu.getVisibility());

        JsResult[] result = new JsResult[1];
        boolean[] answer = jsResult(result);
        assertTrue(chrome.onJsAlert(wv, "https://m.shop.example/", "byapps://checkUpdate?onVersion", result[0]));
        assertTrue(answer[0]);
        assertEquals("onVersion('" + FunLib.getAppVersion(main) + "','" + PreferenceStore.getString(main, "updatever", "1.0") + "');",
                shadowOf(wv).getLastEvaluatedJavascript());
    }

    // Job 2: URL schemes in ByappsWebClient.shouldOverrideUrlLoading
    @Test
    public void urlSchemes() {
        // tel: is handed on as an ACTION_DIAL intent with the same address.
        assertTrue(client.shouldOverrideUrlLoading(wv, "tel:0212345678"));
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
        // an app that isn't installed: its fallback page, else its store page
        client.shouldOverrideUrlLoading(wv, "intent://pay#Intent;scheme=shoppay;package=com.pay.app;S.browser_fallback_url=https%3A%2F%2Fm.shop.example%2Fpay.html;end");
        // The package is not installed, so the decoded S.browser_fallback_url is loaded in the
        // same web view.
        assertEquals("https://m.shop.example/pay.html", shadowOf(wv).getLastLoadedUrl());
        // An intent: address with no package and no fallback ends on a store details address for
        // the app its scheme belongs to.
        client.shouldOverrideUrlLoading(wv, "intent:kakaolink://send?msg=1#Intent;end");
        assertEquals("market://details?id=com.kakao.talk", next().getDataString());
        // ispmobile without its app installed shows a dialog telling the user to install it.
        client.shouldOverrideUrlLoading(wv, "ispmobile://pay?x=1");
        assertTrue(dialogText().contains("ISP 설치가 필요합니다."));

        // retarget landing: its number as cookie; order completion: the order_loss stat 2.5 s later
        CookieManager.getInstance().setCookie("https://m.shop.example", "sid=1");
        // A retarget landing address is left to the web view, so the call returns false, while
        // byapps_no is added as the bars_rcode cookie next to the existing cookie.
        assertFalse(client.shouldOverrideUrlLoading(wv, "https://m.shop.example/product/1.html?byapps_retarget_service=Y&byapps_no=77"));
        assertTrue(CookieManager.getInstance().getCookie("https://m.shop.example").contains("bars_rcode=77"));
        // orderSet registers the order-complete page and the parameter to read; the later load of
        // that page sends its ordno, A55, as an order_loss stat.
        client.shouldOverrideUrlLoading(wv, "byapps://orderSet?order/done.html|ordno");
        client.shouldOverrideUrlLoading(wv, "https://m.shop.example/order/done.html?ordno=A55");
        until(() -> !sent("app_common_stat.php").isEmpty());
        assertEquals("{\"op\":\"order_loss\",\"order_id\":\"A55\"}", sent("app_common_stat.php").get(0).params().get("stat_data"));

        // A load error shows a toast that includes the error code, -2 here.
        client.onReceivedError(wv, -2, "host lookup", "https://m.shop.example/x.html");
        assertTrue(toast().contains("[error code:-2]"));
        // With http_block "Y", an SSL error asks the user first. The positive button calls proceed
        // and sends the failing address to send_log.php as ssl_url.
        PreferenceStore.putString(main, "http_block", "Y");
        boolean[] proceeded = new boolean[1];
        client.onReceivedSslError(wv, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("m.shop.example", "stub", new Date(), new Date()), "https://m.shop.example/"));
        ShadowDialog.getLatestDialog().findViewById(ViewResources.positiveButton).performClick();
        assertTrue(proceeded[0]);
        until(() -> !sent("send_log.php").isEmpty());
        assertEquals("https://m.shop.example/", sent("send_log.php").get(0).params().get("ssl_url"));
    }

    // Job 3: the web view's setup: progress, double pull, user agent, dialogs, permission prompts, popups, video, title
    @Test
    public void webViewSetup() throws Exception {
        // The user agent gets the app's own marks, and the analytics bridge is registered as
        // AnalyticsWebInterface.
        String ua = wv.getSettings().getUserAgentString();
        assertTrue(ua, ua.contains(" Byapps/6.0 AppVer/") && ua.contains("ByappsCore/6.0.22") && ua.contains(" ByappsWebView"));
        assertNotNull(shadowOf(wv).getJavascriptInterface("AnalyticsWebInterface"));

        // With app_loading_bar "Y", the progress bar shows on page start and hides on page finish.
        PreferenceStore.putString(main, "app_loading_bar", "Y");
        View progress = main.findViewById(ViewResources.progressBar);
        client.onPageStarted(wv, "https://m.shop.example/a.html", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(wv, "https://m.shop.example/a.html");
        assertEquals(View.GONE, progress.getVisibility());

        View refresh = main.findViewById(ViewResources.swipeRefreshLayout);
        // Each pass is a 300 px downward drag, from y 100 to 400. Pull-to-refresh stays off after
        // the first pass and turns on after the second, with the refresh_enabled toast.
        for (int i = 0; i < 2; i++) {
            wv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
            wv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 400, 0));
            assertEquals(i == 1, refresh.isEnabled());
        }
        assertEquals(main.getString(R.string.refresh_enabled), toast());

        // A JsResult whose completion does nothing; the confirm dialog's negative button must
        // cancel it.
        JsResult confirm = new JsResult(r -> { });
        chrome.onJsConfirm(wv, "https://m.shop.example/", "삭제할까요?", confirm);
        assertTrue(dialogText().contains("삭제할까요?"));
        ShadowDialog.getLatestDialog().findViewById(ViewResources.negativeButton).performClick();
        assertTrue(shadowOf(confirm).wasCancelled());

        boolean[] located = new boolean[1];
        // Geolocation asks with request code 1012; here the second result, granted, is enough for
        // the callback to allow.
        chrome.onGeolocationPermissionsShowPrompt("https://m.shop.example", (origin, allow, retain) -> located[0] = allow);
        assertEquals(1012, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(1012, new String[2], new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(located[0]);
        boolean[] granted = new boolean[2]; // granted, denied
        // A camera request from the shop's own origin waits on request code 1003 and is granted
        // once that result comes back granted.
        chrome.onPermissionRequest(camera("https://m.shop.example", granted));
        main.onRequestPermissionsResult(1003, new String[1], new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(granted[0]);
        // with the camera allowed, another site's page is refused
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        // With CAMERA already granted, the other origin's request is denied at once instead of
        // being granted.
        boolean[] other = new boolean[2];
        chrome.onPermissionRequest(camera("https://video.example", other));
        assertFalse(other[0]);
        assertTrue(other[1]);

        // window.open: a popup web view with a close button over the page
        WebView.WebViewTransport transport = wv.new WebViewTransport();
        // onCreateWindow returns true, builds popupWebView and hands it back through the transport
        // inside the message.
        assertTrue(chrome.onCreateWindow(wv, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        assertTrue(wv.isPopupCreated);
        assertEquals(wv.popupWebView, transport.getWebView());
        // the popup's non-web address goes to the opener as one string; the login script only to the trusted host
        WebViewClient popup = shadowOf(wv.popupWebView).getWebViewClient();
        // A mailto: start in the popup becomes an opener.location.href script, with the address in
        // double quotes and its apostrophe left as it is. Scripts is read here because the scripts
        // that follow hide this one.
        popup.onPageStarted(wv.popupWebView, "mailto:kim@shop.example?subject=Kim's order", null);
        assertTrue(((Scripts) Shadow.extract(wv.popupWebView)).all.contains("opener.location.href=\"mailto:kim@shop.example?subject=Kim's order\";"));
        // Another host gets a script starting with navigator.__defineGetter__, and the login page
        // gets exactly what getInjectScript returns.
        popup.onPageStarted(wv.popupWebView, "https://all.example/event.html", null);
        assertTrue(shadowOf(wv.popupWebView).getLastEvaluatedJavascript().startsWith("navigator.__defineGetter__"));
        popup.onPageStarted(wv.popupWebView, "https://m.mall.example/member/login.html", null);
        assertEquals(ByappsWebView.getInjectScript(wv), shadowOf(wv.popupWebView).getLastEvaluatedJavascript());
        // The close button is the first child of the popup's parent; clicking it clears
        // isPopupCreated and detaches the popup.
        Button close = (Button) ((ViewGroup) wv.popupWebView.getParent()).getChildAt(0);
        assertEquals(main.getString(R.string.closeLabel), close.getText().toString());
        close.performClick();
        assertFalse(wv.isPopupCreated);
        assertNull(wv.popupWebView.getParent());

        boolean[] hidden = new boolean[1];
        // onShowCustomView wraps the view in a box on the window's decor view and sets
        // FLAG_FULLSCREEN; onHideCustomView removes the box and calls the callback.
        View video = new View(main);
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        View box = (View) video.getParent();
        assertEquals(main.getWindow().getDecorView(), box.getParent());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        chrome.onHideCustomView();
        assertNull(box.getParent());
        assertTrue(hidden[0]);

        // the page's title into WebviewActivity's top bar, where the shop set "pageTitle"
        PreferenceStore.putString(main, "settings_menu", "coupon{}pageTitle");
        // shopCoupon opens WebviewActivity; with pageTitle set for coupon in settings_menu, its
        // top bar shows the title the page reports.
        client.shouldOverrideUrlLoading(wv, "byapps://shopCoupon");
        host.run(1000);
        WebviewActivity coupon = (WebviewActivity) host.top();
        WebView couponView = coupon.findViewById(ViewResources.webView);
        shadowOf(couponView).getWebChromeClient().onReceivedTitle(couponView, "내 쿠폰함");
        assertEquals("내 쿠폰함", coupon.titleView.getText().toString());
    }

    /**
     * A video-capture request from origin; grant sets answer[0] and deny sets answer[1], so the
     * test sees which one the app called.
     */
    private static PermissionRequest camera(String origin, boolean[] answer) {
        return new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answer[0] = true; }
            public void deny() { answer[1] = true; }
        };
    }

    /** The device's gallery: one picked picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Must be set before the provider is queried: every query, whatever its arguments, returns
         * one _data row with this file's path.
         */
        static File picture;

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"_data"});
            c.addRow(new Object[] {picture.getPath()});
            return c;
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    // Job 4: file upload: the page's file input, and the page's fileChooser command with app.util.FileChooser
    @Test
    public void fileUpload() throws Exception {
        // the device's storage: its public Pictures folder lies in its external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Keeps what the app delivers to the page's file input.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> input = uris -> chosen[0] = uris;
        // A multiple-image input makes the app request three permissions with code 111 before it
        // starts a chooser.
        chrome.onShowFileChooser(wv, input, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        assertEquals(111, shadowOf(main).getLastRequestedPermission().requestCode);
        // All three granted: the app starts ACTION_CHOOSER for a result, and the content address
        // returned with OK reaches the callback as its first entry.
        main.onRequestPermissionsResult(111, new String[3], new int[] {0, 0, 0});
        Intent chooser = forResult(Intent.ACTION_CHOOSER);
        Uri picked = Uri.parse("content://media/external/images/media/5");
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, chosen[0][0]);

        Gallery.picture = File.createTempFile("photo", ".jpg");
        Files.write(Gallery.picture.toPath(), new byte[] {1, 2, 3, 4, 5});
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        // fileChooser with the upload address starts ACTION_PICK. The picked address is read
        // through Gallery and posted with type jpg and the bytes 1 to 5 in Base64, "AQIDBAU=".
        client.shouldOverrideUrlLoading(wv, "byapps://fileChooser?" + AppConfig.serverUrl + "/API6.0/file_upload.php");
        Intent pick = forResult(Intent.ACTION_PICK);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        until(() -> String.valueOf(shadowOf(wv).getLastEvaluatedJavascript()).startsWith("byapps_fileChooser_callback("));
        StubServer.Request upload = sent("file_upload.php").get(0);
        assertEquals("jpg", upload.params().get("type"));
        assertEquals("AQIDBAU=", upload.params().get("data"));
        String callback = shadowOf(wv).getLastEvaluatedJavascript();
        // The page callback carries the upload's answer as an escaped JSON string that includes
        // size 5.
        assertTrue(callback, callback.contains("\\\"size\\\":5"));

        // from a secondary window, the picture given as a file: the reply goes to that window's page
        client.shouldOverrideUrlLoading(wv, "byapps://shopCoupon");
        host.run(1000);
        WebviewActivity coupon = (WebviewActivity) host.top();
        WebView couponView = coupon.findViewById(ViewResources.webView);
        // The same command from WebviewActivity's own web view, this time with a file: address as
        // the result; the callback goes to that web view's page, and the second upload is also
        // typed jpg.
        shadowOf(couponView).getWebViewClient().shouldOverrideUrlLoading(couponView, "byapps://fileChooser?" + AppConfig.serverUrl + "/API6.0/file_upload.php");
        shadowOf(coupon).receiveResult(shadowOf(coupon).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Gallery.picture)));
        until(() -> String.valueOf(shadowOf(couponView).getLastEvaluatedJavascript()).startsWith("byapps_fileChooser_callback("));
        assertEquals("jpg", sent("file_upload.php").get(1).params().get("type"));
    }

    // Job 5: downloads through DownloadManager, and the share of the current page
    @Test
    public void downloadAndShare() {
        // The file name comes from the Content-Disposition filename, since the address has none:
        // the one DownloadManager request saves to a path ending in guide.pdf, and a toast says
        // the download started.
        shadowOf(wv).getDownloadListener().onDownloadStart("https://m.shop.example/files/guide?id=3", wv.getSettings().getUserAgentString(),
                "attachment; filename=\"guide.pdf\";", "application/pdf", 5120);
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals("https://m.shop.example/files/guide?id=3", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/guide.pdf"));
        assertEquals(main.getString(R.string.downloadStartMessage), toast());

        // shareUrl starts a chooser wrapping ACTION_SEND, whose text is the web view's current
        // address, here the home page.
        client.shouldOverrideUrlLoading(wv, "byapps://shareUrl");
        Intent share = next();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(wv.getUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://m.shop.example/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void tapTab(int i) {
        // The tab is driven by a touch-up event sent straight to its button, not by performClick.
        ViewGroup tabs = wv.tabMenu.findViewById(ViewResources.tabContainer);
        tabs.getChildAt(i).findViewById(ViewResources.tabButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    // Job 6: native popups and banners from the page, and the tab menu's clicks
    @Test
    public void popupsBannersAndTabs() throws Exception {
        RelativeLayout banners = main.findViewById(ViewResources.bannerContainer);
        // popAction takes percent-encoded JSON; a banner is added to the banner container, tagged
        // "ban" plus its id, with its text stripped of the HTML tags.
        String banner = new JSONObject().put("typ", "banner").put("id", "7").put("txt", "<b>오늘만 특가</b>")
                .put("url", "https://m.shop.example/event.html").toString();
        client.shouldOverrideUrlLoading(wv, "byapps://popAction?" + Uri.encode(banner));
        ViewGroup shown = banners.findViewWithTag("ban7");
        TextView text = (TextView) shown.getChildAt(0);
        assertEquals("오늘만 특가", text.getText().toString());
        // Tapping the text opens WebviewActivity at the banner's url and removes the banner.
        text.performClick();
        Intent page = next();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.shop.example/event.html", page.getStringExtra("url"));
        assertNull(banners.findViewWithTag("ban7"));
        client.shouldOverrideUrlLoading(wv, "byapps://popAction?" + Uri.encode(banner));
        // popClose with the id removes the banner that was just shown again.
        client.shouldOverrideUrlLoading(wv, "byapps://popClose?7");
        assertNull(banners.findViewWithTag("ban7"));
        // the cart popup bounces in, goes, and counts the cart up
        int before = banners.getChildCount();
        client.shouldOverrideUrlLoading(wv, "byapps://popAction?" + Uri.encode("{\"typ\":\"pop\",\"ico\":\"cart\"}"));
        // The cart popup adds exactly one child, and after 2000 ms of clock the count is back
        // where it was.
        assertEquals(before + 1, banners.getChildCount());
        host.run(2000);
        assertEquals(before, banners.getChildCount());
        assertEquals(1, (int) PreferenceStore.getInt(main, "badge_cart", 0));
        while (next() != null) ;

        // appBanner splits its argument at "|", link address first and image second; the rolling
        // activity gets the image as imgurl.
        client.shouldOverrideUrlLoading(wv, "byapps://appBanner?https://m.shop.example/event.html|https://cdn.tabicons.example/popup/spop_11.png");
        Intent rolling = next();
        assertEquals(PopBannerRollingActivity.class.getName(), rolling.getComponent().getClassName());
        assertEquals("https://cdn.tabicons.example/popup/spop_11.png", rolling.getStringExtra("imgurl"));

        // tabs of the started app: home, category, cart, my, settings
        tapTab(2);
        // Tab 2 opens the cart page in WebviewActivity with cartTitle and resets badge_cart to 0;
        // tab 4 opens settings; tab 0 loads the home address in the main web view.
        Intent cart = next();
        assertEquals("https://m.shop.example/order/basket.html", cart.getStringExtra("url"));
        assertEquals(main.getString(R.string.cartTitle), cart.getStringExtra("title"));
        assertEquals(0, (int) PreferenceStore.getInt(main, "badge_cart", -1));
        tapTab(4);
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        tapTab(0);
        assertEquals(FunLib.getHomeUrl(main), shadowOf(wv).getLastLoadedUrl());
        // tab names the shop may set: back, forward, reload, share
        shadowOf(wv).pushEntryToHistory("https://m.shop.example/product/1.html");
        shadowOf(wv).pushEntryToHistory("https://m.shop.example/product/2.html");
        // handleAction turns prev, next, reload and share into goBack, goForward, reload and a
        // share chooser, each called once here.
        ByappsWebView.handleAction(wv, "prev", "", 0);
        ByappsWebView.handleAction(wv, "next", "", 1);
        ByappsWebView.handleAction(wv, "reload", "", 2);
        ByappsWebView.handleAction(wv, "share", "", 3);
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertEquals(1, shadowOf(wv).getGoForwardInvocations());
        assertEquals(1, shadowOf(wv).getReloadInvocations());
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());
    }

    // Job 7: server calls from the page: certification, stats, points, the page-given script API
    @Test
    public void serverCallsFromThePage() {
        // loginCert posts to login_cert_self.php with app_op auto_cert and mem_id. The reply
        // stores byappsID, 1000 points and a shop_key, and its message shows as a toast.
        PreferenceStore.putString(main, "script_api", "Y");
        client.shouldOverrideUrlLoading(wv, "byapps://loginCert?" + Uri.encode("{\"mid\":\"hong\",\"pw\":\"pw1234\"}"));
        until(() -> !pref("byappsID").isEmpty());
        StubServer.Request cert = sent("login_cert_self.php").get(0);
        assertEquals("auto_cert", cert.params().get("app_op"));
        assertEquals("hong", cert.params().get("mem_id"));
        assertEquals("hong", pref("byappsID"));
        assertEquals(1000, (int) PreferenceStore.getInt(main, "apppoint", 0));
        assertFalse(pref("shop_key").isEmpty());
        assertEquals("첫 로그인 포인트 1000점이 적립되었습니다.", toast());

        // checkAppPoint posts an attend request for the stored member and adds the reply's 10
        // points, taking apppoint from 1000 to 1010.
        client.shouldOverrideUrlLoading(wv, "byapps://checkAppPoint");
        until(() -> (int) PreferenceStore.getInt(main, "apppoint", 0) == 1010);
        StubServer.Request attend = sent("check_app_point.php").get(0);
        assertEquals("attend", attend.params().get("op"));
        assertEquals("hong", attend.params().get("mem_id"));
        assertEquals(1010, (int) PreferenceStore.getInt(main, "apppoint", 0));
        assertEquals("출석 포인트 10점이 적립되었습니다.", toast());

        // A page stat is sent unchanged with the member id. prdNo remembers the product number,
        // and shopOrder adds it to the price fragment in an order stat, giving prdno P1 with price
        // 1000.
        client.shouldOverrideUrlLoading(wv, "byapps://shopStat?" + Uri.encode("{\"page\":\"product\",\"no\":\"P1\"}"));
        client.shouldOverrideUrlLoading(wv, "byapps://prdNo?P1");
        client.shouldOverrideUrlLoading(wv, "byapps://shopOrder?\"price\":\"1000\"");
        until(() -> "주문해 주셔서 감사합니다.".equals(toast()));
        // Each stat is matched as mem_id, a space and stat_data.
        List<String> stats = sent("app_common_stat.php").stream().map(r -> r.params().get("mem_id") + " " + r.params().get("stat_data")).toList();
        assertTrue(stats.toString(), stats.contains("hong {\"page\":\"product\",\"no\":\"P1\"}"));
        assertTrue(stats.toString(), stats.contains("hong {\"op\":\"order\",\"prdno\":\"P1\",\"price\":\"1000\"}"));
        assertEquals("주문해 주셔서 감사합니다.", toast());

        PreferenceStore.putString(main, "script_api", "Y");
        // openApi with op jsi posts the whole JSON, unchanged, as app_data to the api address
        // inside it.
        String api = "{\"op\":\"jsi\",\"api\":\"https://m.shop.example/api/coupon_down.php\",\"cp\":\"C9\"}";
        client.shouldOverrideUrlLoading(wv, "byapps://openApi?" + Uri.encode(api));
        until(() -> !sent("coupon_down.php").isEmpty());
        assertEquals(api, sent("coupon_down.php").get(0).params().get("app_data"));
    }
}
