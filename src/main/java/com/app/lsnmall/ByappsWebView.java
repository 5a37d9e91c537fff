package com.app.lsnmall;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Browser;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AnalyticsWebInterface;
import app.util.AppConfig;
import app.util.CustomDialog;
import app.util.DrawableResources;
import app.util.FileChooser;
import app.util.FunLib;
import app.util.ColorResources;
import app.util.PreferenceStore;
import app.util.StringResources;
import app.util.AnimResources;
import app.util.ViewResources;
import app.util.NetworkManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import com.bumptech.glide.Glide;

import com.app.lsnmall.ScrollTouchListener.ScrollState;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView 관리 클래스
 *
 * 기능:
 * - WebView 초기화
 * - 인증 처리
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class ByappsWebView extends WebView {
    // Found in initWebView and left disabled there. setSwipeRefresh enables it only after two
    // downward pulls at the top of the page, and onPageResumed disables it again once a reload
    // started by a pull has finished.
    private SwipeRefreshLayout swipeRefreshLayout;
    // Assigned only when initWebView receives a bar. startProgress and updateProgress animate it,
    // and stopProgress hides it.
    private ProgressBar progressBar;
    // firstDialog holds the sign-in prompt and the SSL prompt. dialog holds server messages and
    // the push and retarget consent dialogs. alertDialog holds the page's alert and confirm boxes.
    // showMessage and both consent dialogs check dialog.isShowing, so none of them opens a popup
    // while another one from that field is on screen.
    private CustomDialog firstDialog, dialog, alertDialog;
    private Button popupCloseButton;
    // Created in onCreateWindow for each popup window. It holds popupWebView above
    // popupCloseButton and sits inside bannerContainer; closePopup takes the three apart again.
    private RelativeLayout contentLayout;
    // Supplied by initWebView. setupTabMenu styles it and routes its item clicks to onTabMenuClick
    // through handleAction.
    public TabMenu tabMenu;
    private String startUrl;
    private Activity activity;
    // The child WebView that onCreateWindow hands back to the page. closePopup destroys it, and
    // onCreateWindow replaces it whenever the page opens another window.
    public WebView popupWebView;
    // A second WebView that initWebView() builds hidden, using this view's user agent. Its chrome
    // client answers every alert with OK and every confirm with Cancel, so a page loaded there
    // never waits on a dialog.
    public WebView contentView;
    // Parent layout for every overlay this class adds: banners and pop effects from showPopup, the
    // popup-window layer from onCreateWindow, and the hidden contentView.
    private RelativeLayout bannerContainer;
    // Pixel values. setupTabMenu sets bottomInset and contentHeight together, animateTabMenu
    // recomputes contentHeight from the slide state, and adjustSwipeHeight sizes the refresh
    // layout as contentHeight minus topMargin. tabMenuHeight stays 0 while the tab menu is
    // disabled.
    private float bottomInset, contentHeight, tabMenuHeight;
    // fileCallbackLegacy is the page's pending chooser callback, stored by onShowFileChooser and
    // answered on request code 2. fileCallback is answered on request code 1. Each is set to null
    // after its one answer.
    private ValueCallback fileCallbackLegacy, fileCallback;
    // The timer and its task advance the progress bar every 10 ms. startProgress cancels both
    // before creating new ones, so only one pair ticks at a time.
    private Timer pollTimer;
    private TimerTask pollTask;
    private ImageLoader imageLoader;
    private RelativeLayout loadingLayout, errorLayout;
    // Held until handlePermissionResult receives code 1003. If the camera permission was granted,
    // every resource the page asked for is then granted.
    private PermissionRequest pendingPermissionRequest; // 웹 권한 요청 저장용
    private ImageView imageView;
    // Set only while a location permission request is outstanding, and cleared at the start of
    // each new geolocation prompt. handlePermissionResult answers it using currentUrl as the
    // origin.
    private GeolocationPermissions.Callback geoCallback;
    private AppCompatButton actionButton, agreeNoButton;
    // Answered with null and cleared when the request-code-2 chooser comes back without RESULT_OK.
    public ValueCallback uploadCallback;
    private String logTag = "*>ByappsWebView";
    // While true, the scroll listener returns at once, so scrolling never moves the tab menu.
    public boolean pageLoaded = false;
    // When true, setupTabMenu uses the current visible frame as it is and neither compares against
    // nor rewrites the stored WH and WW sizes.
    public boolean heightLocked = false;
    // Script text built by buildScript. It runs in popup windows whose host passes isTrustedHost;
    // while it is empty nothing is injected.
    private String injectScript = "";
    // Overwritten with FunLib.getHomeUrl by loadPageWithReferer whenever a referer is given. The
    // close buttons wired in initWebView check whether it contains the app_finish_popup path.
    public String homeUrl = "";
    // The Uri the camera writes to, prepared by openFileChooser. It becomes the result when the
    // chooser returns with no data of its own.
    private Uri pendingUri = null;
    // cacheFile and videoFile are the capture targets created at each chooser launch.
    // handleActivityResult deletes either one that exists with length 0.
    private File cacheFile = null;
    private File videoFile = null;
    // Read from the tabstyle preference in initWebView and applied by setupTabMenu.
    private String tabStyle = "";
    // Top offset in pixels, passed to initWebView. adjustSwipeHeight subtracts it from
    // contentHeight.
    private int topMargin = 0;
    // progressGoal is the progress the WebView reports, from 0 to 100. progressValue is what the
    // bar shows: each 10 ms tick adds 1 while it is below the goal and 0.2 once it has caught up.
    // A goal held at 40 is reached in 40 ticks, and the bar then creeps to 100 in about 300 more
    // ticks.
    private int progressGoal = 0;
    private float progressValue = 0;
    // autoLogin 重试次数
    private int loginRetries = 0;
    // Set by the refresh listener. onPageResumed then stops the spinner and disables the layout
    // instead of stopping the progress bar.
    private boolean isPullRefreshing = false;
    private boolean isHomeNavigation = false; //고유메뉴로 홈 이동시 히스토리 정리용
    // shouldOverrideUrlLoading turns this on when it sees an empty URL. On its next call it reads
    // login_id from the cookie, and it turns the flag off once the cookie splits around login_id=
    // into exactly two parts.
    private boolean isPopupClosing = false;
    // Set by the error callbacks in ByappsWebClient. onPageResumed clears it and empties
    // document.body, so the content of the failed load is not left on screen.
    private boolean isClearPending = false; //클리어예약
    // True while a popup window exists. closePopup finishes a WebviewActivity only while this is
    // false, and onCreateWindow removes the old popup first while it is true.
    public boolean isPopupCreated = false;
    // This class only ever sets it to false, from registerByapps' No button, openWebviewUp and
    // openSettings.
    public boolean isBackEnabled = false;
    // When goMain runs inside a WebviewActivity with this set, SettingsActivity is finished as
    // well.
    public boolean fromSettings = false;
    // Set to true on every system UI visibility change; this class never reads it back.
    public boolean hasSystemUiChange = false;
    // While true, the popup window's next onPageStarted rebuilds the injected script and resets
    // this to false.
    public boolean isLoading = false;
    // Chooses the closing transition in closeWebviewActivity: "up" uses the downward exit, and any
    // other value uses the side exit.
    public String animationType = "side";
    // Holds "up", "down" or "move". While empty, animateTabMenu starts no slide.
    public String bottomMenuState = "";
    // Copied from the bottomMenuVisible argument of initWebView. Each tab menu routine checks it
    // first, and while it is false they only hide the menu.
    private boolean tabMenuEnabled = false;
    // Read from the bottom_menu_ani preference. The scroll listener slides the menu only while
    // this is true.
    private boolean bottomMenuAnimation = false;
    // Holds the product number from the prdNo command until shopOrder sends it in an order
    // statistic and clears it.
    private String popupFinishUrl = "";
    // The data last passed to the server by shopStat. The same data twice in a row is sent only
    // once.
    private String lastStatData = "";
    private boolean isDownloadPending = false;
    // True while the tab menu is slid out. animateTabMenu flips it as a slide begins, not when it
    // ends.
    private boolean isPaused = false;
    // Armed by the first downward pull at the top in setSwipeRefresh. A second pull while it is
    // armed enables pull-to-refresh, and any other scroll state disarms it.
    private boolean isRefreshTimeout = false;
    private String lastUrl = "";
    // While non-empty, shopStat skips every call for as long as the data it last sent contains
    // this text.
    private String lastIgnoredUrl = "";
    // The order result path and its query key can both be replaced by the orderSet command.
    // shouldOverrideUrlLoading compares the order id found in a matching URL with orderId, so each
    // order is reported once.
    private String orderResultPath = "order/order_result.html";
    private String orderIdKey = "order_id"; //주문번호키
    private String orderId = "";
    private String orderInfo = "";
    // Bound to the looper of the thread that constructs the view. Progress ticks from the timer
    // thread are posted here before they touch the progress bar.
    private final Handler handler = new Handler();
    // Requested together under code 1012. handlePermissionResult grants location if either of the
    // two is granted.
    String[] locationPermissions =
            {
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"
            };
    // Always this view. It is kept as a field so the anonymous classes and static helpers can
    // reach the main WebView by name.
    private WebView webView = this;
    // The context given to the constructor, used for preferences, toasts and the WebviewActivity
    // casts.
    private Context appContext;
    private RelativeLayout rootLayout;
    // The url argument of initWebView. onCreateWindow compares it with "ShoppingLive" to turn live
    // links into native player launches.
    private String hostScreen;
    // Holds the geolocation origin while a permission request is pending, so the permission result
    // can answer with that same origin.
    public String currentUrl = "";
    private ValueCallback fileChooserCallback;

    // Property declarations
    private MainFragment hostFragment;

    private boolean fullScreen = false;
    private String pendingData = "";
    // Multiplied into the page height by the scroll listener, which sets it to 1.0 whenever it is
    // 0 or below.
    private float pageScale;
    private RelativeLayout webContainer;
    private boolean useWebViewNativePermissionService = false;
    private String pendingUrl = "";
    private float downX;
    private float downY;
    private RelativeLayout tabMenuLayout;

    // 자동 로그인
    private void loginFromJson(String json) {
        // Signs in with credentials sent by the page, but only when the script_api preference is
        // "Y". A JSON error leaves mid and pw empty, so no request is made. tid defaults to "1",
        // so {"mid":"u","pw":"p"} leads to autoCertify("u", "p", "1").
        String scriptApi = PreferenceStore.getString(getContext(), "script_api", "N");
        if (scriptApi.equals("Y")) {
            try {
                // dispatchApiCall already decoded the command once with Uri.decode. This second
                // pass removes any further layer of encoding and also turns '+' into a space.
                String addData = URLDecoder.decode(json, "utf-8");
                String mid = "", pw = "", tid = "1";
                JSONObject obj;
                try {
                    obj = new JSONObject(addData);
                    if (obj.has("mid")) {
                        mid = obj.getString("mid");
                    }
                    if (obj.has("pw")) {
                        pw = obj.getString("pw");
                    }
                    //tid는 필수가 아님
                    if (obj.has("tid")) {
                        tid = obj.getString("tid");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Both an id and a password are required; if either is missing, nothing is sent.
                if (!mid.equals("") && !pw.equals("")) {
                    autoCertify(mid, pw, tid);
                }
            } catch (UnsupportedEncodingException e) {  //인코딩오류는 없음
            }
        }
    }

    // Runs the action named by a tab menu item. Feed tabs fall back to a fixed server path when
    // the item has no URL and reset their own badge count to 0. After any branch the main
    // activity's tab badges are refreshed.
    private void onTabMenuClick(String callFunc, String url, int position) {
        Log.d(logTag,"tab_menu:"+callFunc+"/url:"+url);

        if(callFunc.equals("prev")) {
            webView.goBack();
        } else if(callFunc.equals("next")) {
            webView.goForward();
        } else if(callFunc.equals("home")) {
            // Flagged so that onPageResumed clears the history once the home page has loaded,
            // leaving nothing to go back to.
            isHomeNavigation = true;
            String homeUrl = FunLib.getHomeUrl(getContext());
            loadPage(homeUrl);
        } else if(callFunc.equals("push")) {
            if(url.equals(""))
                url = AppConfig.serverUrl+"/API6.0/push_feed.php";
            openUrl(url,"");
            PreferenceStore.putInt(appContext,"badge_push",0);
        } else if(callFunc.equals("news")) {
            if(url.equals(""))
                url = AppConfig.serverUrl+"/API6.0/news_feed.php";
            openUrl(url,"");
            PreferenceStore.putInt(appContext,"badge_news",0);
        } else if(callFunc.equals("viewed")) {
            if(url.equals(""))
                url = AppConfig.serverUrl+"/API6.0/viewed_items.php";
            openUrl(url,getContext().getString(StringResources.viewedTitle));
            PreferenceStore.putInt(appContext,"badge_viewed",0);
        } else if(callFunc.equals("coupon")) {
            if(url.equals(""))
                url = AppConfig.serverUrl+"/API6.0/app_coupon.php";
            openUrl(url,"");
            PreferenceStore.putInt(appContext,"badge_coupon",0);
        } else if(callFunc.equals("cart")) {
            if(url.equals(""))
                url = AppConfig.serverUrl+"/API6.0/app_retarget_cart.php";
            openUrl(url,getContext().getString(StringResources.cartTitle));
            PreferenceStore.putInt(appContext,"badge_cart",0);
        } else if (callFunc.equals("my") || callFunc.equals("delivery") || callFunc.equals("category")
                || callFunc.equals("facebook") || callFunc.equals("instabnameram")
                || callFunc.equals("twitter") || callFunc.equals("kakaostory")) {
            // The title is the string resource named "tab_" plus the command, for example "tab_my"
            // for "my".
            int tab_title = getContext().getResources().getIdentifier("tab_"+callFunc, "string", getContext().getPackageName());
            openUrl(url,getContext().getString(tab_title));
        } else if(callFunc.equals("naverlive") ) {
            // Forwarded with a prefix that dispatchApiCall matches to open the ShoppingLive player
            // with this URL.
            dispatchApiCall("naverlive/" + url);
        } else if(callFunc.equals("share")) {
            shareCurrentPage();
        } else if(callFunc.equals("settings")) {
            openSettings();
        } else if(callFunc.equals("reload")) {
            // Files in the app cache directory are deleted and the WebView cache is cleared before
            // the reload, so nothing cached is reused.
            deleteRecursively(null);
            webView.clearCache(true);
            webView.reload();
        } else if(callFunc.equals("close")) {
            closeWebviewActivity();
        } else if(callFunc.equals("more")) {
            if(url.equals(""))
                url = "byapps://js_byapps_more_tabmenu()";
            openUrl(url,"");
        } else if (!callFunc.contains("custom")) {
            if(url.equals("")) {
                String updateVersion = PreferenceStore.getString(appContext,"updatever","1.0");
                String message = String.format(getContext().getString(StringResources.updateVersionMessage),updateVersion);
                Toast.makeText(getContext(),message,Toast.LENGTH_LONG).show();
            } else
                openUrl(url,"");
        }

        // MainActivity.appContext must hold a live MainActivity here, or the cast fails.
        MainActivity mainActivity = (MainActivity) MainActivity.appContext;
        mainActivity.refreshTabBadges();
    }

    // Certifies the member id read from the login cookie unless the stored byappsID is already
    // that id. An empty stored id always leads to certify.
    private void checkByappsId(String mid) {
        String scriptApi = PreferenceStore.getString(getContext(), "script_api", "N");
        String storeId = PreferenceStore.getString(getContext(), "byappsID", "");
        if (!storeId.equals("") && storeId.equals(mid))
            return;

        certify(mid);
    }

    private void setTabMenuStyle(String style) {
        tabMenu.setStyle(style);
    }

    // With no stored byappsID the sign-in prompt opens. Otherwise the point check runs with the
    // given mode, or with "attend" when the mode is empty, and with an empty ridx.
    private void handleAttend(String mode) {
        // 아이디 존재 여부 확인
        String storeId = PreferenceStore.getString(getContext(), "byappsID", "");
        if (storeId.equals(""))
            registerByapps();
        else {
            String dateType = mode.equals("") ? "attend" : mode;
            checkAppPoint(dateType, "");
        }
    }

    // Blocks the calling thread for 500 ms; an interruption only ends the wait early.
    private void waitBriefly() {
        try {
            Thread.sleep(500);  // ms 단위
        } catch (Exception e) {
        }
    }

    private void updateMemberType(String memType) {
        // matches() needs the whole string to fit, so exactly one digit from 1 to 9 is accepted:
        // "3" passes, while "12" and "0" do not.
        Pattern pattern = Pattern.compile("^[1-9]");
        if (!memType.equals("") && pattern.matcher(memType).matches()) {
            // A changed member type drops the stored byappsID, so the next login cookie seen makes
            // checkByappsId certify again.
            if (!memType.equals(PreferenceStore.getString(getContext(), "mem_type", ""))) {
                PreferenceStore.putString(getContext(), "mem_type", memType);

                //회원등급이 바뀌면 저장된 바이앱스아이디 삭제
                PreferenceStore.remove(getContext(), "byappsID");
            }
        }
    }

    // A non-empty URL is first handed to the main web view, and then every activity in the
    // registry is finished.
    private void closeAllWebviews(String url) {
        Log.d(logTag, "closeAllWebviewActivity:" + url);
        if(!url.equals(""))
            FunLib.goMainWeb(url);
        FunLib.activityRegistry.finishAll();       //웹뷰액티비티 닫기
    }

    // 팝업 닫기
    private void closePopup(String url) {
        // Two cases. In a WebviewActivity that has no popup window, the activity itself is
        // finished. Otherwise the popup window is torn down and, if a URL is given, it is loaded
        // into this view.
        String currentClass = getContext().getClass().getSimpleName();
        if (currentClass.equals("WebviewActivity") && !isPopupCreated) { //웹뷰액티비티인 경우
            ((WebviewActivity) appContext).finish();
        } else {
            // The views are detached from contentLayout before contentLayout leaves the container,
            // and popupWebView is destroyed only after it is detached.
            if (contentLayout != null && popupWebView != null)
                contentLayout.removeView(popupWebView);

            if (contentLayout != null && popupCloseButton != null)
                contentLayout.removeView(popupCloseButton);

            if (bannerContainer != null && contentLayout != null)
                bannerContainer.removeView(contentLayout);

            if (popupWebView != null) popupWebView.destroy();
            isPopupCreated = false;
            if (!url.equals(""))
                loadPage(url);
        }
    }

    // 웹뷰액티비티인 경우에만 닫기
    private void closeWebviewActivity() {
        // Does nothing outside a WebviewActivity. overridePendingTransition runs right after
        // finish so the closing animation applies to this exit.
        Log.d(logTag, "close_webview");
        String currentClass = getContext().getClass().getSimpleName();
        if (currentClass.equals("WebviewActivity")) { //웹뷰액티비티인 경우
            ((Activity) getContext()).finish();
            if (animationType.equals("up"))
                ((Activity) getContext()).overridePendingTransition(AnimResources.closeEnter,AnimResources.closeExitDown);
            else
                ((Activity) getContext()).overridePendingTransition(AnimResources.closeEnter,AnimResources.closeExitSide);
        }
    }

    // Signs out of both the app and the shop by removing the stored member id and every stored
    // shop credential. The logout URL and login cookie written by autoCertify are not among the
    // entries removed.
    private void clearLoginData() {
        //자체 로그인 정보 삭제
        PreferenceStore.remove(getContext(), "byappsID");
        //쇼핑몰 로그인 정보 삭제
        PreferenceStore.remove(getContext(), "shop_key");
        PreferenceStore.remove(getContext(), "shop_token");
        PreferenceStore.remove(getContext(), "shop_phpsessid");
        PreferenceStore.remove(getContext(), "shop_phpsessverify");
        PreferenceStore.remove(getContext(), "shop_host");
        PreferenceStore.remove(getContext(), "shop_client_id");
        PreferenceStore.remove(getContext(), "shop_login_exe");
        PreferenceStore.remove(getContext(), "shop_login_param");
        PreferenceStore.remove(getContext(), "shop_login_key");
    }

    // Each nav button is disabled when the history has nothing in that direction; the boolean
    // passed to updateNavState is the disabled state.
    private void updateTabMenuState(Boolean goWeb) {
        if (tabMenuEnabled && tabMenu != null) {
            tabMenu.updateNavState("prev", !webView.canGoBack());
            tabMenu.updateNavState("next", !webView.canGoForward());
        }
    }

    // Queues the file with the system DownloadManager into the public Downloads folder under
    // fileName, with a notification that stays visible once the download completes. Any exception
    // becomes a short toast with its message.
    private void downloadFile(Uri uri, String fileName) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);

            Toast toast = Toast.makeText(getContext(), getContext().getString(StringResources.downloadStartMessage), Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    // Returns true for a null or empty list and false at the first permission that is not granted.
    private boolean hasPermissions(String... permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    // Runs after each page finishes, through the "loaded" command or callOnPageResumed. It
    // persists cookies, finishes any home-navigation cleanup, ends whichever loading indicator is
    // active, builds the tab menu if needed and blanks the page after an error.
    private void onPageResumed() {
        CookieManager.getInstance().flush();
        webView.invalidate();

        // 홈 이동 후 히스토리 정리
        if (isHomeNavigation) {
            webView.clearHistory();
            if (tabMenuEnabled) {
                updateTabMenuState(false);
            }
            isHomeNavigation = false;
        }

        // 당겨서 새로고침 종료, 아니면 로딩바 종료
        if (isPullRefreshing) {
            // A pull-to-refresh reload ends the spinner and disables the layout again, so the next
            // pull must be armed twice once more.
            isPullRefreshing = false;
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(false);
            isRefreshTimeout = false;
        } else if (progressBar != null) {
            stopProgress();
        }

        // bottomInset of 0 or less means setupTabMenu has not measured a height yet, so it is run
        // again now that a page is up.
        if(tabMenuEnabled && bottomInset<=0) {
            setupTabMenu();
        }

        if(isClearPending) {
            isClearPending = false;
            runScript("document.body.innerHTML='';");
        }

    }

    // 네이티브 로그인
    private void redirectToLogin(String redirectUrl) {
        //홈 도메인인지 확인
        String homeUrl = PreferenceStore.getString(getContext(), "homeurl", "");
        // Falls back to the built-in home URL when no homeurl preference is stored.
        String cookieDomain = FunLib.getCookieDomain(homeUrl.equals("") ? FunLib.getHomeUrl(getContext()) : homeUrl);
        String currentUrl = webView.getUrl().toString();
        // Only pages on the home cookie domain open the login screen; calls from other pages are
        // ignored.
        if (currentUrl.contains(cookieDomain)) {
            // The return target goes to LoginActivity through its static pendingUrl before the
            // launch.
            LoginActivity.pendingUrl = redirectUrl;
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            if (getContext().getClass().getSimpleName().equals("WebviewActivity"))
                intent.putExtra("fromPopview", true);

            getContext().startActivity(intent);
        }
    }

    // 보지않기 날짜 저장
    private void saveNotTodayDate() {
        // Stores the current date string. The appBanner command skips its banner while this value
        // equals the current date string.
        String notTodayDate = FunLib.getDateString();
        PreferenceStore.putString(getContext(), "notToday", notTodayDate);
    }

    // 보지않기 날짜 저장 (rp)
    private void saveNotTodayRpDate() {
        // Stores the current date string under a separate key, used by the close button when the
        // finish popup page is showing.
        String notTodayRpDate = FunLib.getDateString();
        PreferenceStore.putString(getContext(), "notToday_rp", notTodayRpDate);
    }


    private void startWebviewActivity(String url, String title, boolean isApi, String ani, boolean isTopbar, boolean isBottom, boolean fromSettings) {
        // Four server feed pages count as API pages even when the caller passes false.
        if (!isApi) {
            if (url.contains("/API6.0/news_feed.php") || url.contains("/API6.0/app_coupon.php") || url.contains("/API6.0/reward_list.php") || url.contains("/API6.0/app_retarget_cart.php"))
                isApi = true;
        }
        Intent intent = new Intent(getContext(), WebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("isApi", isApi);
        intent.putExtra("isTopbar", isTopbar);
        intent.putExtra("isBottom", isBottom);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("fromSettings", fromSettings);
        intent.putExtra("ani", ani);
        // Every launch uses the same opening transition, whatever ani is passed in.
        getContext().startActivity(intent);
        ((Activity) getContext()).overridePendingTransition(AnimResources.openEnter,AnimResources.openExit);
    }

    private void openUrl(String url, String title) {
        if (url.contains("byapps://")) {
            if (url.startsWith("byapps://js_")) {  // 스크립트 실행
                url = url.replaceFirst("byapps://js_", "");
                runScript(url);
                return;
            } else {    //바이앱스 자체 처리
                url = url.replaceFirst("byapps://", "http://");
            }
        } else if (url.startsWith("http:") || url.startsWith("https:")) {      //웹뷰액티비티로 열기
            boolean isTopbar = true;
            boolean isBottom = true;
            startWebviewActivity(url, title, false, "side", isTopbar, isBottom, false);
            return;
        }
        loadPage(url);
    }

    private void openWebviewUp(String url) {
        // The slide-up WebviewActivity is an API page with no top bar and no bottom menu.
        isBackEnabled = false;
        boolean isApi = true;
        boolean isTopbar = false;
        boolean isBottom = false;
        startWebviewActivity(url, "", isApi, "up", isTopbar, isBottom, false);
    }

    private void updateProgress() {
        // The bar jumps 1 per tick while behind the reported goal and then crawls 0.2 per tick, so
        // it keeps moving while a page sits at one progress value.
        progressValue += progressGoal > progressValue ? 1 : 0.2;//증가폭
        progressBar.setProgress((int) progressValue);
        if (progressValue >= 100) {
            stopProgress();
        }
    }

    // Cancels the tick timer and hides the bar; the progress value itself is left where it was.
    private void stopProgress() {
        if (pollTask != null) pollTask.cancel();
        if (pollTimer != null) pollTimer.cancel();
        progressBar.setVisibility(GONE);  // 종료
    }

    // The bar is shown only when app_loading_bar is "Y", but the timer runs either way, so
    // progressValue still advances while the bar is hidden.
    private void startProgress() {
        String loadingBar = PreferenceStore.getString(getContext(), "app_loading_bar", "N");
        if (loadingBar.equals("Y"))
            progressBar.setVisibility(VISIBLE);  // 시작
        progressGoal = 0;
        progressValue = 0;
        if (pollTask != null) pollTask.cancel();
        if (pollTimer != null) pollTimer.cancel();
        // TimerTask runs on the timer's own thread, so each tick is posted to handler before it
        // touches the progress bar.
        pollTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress();
                    }
                });
            }
        };
        pollTimer = new Timer();
        pollTimer.schedule(pollTask, 0, 10); // 10ms 마다 진행률 갱신
    }

    // 유저정보 전송
    private void injectUserInfo(String functionName) {
        // Answers the page with a call functionName('uid', push, retarget, lock, 'lsnmall',
        // 'memberId', 'memType', 'gaid'), for example
        // foo('u1',true,false,false,'lsnmall','m1','1','').
        String app_uid = PreferenceStore.getString(getContext(), "app_uid", "");
        boolean pushEnable = PreferenceStore.getBoolean(getContext(), "pushEnable", false);
        boolean certEnable= PreferenceStore.getBoolean(getContext(), "ps_retarget", false);
        boolean lockEnable = PreferenceStore.getBoolean(getContext(), "lockEnable", false);
        String mid = PreferenceStore.getString(getContext(), "byappsID", "");
        String memType = PreferenceStore.getString(getContext(), "mem_type", "1");
        String gaid = PreferenceStore.getString(getContext(), "app_gaid", "");
        String scriptApi = PreferenceStore.getString(getContext(), "script_api", "N");
        String adidPrevent = PreferenceStore.getString(getContext(), "adid_prevent", "N");
        // 푸시 수신동의
        if(pushEnable) {
            // A stored opt-in counts only while FunLib reports that notification channel enabled,
            // so a channel turned off in system settings reports false.
            String[] channels = {"message"};
            pushEnable = FunLib.areChannelNotificationsEnabled(getContext(),channels[0]);
        }
        // 리타겟 수신동의
        if(certEnable) {
            String[] channels = {"retarget"};
            certEnable = FunLib.areChannelNotificationsEnabled(getContext(),channels[0]);
        }
        // 광고ID 추적 차단시 전송하지 않음
        if(adidPrevent.equals("Y"))
            gaid = "";
        // The answer is sent only when script_api is "Y" or the current page is under the server
        // URL.
        String url = webView.getUrl();
        if(scriptApi.equals("Y") || url.startsWith(AppConfig.serverUrl))
            runScript(functionName + "('"+app_uid+"',"+pushEnable + ","+certEnable+"," + lockEnable + ",'lsnmall','" + mid + "','"+memType+"','"+gaid+"');");
    }

    // Uses code 1012, which handlePermissionResult answers through geoCallback.
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(activity, locationPermissions, 1012);
    }

    // 네이티브 배너 삭제
    private void removeBanner(String mode) {
        // Banners are tagged "ban" plus their id. findViewWithTag returns the first match, so one
        // call removes one banner.
        String tag = "ban" + mode;
        RelativeLayout oldLayout = bannerContainer.findViewWithTag(tag);
        if (oldLayout != null)
            bannerContainer.removeView(oldLayout);
    }

    private void deleteRetargetItems(String removeGoods) {
        if(removeGoods.equals("") ) return;
        // Entries are separated by '|', and only the part before the first ':' in each names the
        // product. For example "A1:2|B7" removes A1 and B7, while empty entries are skipped.
        String[] items_arr = removeGoods.split(Pattern.quote("|"));
        for (int i = 0; i < items_arr.length; i++) {
            Log.d(logTag, "retarget_del:" + items_arr[i]);
            if(!items_arr[i].equals("")) {
                String[] itemInfo = items_arr[i].split(Pattern.quote(":"));
                if(!itemInfo[0].equals(""))
                    FunLib.retargetPush.removeEntry(itemInfo[0]);            //상품코드로 리타겟 삭제
            }
        }
    }

    // Certifies a member with an id and password. On code "1" it stores the id, the point balance
    // and the shop login settings from the reply. Any msg is shown, split into toasts when it
    // contains "<!>".
    private void autoCertify(final String bEmail, final String bPass, final String bType)
    {
        final String bApp = PreferenceStore.getString(getContext(), "app_uid", "");
        final String byLang = FunLib.getLanguageCode(getContext());
        // POSTs to the same endpoint as certify, told apart by app_op "auto_cert" instead of
        // "cert".
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.serverUrl + "/API6.0/login_cert_self.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        handleResponse(response);
                    }
                    public void handleResponse(String response)
                    {
                        JSONObject resJson;
                        try
                        {
                            // The reply is an object whose "result" array holds the answer as its
                            // first element.
                            JSONArray jsons = new JSONObject(response).getJSONArray("result");
                            resJson = jsons.getJSONObject(0);

                            if( resJson.getString("code").equals("1") ) {
                                PreferenceStore.putString(getContext(), "byappsID", bEmail);
                                PreferenceStore.putInt(getContext(), "apppoint", Integer.parseInt(resJson.getString("app_point")));

                                String shop_key = "";
                                if( resJson.has("shop_login_key") ){
                                    shop_key = resJson.getString("shop_login_key");
                                }
                                // shop_key is stored only when the reply carries a non-empty
                                // shop_login_key; FunLib.encrypt combines that key with the
                                // password.
                                if( !shop_key.equals("") )
                                {
                                    PreferenceStore.putString(getContext(), "shop_login_key", shop_key);

                                    try
                                    {
                                        String shop_key_enc = FunLib.encrypt(bPass, shop_key);
                                        PreferenceStore.putString(getContext(), "shop_key", shop_key_enc);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                if( resJson.has("login_host") ){
                                    PreferenceStore.putString(getContext(), "shop_host", resJson.getString("login_host"));
                                }
                                if( resJson.has("client_id") ){
                                    PreferenceStore.putString(getContext(), "shop_client_id", resJson.getString("client_id"));
                                }
                                if( resJson.has("login_exe") ){
                                    PreferenceStore.putString(getContext(), "shop_login_exe", resJson.getString("login_exe"));
                                }
                                if( resJson.has("logout_url") ){
                                    PreferenceStore.putString(getContext(), "shop_logout_url", resJson.getString("logout_url"));
                                }
                                if( resJson.has("login_param") ){
                                    PreferenceStore.putString(getContext(), "shop_login_param", resJson.getString("login_param"));
                                }
                                if( resJson.has("login_cookie") ){
                                    PreferenceStore.putString(getContext(), "shop_login_cookie", resJson.getString("login_cookie"));
                                }
                            }

                            // An empty msg shows nothing.
                            if( !resJson.getString("msg").equals("") )
                            {
                                boolean ml_dlg = false;
                                if( resJson.has("msg_pop") && resJson.getString("msg_pop").equals("1") ){
                                    ml_dlg = true;
                                }

                                String ems = resJson.getString("msg");
                                // With "<!>" each non-empty piece becomes its own toast and
                                // msg_pop is ignored, so "a<!>b" shows two toasts.
                                if (ems.contains("<!>"))
                                {
                                    String[] sems = ems.split("<!>");
                                    for (String str : sems)
                                    {
                                        if (!TextUtils.isEmpty(str))Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else
                                {
                                    showMessage(resJson.getString("msg"), ml_dlg);
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    }
                }
        )
        {
            @Override
            protected Response<String> parseNetworkResponse( NetworkResponse response )
            {
                // The Set-Cookie header of the reply is saved under "cookie", and getHeaders
                // replays it on later server requests.
                String cookies = response.headers.get( "Set-Cookie" );
                FunLib.saveCookie(getContext(), "cookie", cookies);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map getHeaders()
            {
                // The Cookie header is added only when FunLib.getPrefAndClearExpired returns a
                // non-empty stored value.
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/x-www-form-urlencoded" );
                if( !FunLib.getPrefAndClearExpired(getContext(), "cookie").equals("") ) {
                    headers.put("Cookie", FunLib.getPrefAndClearExpired(getContext(), "cookie"));
                }
                return headers;
            }
            @Override
            protected Map getParams()
            {
                // The password itself is not among the posted fields; it is only used to build
                // shop_key.
                Map params = new HashMap();
                params.put("app_op", "auto_cert");
                params.put("app_id", "YOUR_APP_ID");
                params.put("app_uid", bApp);
                params.put("app_os", "android");
                params.put("app_lang", byLang);
                params.put("byapps_ver", "6.0");
                params.put("app_ver", FunLib.getAppVersion(getContext()));
                params.put("mem_id", bEmail );
                params.put("mem_type", bType );
                params.put("byapps_core_ver", "6.0.22");
                return params;
            }
        };
        NetworkManager.getInstance(getContext()).getRequestQueue().add(request);
    }

    // Certifies a member id taken from the shop login cookie, using the stored member type. On
    // code "1" it stores the id, the point balance and the social login URL.
    private void certify(final String client)
    {
        final String bApp = PreferenceStore.getString(getContext(), "app_uid", "");
        final String bType = PreferenceStore.getString(getContext(), "mem_type","1");
        final String byLang = FunLib.getLanguageCode(getContext());

        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.serverUrl + "/API6.0/login_cert_self.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        handleResponse(response);
                    }
                    public void handleResponse(String response)
                    {
                        try
                        {
                            JSONArray jsons = new JSONObject(response).getJSONArray("result");
                            JSONObject resJson = jsons.getJSONObject(0);

                            if( resJson.getString("code").equals("1") ) {
                                PreferenceStore.putString(getContext(), "byappsID", client);
                                PreferenceStore.putInt(getContext(), "apppoint", Integer.parseInt(resJson.getString("app_point")));

                                String a2hs_login_url = "";
                                if( resJson.has("sns_login_url") ){
                                    a2hs_login_url = resJson.getString("sns_login_url");
                                }
                                // Written on every success, so a reply without sns_login_url
                                // clears any earlier value.
                                PreferenceStore.putString(getContext(), "sns_login_url", a2hs_login_url);
                            }

                            if( !resJson.getString("msg").equals("") )
                            {
                                boolean ml_dlg = false;
                                if( resJson.has("msg_pop") && resJson.getString("msg_pop").equals("1") ){
                                    ml_dlg = true;
                                }

                                String ems = resJson.getString("msg");
                                if (ems.contains("<!>"))
                                {
                                    String[] sems = ems.split("<!>");
                                    for (String str : sems)
                                    {
                                        if (!TextUtils.isEmpty(str))Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else
                                {
                                    showMessage(resJson.getString("msg"), ml_dlg);
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    }
                }
        )
        {
            @Override
            protected Response<String> parseNetworkResponse( NetworkResponse response )
            {
                String cookies = response.headers.get( "Set-Cookie" );
                FunLib.saveCookie(getContext(), "cookie", cookies);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map getHeaders()
            {
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/x-www-form-urlencoded" );
                if( !FunLib.getPrefAndClearExpired(getContext(), "cookie").equals("") ) {
                    headers.put("Cookie", FunLib.getPrefAndClearExpired(getContext(), "cookie"));
                }
                return headers;
            }
            @Override
            protected Map getParams()
            {
                Map params = new HashMap();
                params.put("app_op", "cert");
                params.put("app_id", "YOUR_APP_ID");
                params.put("app_uid", bApp);
                params.put("app_os", "android");
                params.put("app_lang", byLang);
                params.put("app_ver", FunLib.getAppVersion(getContext()));
                params.put("mem_id", client );
                params.put("mem_type", bType );
                params.put("byapps_core_ver", "6.0.22");
                return params;
            }
        };
        NetworkManager.getInstance(getContext()).getRequestQueue().add(request);
    }

    // 페이지에서 전달된 JSON 명령 중 op 가 jsi 인 경우 해당 api 로 요청
    private void barsQCommand(String val)
    {
        // The decoded JSON must carry a non-empty api URL and op "jsi"; then the whole decoded
        // JSON goes to that URL as app_data. Any other op is ignored.
        try
        {
            // Decoded once more on top of dispatchApiCall's decoding, so '+' also becomes a space
            // here.
            String bData = URLDecoder.decode(val, "utf-8");
            JSONObject resJson;
            try
            {
                resJson = new JSONObject(bData.toString());
                if (resJson.has("api") && !resJson.getString("api").equals(""))
                {
                    final String bApi = resJson.getString("api");
                    String bOp = "";
                    if (resJson.has("op"))
                    {
                        bOp = resJson.getString("op");
                        if (bOp.equals("jsi")) requestScriptApi(bData, bApi);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        catch (UnsupportedEncodingException e)
        {
        }
    }

    // Posts page data to the URL the page named, then shows the reply's msg when code is "1".
    private void requestScriptApi(final String bData, final String bApi)
    {
        final String bApp = PreferenceStore.getString(getContext(), "app_uid", "");
        final String byLang = FunLib.getLanguageCode(getContext());
        // Runs only when script_api is "Y" or the current page is under the server URL.
        if( PreferenceStore.getString(getContext(), "script_api", "N").equals("Y") || webView.getUrl().startsWith(AppConfig.serverUrl) )
        {
            StringRequest request = new StringRequest(Request.Method.POST, bApi,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            handleResponse(response);
                        }
                        public void handleResponse(String response)
                        {
                            JSONObject resJson;
                            if (!response.equals(""))
                            {
                                try
                                {
                                    JSONArray jsons = new JSONObject(response).getJSONArray("result");
                                    resJson = jsons.getJSONObject(0);

                                    if (resJson.getString("code").equals("1"))
                                    {
                                        if (!resJson.getString("msg").equals(""))
                                        {
                                            boolean ml_dlg = false;
                                            if (resJson.has("msg_pop") && resJson.getString("msg_pop").equals("1"))
                                            {
                                                ml_dlg = true;
                                            }
                                            showMessage(resJson.getString("msg"), ml_dlg);
                                        }
                                    }
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                        }
                    }
            )
            {
                @Override
                protected Response<String> parseNetworkResponse( NetworkResponse response )
                {
                    // The shared cookie is read from and attached to this request only when bApi
                    // points at the server itself, as judged by isServerApi.
                    if( isServerApi(bApi) ) {
                        String cookies = response.headers.get( "Set-Cookie" );
                        FunLib.saveCookie(getContext(), "cookie", cookies);
                    }
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map getHeaders()
                {
                    HashMap headers = new HashMap();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    if( isServerApi(bApi) && !FunLib.getPrefAndClearExpired(getContext(), "cookie").equals("") ) {
                        headers.put("Cookie", FunLib.getPrefAndClearExpired(getContext(), "cookie"));
                    }
                    return headers;
                }
                @Override
                protected Map getParams()
                {
                    // The page's own JSON travels as app_data next to the app identity fields.
                    Map params = new HashMap();
                    params.put("app_id", "YOUR_APP_ID");
                    params.put("app_uid", bApp);
                    params.put("app_lang", byLang);
                    params.put("app_os", "android");
                    params.put("app_ver", FunLib.getAppVersion(getContext()));
                    params.put("app_data", bData );
                    params.put("byapps_core_ver", "6.0.22");
                    return params;
                }
            };
            NetworkManager.getInstance(getContext()).getRequestQueue().add(request);
        }
    }

    private boolean isServerApi(String url)
    {
        Uri target = Uri.parse(url);
        Uri server = Uri.parse(AppConfig.serverUrl);
        return target.getHost() != null && target.getHost().equalsIgnoreCase(server.getHost())
                && target.getScheme() != null && target.getScheme().equalsIgnoreCase(server.getScheme())
                && target.getPort() == server.getPort();
    }

    // Only the host part of a trusted entry (a full URL or a bare host) is compared, ignoring case. An empty entry matches no host.
    private boolean isTrustedHost(String host, String entry)
    {
        String trusted = entry.contains("://") ? Uri.parse(entry).getHost() : entry;
        return trusted != null && !trusted.equals("") && trusted.equalsIgnoreCase(host);
    }

    // Sends a statistic JSON to the server, skipping empty data and data identical to the last one
    // sent. A prdno field first removes those products from the retarget list.
    private void shopStat(final String bData)
    {
        if( bData.equals("") ) return;
        if( bData.equals(lastStatData) ) return;
        // This guard reads the data sent last time, not the new data.
        if( !lastIgnoredUrl.equals("") && lastStatData.contains(lastIgnoredUrl) ) return;

        try
        {
            // A parse error only skips the prdno handling; the statistic is still sent as it is.
            JSONObject jsons = new JSONObject(bData);

            //retarget_prdno 처리
            if( jsons.has("prdno") ){
                deleteRetargetItems(jsons.getString("prdno"));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Recorded before the request, so the same data is not sent again even when this request
        // fails.
        lastStatData = bData;
        final String bApp = PreferenceStore.getString(getContext(), "app_uid", "");
        final String bEmail = PreferenceStore.getString(getContext(), "byappsID", "");
        final String bType = PreferenceStore.getString(getContext(), "mem_type","1");
        // activity must already be set by initWebView; the application's stateValue is sent as
        // tracks.
        final String bTrack = ((ByappsApplication)activity.getApplication()).stateValue;
        final String byLang = FunLib.getLanguageCode(getContext());
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.serverUrl + "/API6.0/app_common_stat.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        handleResponse(response);
                    }
                    public void handleResponse(String response)
                    {
                        // Logs the message index that is also sent as push_idx_basic.
                        Log.i(logTag, "shopStat msg_idx_basic : " + FunLib.msgIdxBasic );
                        JSONObject resJson;
                        if( !response.equals("") )
                        {
                            try
                            {
                                JSONArray jsons = new JSONObject(response).getJSONArray("result");
                                resJson = jsons.getJSONObject(0);

                                if( resJson.getString("code").equals("1") )
                                {
                                    if( !resJson.getString("msg").equals("") )
                                    {
                                        boolean ml_dlg = false;
                                        if( resJson.has("msg_pop") && resJson.getString("msg_pop").equals("1") ){
                                            ml_dlg = true;
                                        }
                                        showMessage(resJson.getString("msg"), ml_dlg);
                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    }
                }
        )
        {
            @Override
            protected Response<String> parseNetworkResponse( NetworkResponse response )
            {
                String cookies = response.headers.get( "Set-Cookie" );
                FunLib.saveCookie(getContext(), "cookie", cookies);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map getHeaders()
            {
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/x-www-form-urlencoded" );
                if( !FunLib.getPrefAndClearExpired(getContext(), "cookie").equals("") ) {
                    headers.put("Cookie", FunLib.getPrefAndClearExpired(getContext(), "cookie"));
                }
                return headers;
            }
            @Override
            protected Map getParams()
            {
                Map params = new HashMap();
                params.put("app_id", "YOUR_APP_ID");
                params.put("app_uid", bApp);
                params.put("app_lang", byLang);
                params.put("app_os", "android");
                params.put("app_ver", FunLib.getAppVersion(getContext()));
                params.put("mem_id", bEmail );
                params.put("mem_type", bType );
                params.put("tracks", bTrack );
                params.put("stat_data", bData );
                params.put("push_idx_basic", FunLib.msgIdxBasic );
                params.put("byapps_core_ver", "6.0.22");
                return params;
            }
        };
        NetworkManager.getInstance(getContext()).getRequestQueue().add(request);
    }

    private void adjustSwipeHeight()
    {
        // For example, a contentHeight of 1790 and a topMargin of 60 make the refresh layout 1730
        // px tall.
        swipeRefreshLayout.getLayoutParams().height = (int) contentHeight - topMargin;
        swipeRefreshLayout.requestLayout();
    }

    // 페이지에 삽입할 barsQ 초기화 스크립트 생성
    private void buildScript()
    {
        // Builds the script that popup windows inject. Release builds that have a stored
        // inject_js_set run it inline after the barsQ setup. Other builds load the app script from
        // the server instead.
        StringBuilder builder = new StringBuilder();

        final String appUid = PreferenceStore.getString(getContext(), "app_uid", "");
        final String retarget_set = PreferenceStore.getString(getContext(), "retarget", "");
        final String retarget_time = PreferenceStore.getString(getContext(), "retarget_time", "0");
        final String inject_js_set = PreferenceStore.getString(getContext(), "inject_js_set", "");

        String rtsc;
        String alsc = "N";
        // rtsc mirrors the retarget preference: "Y" only when it is "Y".
        if( retarget_set.equals("Y") ){
            rtsc = "Y";
        } else {
            rtsc = "N";
        }

        // alsc becomes "Y" only with auto-login on and both a stored member id and a stored
        // shop_key.
        if( FunLib.isAutoLogin(getContext()) )
        {
            String sEmail = PreferenceStore.getString(getContext(), "byappsID", "");
            String sKey = PreferenceStore.getString(getContext(), "shop_key","");
            if( !sEmail.equals("") && !sKey.equals("") )
            {
                alsc = "Y";
            }
        }

        if( !inject_js_set.equals("") && AppConfig.buildType.equals("RELEASE") )
        {
            // Defines window.barsQ once, as a function that stores each value under its name, so
            // barsQ('os','android') sets barsQ.os to 'android'.
            builder.append("(function(b,a,r,s){b[s]=b[s]||function(c,d){b[s][c]=d}})(window,document,'script','barsQ');");
            builder.append("barsQ('caid','YOUR_APP_ID');");
            builder.append("barsQ('cdid','app');");
            builder.append("barsQ('cuid','');");
            builder.append("barsQ('uuid','"+appUid+"');");
            builder.append("barsQ('rtsc','"+rtsc+"');");
            builder.append("barsQ('alsc','"+alsc+"');");
            builder.append("barsQ('os','android');");
            builder.append(inject_js_set);
        }
        else
        {
            List<String> sj = new ArrayList<>();

            final String byLang = FunLib.getLanguageCode(appContext);
            final String byVer = FunLib.getAppVersion(appContext);
            Log.d(logTag, "set_init response push_type :" + PreferenceStore.getString(getContext(), "push_type", ""));
            // The query carries the app identity, uid, OS, language, app version, core versions
            // and build type.
            String jurl = AppConfig.serverUrl + AppConfig.appScript + "?app_id=YOUR_APP_ID&app_uid="+appUid+"&app_os=android&app_lang="+byLang+"&app_ver="+byVer+"&byapps_ver=6.0&byapps_core_ver=6.0.22&app_dev="+AppConfig.buildType;
            Log.d(logTag, "JURL:" + jurl);
            sj.add(jurl);

            builder.append("(function(b,a,r,s){b[s]=b[s]||function(c,d){b[s][c]=d};})(window,document,'script','barsQ');\n");
            builder.append("barsQ('caid','YOUR_APP_ID');barsQ('cdid','app');barsQ('cuid','');barsQ('uuid','" + appUid + "');barsQ('rtsc','" + rtsc + "');barsQ('alsc','" + alsc + "');barsQ('os','android');\n");
            // ij is a JavaScript array of script URLs; here it has one entry.
            builder.append("var ij=['" + TextUtils.join("','", sj) + "'];\n");
            // Polls every 100 ms until document.body exists, then appends one async script tag per
            // URL and stops the interval.
            builder.append("var tm=setInterval(function(){\n" +
                    "        if (document.body!=null){\n" +
                    "            for(var i=0;i<ij.length;i++){\n" +
                    "                var aa=document.createElement('script');\n" +
                    "                aa.type='text/javascript';\n" +
                    "                aa.async=true;aa.defer=true;\n" +
                    "                aa.charset='utf-8';\n" +
                    "                aa.src=ij[i];\n" +
                    "                document.body.appendChild(aa); \n" +
                    "                clearInterval(tm);\n" +
                    "            }\n" +
                    "        }\n" +
                    "    },100);");

        }
        injectScript = builder.toString();
    }

    private void initWebView() {
        // Runs at the end of initWebView(String, ...), after bannerContainer is found and the user
        // agent is set.
        contentView = new WebView(getContext());
        bannerContainer.addView(contentView);
        contentView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        contentView.getSettings().setJavaScriptEnabled(true);
        contentView.getSettings().setBuiltInZoomControls(true);
        contentView.getSettings().setDisplayZoomControls(false);
        contentView.getSettings().setSupportZoom(true);
        contentView.getSettings().setUseWideViewPort(true);
        contentView.getSettings().setLoadWithOverviewMode(true);
        contentView.getSettings().setDomStorageEnabled(true);
        // Copies the main view's user agent, including the tags setUserAgent added, so both views
        // identify the same way.
        contentView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString());
        contentView.setVisibility(View.GONE);
        contentView.setWebChromeClient( new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String msg, JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String msg, JsResult result) {
                result.cancel();
                return true;
            }
        } );
        // A fresh hidden view also restarts the autoLogin attempt count.
        loginRetries = 0;

        contentView.setWebViewClient( new PageFinishedClient(this));
        // Both views share the process-wide CookieManager, and third-party cookies are accepted
        // for this one as well.
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.setAcceptThirdPartyCookies(contentView, true);
    }

    private void shareCurrentPage()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(StringResources.shareSubject));
        intent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
        // The chooser title is the page title followed by a suffix string.
        getContext().startActivity(Intent.createChooser(intent, webView.getTitle() + " " + getContext().getString(StringResources.shareTitleSuffix)));
    }

    // 로그인 상태일 때만 적립금 내역 화면을 연다
    private void openRewardList()
    {
        // Without a stored member id the sign-in prompt opens instead of the list.
        if( PreferenceStore.getString(getContext(), "byappsID", "").equals("") )
        {
            registerByapps();
        }
        else
        {
            openUrl(AppConfig.serverUrl + "/API6.0/reward_list.php", getContext().getString(StringResources.rewardListTitle));
        }
    }


    // Asks the server to check or award points for an event: op names the event and ridx an
    // optional record. Unlike the other server calls, the reply is read as one plain object with
    // point, msg and msg_pop at the top.
    private void checkAppPoint(String op, String ridx) {
        final String app_uid = PreferenceStore.getString(getContext(), "app_uid", "");
        final String app_token = PreferenceStore.getString(getContext(), "byappsID", "" );
        final String app_type = PreferenceStore.getString(getContext(), "mem_type", "1" );
        final String app_op = op;
        final String app_ridx = ridx;
        final String app_lang = FunLib.getLanguageCode(getContext());

        final Map<String, String> params = new HashMap<>();
        params.put( "app_id", "YOUR_APP_ID" );
        params.put( "app_uid", app_uid );
        params.put( "app_os", "android" );
        params.put( "app_lang", app_lang );
        params.put( "app_ver", FunLib.getAppVersion( getContext() ) );
        params.put( "mem_id", app_token );
        params.put( "mem_type", app_type );
        params.put( "op", app_op );
        params.put( "ridx", app_ridx );

        StringRequest stringRequest = new StringRequest( Request.Method.POST,
                AppConfig.serverUrl + "/API6.0/check_app_point.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A parse error skips both the point update and the message.
                            JSONObject jObj = new JSONObject( response );
                            int value = PreferenceStore.getInt(getContext(), "apppoint", 0);

                            // The stored point only ever rises: with 50 stored, a reply of 30
                            // keeps 50 and a reply of 80 stores 80.
                            if( jObj.has("point") ) {
                                int reward_point = Integer.parseInt(jObj.getString("point"));
                                if (value < reward_point) {
                                    PreferenceStore.putInt(getContext(), "apppoint", Integer.parseInt(jObj.getString("point")));
                                }
                            }
                            // An empty or absent msg shows nothing. msg_pop "1" asks for a dialog,
                            // and any other msg_pop gives a toast.
                            if( jObj.has("msg") && !jObj.getString("msg").equals("") ) {
                                boolean asPopup = false;
                                if( jObj.has("msg_pop") && jObj.getString("msg_pop").equals("1") ) {
                                    asPopup = true;
                                }
                                showMessage( jObj.getString("msg"), asPopup );
                            }
                        } catch( JSONException e ) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        } ) {
            // Same cookie handling as the other server requests in this class.
            @Override
            protected Response parseNetworkResponse( NetworkResponse response ) {
                // The cookie from each reply is saved and replayed by getHeaders on later
                // requests. While the saved value is empty, no Cookie header is sent.
                String cookies = response.headers.get("Set-Cookie");
                FunLib.saveCookie( ByappsWebView.this.getContext(),"cookie", cookies );
                return super.parseNetworkResponse( response );
            }
            @Override
            public Map getHeaders() {
                Map params = new HashMap();
                params.put("Content-Type","application/x-www-form-urlencoded");
                if(!FunLib.getPrefAndClearExpired(ByappsWebView.this.getContext(),"cookie").equals("")) {
                    params.put("Cookie", FunLib.getPrefAndClearExpired(ByappsWebView.this.getContext(), "cookie"));
                }
                return params;
            }
            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put( "app_id", "YOUR_APP_ID" );
                params.put( "app_uid", app_uid );
                params.put( "app_os", "android" );
                params.put( "app_lang", app_lang );
                params.put( "app_ver", FunLib.getAppVersion( ByappsWebView.this.getContext() ) );
                params.put( "mem_id", app_token );
                params.put( "mem_type", app_type );
                params.put( "op", app_op );
                params.put( "ridx", app_ridx );
                params.put("byapps_core_ver", "6.0.22");
                return params;
            }
        };
        NetworkManager.getInstance( getContext() ).getRequestQueue().add( stringRequest );
    }


    // Asks the user to sign in. Yes redirects to login with "reload", No only clears
    // isBackEnabled, and both close the dialog.
    private void registerByapps() {
        // A new dialog replaces firstDialog on every call.
        firstDialog = new CustomDialog(
                getContext(),
                getContext().getString(StringResources.appName),
                String.format(getContext().getString(StringResources.confirmMessage), getContext().getString(StringResources.appName)),
                Gravity.CENTER,
                getContext().getString(android.R.string.yes),
                getContext().getString(android.R.string.no),
                new View.OnClickListener() {
                    @Override
                    public void onClick (View v){
                        // yes 클릭 시
                        redirectToLogin( "reload" );
                        firstDialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick (View v){
                        // no 클릭 시
                        isBackEnabled = false;
                        firstDialog.dismiss();
                    }
                }
        );
        firstDialog.show();
    }

    // Opens one chooser offering the gallery plus photo and video capture, with request code 2.
    // Both capture files are created up front in a Pictures subfolder named after the app, and
    // handleActivityResult removes whichever stays empty.
    private void openFileChooser(boolean camera) {
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getContext().getString(StringResources.appName));
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // The millisecond timestamp gives each capture its own file name.
        cacheFile = new File( storageDir, "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        Uri file = null;
        // From Android N, file Uris may not leave the app, so the photo target is shared through
        // the FileProvider authority named after the package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String packname = getContext().getApplicationContext().getPackageName();
            file = FileProvider.getUriForFile(getContext(), packname + ".fileprovider", cacheFile);
        } else {
            file = Uri.fromFile(cacheFile);
        }
        // Kept in fields so the capture target is still known when the chooser result comes back
        // with request code 2.
        pendingUri = file;
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, pendingUri);

        // The video target is a separate timestamped .mp4 in the same folder.
        videoFile = new File( storageDir,"MOV_" + String.valueOf(System.currentTimeMillis()) + ".mp4");
        Intent intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intentVideo.putExtra(MediaStore.EXTRA_OUTPUT, videoFile);

        Intent intentGallery = new Intent(Intent.ACTION_PICK);
        // Multiple selection in the gallery is allowed only when camera is true.
        if( camera ) {
            intentGallery.putExtra( Intent.EXTRA_ALLOW_MULTIPLE, true );
        }
        intentGallery.setType(MediaStore.Images.Media.CONTENT_TYPE);
        intentGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The gallery picker is the main chooser target; the two capture intents are added next to
        // it.
        Intent chooserIntent = Intent.createChooser(intentGallery, getContext().getString(StringResources.chooserTitle));
        // Photo and video capture are offered as extra choices beside the gallery picker.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{intentCamera,intentVideo});
        ((Activity)getContext()).startActivityForResult(chooserIntent, 2);
    }


    // Slides the tab menu for the direction in bottomMenuState and keeps contentHeight and the
    // refresh layout height in step with it. With the tab menu disabled it only hides the menu.
    private void animateTabMenu() {
        if(tabMenuEnabled) {
            // Refreshed on every call, even when no slide starts. It is bottomInset for "up",
            // otherwise bottomInset plus the menu height tabMenuHeight (inset 20 and menu 100 give 120).
            contentHeight = bottomMenuState.equals( "up" ) ? bottomInset : bottomInset + tabMenuHeight;

            boolean shouldAnimate = false;
            float fromY = 0f;
            float toY = 0f;
            // Captured here because the listener overwrites bottomMenuState with "move" at start,
            // and the end handler still needs the direction that finished.
            final String slideDir = bottomMenuState;

            // isPaused is true while the menu is hidden. "up" only slides in a hidden menu and
            // "down" only slides out a shown one, so repeating the same state does nothing.
            if (bottomMenuState.equals( "up" ) && isPaused) {
                fromY = bottomInset;
                toY = 0f;
                tabMenu.setTranslationY(toY);
                shouldAnimate = true;
            } else if (bottomMenuState.equals( "down" ) && !isPaused) {
                fromY = 0f;
                toY = tabMenuHeight;
                shouldAnimate = true;
            }

            if (shouldAnimate) {
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, fromY,
                        Animation.ABSOLUTE, toY
                );

                // "down" 애니메이션은 더 빠르게 실행되도록 duration 조정
                animation.setDuration(bottomMenuState.equals( "up" ) ? 500 : 300);

                // isPaused and visibility change as the slide starts. A "down" menu only becomes
                // GONE once the slide ends.
                if(bottomMenuState.equals( "up" )){
                    isPaused = false;
                    if(tabMenuEnabled) {
                        tabMenu.setVisibility(View.VISIBLE);
                    }
                }else if(bottomMenuState.equals( "down" )){
                    isPaused = true;
                    // Resizes the refresh layout to the contentHeight computed above, before the
                    // menu has finished sliding out.
                    adjustSwipeHeight();
                }

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // While the slide runs the state is "move", so neither branch above
                        // matches and repeated calls start no second animation. onAnimationEnd
                        // then restores slideDir.
                        bottomMenuState = "move";
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Restores the direction saved before the listener set "move", so the end
                        // handler acts on the slide that actually ran.
                        bottomMenuState = slideDir;
                        if( bottomMenuState.equals("up") ) {
                            adjustSwipeHeight();
                            tabMenu.getY();
                            tabMenu.clearAnimation();
                            tabMenu.requestLayout();
                        }else if( bottomMenuState.equals("down") ) {
                            tabMenu.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });

                tabMenu.startAnimation(animation);
            }
        }else{
            if (tabMenu != null) {
                tabMenu.setVisibility(View.GONE);
            }
        }
    }


    private void updateBadge(String unread, String target) {
        // matches() needs the whole string to be digits, so "07" stores 7, while "-1" and "5a"
        // fall through to the step checks and leave the count alone.
        Pattern intPattern = Pattern.compile("[0-9]+");
        Log.d( logTag , "key:" + unread + "/field:" + target);
        // A plain digit string sets the count outright. "add" and "down" step it by one, and
        // "down" is floored at 0, so a stored 0 stays 0. Any other value leaves the count as is,
        // but the main activity is still refreshed.
        if( unread.equals("") == false && intPattern.matcher(unread).matches() ) {
            // Each target keeps its own count under "badge_" plus the target name.
            PreferenceStore.putInt(getContext(), "badge_" + target, Integer.parseInt(unread));
        }else{
            if( unread.equals( "add" ) ) {
                int value = PreferenceStore.getInt(getContext(), "badge_" + target, 0) + 1;
                PreferenceStore.putInt(getContext(), "badge_" + target, value);
            }else if( unread.equals( "down" ) ) {
                int value = PreferenceStore.getInt(getContext(), "badge_" + target, 0) - 1;
                if (value < 0) {
                    value = 0;
                }
                PreferenceStore.putInt(getContext(), "badge_" + target, value);
            }
        }
        refreshMainActivity( false );
    }


    private void showMessage(String msg, boolean first) {
        // A popup opens only if no dialog is on screen. A second popup message arriving while one
        // shows falls back to a toast.
        if( first && (dialog == null || dialog != null && !dialog.isShowing()) ) {
            dialog = new CustomDialog(
                    getContext(),
                    getContext().getString(StringResources.appName),
                    msg,
                    "",
                    Gravity.CENTER,
                    getContext().getString(android.R.string.yes),
                    new View.OnClickListener() {
                        @Override
                        public void onClick (View v){
                            // yes 클릭 시
                            dialog.dismiss();
                        }
                    }
            );
            dialog.show();
        }else{
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }


	private void dispatchApiCall(String apiCall){
		// Starts as a one-element array so the checks below read paramList[0] safely even when the
		// command is empty; each branch tests length before reading a parameter.
		String[] paramList={""};
		String param="";

		// 解码 JS 调用 URL
		String urldata = Uri.decode(apiCall);
		if (ByappsApplication.debugEnabled) Log.i(logTag, "byapps_api_call = " + urldata);
		// Only the scheme is stripped, so prefixed commands from onTabMenuClick or onCreateWindow
		// pass through unchanged.
		String command = urldata.replaceFirst("byapps:\\/\\/", "");
		if (!command.equals("")) {
			if (command.indexOf("?") > -1) {
				paramList = new String[]{command.substring(0, command.indexOf("?")), command.substring(command.indexOf("?") + 1)};
			} else {
				paramList = new String[]{command};
			}
		}
		// 页面加载完成
		if (paramList[0].equals("loaded")){
			// The page reports it has finished loading; see onPageResumed.
			onPageResumed();
		}

		// 独立网页 Facebook 登录
		else if (paramList[0].equals("independentFacebookLogin")){
			// Opens the parameter in a Custom Tab. A parameter that does not contain the home URL
			// is treated as a path and appended to it.
			if (paramList.length > 1 && !paramList[1].equals("")) {
				Log.d("paramurlr>>",paramList[1]);
				final CustomTabsIntent facebookLogin = new CustomTabsIntent.Builder().build();
				if(paramList[1].indexOf(FunLib.getHomeUrl(appContext)) == -1){
					facebookLogin.launchUrl(appContext, Uri.parse(FunLib.getHomeUrl(appContext)+paramList[1]));
					Log.d("paramurlr>>", "" + Uri.parse(FunLib.getHomeUrl(appContext) + paramList[1]));
				}else{
					facebookLogin.launchUrl(appContext, Uri.parse(paramList[1]));
				}
			}
		}else if (paramList[0].equals("cafe24FacebookLogin")){
			// Here the parameter is opened in a Custom Tab exactly as given.
			if (paramList.length > 1 && !paramList[1].equals("")) {
				Log.d("paramurlr>>",paramList[1]);
				final CustomTabsIntent facebookLogin = new CustomTabsIntent.Builder().build();
				facebookLogin.launchUrl(getContext(), Uri.parse(paramList[1]));
			}
		}

		else if (paramList[0].equals("windowClose")){
			// The parameter, if any, is loaded into this view after the popup closes.
			if (paramList.length > 1 && paramList[1] != null) param = paramList[1];
			closePopup(param);
		}

		else if (paramList[0].equals("showSettings")){
			openSettings();
		}

		else if (paramList[0].equals("shareUrl")){
			shareCurrentPage();
		}

		else if (paramList[0].equals("useragentBlock")){
			// Replaces the user agent with a fixed older mobile string until setUserAgent next
			// runs.
			webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");
		}

		else if (paramList[0].equals("useragentSet")){
			String homeurl = PreferenceStore.getString(getContext(),"homeurl","");
			if (homeurl.equals("")) homeurl = FunLib.getHomeUrl(getContext());
			String domain = FunLib.getCookieDomain(homeurl);
			String cookieExpiresDate = FunLib.cookieExpiresDate(604800);	// 604800 秒 = 一周
			// Stores the current user agent in a byapps_agent cookie on the home cookie domain and
			// flushes it to disk.
			CookieManager.getInstance().setCookie(domain, "byapps_agent=" + webView.getSettings().getUserAgentString() + "; expires=" + cookieExpiresDate);
			CookieManager.getInstance().flush();
		}

		else if (paramList[0].equals("loginCert")){
			// loginCert keeps the retry count, while autoLoginCert below resets it first.
			if (paramList.length > 1 && !paramList[1].equals("")) { loginFromJson(paramList[1]); }
		}

		else if (paramList[0].equals("autoLoginCert")){
			if (paramList.length > 1 && !paramList[1].equals("")) {
				loginRetries = 0;
				loginFromJson(paramList[1]);
			}
		}

		else if (paramList[0].equals("autoLogin")){
			// Values 0 through 5 pass, so a page that keeps asking gets six shop login attempts
			// and then nothing until the count is reset.
			if (loginRetries <= 5) {
				loginRetries++;
				((MainActivity) MainActivity.appContext).loginShop();
			}
		}

		else if (paramList[0].equals("cafe24ECNUM")){
			if (paramList.length > 1 && !paramList[1].equals("")) {
				// Passes the parameter to updateMemberType, which accepts a single digit from 1 to
				// 9.
				updateMemberType(paramList[1]);
			}
		}

		else if (paramList[0].equals("saveName")){
			if (paramList.length > 1 && !paramList[1].equals("")) {
				try {
					// Decoded again before storing, so an encoded name is saved as plain text.
					paramList[1] = URLDecoder.decode(paramList[1], "utf-8");
					PreferenceStore.putString(getContext(),"userName",paramList[1]);
				} catch (UnsupportedEncodingException e) {}
			}
		}

		else if (paramList[0].equals("pushAgree")){
			showPushDialog();
		}

		else if (paramList[0].equals("pushAgreeNo")){
			// Records the refusal date, turns push off and reports state "0".
			String date = FunLib.getDateString();
			PreferenceStore.putString(getContext(),"pushAgreeCheckDate", date);
			PreferenceStore.putBoolean(getContext(), "pushEnable", false);
			((MainActivity) MainActivity.appContext).sendPushState("", "0");
		}

		else if (paramList[0].equals("pushAgreeYes")){
			String date = FunLib.getDateString();
			// Consent is stored only while the message channel is enabled; otherwise system
			// settings open and nothing is stored.
			if (FunLib.areChannelNotificationsEnabled(getContext(), "message")) {
				PreferenceStore.putString(getContext(),"pushAgreeCheckDate", date);
				PreferenceStore.putBoolean(getContext(), "pushEnable", true);
				PreferenceStore.putBoolean(getContext(), "ps1", true);
				PreferenceStore.putBoolean(getContext(), "ps2", true);
				PreferenceStore.putBoolean(getContext(), "ps4", true);
				((MainActivity) MainActivity.appContext).sendPushState("", "1");
			}else{
				// 通知被关闭时打开系统通知设置
				Intent settingsIntent;
				// Before Android O the app details screen opens through a package: Uri; from O the
				// app notification settings open with the package as an extra.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
					settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					settingsIntent.setData(Uri.parse("package:" + getContext().getPackageName()));
				}else{
					settingsIntent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
					settingsIntent.putExtra("android.provider.extra.APP_PACKAGE", getContext().getPackageName());
				}
				getContext().startActivity(settingsIntent);
			}
		}

		else if (paramList[0].equals("retargetAgree")){
			showRetargetDialog();
		}

		else if (paramList[0].equals("checkAppPoint")){
			// The parameter becomes the point mode passed to handleAttend, "attend" when absent.
			String attend = "";
			if (paramList.length > 1 && !paramList[1].equals("")) { attend = paramList[1]; }
			handleAttend(attend);
		}

		else if (paramList[0].equals("appPointList")){
			openRewardList();
		}

		else if (paramList[0].equals("goMain")){
			// Inside a WebviewActivity, it is closed, along with SettingsActivity when it was
			// opened from settings, and the main activity then handles the parameter URL.
			if (getContext().getClass().getSimpleName().equals("WebviewActivity")){
				if (fromSettings){
					((SettingsActivity) SettingsActivity.appContext).finish();
				}
				closeWebviewActivity();
			}
			if (paramList.length > 1 && !paramList[1].equals("")) { ((MainActivity) MainActivity.appContext).handleUrl(paramList[1]); }
		}

		else if (paramList[0].equals("appPopup")){
			// The parameter opens in a slide-up WebviewActivity without bars.
			if (paramList.length > 1 && !paramList[1].equals("")) { openWebviewUp(paramList[1]); }
		}

		else if (paramList[0].equals("appBanner")) {
			if(paramList.length > 1 && !paramList[1].equals("")) {
				// The parameter is "link|image". For example "p|i" passes "p" as openurl and "i"
				// as imgurl. Any other number of parts, or a dismissal stored for the current
				// date, shows nothing.
				String notday = PreferenceStore.getString(getContext(), "notToday", "");
				String[] imgUrl = paramList[1].split(Pattern.quote("|"));
				if (imgUrl.length == 2 && !notday.equals(FunLib.getDateString())) {
					Intent popBannerRollingActivity = new Intent(getContext(), PopBannerRollingActivity.class);
					popBannerRollingActivity.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					popBannerRollingActivity.putExtra("openidx", "");
					popBannerRollingActivity.putExtra("openurl", imgUrl[0]);
					popBannerRollingActivity.putExtra("imgurl", imgUrl[1]);
					popBannerRollingActivity.putExtra("apiurl", "");

					getContext().startActivity(popBannerRollingActivity);
				}
			}
		}

		else if (paramList[0].equals("soundstate")){
			if (ShoppingLive2.activeContext != null) {
				boolean soundstate = false;
				if (paramList.length > 1) {
					// "Y" turns sound on, and any other value, or no parameter at all, turns it
					// off. Nothing happens unless a ShoppingLive2 is running.
					soundstate = paramList[1].equals("Y");
					((ShoppingLive2) ShoppingLive2.activeContext).updateSoundState(soundstate);
				}else{
					((ShoppingLive2) ShoppingLive2.activeContext).updateSoundState(false);
				}

			}
		}

		else if (urldata.contains("naverexception")){
			// Matched anywhere in the decoded command, not by name. The prefix is removed and the
			// rest opens in ShoppingLive2, after any running ShoppingLive2 is finished.
			String openurl = urldata.replace("naverexception/", "");
			if (ShoppingLive2.activeContext != null) ((ShoppingLive2) ShoppingLive2.activeContext).finish();
			openLivePlayer(ShoppingLive2.class, openurl);
		}

		else if (urldata.startsWith("naverlive/")){
			// The prefix is removed and the rest opens in ShoppingLive, after any running
			// ShoppingLive is finished.
			String openurl = urldata.replace("naverlive/", "");
			if (ShoppingLive.activeContext != null) ((ShoppingLive) ShoppingLive.activeContext).finish();
			openLivePlayer(ShoppingLive.class, openurl);
		}

		else if (paramList[0].equals("appointReset")){
			// Only a plain digit string overwrites the stored point balance; anything else is
			// ignored.
			Pattern p = Pattern.compile("[0-9]+");
			if (paramList.length > 1 && !paramList[1].equals("") && p.matcher(paramList[1]).matches()) {
				PreferenceStore.putInt(getContext(),"apppoint", Integer.parseInt(paramList[1]));
			}
		}

		else if (paramList[0].equals("getAppPoint") && paramList.length > 1){
			// The parameter names a page function that receives the balance, so "getAppPoint?cb"
			// runs "cb(120);" when 120 is stored.
			int apppoint = PreferenceStore.getInt(getContext(),"apppoint", 0);
			String script = paramList[1] + "(" + apppoint + ");";
			runScript(script);
		}

		else if (paramList[0].equals("setAppPoint")){
			Pattern p = Pattern.compile("[0-9]+");
			// Digits only; setAppPoint then asks the member to sign in or sends the event to the
			// server.
			if (paramList.length > 1 && !paramList[1].equals("") && p.matcher(paramList[1]).matches()) {
				setAppPoint(paramList[1]);
			}
		}

		else if (paramList[0].equals("window")){
			// Opens a WebviewActivity without a top bar but with the bottom menu.
			if (paramList.length > 1 && !paramList[1].equals("")) { startWebviewActivity(paramList[1],"",false,"side",false,true,false); }
		}

		else if (paramList[0].equals("safari")){
			if (paramList.length > 1 && !paramList[1].equals("")) {
				// Hands the parameter to whatever app handles ACTION_VIEW for it, outside this
				// WebView.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paramList[1]));
				getContext().startActivity(intent);
			}
		}

		else if (paramList[0].equals("shopCoupon")){
			// The coupon, news and push feeds open through openUrl, so each lands in a new
			// WebviewActivity.
			openUrl(AppConfig.serverUrl + "/API6.0/app_coupon.php", getContext().getString(StringResources.couponTitle));
		}

		else if (paramList[0].equals("shopNews")){
			openUrl(AppConfig.serverUrl + "/API6.0/news_feed.php", "");
		}

		else if (paramList[0].equals("shopPush")){
			openUrl(AppConfig.serverUrl + "/API6.0/push_feed.php", "");
		}

		else if (paramList[0].equals("shopStat")){
			// Forwards raw statistic JSON to shopStat.
			if (paramList.length > 1 && !paramList[1].equals("")) shopStat(paramList[1]);
		}

		else if (paramList[0].equals("prdNo")){
			// Keeps the product number for the next shopOrder command.
			if (paramList.length > 1 && !paramList[1].equals("")) popupFinishUrl = paramList[1];
		}

		else if (paramList[0].equals("orderSet")){
			if (paramList.length > 1 && !paramList[1].equals("")) {
				// The parameter is "path|key", and both halves must be non-empty to replace the
				// order detection settings.
				String[] orderArr = paramList[1].split(Pattern.quote("|"));
				if (orderArr.length == 2 && !orderArr[0].equals("") && !orderArr[1].equals("")) {
					orderResultPath = orderArr[0];
					orderIdKey = orderArr[1];
				}
			}
		}

		else if (paramList[0].equals("shopOrder")){
			if (!popupFinishUrl.equals("")) {
				// Builds {"op":"order","prdno":"<n>" plus the parameter as extra raw members, so
				// after prdNo?123 the command shopOrder?"qty":"2" sends
				// {"op":"order","prdno":"123","qty":"2"}.
				String jsonData = "{\"op\":\"order\",\"prdno\":\"" + popupFinishUrl + "\"";
				if (paramList.length > 1 && !paramList[1].equals("null")) jsonData += "," + paramList[1];
				jsonData += "}";
				// Cleared before sending, so a repeated shopOrder without a new prdNo sends
				// nothing.
				popupFinishUrl = "";
				shopStat(jsonData);
			}
		}

		else if (paramList[0].equals("viewImage")){	// 查看图片模式
			if (paramList.length > 1 && !paramList[1].equals("")) {
				// The image URL opens in a full-screen zoomable viewer.
				Intent intent = new Intent(getContext(),TouchImageViewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("imgurl",paramList[1]);
				getContext().startActivity(intent);
			}
		}

		else if (paramList[0].equals("fileChooser")){
			// The page chooses what to pick through the parameter; the result returns to
			// FileChooser through request code 10002.
			if (paramList.length > 1 && !paramList[1].equals("")) FileChooser.getInstance(activity, webView).open(paramList[1]);
		}

		else if (paramList[0].equals("getUId")){
			// The parameter names the page function that receives the user info.
			if (paramList.length > 1 && !paramList[1].equals("")) { injectUserInfo(paramList[1]); }
		}

		else if (paramList[0].equals("getDeviceId")){  // 返回DeviceId给js
			if (paramList.length > 1 && !paramList[1].equals("")) {
				// Returns the device id to the named function, with the same gate as
				// injectUserInfo.
				String uid = PreferenceStore.getString(getContext(), "app_uid", "");
				String needScript = PreferenceStore.getString(getContext(),"script_api","N");
				if(needScript.equals("Y") || webView.getUrl().startsWith(AppConfig.serverUrl)) {
					String script = paramList[1] + "('" + uid + "');";
					runScript(script);
				}
			}
		}

		else if (paramList[0].equals("getDeviceInfo")){  // 返回DeviceInfo给js
			if (paramList.length > 1 && !paramList[1].equals("")) {
				String uid = PreferenceStore.getString(getContext(),"app_uid", "");
				String gaid = PreferenceStore.getString(getContext(),"app_gaid", "");
				String needScript = PreferenceStore.getString(getContext(),"script_api","N");
				String adidPrevent = PreferenceStore.getString(getContext(),"adid_prevent","N");
				// The advertising id is blanked when adid_prevent is "Y".
				if(adidPrevent.equals("Y")) gaid = "";
				if(needScript.equals("Y") || webView.getUrl().startsWith(AppConfig.serverUrl)) {
					String script = paramList[1] + "('" + uid + "','" + gaid + "');";
					runScript(script);
				}
			}
		}

		else if (paramList[0].equals("getAirbridge")){  // 返回 Airbridge 用设备信息
			if (paramList.length > 1 && !paramList[1].equals("")) {
				// Returns OS name, OS release and device model with no script_api or host gate.
				String release = String.valueOf(Build.VERSION.RELEASE);
				String device = Build.MODEL;
				String os = "Android";

				String script = paramList[1] + "('" + os + "','" + release + "','" + device + "');";
				runScript(script);
			}
		}

		else if (paramList[0].equals("getPackageInfo")){  // 返回包名(패키지이름)
			if (paramList.length > 1 && !paramList[1].equals("")) {
				// Returns this app's package name under the usual gate.
				String needScript = PreferenceStore.getString(getContext(),"script_api","N");
				String  packageName = getContext().getPackageName();
				if(needScript.equals("Y") || webView.getUrl().startsWith(AppConfig.serverUrl)) {
					String script = paramList[1] + "('" + packageName + "');";
					runScript(script);
				}
			}
		}

		else if (paramList[0].equals("isPushEnable")){  // 返回是否允许push(푸시알림 허용여부)
			if (paramList.length > 1 && !paramList[1].equals("")) {
				String needScript = PreferenceStore.getString(getContext(),"script_api","N");
				if(needScript.equals("Y") || webView.getUrl().startsWith(AppConfig.serverUrl)) {
					// Both flags are re-checked against their notification channels before they
					// are reported.
					boolean newsEnabled = PreferenceStore.getBoolean(getContext(), "pushEnable", false);
					boolean retargetEnabled = PreferenceStore.getBoolean(getContext(), "ps_retarget", false);
					// 还需系统通知渠道开启
					if(newsEnabled) newsEnabled =  FunLib.areChannelNotificationsEnabled(getContext(), "message");
					if(retargetEnabled) retargetEnabled =  FunLib.areChannelNotificationsEnabled(getContext(), "retarget");
					String script = paramList[1] + "(" + newsEnabled +"," + retargetEnabled + ");";
					runScript(script);
				}
			}
		}

		else if (paramList[0].equals("checkNewMessage")){  // 返回未读消息数
			if (paramList.length > 1 && !paramList[1].equals("")) {
				// Reports the stored news and push badge counts, news first.
				int badgeNews = PreferenceStore.getInt(getContext(), "badge_news", 0);
				int badgePush = PreferenceStore.getInt(getContext(), "badge_push", 0);
				String script = paramList[1] + "(" + badgeNews + "," + badgePush + ");";
				runScript(script);
			}
		}

		else if (paramList[0].equals("checkUpdate")){  // 返回当前版本和最新版本
			if (paramList.length > 1 && !paramList[1].equals("")) {
				// Reports the running app version and the stored update version, in that order.
				String updatever = PreferenceStore.getString(getContext(),"updatever","1.0");
				String appver = FunLib.getAppVersion(getContext());
				String script = paramList[1] + "('" + appver + "','" + updatever + "');";
				runScript(script);
			}
		}

		else if (paramList[0].equals("hideBottomMenu")){  // 隐藏底部菜单
			// With the menu disabled it is only hidden. Otherwise a "down" slide starts unless the
			// state is already "down" and the menu is no longer visible.
			if (!tabMenuEnabled) tabMenu.setVisibility(View.GONE);
			else {
				if (!bottomMenuState.equals("down") || tabMenu.getVisibility() == View.VISIBLE) {
					bottomMenuState = "down";
					animateTabMenu();
				}
			}
		}

		else if (paramList[0].equals("showBottomMenu")){ // 显示底部菜单
			if (tabMenuEnabled) {
				// Starts an "up" slide unless the state is already "up" and the menu is visible.
				if (!bottomMenuState.equals("up") || tabMenu.getVisibility() != View.VISIBLE) {
					bottomMenuState = "up";
					animateTabMenu();
				}
			}
		}

		else if (paramList[0].equals("isBottomMenuOn")){ // 返回底部菜单是否启用
			if (paramList.length > 1 && !paramList[1].equals("")) {
				// Answers true or false depending on whether the tab menu is enabled.
				String menuOn = "false";
				if (tabMenuEnabled) menuOn = "true";
				String script = paramList[1] + "(" + menuOn + ");";
				runScript(script);
			}
		}

		else if (paramList[0].equals("tabstyle")){
			if (paramList.length > 1 && !paramList[1].equals("")) {
				// Passes the style string straight to the tab menu.
				setTabMenuStyle(paramList[1]);
			}
		}

		else if (paramList[0].equals("popAction")){	// 弹出窗
			if (paramList.length > 1 && !paramList[1].equals("")) {
				try { Log.d(logTag,"ffffffffffffffffff:"+ URLDecoder.decode(paramList[1],"utf-8")); }
				catch (UnsupportedEncodingException e) { e.printStackTrace(); }

				// The JSON is passed still encoded; showPopup decodes it.
				showPopup(paramList[1]);
			}
		}

		else if (paramList[0].equals("popClose")){	// 关闭弹出窗
			if (paramList.length > 1 && !paramList[1].equals("")) {
				// The parameter is the banner id given in the popup JSON.
				removeBanner(paramList[1]);
			}
		}

		else if (paramList[0].equals("badgeNews")){  // 更新徽章数
			// Each badge command hands its parameter to updateBadge under a fixed target name.
			if (paramList.length > 1 && !paramList[1].equals("")) { updateBadge(paramList[1],"news"); }
		}

		else if (paramList[0].equals("badgePush")){
			if (paramList.length > 1 && !paramList[1].equals("")) { updateBadge(paramList[1],"push"); }
		}

		else if (paramList[0].equals("badgeCart")){
			if (paramList.length > 1 && !paramList[1].equals("")) { updateBadge(paramList[1],"cart"); }
		}

		else if (paramList[0].equals("badgeCoupon")){
			if (paramList.length > 1 && !paramList[1].equals("")) { updateBadge(paramList[1],"coupon"); }
		}

		else if (paramList[0].equals("badgeViewed")){
			if (paramList.length > 1 && !paramList[1].equals("")) { updateBadge(paramList[1],"viewed"); }
		}

		else if (paramList[0].equals("shopLogin")){  //  shopLogin 页面触发登录
			// The login screen returns to "reload" unless the page names another target.
			String reload = "reload";
			if (paramList.length > 1 && !paramList[1].equals("")) { reload = paramList[1]; }
			redirectToLogin(reload);
		}

		else if (paramList[0].equals("shopLogout")){  //  shopLogout 页面触发注销
			// Removes stored login data only; cookies in the WebView are left alone.
			clearLoginData();
		}

		else if (paramList[0].equals("setProductItem")){  // 设置商品详情页面的商品信息
			// The product JSON is added to the retarget list as it is.
			if (paramList.length > 1 && !paramList[1].equals("")) { setProductJsonData(paramList[1]); }
		}

		else if(paramList[0].equals("title")){  // 页面代码给安卓输出 title
			if (paramList.length > 1 && !paramList[1].equals("")) {
				// Only a WebviewActivity has a title bar to update.
				if (getContext().getClass().getSimpleName().equals("WebviewActivity")){
					((WebviewActivity)WebviewActivity.appContext).setTitleText(paramList[1]);
				}
			}
		}

		else if(paramList[0].equals("showMsg")){
			if (paramList.length > 1 && !paramList[1].equals("")) {
				String message = paramList[1];
				try {
					// Decoded once more, then shown as a toast, never as a popup.
					message = URLDecoder.decode(message,"utf-8");
				} catch (UnsupportedEncodingException e) { }
				showMessage(message,false);
			}
		}

		else if(paramList[0].equals("openApi")){  //  页面代码指示安卓API调用要求
			// See barsQCommand.
			if (paramList.length > 1 && !paramList[1].equals("")) { barsQCommand(paramList[1]); }
		}

		else if(paramList[0].equals("clearCache")){  // 清理缓存
			// Same clearing as the reload tab, followed by a toast and no reload.
			webView.clearCache(true);
			deleteRecursively(null);
			Toast.makeText(getContext(), getContext().getString(StringResources.cacheCleared), Toast.LENGTH_SHORT).show();
		}

		else if (paramList[0].equals("finish")){  //  页面代码指示关闭Activity
			closeWebviewActivity();
		}

		else if (paramList[0].equals("deBug")){  //  디버깅 모드를 설정한다.
			// Turns on remote debugging for every WebView in the process.
			WebView.setWebContentsDebuggingEnabled(true);
			Toast.makeText(getContext(), "Debugging Enabled", Toast.LENGTH_SHORT).show();
		}

		else if (paramList[0].equals("deWebview")){
			// With true, the user agent keeps its WebView markers and only gains the app tags it
			// lacks; the named function is then called with no arguments.
			setUserAgent(true);
			if (paramList.length > 1 && !paramList[1].equals("")) {
				String script = paramList[1] + "();";
				runScript(script);
			}
		}

		else if (paramList[0].equals("setLocale")){  //  语言调整api
			String lang ="";
			if (paramList.length > 1 && !paramList[1].equals("")) {
				lang = paramList[1];
				// Only these six language codes are passed to FunLib.changeLanguage; any other
				// value is ignored.
				if ((lang.equals("ko")) || (lang.equals("en")) || (lang.equals("zh")) || (lang.equals("tw")) || (lang.equals("ja")) || (lang.equals("vi"))){
					FunLib.changeLanguage(getContext(),lang);
				}
			}
		}

		else if (paramList[0].equals("closeAllActivity")){  //closeAll
			// The parameter, if any, is loaded in the main web view before all web view activities
			// are finished.
			if (paramList.length > 1 && !paramList[1].equals("")) { closeAllWebviews(paramList[1]); }
			else closeAllWebviews("");
		}

		else if (paramList[0].equals("unsetAlarm")){
			// Clears every pending retarget entry.
			FunLib.retargetPush.reset();
		}

		// 不支持的功能只提示
		else if (paramList[0].equals("setFavorite") || paramList[0].equals("customFavorite") || paramList[0].equals("setLockItem") || paramList[0].equals("unsetLockItem") || paramList[0].equals("appExpander") || paramList[0].equals("closeExpander") || paramList[0].equals("actionBanner") || paramList[0].equals("actionState") || paramList[0].equals("checkActionState") || paramList[0].equals("actionComplete")){
			// Each of these older commands only shows a not-supported toast.
			Toast.makeText(getContext(), getContext().getString(StringResources.notSupported), Toast.LENGTH_SHORT).show();
		}

		else if (paramList[0].equals("setAlarm")){
			Toast.makeText(getContext(), getContext().getString(StringResources.notSupported) + "(5.8)", Toast.LENGTH_SHORT).show();
		}
	}

	// The live broadcast (ShoppingLive2) and the live channel (ShoppingLive) open alike.
	private void openLivePlayer(Class<? extends Activity> player, String openurl) {
		// Both live players get the same extras and transition; only the class differs.
		Intent intent = new Intent(getContext(), player);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("isApi", false);
		intent.putExtra("isTopbar", false);
		intent.putExtra("title", "네이버");
		intent.putExtra("url", openurl);
		intent.putExtra("fromSettings", false);
		intent.putExtra("ani", "side");
		// The pipstatus preference is set to "N" before the player starts.
		PreferenceStore.putString(appContext, "pipstatus", "N");
		getContext().startActivity(intent);
		((Activity) getContext()).overridePendingTransition(AnimResources.enterAnim, AnimResources.exitAnim);
	}


    // Takes a URL-encoded JSON string with the optional keys typ, ico, id, bgc, txt, img and url.
    // If decoding or parsing fails, the keys read before the failure are kept and the rest stay at
    // their defaults ("pop", "alert" and empty strings).
    private void showPopup(String jsonStr) {
        String messageType = "pop", iconType = "alert", code = "", bgColor = "", title = "", imgPath = "", fullUrl = "";
        try {
            String json = URLDecoder.decode(jsonStr, "utf-8");
            JSONObject object = new JSONObject(json);

            if (object.has("typ")) {
                messageType = object.getString("typ");
            }
            if (object.has("ico")) {
                iconType = object.getString("ico");
            }
            if (object.has("id")) {
                code = object.getString("id");
            }
            if (object.has("bgc")) {
                bgColor = object.getString("bgc");
            }
            if (object.has("txt")) {
                title = object.getString("txt");
            }
            if (object.has("img")) {
                imgPath = object.getString("img");
            }
            if (object.has("url")) {
                fullUrl = object.getString("url");
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A fresh layout is built on every call; it is filled below, added to bannerContainer and
        // then animated.
        final RelativeLayout popupLayout = new RelativeLayout(getContext());

        // A banner with an id first removes any banner with the same id, so showing it again
        // replaces the old one. The tag "ban" + id is what it is found by later.
        if (!code.equals("") && messageType.equals("banner")) {
            removeBanner(code);
            popupLayout.setTag("ban" + code);
        }

        // Only "pop" popups scale in and are removed when the animation ends. Every other type
        // slides vertically and stays until it is closed.
        final boolean dimBackground = messageType.equals("pop");
        final boolean cartPopup = iconType.equals("cart");

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (messageType.equals("pop")) {
            // A cart or like popup only gets content when its custom preference is "on". Otherwise
            // an empty layout is added and animated.
            if (iconType.equals("cart") && PreferenceStore.getString(getContext(), "pop_cart_custom", "off").equals("on")) {
                String cartBackground = PreferenceStore.getString(getContext(), "cart_bg", "#dd0000");

                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                popupLayout.setGravity(Gravity.CENTER);
                popupLayout.setLayoutParams(layoutParams);
                // The pop layout is a 100 dp square centred in the container, and the icon inside
                // it is 48 dp.
                popupLayout.getLayoutParams().width = popupLayout.getLayoutParams().height = FunLib.dpToPx(getContext(), 100);
                popupLayout.setBackgroundResource(DrawableResources.popupBackground);
                // An unparsable colour string is ignored, so the resource background keeps its own
                // colour.
                if (!cartBackground.equals("")) {
                    try {
                        GradientDrawable drawable = (GradientDrawable) popupLayout.getBackground();
                        drawable.setColor(Color.parseColor(cartBackground));
                    } catch (Exception ignored) {
                    }
                }

                View view = null;
                if (PreferenceStore.getString(getContext(), "cart_img", "default").equals("default") || PreferenceStore.getString(getContext(), "cart_img", "default").equals("")) {
                    // The suffix follows the background: "_w" for a light colour, "_b" otherwise.
                    // If no drawable has that name, getIdentifier returns 0 and the view is left
                    // without a background.
                    int cartResId = getContext().getResources().getIdentifier("pop_" + iconType + (FunLib.isLightColor(cartBackground) ? "_w" : "_b"), "drawable", getContext().getPackageName());
                    view = new ImageView(getContext());

                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    view.setLayoutParams(layoutParams);
                    view.getLayoutParams().width = view.getLayoutParams().height = FunLib.dpToPx(getContext(), 48);
                    view.setBackgroundResource(cartResId);
                } else {
                    // Any value other than "default" or empty selects a remote icon named from the
                    // stored value and the same light/dark suffix.
                    String imgUrl = "https://cdn.builder.example/cart_icon/shop/cart_" + PreferenceStore.getString(getContext(), "cart_img", "default") + (FunLib.isLightColor(cartBackground) ? "_w" : "_b") + ".png";

                    view = new NetworkImageView(getContext());

                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    view.setLayoutParams(layoutParams);
                    view.getLayoutParams().width = view.getLayoutParams().height = FunLib.dpToPx(getContext(), 48);
                    // The shared NetworkManager image loader fetches the remote icon into the
                    // NetworkImageView.
                    imageLoader = NetworkManager.getInstance(getContext()).getImageLoader();
                    ((NetworkImageView) view).setImageUrl(imgUrl, imageLoader);
                }

                popupLayout.addView(view);
            } else if (iconType.equals("like") && PreferenceStore.getString(getContext(), "pop_wish_custom", "off").equals("on")) {
                String likeBackground = PreferenceStore.getString(getContext(), "wish_bg", "#dd0000");

                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                popupLayout.setGravity(Gravity.CENTER);
                popupLayout.setLayoutParams(layoutParams);
                popupLayout.getLayoutParams().width = popupLayout.getLayoutParams().height = FunLib.dpToPx(getContext(), 100);
                // Same layout and colour handling as the cart popup, but with the wish
                // preferences.
                popupLayout.setBackgroundResource(DrawableResources.popupBackground);
                if (!likeBackground.equals("")) {
                    try {
                        GradientDrawable drawable = (GradientDrawable) popupLayout.getBackground();
                        drawable.setColor(Color.parseColor(likeBackground));
                    } catch (Exception ignored) {
                    }
                }

                View view = null;
                if (PreferenceStore.getString(getContext(), "wish_img", "default").equals("default") || PreferenceStore.getString(getContext(), "wish_img", "default").equals("")) {
                    // Same rule as the cart icon, but the drawable name is fixed to "pop_wish"
                    // instead of using iconType.
                    int cartResId = getContext().getResources().getIdentifier("pop_wish" + (FunLib.isLightColor(likeBackground) ? "_w" : "_b"), "drawable", getContext().getPackageName());
                    view = new ImageView(getContext());

                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    view.setLayoutParams(layoutParams);
                    view.getLayoutParams().width = view.getLayoutParams().height = FunLib.dpToPx(getContext(), 48);
                    view.setBackgroundResource(cartResId);
                } else {
                    String imgUrl = "https://cdn.builder.example/wish_icon/shop/wish_" + PreferenceStore.getString(getContext(), "wish_img", "default") + (FunLib.isLightColor(likeBackground) ? "_w" : "_b") + ".png";

                    view = new NetworkImageView(getContext());

                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    view.setLayoutParams(layoutParams);
                    view.getLayoutParams().width = view.getLayoutParams().height = FunLib.dpToPx(getContext(), 48);
                    imageLoader = NetworkManager.getInstance(getContext()).getImageLoader();
                    ((NetworkImageView) view).setImageUrl(imgUrl, imageLoader);
                }

                popupLayout.addView(view);
            }
        } else if (messageType.equals("banner")) {
            // MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so these rules are
            // switched on.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Sizes are in dp and become pixels through dpToPx. The banner is 216 x 105 dp and
            // sits 65 dp above the bottom.
            layoutParams.setMargins(0, 0, 0, FunLib.dpToPx(getContext(), 65));
            popupLayout.setLayoutParams(layoutParams);
            popupLayout.getLayoutParams().width = FunLib.dpToPx(getContext(), 216);
            popupLayout.getLayoutParams().height = FunLib.dpToPx(getContext(), 105);
            popupLayout.setBackgroundResource(DrawableResources.bannerBackground);
            popupLayout.setClickable(true);
            if (!bgColor.equals("")) {
                try {
                    GradientDrawable drawable = (GradientDrawable) popupLayout.getBackground();
                    drawable.setColor(Color.parseColor(bgColor));
                } catch (Exception ignored) {
                }
            }

            View view = null;
            // An image takes precedence over text. If both img and txt are empty, the banner shows
            // only its close button.
            if (!imgPath.equals("")) {
                view = new NetworkImageView(getContext());
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layoutParams);
                view.getLayoutParams().width = FunLib.dpToPx(getContext(), 216);
                view.getLayoutParams().height = FunLib.dpToPx(getContext(), 105);
                popupLayout.addView(view);
                ImageLoader imageLoader = NetworkManager.getInstance(getContext()).getImageLoader();
                // The listener sets bannerPlaceholder while the image loads and bannerError on
                // failure; setImageUrl then binds the same URL to the view.
                ImageLoader.ImageListener listener = ImageLoader.getImageListener((NetworkImageView) view, DrawableResources.bannerPlaceholder, DrawableResources.bannerError);
                imageLoader.get(imgPath, listener);
                ((NetworkImageView) view).setImageUrl(imgPath, imageLoader);

                // The click target is only wired when a URL was given. A click loads that URL and
                // removes this banner.
                if (!fullUrl.equals("")) {
                    String url = fullUrl;
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callLoadUrl(ByappsWebView.this, url, "");
                            getWebContainer(ByappsWebView.this).removeView(popupLayout);
                        }
                    });
                }
            } else if (!title.equals("")) {
                String decodedTitle = title;
                try {
                    // The title is decoded a second time, after the whole JSON string was decoded
                    // once. If that fails, the once-decoded text is used.
                    decodedTitle = URLDecoder.decode(title, "utf-8");
                } catch (UnsupportedEncodingException ignored) {
                }

                view = new TextView(getContext());
                view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                ((TextView) view).setGravity(Gravity.CENTER);
                view.getLayoutParams().width = FunLib.dpToPx(getContext(), 216);
                view.getLayoutParams().height = FunLib.dpToPx(getContext(), 105);
                ((TextView) view).setLineSpacing(-20, 1);

                popupLayout.addView(view);
                ((TextView) view).setTextColor(FunLib.getColorCompat(getContext(), ColorResources.bannerText));
                ((TextView) view).setText(Html.fromHtml(decodedTitle));

                if (!fullUrl.equals("")) {
                    String url = fullUrl;
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callLoadUrl(ByappsWebView.this, url, "");
                            getWebContainer(ByappsWebView.this).removeView(popupLayout);
                        }
                    });
                }
            }

            ImageButton btn = new ImageButton(getContext());
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.LayoutParams.MATCH_PARENT);
            btn.setLayoutParams(layoutParams);
            // An 18 dp close button aligned to the top right removes this banner from
            // bannerContainer.
            btn.getLayoutParams().width = btn.getLayoutParams().height = FunLib.dpToPx(getContext(), 18);
            btn.setBackgroundResource(DrawableResources.bannerClose);

            popupLayout.addView(btn);
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getWebContainer(ByappsWebView.this).removeView(popupLayout);
                }
            });
        }

        // Added even when a pop popup has no content, so its animation and end handler still run.
        bannerContainer.addView(popupLayout);

        final AnimatorSet set = new AnimatorSet();
        ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(1, 0.8F);
        // For "pop" the value is used as a scale and bounces from 0.1 to 1. For a banner it is a
        // vertical translation in pixels, from 400 down to 1, so the banner bounces up into place.
        final ValueAnimator bounceAnimator = ValueAnimator.ofFloat(messageType.equals("banner") ? 400.0f : 0.1f, 1);
        // The scale effect and the banner slide share this 500 ms bounce.
        bounceAnimator.setDuration(500);
        bounceAnimator.setInterpolator(new BounceInterpolator());

        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();

                if (dimBackground) {
                    popupLayout.setScaleY(value);
                    popupLayout.setScaleX(value);
                } else {
                    popupLayout.setTranslationY(value);
                }
            }
        });

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (dimBackground) {
                    // 팝업 인 경우에만.. 이벤트 제거.
                    getWebContainer(ByappsWebView.this).removeView(popupLayout);
                }
                // After a cart popup finishes, the page is told that an item was added to the
                // cart.
                if (cartPopup) {
                    callUpdateBadge(ByappsWebView.this, "add", "cart");
                }
            }
        });
        set.play(bounceAnimator);
        // The shrink animator has no update listener, so it changes nothing on screen. It only
        // delays the end callback until after the bounce plus its own default duration.
        set.play(shrinkAnimator).after(bounceAnimator);
        set.start();
    }

    // Logged in means every "|"-separated fragment of the stored login cookie occurs in the
    // current cookie string. For example, with "a=1|b=2", both "a=1" and "b=2" must be present. An
    // empty stored value or an empty cookie always yields false.
    public boolean isLoggedIn() {
        String shopLoginCookie = PreferenceStore.getString(getContext(), "shop_login_cookie", "");
        if (shopLoginCookie.equals("")) shopLoginCookie = "";
        String cookie = getCookie();
        if (cookie != null && !cookie.equals("")) {
            if (!shopLoginCookie.equals("")) {
                String[] cookieStrings = shopLoginCookie.split(Pattern.quote("|"));

                int equalsCount = 0;
                for (int i = 0; i < cookieStrings.length; i++) {
                    if (cookie.contains(cookieStrings[i])) {
                        equalsCount++;
                    }
                }
                if (equalsCount == cookieStrings.length) {
                    return true;
                }
            }
        }
        return false;
    }

    // Refreshes the main activity's tab badges; MainActivity.appContext must hold a live
    // MainActivity.
    public void refreshMainActivity(boolean isLoggedIn) {
        ((MainActivity) MainActivity.appContext).refreshTabBadges();
    }

    // A null argument means the app cache directory. Only files are deleted; directories are
    // walked but left in place. If listFiles returns null (not a directory), the exception is
    // swallowed and nothing is deleted.
    public void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory == null) fileOrDirectory = getContext().getCacheDir();
        if (fileOrDirectory == null) return;

        File[] files = fileOrDirectory.listFiles();
        try {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        } catch (Exception ignore) {
        }
    }

    // Closes the popup window, or finishes a WebviewActivity that has none, without loading any
    // URL. onCloseWindow and the popup close button both end here.
    protected void reloadPage() {
        closePopup("");
    }

    // Any NameNotFoundException yields false. Package visibility rules on newer Android versions
    // can also make an installed package look absent.
    public boolean isPackageInstalled(String packageName) {
        try {
            getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Loads with no extra headers.
    public void loadPage(String url) {
        loadPageWithReferer(url, null);
    }

    // A null referer sends no extra headers. An empty referer falls back to AppConfig.serverUrl.
    public void loadPageWithReferer(String url, String referer) {
        Log.d(logTag, "loadFromBuilder:" + url);

        Map<String, String> extraHeaders = new HashMap<>();
        if (referer != null) {
            if (referer.equals("")) referer = AppConfig.serverUrl;

            if (referer.startsWith("https:")) {
                referer = referer.replaceFirst("https:", "");
            } else {
                referer = referer.replaceFirst("http:", "");
            }
            // This also overwrites the homeUrl field as a side effect.
            homeUrl = FunLib.getHomeUrl(getContext());
            String pageUrl = homeUrl;
            if (pageUrl.equals("")) pageUrl = webView.getUrl();

            // Falls back to the current page URL when no home URL is available.
            referer = (pageUrl.startsWith("https:") ? "https:" : "http:") + referer;
            extraHeaders.put("Referer", referer);
        }

        // An empty URL loads the home URL.
        if (url.equals("")) {
            url = FunLib.getHomeUrl(appContext);
        }
        // The header map is used only when a Referer was built.
        if (extraHeaders.size() > 0) {
            webView.loadUrl(url, extraHeaders);
        } else {
            webView.loadUrl(url);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(logTag, "requestCode:" + requestCode + "/resultCode:" + resultCode);
        // Codes 2001 and 2002 only act when the "message" channel is now enabled. Then they store
        // pushEnable, report state "1" and close the dialog or the loading and error layers. If
        // the channel is still disabled, nothing changes.
        if (requestCode == 2001) { // 푸시 설정 체크 다이얼로그
            if (FunLib.areChannelNotificationsEnabled(getContext(), "message")) {
                PreferenceStore.putBoolean(getContext(), "pushEnable", true);
                ((MainActivity) MainActivity.appContext).sendPushState("", "1");

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } else if (requestCode == 2002) { // 푸시 설정 체크 다이얼로그
            if (FunLib.areChannelNotificationsEnabled(getContext(), "message")) {
                PreferenceStore.putBoolean(getContext(), "pushEnable", true);
                ((MainActivity) MainActivity.appContext).sendPushState("", "1");

                if (loadingLayout != null && errorLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 1) {
            // Code 1 returns a single Uri, or null when cancelled or empty, then clears the
            // callback so it is answered only once.
            if (fileCallback == null) return;

            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        } else if (requestCode == 10002) {
            // A cancelled pick reaches FileChooser as null.
            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
            FileChooser.getInstance(activity, webView).onFileSelected(result);
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (fileCallbackLegacy == null) return;

                if (intent == null) intent = new Intent();
                // When the picker returns no data (a camera capture), the Uri prepared before
                // launching is used instead.
                if (intent.getData() == null) intent.setData(pendingUri);
                // Clip data carries a multiple selection and is passed as the whole array.
                if (intent.getClipData() != null) {
                    int count = intent.getClipData().getItemCount();
                    Uri[] uris = new Uri[count];

                    for (int i = 0; i < count; i++) {
                        uris[i] = intent.getClipData().getItemAt(i).getUri();
                    }
                    fileCallbackLegacy.onReceiveValue(uris);
                } else if (intent.getData() != null) {
                    fileCallbackLegacy.onReceiveValue(new Uri[]{intent.getData()});
                }

                fileCallbackLegacy = null;

                // A capture file that exists with length 0 was never written, so it is removed.
                // Files with content are kept.
                if (cacheFile != null) {
                    if (cacheFile.exists() && cacheFile.length() == 0) {
                        cacheFile.delete();
                    }
                }

                if (videoFile != null) {
                    if (videoFile.exists() && videoFile.length() == 0) {
                        videoFile.delete();
                    }
                }
            } else {
                if (cacheFile != null) {
                    if (cacheFile.exists() && cacheFile.length() == 0) {
                        cacheFile.delete();
                    }
                }

                if (videoFile != null) {
                    if (videoFile.exists() && videoFile.length() == 0) {
                        videoFile.delete();
                    }
                }

                // On cancel both pending callbacks receive null and are cleared. A WebView file
                // chooser that is never answered will not open again.
                if (fileCallbackLegacy != null) {
                    fileCallbackLegacy.onReceiveValue(null);
                    fileCallbackLegacy = null;
                }
                if (this.uploadCallback != null) {
                    this.uploadCallback.onReceiveValue(null);
                    this.uploadCallback = null;
                }
            }
        } else if (requestCode == 1001) {
            // Shows the push consent dialog again after the screen started with code 1001 returns.
            showPushDialog();
        }
    }

    // Routes permission results by request code: 111 comes from onShowFileChooser, 1002 and 1012
    // from the geolocation prompt, and 1003 from onPermissionRequest.
    public void handlePermissionResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Unlisted codes return without touching the camera request below. Code 1003 goes
            // straight to it.
            case 111: {
                // After the grant the chooser always opens with multiple gallery selection
                // allowed, whatever mode the page asked for.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFileChooser(true);
                } else {
                    Toast.makeText(getContext(), getContext().getString(StringResources.permissionDenied), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 1002: {
                // Code 1002 comes from the pre-S prompt, which asks for fine location only, so one
                // result decides.
                if (geoCallback != null) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        geoCallback.invoke(currentUrl, true, true);
                    } else {
                        geoCallback.invoke(currentUrl, false, true);
                    }
                }
                return;
            }
            case 1012: {
                // Code 1012 needs two results and grants location if either of the two permissions
                // was granted. The origin passed is currentUrl.
                if (geoCallback != null && grantResults.length > 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        geoCallback.invoke(currentUrl, true, true);
                    } else {
                        geoCallback.invoke(currentUrl, false, true);
                    }
                }
                return;
            }
            case 1003:
                break;
            default:
                return;
        }

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(logTag, "onRequestPermissionsResult: request camera permission grant");
            // pendingPermissionRequest was stored by onPermissionRequest before code 1003 was
            // requested; every resource it asked for is granted.
            pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
        } else {
            Toast.makeText(appContext, "카메라 권한 신청 실패", Toast.LENGTH_SHORT).show();
        }
    }

    // evaluateJavascript must run on the UI thread, so the call is posted there. getContext() must
    // be an Activity or the cast fails.
    public void runScript(String script) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The script always runs in the main WebView, and its result is discarded.
                getMainWebView(ByappsWebView.this).evaluateJavascript(script, null);
            }
        });
    }

    // 여기서 하단 메뉴를 세팅해 준다.
    public void setupTabMenu() {
        // When the tab menu is disabled, it is only hidden and none of the height bookkeeping
        // runs.
        if (tabMenuEnabled) {
            int storedHeight = 0;
            // WH and WW hold the last stored visible height and width, in pixels.
            int savedHeight = PreferenceStore.getInt(getContext(), "WH", 0);
            int savedWidth = PreferenceStore.getInt(getContext(), "WW", 0);
            Rect r = new Rect();
            // The visible frame excludes system bars and the keyboard, so r.bottom is the lowest
            // visible pixel row.
            View view = getRootView();
            view.getWindowVisibleDisplayFrame(r);
            int newSizes = r.bottom;

            // A frame with no height leaves the stored sizes and both insets as they were.
            if (newSizes > 0) {
                int newWidth = r.width();

                // When heightLocked is set, the current visible bottom is used as is and nothing
                // is stored.
                if (!heightLocked) {
                    // keep the saved height when the visible frame is much smaller at the same width
                    if (savedHeight > (newSizes + 200) && savedWidth == newWidth) {
                        // For example, with 2400 stored at the same width, a bottom of 1500 keeps
                        // 2400, but a bottom of 2300 is adopted because 2400 is not more than
                        // 2500.
                        storedHeight = savedHeight;
                    } else {
                        savedHeight = newSizes;
                    }

                    // The values are written only when the new height was adopted, so a
                    // temporarily smaller frame never replaces the stored height.
                    if (storedHeight == 0) {
                        PreferenceStore.putInt(getContext(), "WH", savedHeight);
                        PreferenceStore.putInt(getContext(), "WW", newWidth);
                    }
                    newSizes = savedHeight;
                }
                // Both fields get the same value. For example, a height of 2000, tabMenuHeight of
                // 150 and r.top of 60 give 1790.
                bottomInset = contentHeight = newSizes - (tabMenuHeight + r.top);

                // Runs 100 ms later on the looper of the calling thread. If the slide direction is
                // "down", it is switched back to "up" and the state is refreshed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adjustHeightFromBridge(ByappsWebView.this);
                        tabMenu.requestLayout();

                        if (getSlideDirection(ByappsWebView.this).equals("down")) {
                            setSlideDirection(ByappsWebView.this, "up");
                            callAnimateTabMenu(ByappsWebView.this);
                        }
                    }
                }, 100);
            }

            // The style and click handler are applied whether or not the visible frame had a
            // height.
            tabMenu.setStyle(tabStyle);
            // Item clicks go to onTabMenuClick with the item's name, URL and tag.
            tabMenu.setOnItemClickListener(new TabMenu.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int tag, final String name, final String url) {
                    handleAction(ByappsWebView.this, name, url, tag);
                }
            });
            ((MainActivity) MainActivity.appContext).refreshTabBadges();
        } else {
            tabMenu.setVisibility(GONE);
        }
    }

    // Sets the view up in a fixed order: push consent buttons, host activity, preference flags,
    // progress bar tint, pull-to-refresh, injected script, WebView settings, user agent and
    // bridges, chrome and page clients, download, scroll and touch handlers, tab menu, close
    // buttons, and finally the hidden contentView. The url argument is only stored as hostScreen;
    // no page is loaded here.
    public void initWebView(String url, String cookieSetting, ProgressBar progressBar2, int topMargin, Boolean webInterface, TabMenu tabMenu2, Boolean bottomMenuVisible, Button closeButton, Button privacyCloseButton) {
        Log.d(logTag, "Init");
        // If a push consent view is absent from the layout, wiring it throws a
        // NullPointerException, which is caught, and setup goes on without the rest of this block.
        try {
            loadingLayout = this.getRootView().findViewById(ViewResources.bottomLayout);
            errorLayout = this.getRootView().findViewById(ViewResources.errorLayout);
            imageView = this.getRootView().findViewById(ViewResources.imageView);
            agreeNoButton = this.getRootView().findViewById(ViewResources.agreeNoButton);
            // The No button records the refusal date, turns push off, reports "0" and hides the
            // consent layers.
            agreeNoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String today = FunLib.getDateString();
                    PreferenceStore.putString(getContext(), "pushAgreeCheckDate", today);
                    PreferenceStore.putBoolean(getContext(), "pushEnable", false);

                    ((MainActivity) MainActivity.appContext).sendPushState("", "0");

                    getLoadingLayout(ByappsWebView.this).setVisibility(View.GONE);
                    getErrorLayout(ByappsWebView.this).setVisibility(View.GONE);
                }
            });

            actionButton = this.getRootView().findViewById(ViewResources.actionButton);
            // The Yes button stores consent when the message channel is enabled. Otherwise it
            // opens system settings; from Android O the launch uses code 2002, so
            // handleActivityResult can store consent once the user returns with the channel on.
            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String today = FunLib.getDateString();

                    if (FunLib.areChannelNotificationsEnabled(getContext(), "message")) {
                        PreferenceStore.putString(getContext(), "pushAgreeCheckDate", today);
                        PreferenceStore.putBoolean(getContext(), "pushEnable", true);
                        PreferenceStore.putBoolean(getContext(), "ps1", true);
                        PreferenceStore.putBoolean(getContext(), "ps2", true);
                        PreferenceStore.putBoolean(getContext(), "ps4", true);

                        ((MainActivity) MainActivity.appContext).sendPushState("", "1");

                        if (getLoadingLayout(ByappsWebView.this) != null && getErrorLayout(ByappsWebView.this) != null) {
                            getLoadingLayout(ByappsWebView.this).setVisibility(View.GONE);
                            getErrorLayout(ByappsWebView.this).setVisibility(View.GONE);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + getContext().getPackageName());
                            intent.setData(uri);
                            getContext().startActivity(intent);
                        } else {
                            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                            ((Activity) getContext()).startActivityForResult(intent, 2002);
                        }
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        this.hostScreen = url;

        // setFragmentMain must be called before this for the fragment's activity to be used.
        if (hostFragment != null) {
            activity = hostFragment.getActivity();
        } else {
            activity = (Activity) this.getContext();
        }

        this.topMargin = topMargin;
        tabMenuEnabled = bottomMenuVisible;

        bottomMenuAnimation = PreferenceStore.getBoolean(appContext, "bottom_menu_ani", false);
        tabStyle = PreferenceStore.getString(appContext, "tabstyle", "");
        // orderId starts from the tab_menu_sets preference; shouldOverrideUrlLoading reports an
        // order only when its id differs from this.
        orderId = PreferenceStore.getString(appContext, "tab_menu_sets", "");

        // The bar tint comes from app_loading_bar_bg, red when unset.
        if (progressBar2 != null) {
            progressBar = progressBar2;
            progressBar.setProgress(DrawableResources.progressStart);
            String colorHex = PreferenceStore.getString(getContext(), "app_loading_bar_bg", "#ff0000");

            int tintColor = Color.parseColor(colorHex);
            ColorStateList color = ColorStateList.valueOf(tintColor);
            progressBar.setProgressTintList(color);
        }

        // SWIPE 새로고침
        swipeRefreshLayout = this.getRootView().findViewById(ViewResources.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(ColorResources.refreshColorPrimary, ColorResources.refreshColorSecondary, ColorResources.refreshColorTertiary);
        //스피너 시작 위치, 끝 위치
        swipeRefreshLayout.setProgressViewOffset(true, 200, 350);

        // A pull stops any running progress bar, shows the spinner, marks the reload as a pull and
        // reloads the main view; onPageResumed ends the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (getProgressBar(ByappsWebView.this) != null && getProgressBar(ByappsWebView.this).getVisibility() == View.VISIBLE) {
                    callStopProgress(ByappsWebView.this);
                }

                getSwipeRefresh(ByappsWebView.this).setRefreshing(true);
                setPendingRefresh(ByappsWebView.this, true);
                getMainWebView(ByappsWebView.this).reload();
            }
        });

        // Stays off until setSwipeRefresh sees two pulls at the top.
        swipeRefreshLayout.setEnabled(false);

        // Built before any page loads, so the first popup window already has the script.
        buildScript();

        // 세로 스크롤 바 사용
        webView.setVerticalScrollbarOverlay(true);
        //가로 스크롤 바 사용
        webView.setHorizontalScrollbarOverlay(true);
        //가로 스크롤 바 비활성화
        webView.setHorizontalScrollBarEnabled(false);

        webView.setScrollContainer(true);

        // Main pages always come from the network, never from the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setBuiltInZoomControls(true);      // Multi-finger pinch zoom
        webView.getSettings().setDisplayZoomControls(false);     // No Zoom control
        webView.getSettings().setSupportZoom(true);              // Multi-finger pinch zoom
        // Text zoom is fixed at 100 percent, so the system font size does not scale page text.
        webView.getSettings().setTextZoom(100);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Together these let pages open new windows, which arrive at onCreateWindow below.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The cookieSetting argument is applied as the default text encoding name.
        webView.getSettings().setDefaultTextEncodingName(cookieSetting);

        // Non-release builds allow remote debugging of WebViews.
        if (!AppConfig.buildType.equals("RELEASE")) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // User agent
        setUserAgent(true);

        ByappsJsBridge jsBridge = new ByappsJsBridge();
        // Pages call window.byappsJSI.callAPI(type, data); see ByappsJsBridge.
        webView.addJavascriptInterface(jsBridge, "byappsJSI");
        webView.addJavascriptInterface(new AnalyticsWebInterface(appContext), "AnalyticsWebInterface");

        // Cookies, including third-party ones, are accepted for the main view.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // Found here, before initWebView() and any popup or banner code need it.
        bannerContainer = this.getRootView().findViewById(ViewResources.bannerContainer);

        webView.setWebChromeClient(new WebChromeClient() {
            // State of the single fullscreen video view allowed at a time.
            private View customView;
            private CustomViewCallback customViewCallback;
            private FullscreenVideoContainer videoContainer;

            @Override
            public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
                // The requested orientation is dropped; orientation is handled by the two-argument
                // version.
                this.onShowCustomView(view, callback);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second fullscreen request while one is showing is refused at once.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                FrameLayout decor = (FrameLayout) getActivity(ByappsWebView.this).getWindow().getDecorView();
                videoContainer = new FullscreenVideoContainer(getContext());
                // Index -1 appends, so the black container covers the whole window above the app
                // content.
                videoContainer.addView(view, -1);
                decor.addView(videoContainer, -1);
                customView = view;
                setFullscreenFlag(true);
                customViewCallback = callback;
                // When rotation is not enabled app-wide, fullscreen video follows the sensor if
                // system auto-rotate is on and stays portrait otherwise; leaving fullscreen
                // returns to portrait.
                if (!AppConfig.rotationEnabled) {
                    if (FunLib.isAutoRotationOn(getContext())) {
                        getActivity(ByappsWebView.this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else {
                        getActivity(ByappsWebView.this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }

            private void setFullscreenFlag(boolean fullscreen) {
                Window window = getActivity(ByappsWebView.this).getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                if (fullscreen) {
                    params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                } else {
                    params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    if (customView != null) {
                        customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
                window.setAttributes(params);
            }

            @Override
            public void onHideCustomView() {
                // Nothing is showing, so there is nothing to undo.
                if (customView == null) return;

                setFullscreenFlag(false);
                FrameLayout decor = (FrameLayout) getActivity(ByappsWebView.this).getWindow().getDecorView();
                decor.removeView(videoContainer);
                videoContainer = null;
                customView = null;
                // The page is told the view is hidden only after the container has left the
                // window.
                customViewCallback.onCustomViewHidden();
                if (!AppConfig.rotationEnabled) {
                    getActivity(ByappsWebView.this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                // A page closing its window ends up in reloadPage, which removes the popup.
                Log.d(getLogTag(ByappsWebView.this), "onCloseWindow");
                super.onCloseWindow(window);
                reloadPage();
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean dial, boolean userGesture, Message resultMsg) {
                Log.d(getLogTag(ByappsWebView.this), "onCreateWindow:dial:" + dial + "/userGesture:" + userGesture);

                // In the live screen, replay and live links become native player commands instead
                // of new windows.
                if (getHostScreen(ByappsWebView.this).equals("ShoppingLive")) {
                    Message hrefMessage = view.getHandler().obtainMessage();
                    view.requestFocusNodeHref(hrefMessage);
                    String href = hrefMessage.getData().getString("url");

                    if (href != null && !href.equals("")) {
                        if (href.contains("replays/")) {
                            try {
                                String livePath = href.substring(href.indexOf("replays/"));
                                // A link without '?' makes indexOf return -1 and substring throw,
                                // which sends the whole href to the exception command instead. For
                                // example a link ending in lives/42?ref=1 becomes the path
                                // lives/42.
                                livePath = livePath.substring(0, livePath.indexOf("?"));

                                callHandleUrl(ByappsWebView.this, "naverlive/" + livePath);
                            } catch (Exception e) {
                                callHandleUrl(ByappsWebView.this, "naverexception/" + href);
                            }
                            // Returning false tells the WebView no window was created.
                            return false;
                        } else if (href.contains("lives/")) {
                            try {
                                String livePath = href.substring(href.indexOf("lives/"));
                                livePath = livePath.substring(0, livePath.indexOf("?"));

                                callHandleUrl(ByappsWebView.this, "naverlive/" + livePath);
                            } catch (Exception e) {
                                callHandleUrl(ByappsWebView.this, "naverexception/" + href);
                            }
                            return false;
                        } else {
                            Log.d(getLogTag(ByappsWebView.this), "cid:::" + href);
                        }
                    }
                }

                // An existing popup is taken down first, so only one popup window exists at a
                // time.
                if (isPopupCreated) {
                    getContentLayout(ByappsWebView.this).removeView(popupWebView);

                    getContentLayout(ByappsWebView.this).removeView(getPopupCloseButton(ByappsWebView.this));
                    getWebContainer(ByappsWebView.this).removeView(getContentLayout(ByappsWebView.this));
                }

                setContentLayout(ByappsWebView.this, new RelativeLayout(getContext()));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                getContentLayout(ByappsWebView.this).setLayoutParams(params);
                // The 20 dp elevation draws the popup layer above the main page.
                getContentLayout(ByappsWebView.this).setElevation(FunLib.dpToPx(getContext(), 20f));
                getWebContainer(ByappsWebView.this).addView(getContentLayout(ByappsWebView.this));

                // A generated id lets the popup WebView be placed above the close button.
                int n_btn_max = View.generateViewId();

                setPopupCloseButton(ByappsWebView.this, new Button(getContext()));

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params2.setMargins(0, 0, 0, 0);
                // The close bar is 40 dp tall and sits at the bottom of the layer.
                params2.height = FunLib.dpToPx(getContext(), 40f);

                getPopupCloseButton(ByappsWebView.this).setLayoutParams(params2);
                getPopupCloseButton(ByappsWebView.this).setPadding(0, 10, 0, 10);
                getPopupCloseButton(ByappsWebView.this).setBackgroundResource(DrawableResources.closeButtonBackground);
                getPopupCloseButton(ByappsWebView.this).setTextColor(FunLib.getColorCompat(getContext(), ColorResources.closeButtonText));
                getPopupCloseButton(ByappsWebView.this).setText(getContext().getString(StringResources.closeLabel));
                getPopupCloseButton(ByappsWebView.this).setId(n_btn_max);
                getContentLayout(ByappsWebView.this).addView(getPopupCloseButton(ByappsWebView.this));

                // reloadPage runs on the UI thread and removes the whole popup layer.
                getPopupCloseButton(ByappsWebView.this).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadPage();
                            }
                        });

                    }
                });

                popupWebView = new WebView(getContext());
                RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lParam.addRule(RelativeLayout.ABOVE, n_btn_max);
                popupWebView.setLayoutParams(lParam);

                getContentLayout(ByappsWebView.this).addView(popupWebView);

                popupWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                popupWebView.getSettings().setJavaScriptEnabled(true);
                popupWebView.getSettings().setDomStorageEnabled(true);

                popupWebView.getSettings().setAllowFileAccess(true);
                popupWebView.getSettings().setBuiltInZoomControls(true);      // Multi-finger pinch zoom
                popupWebView.getSettings().setDisplayZoomControls(false);     // No Zoom control
                popupWebView.getSettings().setSupportZoom(true);              // Multi-finger pinch zoom
                popupWebView.getSettings().setUseWideViewPort(true);
                popupWebView.getSettings().setLoadWithOverviewMode(true);
                popupWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

                // Sharing this chrome client gives popups the same alert, permission, chooser and
                // nested-window handling as the main view.
                popupWebView.setWebChromeClient(this);
                popupWebView.setWebViewClient(new ByappsWebClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Log.d(getLogTag(ByappsWebView.this), "popup onPageFinished:" + url);

                        super.onPageFinished(view, url);
                        CookieManager.getInstance().flush();
                    }

                    @Override
                    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);

                        // A non-web URL in the popup is handed to the opener page through
                        // opener.location.href, and the popup stops loading it.
                        if (!url.startsWith("http:") && !url.startsWith("https:") && !url.equals("about:blank")) {
                            getActivity(ByappsWebView.this).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // JSONObject.quote escapes the URL into a valid JavaScript
                                    // string literal.
                                    popupWebView.evaluateJavascript("opener.location.href=" + JSONObject.quote(url) + ";", null);
                                }
                            });
                            popupWebView.stopLoading();
                        }

                        // Makes navigator.userAgent in the popup report the main view's user
                        // agent.
                        String ua = getMainWebView(ByappsWebView.this).getSettings().getUserAgentString();
                        popupWebView.evaluateJavascript("navigator.__defineGetter__('userAgent', function () {\n" +
                                "    return \"" + ua + "\"\n" +
                                "});", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });

                        if (isLoading) {
                            isLoading = false;
                            triggerBuildScript(ByappsWebView.this);
                        }

                        if (webInterface) {
                            // Injection needs the webInterface flag, a built script and an http or
                            // https page.
                            if (!getInjectScript(ByappsWebView.this).equals("") && (url.startsWith("http:") || url.startsWith("https:"))) {
                                String shopUrl = "https://m.mall.example";

                                String host = null;
                                try {
                                    // A MalformedURLException here is rethrown as a
                                    // RuntimeException.
                                    host = new URL(url).getHost();
                                } catch (MalformedURLException e) {
                                    throw new RuntimeException(e);
                                }

                                boolean sBool = false;

                                // Empty entries match no host in isTrustedHost, so only the host
                                // of the shop URL above qualifies.
                                if (isTrustedHost(host, shopUrl) || isTrustedHost(host, "")
                                        || isTrustedHost(host, "") || isTrustedHost(host, "")
                                        || isTrustedHost(host, "") || isTrustedHost(host, "")) {
                                    sBool = true;
                                }
                                if (sBool) {
                                    getActivity(ByappsWebView.this).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWebView.evaluateJavascript(getInjectScript(ByappsWebView.this), null);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });

                // Handing the new view to the transport and sending the message is how the WebView
                // attaches the child window.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(popupWebView);
                resultMsg.sendToTarget();
                // Marks the popup so the next onCreateWindow or closePopup removes it.
                isPopupCreated = true;

                return true;
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
                // Any older pending callback is dropped before this prompt is handled.
                geoCallback = null;

                // From Android S either fine or coarse location is enough; below S only fine
                // location is checked and requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        geoCallback = callback;
                        setCurrentUrl(ByappsWebView.this, origin);
                        ActivityCompat.requestPermissions(getActivity(ByappsWebView.this), locationPermissions, 1012);
                    } else {
                        callback.invoke(origin, true, true);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        geoCallback = callback;
                        setCurrentUrl(ByappsWebView.this, origin);
                        ActivityCompat.requestPermissions(getActivity(ByappsWebView.this), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1002);
                    } else {
                        callback.invoke(origin, true, true);
                    }
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Log.d(getLogTag(ByappsWebView.this), "onJsAlert");

                if (message.startsWith("byapps://")) {
                    callHandleUrl(ByappsWebView.this, message);
                    result.confirm();
                } else {
                    // Any other alert is shown in a one-button dialog, and the page waits until OK
                    // is pressed.
                    setAlertDialog(ByappsWebView.this, new CustomDialog(getContext(), getContext().getString(StringResources.alertTitle), message, "",
                            Gravity.CENTER, getContext().getString(android.R.string.yes), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                            getAlertDialog(ByappsWebView.this).dismiss();
                        }
                    }));

                    getAlertDialog(ByappsWebView.this).show();
                }

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                // Yes confirms and No cancels; the page waits until one is pressed.
                setAlertDialog(ByappsWebView.this, new CustomDialog(getContext(), getContext().getString(StringResources.alertTitle), message, Gravity.CENTER, getContext().getString(android.R.string.yes), getContext().getString(android.R.string.no),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                result.confirm();
                                getAlertDialog(ByappsWebView.this).dismiss();
                            }
                        }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.cancel();
                        getAlertDialog(ByappsWebView.this).dismiss();
                    }
                }));

                getAlertDialog(ByappsWebView.this).show();

                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                String homeUrl = PreferenceStore.getString(getContext(), "homeurl", "");
                // Requests from any origin whose host differs from the home URL's host are denied
                // outright.
                if (!isTrustedHost(request.getOrigin().getHost(), homeUrl.equals("") ? FunLib.getHomeUrl(getContext()) : homeUrl)) {
                    request.deny();
                    return;
                }
                // Stored first, so the 1003 permission result can grant it later.
                setPermissionRequest(ByappsWebView.this, request);
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    request.grant(request.getResources());
                } else {
                    ActivityCompat.requestPermissions(getActivity(ByappsWebView.this), new String[]{Manifest.permission.CAMERA}, 1003);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only records the goal; the timer started by startProgress moves the bar toward
                // it.
                setProgressGoal(ByappsWebView.this, newProgress);

                // The back and forward buttons are refreshed as each load progresses.
                if (isTabMenuEnabled(ByappsWebView.this)) {
                    callUpdateTabMenuState(ByappsWebView.this, false);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                if (!TextUtils.isEmpty(title)) {
                    Log.d(getLogTag(ByappsWebView.this), "onReceivedTitle:" + title);
                    try {
                        // The title bar is replaced only while it still shows the "pageTitle"
                        // placeholder. Outside a WebviewActivity the cast fails and the exception
                        // is ignored.
                        if (((WebviewActivity) getAppContext(ByappsWebView.this)).titleView != null && ((WebviewActivity) getAppContext(ByappsWebView.this)).titleView.getText().equals("pageTitle")) {
                            ((WebviewActivity) getAppContext(ByappsWebView.this)).titleView.setText(title);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A chooser still waiting is answered with null first, so the page is not left
                // hanging.
                if (getUploadMessage(ByappsWebView.this) != null) {
                    getUploadMessage(ByappsWebView.this).onReceiveValue(null);
                    setUploadMessage(ByappsWebView.this, null);
                }

                setUploadMessage(ByappsWebView.this, filePathCallback);
                String[] permissions;

                // From Android 13, media read permissions replace the storage permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissions = new String[]{
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.CAMERA
                    };
                } else {
                    permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                }

                // Missing permissions are requested under code 111, and the chooser opens from
                // handlePermissionResult.
                if (!callHasPermissions(ByappsWebView.this, permissions)) {
                    ActivityCompat.requestPermissions((Activity) getContext(), permissions, 111);
                } else {
                    callOpenFileChooser(ByappsWebView.this, fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE); //File upload
                }

                // True tells the WebView this class now owns filePathCallback.
                return true;
            }

            // A black container for fullscreen video that swallows every touch.
            final class FullscreenVideoContainer extends FrameLayout {
                public FullscreenVideoContainer(Context context) {
                    super(context);
                    setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    return true; // 비디오 클릭 차단
                }
            }
        });
        // PageEventClient receives this view and the webInterface flag.
        webView.setWebViewClient(new PageEventClient(this, webInterface));

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
                Log.d(getLogTag(ByappsWebView.this), "onDownloadStart: ");
                Uri downloadUri = Uri.parse(url);
                // For example, attachment; filename="a b.pdf"; gives filename="a b.pdf"; here,
                // then the steps below strip "filename=", the final ';' and the quotes to leave a
                // b.pdf. Without "filename", URLUtil.guessFileName names the file.
                String namePart = contentDisposition.contains("filename") ? contentDisposition.substring(contentDisposition.indexOf("filename")) : URLUtil.guessFileName(url, contentDisposition, mimeType);
                String fileName = namePart;

                if (namePart.startsWith("filename=")) {
                    fileName = namePart.substring(9);
                }

                if (fileName.contains(";") && fileName.substring(fileName.length() - 1).equals(";")) {
                    fileName = fileName.substring(0, fileName.length() - 1);
                }
                fileName = fileName.replace("\"", "");

                callDownloadFile(ByappsWebView.this, downloadUri, fileName);
            }
        });

        // Reports the scroll direction ("up" near the top or the page end, "down" otherwise)
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // While pageLoaded is true, scrolling never moves the tab menu.
                if (pageLoaded) {
                    return;
                }

                if (getPageScale(ByappsWebView.this) <= 0) {
                    setPageScale(ByappsWebView.this, 1.0f);
                }

                WebView scrolledView = ((WebView) v);
                // Content height in CSS pixels times scale times density, less the view and menu
                // heights. For example 2000, 1.0 and density 3 with an 1800 px view and a 180 px
                // menu give 4020.
                float maxY = ((scrolledView.getContentHeight() * (getPageScale(ByappsWebView.this)) * getResources().getDisplayMetrics().density) - (v.getHeight()) - getTabMenuHeight(ByappsWebView.this));

                // Scrolling up by more than 10 px, or reaching maxY, shows the menu; scrolling
                // down by more than 10 px hides it. Nothing starts while a slide is running.
                if (scrollY + 10 < oldScrollY || scrollY >= maxY) {
                    if (isBottomMenuAnimated(ByappsWebView.this) && !getSlideDirection(ByappsWebView.this).equals("move")) {
                        setSlideDirection(ByappsWebView.this, "up");
                        callAnimateTabMenu(ByappsWebView.this);
                    }
                } else if (scrollY > oldScrollY + 10 && (scrollY < maxY) && isBottomMenuAnimated(ByappsWebView.this) && !getSlideDirection(ByappsWebView.this).equals("move")) {
                    setSlideDirection(ByappsWebView.this, "down");
                    callAnimateTabMenu(ByappsWebView.this);
                }
            }
        });

        webView.setOnTouchListener(new ScrollTouchListener(getContext()) {
            @Override
            public boolean onSwipe(ScrollTouchListener.ScrollState state) {
                applySwipeRefresh(ByappsWebView.this, state);
                // Returning false lets the WebView handle the touch as usual after the swipe is
                // noted.
                return false;
            }
        });

        tabMenu = tabMenu2;
        tabMenuHeight = 0;

        if (tabMenuEnabled) {
            // The menu is 60 dp tall when enabled and 0 otherwise.
            tabMenuHeight = FunLib.dpToPx(getContext(), 60f);
        }

        Log.d(logTag, "bottom_menu_show:" + tabMenuEnabled);

        // setupTabMenu measures and wires the menu before it is made visible.
        if (tabMenuEnabled) {
            setupTabMenu();

            tabMenu.setVisibility(View.VISIBLE);
        } else {
            if (tabMenu != null) {
                Log.d(logTag, "disabledddddd");
                tabMenu.setVisibility(View.GONE);
            }
        }

        if (closeButton != null) {
            closeButton.setAlpha(0.7f);

            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the finish popup page the close button stores its own dismissal date and
                    // clears login data; anywhere else it stores the normal dismissal date and
                    // closes the activity.
                    if (homeUrl.contains("/API6.0/app_finish_popup.php")) {
                        callSaveNotTodayRpDate(ByappsWebView.this);
                        callClearLoginData(ByappsWebView.this);
                    } else {
                        callSaveNotTodayDate(ByappsWebView.this);
                        callCloseWebview(ByappsWebView.this);
                    }
                }
            });
        }

        if (privacyCloseButton != null) {
            privacyCloseButton.setAlpha(0.7f);

            privacyCloseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(getLogTag(ByappsWebView.this), "homeURL:" + homeUrl);
                    // Same page check as the close button, but no dismissal date is stored.
                    if (homeUrl.contains("/API6.0/app_finish_popup.php")) {
                        callClearLoginData(ByappsWebView.this);
                    } else {
                        callCloseWebview(ByappsWebView.this);
                    }
                }
            });
        }

        // Builds the hidden contentView now that bannerContainer and the user agent are ready.
        initWebView();
        // Lets long presses open onCreateContextMenu.
        activity.registerForContextMenu(webView);

        // when control auto hide
        this.getRootView().setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hasSystemUiChange = true;

                if (tabMenu != null && isTabMenuEnabled(ByappsWebView.this)) {
                    // The menu is rebuilt after the UI change, posted so it runs once the layout
                    // has settled.
                    tabMenu.post(new Runnable() {
                        @Override
                        public void run() {
                            setupTabMenu();
                        }
                    });
                }
            }
        });
    }

    public void openSettings() {
        isBackEnabled = false;

        // SettingsActivity.loggedIn is updated only when auto-login is on.
        if(FunLib.isAutoLogin(getContext()))
            SettingsActivity.loggedIn = isLoggedIn();

		Intent intent = new Intent(getContext(), SettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		getContext().startActivity(intent);
		((Activity) getContext()).overridePendingTransition(AnimResources.enterAnim, AnimResources.exitAnim);
	}


    /**
     * 알림 수신 동의 안내 다이얼로그
     */
    public void showPushDialog() {
        // The "custom" push type shows the consent screen built into the layout, using an image
        // and button texts and colours from preferences; its buttons were wired in initWebView.
        // Other types use a dialog.
        if (PreferenceStore.getString(getContext(), "push_type", "").equals("custom")) {
            loadingLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.VISIBLE);

            Glide.with(getContext().getApplicationContext())
                .load(PreferenceStore.getString(getContext(), "push_agree_img", ""))
                .into(imageView);
            imageView.setBackgroundResource(DrawableResources.push_agree_background);

            agreeNoButton.setText(PreferenceStore.getString(getContext(), "push_agree_no_text", ""));
            agreeNoButton.setBackgroundColor(Color.parseColor(PreferenceStore.getString(getContext(), "push_agree_no_background", "")));
            agreeNoButton.setTextColor(Color.parseColor(PreferenceStore.getString(getContext(), "push_agree_no_color", "")));
            actionButton.setText(PreferenceStore.getString(getContext(), "push_agree_yes_text", ""));
            actionButton.setBackgroundColor(Color.parseColor(PreferenceStore.getString(getContext(), "push_agree_yes_background", "")));
            actionButton.setTextColor(Color.parseColor(PreferenceStore.getString(getContext(), "push_agree_yes_color", "")));
        }
        else {
            String currDate = FunLib.getDateString();

            boolean isMessageOn = FunLib.areChannelNotificationsEnabled(getContext(), "message");

            // The dialog opens only when no other dialog from the same field is showing.
            if(dialog == null || (dialog != null && !dialog.isShowing())) {
                dialog = new CustomDialog(getContext(),
                getContext().getString(StringResources.title),
                String.format(getContext().getString(StringResources.agree_message), getContext().getString(StringResources.title)),
                Gravity.CENTER,
                getContext().getString(StringResources.agree),
                getContext().getString(StringResources.disagree),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isMessageOn was read when the dialog was built. After the user turns the
                        // channel on in settings, request code 2001 stores consent and closes the
                        // dialog.
                        if (isMessageOn) {
                            PreferenceStore.putString(getContext(), "pushAgreeCheckDate", currDate);
                            PreferenceStore.putBoolean(getContext(), "pushEnable", true);
                            PreferenceStore.putBoolean(getContext(), "ps1", true);
                            PreferenceStore.putBoolean(getContext(), "ps2", true);
                            PreferenceStore.putBoolean(getContext(), "ps4", true);
                            ((MainActivity) MainActivity.appContext).sendPushState("", "1");
                            ByappsWebView.getDialog(ByappsWebView.this).dismiss();
                        }
                        else {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                                getContext().startActivity(intent);
                            }
                            else {
                                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                                ((Activity) getContext()).startActivityForResult(intent, 2001);
                            }
                        }
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 변경일을 추가
                        PreferenceStore.putString(getContext(), "pushAgreeCheckDate", currDate);
                        // No stores the refusal date, turns push off and reports "0".
                        PreferenceStore.putBoolean(getContext(), "pushEnable", false);
                        ((MainActivity) MainActivity.appContext).sendPushState("", "0");
                        ByappsWebView.getDialog(ByappsWebView.this).dismiss();
                    }
                }
                );
                dialog.show();
            }
        }
    }

    /**
     * 리타겟 알림 동의 안내 다이얼로그
     */
    public void showRetargetDialog() {
        // Asks for retarget notification consent. Yes stores consent when that channel is enabled
        // and opens system settings otherwise, with no result code, while Cancel stores a refusal;
        // both close the dialog.
        boolean isRetargetOn = FunLib.areChannelNotificationsEnabled(getContext(), "retarget");

        if(dialog == null || (dialog != null && !dialog.isShowing())) {
            dialog = new CustomDialog(getContext(),
                    getContext().getString(StringResources.title),
                    String.format(getContext().getString(StringResources.agree_message), getContext().getString(StringResources.title)),
                    Gravity.CENTER,
                    getContext().getString(StringResources.agree),
                    getContext().getString(android.R.string.cancel),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(isRetargetOn) {
                                //푸시메시지 앱 내 설정 값 갱신
                                PreferenceStore.putBoolean(getContext(), "ps_retarget", true);
                                ((MainActivity) MainActivity.appContext).sendPushState("retarget", "1");
                            }
                            else {
                                Intent intent;
                                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                                }
                                else {
                                    intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                                }
                                getContext().startActivity(intent);
                            }
                            ByappsWebView.getDialog(ByappsWebView.this).dismiss();
                        }
                    },
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //푸시메시지 앱 내 설정 값 갱신
                            PreferenceStore.putBoolean(getContext(), "ps_retarget", false);
                            ((MainActivity) MainActivity.appContext).sendPushState("retarget", "0");
                            ByappsWebView.getDialog(ByappsWebView.this).dismiss();
                        }
                    }
            );
            dialog.show();
        }
    }

    public ByappsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only the context is kept here; initWebView must run before the view is used.
        appContext = context;
    }

    /** Get cookies from current page URL's root domain. */
    private String getCookie() {
        // 현재 페이지의 URL 루트 얻어오기
        String targetUrl = FunLib.getCookieDomain(webView.getUrl());

        // 로컬에 저장된 쿠키 가져오기
        String cookie = CookieManager.getInstance().getCookie(targetUrl);

        // Cookies for the root cookie domain of the current page, as read from CookieManager.
        return cookie;
    }

    private void setAppPoint(String event) {
        // 적립
        if(PreferenceStore.getString(getContext(), "byappsID", "").equals("")) {
            // Without a stored member id the sign-in prompt opens instead.
            registerByapps();
        }
        else {
            // The event is sent as ridx with op "custom".
            checkAppPoint("custom", event);
        }
    }


    /**
     * 웹 페이지 내 상품구매 정보 전달
     * @param jsonData
     */
    private void setProductJsonData(String jsonData) {
        Log.d(logTag, "setProductJsonData:" + jsonData);
        // Empty data is ignored.
        if(!jsonData.equals("")) {
            FunLib.retargetPush.addEntry(jsonData);
        }
    }


    /**
     * 맨 위에서 아래로 두 번 당기면 새로고침 활성화
     * @param scrollState
     */
    private void setSwipeRefresh(ScrollState scrollState) {
        // Only a downward swipe at the very top counts, and only when pull-to-refresh is enabled
        // app-wide. The first such swipe arms, the second enables the layout and shows a toast,
        // and anything else disarms and disables.
        if (AppConfig.pullRefreshEnabled && scrollState == ScrollState.down && webView.getScrollY() <= 0) {
            if (!isRefreshTimeout) {
                isRefreshTimeout = true;
            } else {
                swipeRefreshLayout.setEnabled(true);
                Toast.makeText(getContext(), getContext().getString(StringResources.refresh_enabled), Toast.LENGTH_SHORT).show();
            }
        } else {
            isRefreshTimeout = false;
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * 유저에이전트 추가
     */
    private void setUserAgent(boolean wv) {

        // Adds app tags to the current user agent. Repeated calls add nothing twice, because each
        // tag is skipped when its text is already present.
        String currentUserAgent = webView.getSettings().getUserAgentString();
        String newUserAgent = currentUserAgent;

        // With wv false, the WebView markers "; wv", "wv" and "Version/" are removed.
        if(!wv) {
            // WebView 명시 제거
            newUserAgent = newUserAgent.replace("; wv", "");
            newUserAgent = newUserAgent.replace("wv", "");
            newUserAgent = newUserAgent.replace("Version/", "");
        }

        // 현재 언어, 바이앱 버전 추가
        if(!newUserAgent.contains("Byapps")) {
            // 현재 언어 Tag
            newUserAgent += " AppLang/" + FunLib.getLanguageCode(getContext());

            // AppVersion Tag
            newUserAgent += " Byapps/6.0" +
                    " AppVer/" + FunLib.getAppVersion(getContext()) +
                    " ByappsCore/6.0.22";
        }

        // 빌드이름 추가
        String appType = AppConfig.buildType;
        // Non-release builds also add AppDev with the build type.
        if (!appType.equals("RELEASE")) {
            if(!newUserAgent.contains("AppDev"))
                newUserAgent += " AppDev/" + appType;
        }

        // 메인 액티비티 웹뷰라면 Byapps 명시
        if(getContext().getClass().getSimpleName().equals("MainActivity")) {
            // Only a view hosted directly in MainActivity adds the ByappsWebView tag.
            if(!newUserAgent.contains("ByappsWebView"))
                newUserAgent += " ByappsWebView";
        }

        // UUID 사용하기
        String uuid = "";
        // With uuid_enable "Y", an encrypted uid is appended once under xuuid.
        if(PreferenceStore.getString(appContext, "uuid_enable", "").equals("Y")) {
            if(!newUserAgent.contains("xuuid"))
                uuid = " xuuid:" + FunLib.getEncryptedUid(appContext);

            newUserAgent += uuid;
        }

        webView.getSettings().setUserAgentString(newUserAgent);
    }

    /**
     * 웹 링크 꾹 눌렀을 때 나오는 메뉴 설정
     * @param menu
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);

        // Read when the menu is built, so the click handler acts on the element that was
        // long-pressed.
        final HitTestResult hitTestResult = getHitTestResult();
        MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                String imageUrl = hitTestResult.getExtra();

                if (URLUtil.isValidUrl(imageUrl)) {
                    Uri uri = Uri.parse(imageUrl);
                    // The file name is the last path segment, so an image at /img/a.png?x=1 saves
                    // as a.png.
                    String fileName = uri.getLastPathSegment();

                    // 파일 다운로드 받는 메서드 호출
                    ByappsWebView.callDownloadFile(ByappsWebView.this, uri, fileName);
                } else {
                    Toast.makeText(getContext(),
                            getContext().getString(StringResources.invalid_url), Toast.LENGTH_LONG).show();
                }

                // False lets other menu handlers run as well.
                return false;
            }
        };

        // Only images and linked images get a download item.
        if (hitTestResult.getType() == HitTestResult.IMAGE_TYPE ||
                hitTestResult.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu.setHeaderTitle(StringResources.title);
            menu.add(0, 765, 0, getContext().getString(StringResources.download)).setOnMenuItemClickListener(handler);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // An overscroll reports to the host fragment.
        if (hostFragment != null) {
            hostFragment.setActivityFlag(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (hostFragment != null) {
                hostFragment.setActivityFlag(false);
            }
        }
        // Always true, so every touch counts as handled by this view whatever the WebView did with
        // it.
        return true;
    }

    /**
     * Sets the hosting fragment reference
     */
    public void setFragmentMain(MainFragment fragment) {
        // Must be called before initWebView for the fragment's activity to be used there; touches
        // and overscrolls report to this fragment.
        hostFragment = fragment;
    }


    // The object exposed to pages as byappsJSI. @JavascriptInterface methods run on a WebView
    // background thread, so the work is posted to the main view first.
    final class ByappsJsBridge {

        /**
         * API 호출
         * @param type
         * @param data
         */
        @JavascriptInterface
        public void callAPI(String type, String data) {
            // webview 메인 Handler에서 해당 함수를 실행시키기 위해 Handler에 post 해준다.
            ByappsWebView.getMainWebView(ByappsWebView.this).post(new Runnable() {
                @Override
                public void run() {
                    String protocol = "byapps://" + type;

                    if(!data.equals("") && !data.equals("undefined"))
                       protocol += "?" + data;

                    ByappsWebView.callHandleUrl(ByappsWebView.this, protocol);
                }
            });
        }
    }



    // Shared WebViewClient behaviour: error messages, SSL prompts and the URL routing in
    // shouldOverrideUrlLoading. The popup window subclasses it anonymously.
    public abstract class ByappsWebClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // In this older callback every code except 404 marks the page to be blanked, and the
            // message includes the current URL.
            if (errorCode != 404) {
                setClearPending(ByappsWebView.this, true);
            }
            showMessage(ByappsWebView.this, getContext().getString(R.string.error_message) + "\n[error code:" + errorCode + "]" + getMainWebView(ByappsWebView.this).getUrl(), false);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures are reported; codes 404 and -2 also mark the page to be
            // blanked.
            if (request.isForMainFrame()) {
                if (error.getErrorCode() == 404 || error.getErrorCode() == -2) {
                    setClearPending(ByappsWebView.this, true);
                }
                showMessage(ByappsWebView.this, getContext().getString(R.string.error_message) + "\n[error code:" + error.getErrorCode() + "]", false);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP errors on subresources are ignored; main-frame 404 and -2 also mark the page to
            // be blanked.
            if (request.isForMainFrame()) { // for main frame only.
                if (errorResponse.getStatusCode() == 404 || errorResponse.getStatusCode() == -2) {
                    setClearPending(ByappsWebView.this, true);
                }
                showMessage(ByappsWebView.this, getContext().getString(R.string.error_message) + "\n[error code:" + errorResponse.getStatusCode() + "]", false);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Log.e(getLogTag(ByappsWebView.this), "onReceivedSslError: webView url: " + view.getUrl());
            Log.e(getLogTag(ByappsWebView.this), "onReceivedSslError: " + error.getUrl());

            // Send log
            Map<String, String> logParams = new HashMap<String, String>();
            // The failing URL and the current URL are posted to a logging endpoint, and the reply
            // is only logged.
            logParams.put("app_id", "YOUR_APP_ID");
            logParams.put("ssl_url", error.getUrl());
            logParams.put("current_url", view.getUrl());
            FunLib.postRequest(getLogTag(ByappsWebView.this), getAppContext(ByappsWebView.this), "https://api.vendor.example/API6.0/send_log.php", logParams, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.i(getLogTag(ByappsWebView.this), "onReceivedSslError: " + value);
                }
            }, new ValueCallback<VolleyError>() {
                @Override
                public void onReceiveValue(VolleyError value) {
                    Log.i(getLogTag(ByappsWebView.this), "VolleyError: " + value.getMessage());
                }
            });

            // The prompt appears only when http_block is "Y" and no firstDialog is showing. Yes
            // proceeds with the load and No cancels it.
            if (handler != null && (getFirstDialog(ByappsWebView.this) == null || !getFirstDialog(ByappsWebView.this).isShowing()) && PreferenceStore.getString(getAppContext(ByappsWebView.this), "http_block", "N").equals("Y")) {
                setFirstDialog(ByappsWebView.this, new CustomDialog(getContext(), getContext().getString(R.string.ssl_alert_title),
                        String.format(getContext().getString(R.string.ssl_error_message), FunLib.getAppName(getContext())), Gravity.CENTER,
                        getContext().getString(android.R.string.yes), getContext().getString(android.R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.proceed();
                        getFirstDialog(ByappsWebView.this).dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.cancel();
                        getFirstDialog(ByappsWebView.this).dismiss();
                    }
                }));
                getFirstDialog(ByappsWebView.this).show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Checks run in order: mp4 links, about: URLs, the non-web schemes, then login,
            // retarget, logout and order detection for web URLs.
            FunLib.logLongMessage(getLogTag(ByappsWebView.this) + ":shouldOverrideUrlLoading:" + url);
            System.out.println(getLogTag(ByappsWebView.this) + ":shouldOverrideUrlLoading:" + url + "//");
            // An mp4 opens in an external video player, and the default false is then returned, so
            // the WebView loads the URL as well.
            if (url.contains(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/mp4");
                getContext().startActivity(intent);
                return super.shouldOverrideUrlLoading(view, url);
            }

            // about: URLs are consumed and never loaded.
            if (url.startsWith("about:")) {
                return true;
            }

            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                if (url.startsWith("intent:")) {
                    try {
                        // An intent: URL is parsed, limited to browsable targets, and its
                        // component and selector are cleared before launch.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        String packageName = "";
                        try {
                            // When the intent names no package, one is inferred from specific link
                            // schemes and markers in the URL.
                            packageName = intent.getPackage();
                            // Guess the target app from the URL only when the intent names none
                            if (packageName == null || packageName.equals("")) {
                                if (url.contains("com.kakao.talk"))
                                    packageName = "com.kakao.talk";
                                if (url.contains("intent:kakaolink://"))
                                    packageName = "com.kakao.talk";
                                if (url.contains("intent:storylink://"))
                                    packageName = "com.kakao.story";
                                if (url.contains("kakaobizchat")) {
                                    packageName = "com.kakao.talk";
                                }
                                if (url.contains("scheme=kakaolink") == true) {
                                    packageName = "com.kakao.talk";
                                }
                            }
                            // getPackageInfo throws NameNotFoundException when the package is not
                            // installed, which leads to the fallbacks below.
                            if (ByappsWebView.this.getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES) != null) {
                                ((Activity) ByappsWebView.this.getContext()).startActivity(intent);
                                return true;
                            }
                        } catch (PackageManager.NameNotFoundException ex) {
                            // app not installed: use the fallback below
                        }
                        // Fallback order: the browser_fallback_url in this view, then the market
                        // details page for the package, then an error toast.
                        String fallback = intent.getStringExtra("browser_fallback_url");
                        if (fallback != null) {
                            view.loadUrl(fallback);
                        } else if (packageName != null && !packageName.equals("")) {
                            Intent marketIntent = new Intent(
                                    Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=" + packageName));
                            ByappsWebView.this.getContext().startActivity(marketIntent);
                        } else {
                            Toast.makeText(ByappsWebView.this.getContext(), getContext().getString(R.string.not_exec_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (URISyntaxException e) {
                        Toast.makeText(ByappsWebView.this.getContext(), getContext().getString(R.string.not_exec_error), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // Each of the two payment schemes below opens its app when installed and shows a
                // message popup otherwise; a failed launch returns false so the WebView handles
                // the URL.
                if (url.startsWith("ispmobile://")) {
                    if (isPackageInstalled("kvp.jjy.MispAndroid320")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, ByappsWebView.this.getContext().getPackageName());

                        try {
                            ByappsWebView.this.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            return false;
                        }

                        return true;
                    }
                    showMessage(ByappsWebView.this, "ISP 설치가 필요합니다.", true);
                    return true;
                }
                if (url.startsWith("paypin://")) {
                    if (isPackageInstalled("com.skp.android.paypin")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, ByappsWebView.this.getContext().getPackageName());

                        try {
                            ByappsWebView.this.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            return false;
                        }

                        return true;
                    }
                    showMessage(ByappsWebView.this, "PAYPIN 설치가 필요합니다.", true);
                    return true;
                }
                if (url.startsWith("byapps://")) {
                    callHandleUrl(ByappsWebView.this, url);
                    return true;
                }
                // For the two share-link schemes below, a missing app opens the market details
                // page instead.
                if (url.startsWith("kakaolink://")) {
                    if (isPackageInstalled("com.kakao.talk")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, ByappsWebView.this.getContext().getPackageName());

                        try {
                            ByappsWebView.this.getContext().startActivity(intent);
                            ((Activity) ByappsWebView.this.getContext()).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_back_out_right);
                        } catch (ActivityNotFoundException e) {
                            return false;
                        }

                        return true;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
                    ByappsWebView.this.getContext().startActivity(intent);

                    return true;
                }
                if (url.startsWith("storylink://")) {
                    if (isPackageInstalled("com.kakao.story")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, ByappsWebView.this.getContext().getPackageName());

                        try {
                            ByappsWebView.this.getContext().startActivity(intent);
                            ((Activity) ByappsWebView.this.getContext()).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_back_out_right);
                        } catch (ActivityNotFoundException e) {
                            return false;
                        }

                        return true;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.story"));
                    ByappsWebView.this.getContext().startActivity(intent);

                    return true;
                }
                // sms:, tel:, mailto: and geo: go to the matching system screens; tel: only opens
                // the dialer.
                if (url.startsWith("sms:") == true) {
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    ByappsWebView.this.getContext().startActivity(smsIntent);
                    return true;
                }
                if (url.startsWith("tel:") == true) {
                    Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    ByappsWebView.this.getContext().startActivity(telIntent);
                    return true;
                }
                if (url.startsWith("mailto:") == true) {
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    ByappsWebView.this.getContext().startActivity(mailIntent);
                    return true;
                }
                if (url.startsWith("geo:") == true) {
                    Intent locationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ByappsWebView.this.getContext().startActivity(locationIntent);
                    return true;
                }
                // Any other scheme is offered to whatever app handles it, with a message when none
                // does.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ByappsWebView.this.getContext().startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    showMessage(ByappsWebView.this, "해당 앱이 설치되지 않았습니다.", false);
                    return true;
                }
            }

            // After the empty-URL signal, the login id is read from the cookie. For example "a=1;
            // login_id=abc; b=2" splits into "a=1; " and "abc; b=2", and "abc" then passes the
            // pattern and is certified.
            if (isPopupClosing(ByappsWebView.this)) {
                String cookieValue = callGetCookie(ByappsWebView.this);
                if (cookieValue != null && !cookieValue.equals("") && cookieValue.contains("login_id=")) {
                    String[] items = cookieValue.split("login_id=");
                    if (items.length == 2) {
                        String[] items2 = items[1].split("; ");
                        // Only letters, digits, '_', '@' and '.' are accepted as an id.
                        Pattern pattern = Pattern.compile("^[a-zA-Z0-9_@.]*$");
                        if (items2.length > 0) {
                            if (!items2[0].equals("") && pattern.matcher(items2[0]).matches()) {
                                certifyFromBridge(ByappsWebView.this, items2[0]);
                            }
                        }
                        // The flag stays on until a cookie splits into exactly two parts around
                        // login_id=.
                        setPopupClosing(ByappsWebView.this, false);
                    }
                }
            } else {
                // An empty URL arms the login check for the next call.
                if (url.equals("") && !isPopupClosing(ByappsWebView.this)) {
                    setPopupClosing(ByappsWebView.this, true);
                } else {
                    if (url.contains("byapps_retarget_service")) {
                        String cookieValue = callGetCookie(ByappsWebView.this);
                        // The bars_rcode cookie is set only once; while it exists, later visits
                        // leave it alone.
                        if (cookieValue != null && !cookieValue.equals("") && !cookieValue.contains("bars_rcode=")) {
                            String domain = FunLib.getCookieDomain(url);
                            String no = FunLib.getQueryParam(url, "byapps_no");
                            // The byapps_no query value is kept for seven days on the URL's cookie
                            // domain.
                            String value = FunLib.cookieExpiresDate(3600 * 24 * 7);
                            CookieManager.getInstance().setCookie(domain, "bars_rcode=" + no + "; expires=" + value);
                            CookieManager.getInstance().flush();
                        }
                    } else if (FunLib.isAutoLogin(getContext())) {
                        // With auto-login on, visiting the stored logout URL clears the stored
                        // login data.
                        String logoutValue = PreferenceStore.getString(getContext(), "shop_logout_url", "");
                        String logoutUrl = logoutValue.equals("") ? "" : logoutValue;
                        if (!logoutUrl.equals("") && url.contains(logoutUrl)) {
                            callClearLoginData(ByappsWebView.this);
                        }
                    }
                }
            }
            // Order detection runs for every web URL after the checks above.
            if (!getOrderResultPath(ByappsWebView.this).equals("")) {
                if (url.contains(getOrderResultPath(ByappsWebView.this)) == true) {
                    // The order id is the query value under orderIdKey, so
                    // "order/order_result.html?order_id=77" yields "77" with the default settings.
                    String orderIdValue = FunLib.getQueryParam(url, getOrderIdKey(ByappsWebView.this));
                    if (!orderIdValue.equals("") && !getOrderId(ByappsWebView.this).equals(orderIdValue)) {
                        final String json = "{\"op\":\"order_loss\",\"order_id\":\"" + orderIdValue + "\"}";
                        setOrderId(ByappsWebView.this, orderIdValue);
                        // The order_loss statistic is sent 2.5 s later through shopStat; orderId
                        // is updated at once, so the same order is not queued twice.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                            recordStatFromBridge(ByappsWebView.this, json);
                            }
                        }, 2500);
                    }

                }
            }

            // Web URLs that reach this point load in the WebView as usual.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    // The static helpers below give the anonymous and inner classes access to private fields and
    // methods through an explicit ByappsWebView reference; each one only reads, writes or
    // forwards.
    static String getLogTag(ByappsWebView ref) {
        return ref.logTag;
    }

    static WebView getMainWebView(ByappsWebView ref) {
        return ref.webView;
    }

    // Every page command path funnels into dispatchApiCall through here.
    static void callHandleUrl(ByappsWebView ref, String url) {
        ref.dispatchApiCall(url);
    }

    static Activity getActivity(ByappsWebView ref) {
        return ref.activity;
    }

    static Context getAppContext(ByappsWebView ref) {
        return ref.appContext;
    }

    static RelativeLayout getContentLayout(ByappsWebView ref) {
        return ref.contentLayout;
    }

    static void setContentLayout(ByappsWebView ref, RelativeLayout value) {
        ref.contentLayout = value;
    }

    static Button getPopupCloseButton(ByappsWebView ref) {
        return ref.popupCloseButton;
    }

    static void setPopupCloseButton(ByappsWebView ref, Button value) {
        ref.popupCloseButton = value;
    }

    // Returns bannerContainer, the parent of banners and popup layers.
    static RelativeLayout getWebContainer(ByappsWebView ref) {
        return ref.bannerContainer;
    }

    static String getInjectScript(ByappsWebView ref) {
        return ref.injectScript;
    }

    // Rebuilds injectScript from the current preferences.
    static void triggerBuildScript(ByappsWebView ref) {
        ref.buildScript();
    }

    static String getHostScreen(ByappsWebView ref) {
        return ref.hostScreen;
    }

    static void setCurrentUrl(ByappsWebView ref, String value) {
        ref.currentUrl = value;
    }

    static CustomDialog getAlertDialog(ByappsWebView ref) {
        return ref.alertDialog;
    }

    static void setAlertDialog(ByappsWebView ref, CustomDialog value) {
        ref.alertDialog = value;
    }

    static CustomDialog getDialog(ByappsWebView ref) {
        return ref.dialog;
    }

    static CustomDialog getFirstDialog(ByappsWebView ref) {
        return ref.firstDialog;
    }

    static void setFirstDialog(ByappsWebView ref, CustomDialog value) {
        ref.firstDialog = value;
    }

    static void setPermissionRequest(ByappsWebView ref, PermissionRequest value) {
        ref.pendingPermissionRequest = value;
    }

    // Written from onProgressChanged; updateProgress reads it on each tick.
    static void setProgressGoal(ByappsWebView ref, int value) {
        ref.progressGoal = value;
    }

    static boolean isTabMenuEnabled(ByappsWebView ref) {
        return ref.tabMenuEnabled;
    }

    static void callUpdateTabMenuState(ByappsWebView ref, Boolean goWeb) {
        ref.updateTabMenuState(goWeb);
    }

    // Reads and writes fileCallbackLegacy, the chooser callback answered on request code 2.
    static ValueCallback getUploadMessage(ByappsWebView ref) {
        return ref.fileCallbackLegacy;
    }

    static void setUploadMessage(ByappsWebView ref, ValueCallback value) {
        ref.fileCallbackLegacy = value;
    }

    static boolean callHasPermissions(ByappsWebView ref, String[] permissions) {
        return ref.hasPermissions(permissions);
    }

    static void callOpenFileChooser(ByappsWebView ref, boolean camera) {
        ref.openFileChooser(camera);
    }

    static void callDownloadFile(ByappsWebView ref, Uri uri, String fileName) {
        ref.downloadFile(uri, fileName);
    }

    static float getPageScale(ByappsWebView ref) {
        return ref.pageScale;
    }

    static void setPageScale(ByappsWebView ref, float value) {
        ref.pageScale = value;
    }

    static float getTabMenuHeight(ByappsWebView ref) {
        return ref.tabMenuHeight;
    }

    static boolean isBottomMenuAnimated(ByappsWebView ref) {
        return ref.bottomMenuAnimation;
    }

    // The slide state in bottomMenuState: "up", "down", "move" or empty.
    static String getSlideDirection(ByappsWebView ref) {
        return ref.bottomMenuState;
    }

    static void setSlideDirection(ByappsWebView ref, String value) {
        ref.bottomMenuState = value;
    }

    static void callAnimateTabMenu(ByappsWebView ref) {
        ref.animateTabMenu();
    }

    // Forwards each swipe from ScrollTouchListener to setSwipeRefresh.
    static void applySwipeRefresh(ByappsWebView ref, ScrollState scrollState) {
        ref.setSwipeRefresh(scrollState);
    }

    static void callSaveNotTodayDate(ByappsWebView ref) {
        ref.saveNotTodayDate();
    }

    static void callSaveNotTodayRpDate(ByappsWebView ref) {
        ref.saveNotTodayRpDate();
    }

    static void callClearLoginData(ByappsWebView ref) {
        ref.clearLoginData();
    }

    static void callCloseWebview(ByappsWebView ref) {
        ref.closeWebviewActivity();
    }

    static RelativeLayout getLoadingLayout(ByappsWebView ref) {
        return ref.loadingLayout;
    }

    static RelativeLayout getErrorLayout(ByappsWebView ref) {
        return ref.errorLayout;
    }

    static ProgressBar getProgressBar(ByappsWebView ref) {
        return ref.progressBar;
    }

    static void callStopProgress(ByappsWebView ref) {
        ref.stopProgress();
    }

    static void callStartProgress(ByappsWebView ref) {
        ref.startProgress();
    }

    static SwipeRefreshLayout getSwipeRefresh(ByappsWebView ref) {
        return ref.swipeRefreshLayout;
    }

    // Marks the next onPageResumed as the end of a pull-to-refresh.
    static void setPendingRefresh(ByappsWebView ref, boolean value) {
        ref.isPullRefreshing = value;
    }

    static void adjustHeightFromBridge(ByappsWebView ref) {
        ref.adjustSwipeHeight();
    }

    // Forwards tab menu clicks to onTabMenuClick.
    static void handleAction(ByappsWebView ref, String callFunc, String url, int position) {
        ref.onTabMenuClick(callFunc, url, position);
    }

    // Forwards to openUrl, so banner links follow the same routing as tab links.
    static void callLoadUrl(ByappsWebView ref, String url, String title) {
        ref.openUrl(url, title);
    }

    static void callUpdateBadge(ByappsWebView ref, String unread, String target) {
        ref.updateBadge(unread, target);
    }

    // Written by the error callbacks; onPageResumed reads and clears it.
    static void setClearPending(ByappsWebView ref, boolean value) {
        ref.isClearPending = value;
    }

    // Lets the clients show a popup or toast through showMessage.
    static void showMessage(ByappsWebView ref, String msg, boolean first) {
        ref.showMessage(msg, first);
    }

    static boolean isPopupClosing(ByappsWebView ref) {
        return ref.isPopupClosing;
    }

    static void setPopupClosing(ByappsWebView ref, boolean value) {
        ref.isPopupClosing = value;
    }

    static String callGetCookie(ByappsWebView ref) {
        return ref.getCookie();
    }

    // Forwards the login id from the cookie to checkByappsId.
    static void certifyFromBridge(ByappsWebView ref, String mid) {
        ref.checkByappsId(mid);
    }

    static String getOrderResultPath(ByappsWebView ref) {
        return ref.orderResultPath;
    }

    static String getOrderIdKey(ByappsWebView ref) {
        return ref.orderIdKey;
    }

    static String getOrderId(ByappsWebView ref) {
        return ref.orderId;
    }

    static void setOrderId(ByappsWebView ref, String value) {
        ref.orderId = value;
    }

    // Forwards delayed order statistics to shopStat.
    static void recordStatFromBridge(ByappsWebView ref, String bData) {
        ref.shopStat(bData);
    }

    static boolean isFullScreen(ByappsWebView ref) {
        return ref.fullScreen;
    }

    // Blocks the caller for 500 ms through waitBriefly.
    static void callWaitBriefly(ByappsWebView ref) {
        ref.waitBriefly();
    }

    // Gives other classes the autoLogin attempt count, read and reset through the two methods
    // here.
    static int getLoginRetries(ByappsWebView ref) {
        return ref.loginRetries;
    }

    static void setLoginRetries(ByappsWebView ref, int value) {
        ref.loginRetries = value;
    }

    static void callOnPageResumed(ByappsWebView ref) {
        // Lets other classes signal a finished page load, the same as the "loaded" command.
        ref.onPageResumed();
    }
}
