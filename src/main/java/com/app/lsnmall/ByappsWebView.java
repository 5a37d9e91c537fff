package com.app.lsnmall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.AttrIds;
import app.util.CustomDialog;
import app.util.PreferenceStore;
import app.util.ResourceIds;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class ByappsWebView extends WebView {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private CustomDialog firstDialog, dialog, exitListener;
    private Button dialogButton;
    private RelativeLayout contentLayout;
    public TabMenu tabMenu;
    private String startUrl;
    private Activity activity;
    public WebView popupWebView;
    public WebView contentView;
    private RelativeLayout bannerContainer;
    private float bottomInset, topInset, touchStartX, touchStartY;
    private ValueCallback fileCallbackLegacy, fileCallback;
    private Timer pollTimer;
    private TimerTask pollTask;
    private WebSupport webSupport;
    private com.android.volley.toolbox.a_2 requestQueue;
    private RelativeLayout loadingLayout, errorLayout;
    private PermissionRequest pendingPermissionRequest; // 웹 권한 요청 저장용
    private ImageView imageView;
    private GeolocationPermissions.Callback geoCallback;
    private AppCompatButton actionButton, agreeNoButton;
    public ValueCallback uploadCallback;
    private String logTag = "*>ByappsWebView";
    public boolean pageLoaded = false;
    public boolean heightLocked = false;
    private String cookie = "";
    public String homeUrl = "";
    private Uri pendingUri = null;
    private File cacheFile = null;
    private File videoFile = null;
    private String pendingScript = "";
    private int badgeCount = 0;
    private int lastScreenHeight = 0;
    private float lastScrollY = 0;
    private int loadStage = 0;
    private boolean isPullRefreshing = false;
    private boolean isHomeNavigation = false; //고유메뉴로 홈 이동시 히스토리 정리용
    private boolean isPopupClosing = false;
    private boolean isClearPending = false; //클리어예약
    public boolean isPopupCreated = false;
    public boolean isBackEnabled = false;
    public boolean fromSettings = false;
    public boolean hasSystemUiChange = false;
    public boolean isLoading = false;
    public String animationType = "side";
    public String bottomMenuState = "";
    private boolean tabMenuEnabled = false;
    private boolean bottomMenuAnimation = false;
    private String popupFinishUrl = "";
    private String lastStatData = "";
    private boolean isDownloadPending = false;
    private boolean isPaused = false;
    private boolean isRefreshTimeout = false;
    private String lastUrl = "";
    private String lastIgnoredUrl = "";
    private String orderResultPath = "order/order_result.html";
    private String orderIdKey = "order_id"; //주문번호키
    private String orderId = "";
    private String orderInfo = "";
    private final Handler handler = new Handler();
    String[] locationPermissions =
            {
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"
            };
    private WebView webView = this;
    private Context appContext;

    // 자동 로그인
    private void loginFromJson(String json) {
        String scriptApi = PreferenceStore.getString(getContext(), "script_api", "N");
        if (scriptApi.equals("Y")) {
            try {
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

                if (!mid.equals("") && !pw.equals("")) {
                    autoCertify(mid, pw, tid);
                }
            } catch (UnsupportedEncodingException e) {  //인코딩오류는 없음
            }
        }
    }

    private void onTabMenuClick(String callFunc, String url, int position) {
        Log.d(logTag,"tab_menu:"+callFunc+"/url:"+url);

        if(callFunc.equals("prev")) {
            webView.goBack();
        } else if(callFunc.equals("next")) {
            webView.goForward();
        } else if(callFunc.equals("home")) {
            isHomeNavigation = true;
            String homeUrl = AppUtils.getHomeUrl(getContext());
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
            openUrl(url,getContext().getString(ResourceIds.viewedTitle));
            PreferenceStore.putInt(appContext,"badge_viewed",0);
        } else if(callFunc.equals("coupon")) {
            if(url.equals(""))
                url = AppConfig.serverUrl+"/API6.0/app_coupon.php";
            openUrl(url,"");
            PreferenceStore.putInt(appContext,"badge_coupon",0);
        } else if(callFunc.equals("cart")) {
            if(url.equals(""))
                url = AppConfig.serverUrl+"/API6.0/app_retarget_cart.php";
            openUrl(url,getContext().getString(ResourceIds.cartTitle));
            PreferenceStore.putInt(appContext,"badge_cart",0);
        } else if (callFunc.equals("my") || callFunc.equals("delivery") || callFunc.equals("category")
                || callFunc.equals("facebook") || callFunc.equals("instabnameram")
                || callFunc.equals("twitter") || callFunc.equals("kakaostory")) {
            int tab_title = getContext().getResources().getIdentifier("tab_"+callFunc, "string", getContext().getPackageName());
            openUrl(url,getContext().getString(tab_title));
        } else if(callFunc.equals("naverlive") ) {
            openUrl("naverlive","");
        } else if(callFunc.equals("share")) {
            shareUrl();
        } else if(callFunc.equals("settings")) {
            openSettings();
        } else if(callFunc.equals("reload")) {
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
                String message = String.format(getContext().getString(ResourceIds.updateVersionMessage),updateVersion);
                Toast.makeText(getContext(),message,Toast.LENGTH_LONG).show();
            } else
                openUrl(url,"");
        }

        MainActivity mainActivity = (MainActivity) MainActivity.appContext;
        mainActivity.refreshTabBadges();
    }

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

    private void waitBriefly() {
        try {
            Thread.sleep(500);  // ms 단위
        } catch (Exception e) {
        }
    }

    private void updateMemberType(String memType) {
        Pattern pattern = Pattern.compile("^[1-9]");
        if (!memType.equals("") && pattern.matcher(memType).matches()) {
            if (!memType.equals(PreferenceStore.getString(getContext(), "mem_type", ""))) {
                PreferenceStore.putString(getContext(), "mem_type", memType);

                //회원등급이 바뀌면 저장된 바이앱스아이디 삭제
                PreferenceStore.remove(getContext(), "byappsID");
            }
        }
    }

    private void closeAllWebviews(String url) {
        Log.d(logTag, "closeAllWebviewActivity:" + url);
        if(!url.equals(""))
            AppUtils.goMainWeb(url);
        AppUtils.deeplinkHandler.closeAll();       //웹뷰액티비티 닫기
    }

    // 팝업 닫기
    private void closePopup(String url) {
        String currentClass = getContext().getClass().getSimpleName();
        if (currentClass.equals("WebviewActivity") && !isPopupCreated) { //웹뷰액티비티인 경우
            ((WebviewActivity) appContext).finish();
        } else {
            if (contentLayout != null && popupWebView != null)
                contentLayout.removeView(popupWebView);

            if (contentLayout != null && dialogButton != null)
                contentLayout.removeView(dialogButton);

            if (bannerContainer != null && contentLayout != null)
                bannerContainer.removeView(contentLayout);

            popupWebView.destroy();
            isPopupCreated = false;
            if (!url.equals(""))
                loadPage(url);
        }
    }

    // 웹뷰액티비티인 경우에만 닫기
    private void closeWebviewActivity() {
        Log.d(logTag, "close_webview");
        String currentClass = getContext().getClass().getSimpleName();
        if (currentClass.equals("WebviewActivity")) { //웹뷰액티비티인 경우
            ((Activity) getContext()).finish();
            if (animationType.equals("up"))
                ((Activity) getContext()).overridePendingTransition(AttrIds.closeEnter,AttrIds.closeExitDown);
            else
                ((Activity) getContext()).overridePendingTransition(AttrIds.closeEnter,AttrIds.closeExitSide);
        }
    }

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

    private void updateTabMenuState(Boolean goWeb) {
        if (tabMenuEnabled && tabMenu != null) {
            tabMenu.updateNavState("prev", !webView.canGoBack());
            tabMenu.updateNavState("next", !webView.canGoForward());
        }
    }

    private void downloadFile(Uri uri, String fileName) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);

            Toast toast = Toast.makeText(getContext(), getContext().getString(ResourceIds.downloadStartMessage), Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    private boolean hasPermissions(String... permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (androidx.core.content.a_2.a(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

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
            isPullRefreshing = false;
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(false);
            isRefreshTimeout = false;
        } else if (progressBar != null) {
            stopProgress();
        }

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
        String cookieDomain = AppUtils.getCookieDomain(homeUrl.equals("") ? AppUtils.getHomeUrl(getContext()) : homeUrl);
        String currentUrl = webView.getUrl().toString();
        if (currentUrl.contains(cookieDomain)) {
            LoginActivity.pendingUrl = redirectUrl;
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.addFlags(4456448);
            if (getContext().getClass().getSimpleName().equals("WebviewActivity"))
                intent.putExtra("fromPopview", true);

            getContext().startActivity(intent);
        }
    }

    // 보지않기 날짜 저장
    private void saveNotTodayDate() {
        String notTodayDate = AppUtils.getDateString();
        PreferenceStore.putString(getContext(), "notToday", notTodayDate);
    }

    // 보지않기 날짜 저장 (rp)
    private void saveNotTodayRpDate() {
        String notTodayRpDate = AppUtils.getDateString();
        PreferenceStore.putString(getContext(), "notToday_rp", notTodayRpDate);
    }


    private void startWebviewActivity(String url, String title, boolean isApi, String ani, boolean isTopbar, boolean isBottom, boolean fromSettings) {
        if (!isApi) {
            if (url.contains("/API6.0/news_feed.php") || url.contains("/API6.0/app_coupon.php") || url.contains("/API6.0/reward_list.php") || url.contains("/API6.0/app_retarget_cart.php"))
                isApi = true;
        }
        Intent intent = new Intent(getContext(), WebviewActivity.class);
        intent.addFlags(4456448);
        intent.putExtra("isApi", isApi);
        intent.putExtra("isTopbar", isTopbar);
        intent.putExtra("isBottom", isBottom);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("fromSettings", fromSettings);
        intent.putExtra("ani", ani);
        getContext().startActivity(intent);
        ((Activity) getContext()).overridePendingTransition(AttrIds.openEnter,AttrIds.openExit);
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
        isBackEnabled = false;
        boolean isApi = true;
        boolean isTopbar = false;
        boolean isBottom = false;
        startWebviewActivity(url, "", isApi, "up", isTopbar, isBottom, false);
    }

    private void updateProgress() {
        lastScrollY += lastScreenHeight > lastScrollY ? 1 : 0.2;//증가폭
        progressBar.setProgress((int) lastScrollY);
        if (lastScrollY >= 100) {
            stopProgress();
        }
    }

    private void stopProgress() {
        if (pollTask != null) pollTask.cancel();
        if (pollTimer != null) pollTimer.cancel();
        progressBar.setVisibility(GONE);  // 종료
    }

    private void startProgress() {
        String loadingBar = PreferenceStore.getString(getContext(), "app_loading_bar", "N");
        if (loadingBar.equals("Y"))
            progressBar.setVisibility(VISIBLE);  // 시작
        lastScreenHeight = 0;
        lastScrollY = 0;
        if (pollTask != null) pollTask.cancel();
        if (pollTimer != null) pollTimer.cancel();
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
        String app_uid = PreferenceStore.getString(getContext(), "app_uid", "");
        boolean pushEnable = PreferenceStore.getBoolean(getContext(), "pushEnable", false);
        boolean certEnable= PreferenceStore.getBoolean(getContext(), "ps_retarget", false);
        boolean lockEnable = PreferenceStore.getBoolean(getContext(), "lockEnable", false);
        String mid = PreferenceStore.getString(getContext(), "byappsID", "");
        String memType = PreferenceStore.getString(getContext(), "mem_type", "1");
        String gaid = PreferenceStore.getString(getContext(), "app_gaid", "");
        String scriptApi = PreferenceStore.getString(getContext(), "script_api", "N");
        String PreventAdid = PreferenceStore.getString(getContext(), "adid_prevent", "N");
        // 푸시 수신동의
        if(pushEnable) {
            String[] channels = {"message"};
            pushEnable = AppUtils.areChannelNotificationsEnabled(getContext(),channels[0]);
        }
        // 리타겟 수신동의
        if(certEnable) {
            String[] channels = {"retarget"};
            certEnable = AppUtils.areChannelNotificationsEnabled(getContext(),channels[0]);
        }
        // 광고ID 추적 차단시 전송하지 않음
        if(PreventAdid.equals("Y"))
            gaid = "";
        String url = webView.getUrl();
        if(scriptApi.equals("Y") || url.startsWith(AppConfig.serverUrl))
            runScript(functionName + "('"+app_uid+"',"+pushEnable + ","+certEnable+"," + lockEnable + ",'lsnmall','" + mid + "','"+memType+"','"+gaid+"');");
    }

    private void requestLocationPermission() {
        androidx.core.app.a_2.k(activity);
    }

    // 네이티브 배너 삭제
    private void removeBanner(String mode) {
        String tag = "ban" + mode;
        RelativeLayout oldLayout = bannerContainer.findViewWithTag(tag);
        if (oldLayout != null)
            bannerContainer.removeView(oldLayout);
    }

    private void deleteRetargetItems(String removeGoods) {
        if(removeGoods.equals("") ) return;
        String[] items_arr = removeGoods.split(Pattern.quote("|"));
        for (int i = 0; i < items_arr.length; i++) {
            Log.d(logTag, "retarget_del:" + items_arr[i]);
            if(!items_arr[i].equals("")) {
                String[] itemInfo = items_arr[i].split(Pattern.quote(":"));
                if(!itemInfo[0].equals(""))
                    AppUtils.config.deleteRetargetItem(itemInfo[0]);            //상품코드로 리타겟 삭제
            }
        }
    }
}
