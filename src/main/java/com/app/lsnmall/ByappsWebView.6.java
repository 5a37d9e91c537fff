package com.app.lsnmall;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AnalyticsWebInterface;
import app.util.AppConfig;
import app.util.CustomDialog;
import app.util.DimenResources;
import app.util.FunLib;
import app.util.IntegerResources;
import app.util.PreferenceStore;
import app.util.ResourceIds;
import app.util.ViewResources;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class ByappsWebView extends WebView {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private CustomDialog dialog, firstDialog, exitListener;
    private Button dialogButton;
    private RelativeLayout mContentView;
    public TabMenu tabMenu;
    private String homeUrl2;
    private Activity activity;
    public WebView popupWebView, contentView;
    private RelativeLayout bannerContainer;
    private float mTouchStartY;
    private float topInset;
    private float mTouchCurrentY;
    private Timer pollTimer;
    private TimerTask pollTask;
    private MainFragment hostFragment;
    private com.android.volley.toolbox.a_2 requestQueue;
    private RelativeLayout bottomLayout;
    private PermissionRequest pendingPermissionRequest;
    private RelativeLayout errorLayout;
    private ImageView imageView;
    private GeolocationPermissions.Callback mGeolocationCallback;
    private AppCompatButton agreeNoButton, actionButton;

    private String logTag = "*>ByappsWebView";
    public boolean pageLoaded = false;
    private String cookie = "";
    public String currentUrl = "";
    private Uri pendingUri = null;
    private File cacheFile = null;
    private File videoFile = null;
    private String lastUrl = "";
    private int badgeCount = 0;
    private int loadStage = 0;
    private boolean fullScreen = false;
    private boolean isPopupClosing = false;
    private boolean isHomeNavigation = false;
    public boolean isPopupCreated = false;
    public boolean isBackEnabled = false;
    public boolean hasSystemUiChange = false;
    public boolean isLoading = false;
    public String homeUrl = "";
    private boolean tabMenuEnabled = false;
    private boolean bottomMenuAnimation = false;
    private String pendingScript = "";
    private String orderId = "";
    private boolean isDownloadPending = false;
    private String popupFinishUrl = "";
    private String lastStatData = "";
    private String lastIgnoredUrl = "";
    String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private WebView webView = this;
    private Context appContext;

    final class ByappsJsBridge {
        @JavascriptInterface
        public void callAPI(String dirPath, String parsedData) {
            getMainWebView(ByappsWebView.this).post(new Runnable() {
                @Override
                public void run() {
                    String loadUrl = "byapps://" + dirPath;

                    if (!parsedData.equals("") && !parsedData.equals("undefined")) {
                        loadUrl += "?" + parsedData;
                    }
                    callHandleUrl(ByappsWebView.this, loadUrl);
                }
            });
        }
    }

    public void initWebView(String url, String cookieSetting, ProgressBar progressBar2, int counter, Boolean webInterface, TabMenu tabMenu2, Boolean bottomMenuVisible, Button closeButton, Button privacyCloseButton) {
        Log.d(logTag, "Init");
        try {
            bottomLayout = this.getRootView().findViewById(ViewResources.bottomLayout);
            errorLayout = this.getRootView().findViewById(ViewResources.errorLayout);
            imageView = this.getRootView().findViewById(ViewResources.imageView);
            agreeNoButton = this.getRootView().findViewById(ViewResources.agreeNoButton);
            agreeNoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String today = FunLib.getDateString();
                    PreferenceStore.putString(getContext(), "pushAgreeCheckDate", today);
                    PreferenceStore.putBoolean(getContext(), "pushEnable", false);

                    ((MainActivity) MainActivity.appContext).sendPushState("", "0");

                    getFullscreenLayout(ByappsWebView.this).setVisibility(View.GONE);
                    getErrorLayout(ByappsWebView.this).setVisibility(View.GONE);
                }
            });

            actionButton = this.getRootView().findViewById(ViewResources.actionButton);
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

                        if (getFullscreenLayout(ByappsWebView.this) != null && getErrorLayout(ByappsWebView.this) != null) {
                            getFullscreenLayout(ByappsWebView.this).setVisibility(View.GONE);
                            getErrorLayout(ByappsWebView.this).setVisibility(View.GONE);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT < 26) {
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
        this.homeUrl2 = url;

        if (hostFragment != null) {
            activity = hostFragment.j();
        } else {
            activity = (Activity) this.getContext();
        }

        badgeCount = counter;
        tabMenuEnabled = bottomMenuVisible;

        bottomMenuAnimation = PreferenceStore.getBoolean(appContext, "bottom_menu_ani", false);
        pendingScript = PreferenceStore.getString(appContext, "tabstyle", "");
        orderId = PreferenceStore.getString(appContext, "tab_menu_sets", "");

        if (progressBar2 != null) {
            progressBar = progressBar2;
            progressBar.setProgress(DimenResources.progressStart);
            String colorHex = PreferenceStore.getString(getContext(), "app_loading_bar_bg", "#ff0000");

            int tintColor = Color.parseColor(colorHex);
            ColorStateList color = ColorStateList.valueOf(tintColor);
            progressBar.setProgressTintList(color);
        }

        // SWIPE 새로고침
        swipeRefreshLayout = this.getRootView().findViewById(ViewResources.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(IntegerResources.refreshColorPrimary, IntegerResources.refreshColorSecondary, IntegerResources.refreshColorTertiary);
        //스피너 시작 위치, 끝 위치
        swipeRefreshLayout.setProgressViewOffset(true, 200, 350);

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

        swipeRefreshLayout.setEnabled(false);

        buildScript();

        // 세로 스크롤 바 사용
        webView.setVerticalScrollbarOverlay(true);
        //가로 스크롤 바 사용
        webView.setHorizontalScrollbarOverlay(true);
        //가로 스크롤 바 비활성화
        webView.setHorizontalScrollBarEnabled(false);

        webView.setScrollContainer(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setBuiltInZoomControls(true);      // Multi-finger pinch zoom
        webView.getSettings().setDisplayZoomControls(false);     // No Zoom control
        webView.getSettings().setSupportZoom(true);              // Multi-finger pinch zoom
        webView.getSettings().setTextZoom(100);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setMixedContentMode(0);//WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setDefaultTextEncodingName(cookieSetting);

        if (!AppConfig.buildType.equals("RELEASE")) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // User agent
        setUserAgent(true);

        ByappsJsBridge jsBridge = new ByappsJsBridge();
        webView.addJavascriptInterface(jsBridge, "byappsJSI");
        webView.addJavascriptInterface(new AnalyticsWebInterface(appContext), "AnalyticsWebInterface");

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        bannerContainer = this.getRootView().findViewById(ViewResources.bannerContainer);

        webView.setWebChromeClient(new WebChromeClient() {
            private View customView;
            private CustomViewCallback customViewCallback;
            private FullscreenVideoContainer videoContainer;

            @Override
            public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
                this.onShowCustomView(view, callback);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                FrameLayout decor = (FrameLayout) getActivity(ByappsWebView.this).getWindow().getDecorView();
                videoContainer = new FullscreenVideoContainer(getContext());
                videoContainer.addView(view, -1);
                decor.addView(videoContainer, -1);
                customView = view;
                setFullscreenFlag(true);
                customViewCallback = callback;
                if (!AppConfig.onFlagCopy2) {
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
                if (customView == null) return;

                setFullscreenFlag(false);
                FrameLayout decor = (FrameLayout) getActivity(ByappsWebView.this).getWindow().getDecorView();
                decor.removeView(videoContainer);
                videoContainer = null;
                customView = null;
                customViewCallback.onCustomViewHidden();
                if (!AppConfig.onFlagCopy2) {
                    getActivity(ByappsWebView.this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                Log.d(getLogTag(ByappsWebView.this), "onCloseWindow");
                super.onCloseWindow(window);
                reloadPage();
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean dial, boolean userGesture, Message resultMsg) {
                Log.d(getLogTag(ByappsWebView.this), "onCreateWindow:dial:" + dial + "/userGesture:" + userGesture);

                if (getLastUrl(ByappsWebView.this).equals("ShoppingLive")) {
                    Message tUrl = view.getHandler().obtainMessage();
                    view.requestFocusNodeHref(tUrl);
                    String n_url = tUrl.getData().getString("url");

                    if (n_url != null && !n_url.equals("")) {
                        if (n_url.contains("replays/")) {
                            try {
                                String cUrl = n_url.substring(n_url.indexOf("replays/"));
                                cUrl = cUrl.substring(0, cUrl.indexOf("?"));

                                callHandleUrl(ByappsWebView.this, "naverlive/" + cUrl);
                            } catch (Exception e) {
                                callHandleUrl(ByappsWebView.this, "naverexception/" + n_url);
                            }
                            return false;
                        } else if (n_url.contains("lives/")) {
                            try {
                                String cUrl = n_url.substring(n_url.indexOf("lives/"));
                                cUrl = cUrl.substring(0, cUrl.indexOf("?"));

                                callHandleUrl(ByappsWebView.this, "naverlive/" + cUrl);
                            } catch (Exception e) {
                                callHandleUrl(ByappsWebView.this, "naverexception/" + n_url);
                            }
                            return false;
                        } else {
                            Log.d(getLogTag(ByappsWebView.this), "cid:::" + n_url);
                        }
                    }
                }

                if (isPopupCreated) {
                    getContentLayout(ByappsWebView.this).removeView(popupWebView);

                    getContentLayout(ByappsWebView.this).removeView(getRetryButton(ByappsWebView.this));
                    getWebContainer(ByappsWebView.this).removeView(getContentLayout(ByappsWebView.this));
                }

                setContentLayout(ByappsWebView.this, new RelativeLayout(getContext()));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                getContentLayout(ByappsWebView.this).setLayoutParams(params);
                getContentLayout(ByappsWebView.this).setElevation(FunLib.dpToPx(getContext(), 20f));
                getWebContainer(ByappsWebView.this).addView(getContentLayout(ByappsWebView.this));

                int n_btn_max = View.generateViewId();

                setRetryButton(ByappsWebView.this, new Button(getContext()));

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params2.setMargins(0, 0, 0, 0);
                params2.height = FunLib.dpToPx(getContext(), 40f);

                getRetryButton(ByappsWebView.this).setLayoutParams(params2);
                getRetryButton(ByappsWebView.this).setPadding(0, 10, 0, 10);
                getRetryButton(ByappsWebView.this).setBackgroundResource(DimenResources.closeButtonBackground);
                getRetryButton(ByappsWebView.this).setTextColor(FunLib.getColorCompat(getContext(), IntegerResources.closeButtonText));
                getRetryButton(ByappsWebView.this).setText(getContext().getString(ResourceIds.closeLabel));
                getRetryButton(ByappsWebView.this).setId(n_btn_max);
                getContentLayout(ByappsWebView.this).addView(getRetryButton(ByappsWebView.this));

                getRetryButton(ByappsWebView.this).setOnClickListener(new OnClickListener() {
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

                        if (!url.startsWith("http:") && !url.startsWith("https:") && !url.equals("about:blank")) {
                            getActivity(ByappsWebView.this).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    popupWebView.evaluateJavascript("opener.location.href='" + url + "';", null);
                                }
                            });
                            popupWebView.stopLoading();
                        }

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
                            if (!getCookieValue(ByappsWebView.this).equals("") && (url.startsWith("http:") || url.startsWith("https:"))) {
                                String cDomain = "https://m.mall.example";

                                String host = null;
                                try {
                                    host = new URL(url).getHost();
                                } catch (MalformedURLException e) {
                                    throw new RuntimeException(e);
                                }

                                boolean sBool = false;

                                if (cDomain.contains(host) || "".contains(host)
                                        || "".contains(host) || "".contains(host)
                                        || "".contains(host) || "".contains(host)) {
                                    sBool = true;
                                }
                                if (sBool) {
                                    getActivity(ByappsWebView.this).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWebView.evaluateJavascript(getCookieValue(ByappsWebView.this), null);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });

                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(popupWebView);
                resultMsg.sendToTarget();
                isPopupCreated = true;

                return true;
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
                mGeolocationCallback = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        mGeolocationCallback = callback;
                        setCurrentUrl(ByappsWebView.this, origin);
                        ActivityCompat.requestPermissions(getActivity(ByappsWebView.this), locationPermissions, 1012);
                    } else {
                        callback.invoke(origin, true, true);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        mGeolocationCallback = callback;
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
                    setExitListener(ByappsWebView.this, new CustomDialog(getContext(), getContext().getString(ResourceIds.alertTitle), message, "",
                            Gravity.CENTER, getContext().getString(android.R.string.yes), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                            getDialogButton(ByappsWebView.this).dismiss();
                        }
                    }));

                    getDialogButton(ByappsWebView.this).show();
                }

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                setExitListener(ByappsWebView.this, new CustomDialog(getContext(), getContext().getString(ResourceIds.alertTitle), message, Gravity.CENTER, getContext().getString(android.R.string.yes), getContext().getString(android.R.string.no),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                result.confirm();
                                getDialogButton(ByappsWebView.this).dismiss();
                            }
                        }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.cancel();
                        getDialogButton(ByappsWebView.this).dismiss();
                    }
                }));

                getDialogButton(ByappsWebView.this).show();

                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                setPermissionRequest(ByappsWebView.this, request);
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    request.grant(request.getResources());
                } else {
                    ActivityCompat.requestPermissions(getActivity(ByappsWebView.this), new String[]{Manifest.permission.CAMERA}, 1003);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                setProgressGoal(ByappsWebView.this, newProgress);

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
                        if (((WebviewActivity) getAppContext(ByappsWebView.this)).titleView != null && ((WebviewActivity) getAppContext(ByappsWebView.this)).titleView.getText().equals("pageTitle")) {
                            ((WebviewActivity) getAppContext(ByappsWebView.this)).titleView.setText(title);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (getUploadMessage(ByappsWebView.this) != null) {
                    getUploadMessage(ByappsWebView.this).onReceiveValue(null);
                    setUploadMessage(ByappsWebView.this, null);
                }

                setUploadMessage(ByappsWebView.this, filePathCallback);
                String[] permissions;

                if (Build.VERSION.SDK_INT >= 33) {
                    permissions = new String[]{
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.CAMERA
                    };
                } else {
                    permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                }

                if (!callHasPermissions(ByappsWebView.this, permissions)) {
                    ActivityCompat.requestPermissions((Activity) getContext(), permissions, 111);
                } else {
                    setLoadingState(ByappsWebView.this, fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE); //File upload
                }

                return true;
            }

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
        webView.setWebViewClient(new PageEventClient(this, webInterface));

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
                Log.d(getLogTag(ByappsWebView.this), "onDownloadStart: ");
                Uri dUri = Uri.parse(url);
                String dUri2 = contentDisposition.substring(contentDisposition.indexOf("filename"));
                String dUri3 = dUri2;

                if (dUri2.startsWith("filename=")) {
                    dUri3 = dUri2.substring(9);
                }

                if (dUri3.contains(";") && dUri3.substring(dUri3.length() - 1).equals(";")) {
                    dUri3 = dUri3.substring(0, dUri3.length() - 1);
                }

                callDownloadFile(ByappsWebView.this, dUri, dUri3);
            }
        });

        // Reports the scroll direction ("up" near the top or the page end, "down" otherwise)
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (pageLoaded) {
                    return;
                }

                if (getTouchCurrentY(ByappsWebView.this) <= 0) {
                    setTouchCurrentY(ByappsWebView.this, 1.0f);
                }

                WebView WW = ((WebView) v);
                float maxY = ((WW.getContentHeight() * (getTouchCurrentY(ByappsWebView.this)) * getResources().getDisplayMetrics().density) - (v.getHeight()) - getTouchStartY(ByappsWebView.this));

                if (scrollY + 10 < oldScrollY || scrollY >= maxY) {
                    if (isNavigationEnabled(ByappsWebView.this) && !getSlideDirection(ByappsWebView.this).equals("move")) {
                        setRedirectUrl(ByappsWebView.this, "up");
                        refreshState(ByappsWebView.this);
                    }
                } else if (scrollY > oldScrollY + 10 && (scrollY < maxY) && isNavigationEnabled(ByappsWebView.this) && !getSlideDirection(ByappsWebView.this).equals("move")) {
                    setRedirectUrl(ByappsWebView.this, "down");
                    refreshState(ByappsWebView.this);
                }
            }
        });

        webView.setOnTouchListener(new ScrollTouchListener(getContext()) {
            @Override
            public boolean onSwipe(ScrollTouchListener.ScrollState state) {
                applySwipeRefresh(ByappsWebView.this, state);
                return false;
            }
        });

        tabMenu = tabMenu2;
        topInset = 0;

        if (tabMenuEnabled) {
            topInset = FunLib.dpToPx(getContext(), 60f);
        }

        Log.d(logTag, "bottom_menu_show:" + tabMenuEnabled);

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
                    if (homeUrl.contains("/API6.0/app_finish_popup.php")) {
                        callClearLoginData(ByappsWebView.this);
                    } else {
                        callCloseWebview(ByappsWebView.this);
                    }
                }
            });
        }

        finishInitialization();
        activity.registerForContextMenu(webView);

        // when control auto hide
        this.getRootView().setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hasSystemUiChange = true;

                if (tabMenu != null && isTabMenuEnabled(ByappsWebView.this)) {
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
}
