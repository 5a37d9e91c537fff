package com.app.lsnmall;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.provider.Browser;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import network.RequestError;
import app.util.CustomDialog;
import app.util.FunLib;
import app.util.PreferenceStore;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class ByappsWebView extends WebView {

    private String logTag      = "*>ByappsWebView";
    private Context appContext;
    private WebView webView    = this;
    private String pendingUrl = "";
    public String homeUrl = "";
    public WebView contentView;
    private PermissionRequest pendingPermissionRequest;
    private GeolocationPermissions.Callback geoCallback;
    private ValueCallback fileCallback;
    private Uri pendingUri = null;
    private File videoFile = null;
    private String currentUrl = "";
    private int badgeCount = 0;
    private int lastScreenHeight = 0;
    private float lastScrollY = 0;
    private float downX;
    private float downY;
    private boolean fullScreen = false;

    private Button dialogButton;

    private boolean isClearPending = false;
    public boolean isBackEnabled = false;

    public boolean fromSettings = false;
    public String animationType = "side";

    private RelativeLayout tabMenuLayout;
    private boolean tabMenuEnabled = false;
    private boolean bottomMenuAnimation = false;

    private com.android.volley.toolbox.a_2 requestQueue;

    private String orderId = "";

    public abstract class ByappsWebClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (errorCode != 404) {
                setClearPending(ByappsWebView.this, true);
            }
            showMessage(ByappsWebView.this, getContext().getString(R.string.error_message) + "\n[error code:" + errorCode + "]" + getMainWebView(ByappsWebView.this).getUrl(), false);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) {
                if (error.getErrorCode() == 404 || error.getErrorCode() == -2) {
                    setClearPending(ByappsWebView.this, true);
                }
                showMessage(ByappsWebView.this, getContext().getString(R.string.error_message) + "\n[error code:" + error.getErrorCode() + "]", false);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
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
            logParams.put("app_id", "YOUR_APP_ID");
            logParams.put("ssl_url", error.getUrl());
            logParams.put("current_url", view.getUrl());
            FunLib.postRequest(getLogTag(ByappsWebView.this), getAppContext(ByappsWebView.this), "https://api.vendor.example/API6.0/send_log.php", logParams, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.i(getLogTag(ByappsWebView.this), "onReceivedSslError: " + value);
                }
            }, new ValueCallback<RequestError>() {
                @Override
                public void onReceiveValue(RequestError value) {
                    Log.i(getLogTag(ByappsWebView.this), "VolleyError: " + value.getMessage());
                }
            });

            if (handler != null && (getHeaderBar(ByappsWebView.this) == null || !getHeaderBar(ByappsWebView.this).isShowing()) && PreferenceStore.getString(getAppContext(ByappsWebView.this), "http_block", "N").equals("Y")) {
                setLoadListener(ByappsWebView.this, new CustomDialog(getContext(), getContext().getString(R.string.ssl_alert_title),
                        String.format(getContext().getString(R.string.ssl_error_message), FunLib.getAppName(getContext())), 17,
                        getContext().getString(android.R.string.yes), getContext().getString(android.R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.proceed();
                        getHeaderBar(ByappsWebView.this).dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.cancel();
                        getHeaderBar(ByappsWebView.this).dismiss();
                    }
                }));
                getHeaderBar(ByappsWebView.this).show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            FunLib.logLongMessage(getLogTag(ByappsWebView.this) + ":shouldOverrideUrlLoading:" + url);
            System.out.println(getLogTag(ByappsWebView.this) + ":shouldOverrideUrlLoading:" + url + "//");
            if (url.contains(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/mp4");
                getContext().startActivity(intent);
                return super.shouldOverrideUrlLoading(view, url);
            }

            if (url.startsWith("about:")) {
                return true;
            }

            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                if (url.startsWith("intent:")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        String packageName = "";
                        try {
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
                            if (ByappsWebView.this.getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES) != null) {
                                ((Activity) ByappsWebView.this.getContext()).startActivity(intent);
                                return true;
                            }
                        } catch (PackageManager.NameNotFoundException ex) {
                            // app not installed: use the fallback below
                        }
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
                    handleUrl(ByappsWebView.this, url);
                    return true;
                }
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
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ByappsWebView.this.getContext().startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    showMessage(ByappsWebView.this, "해당 앱이 설치되지 않았습니다.", false);
                    return true;
                }
            }

            if (isNavigating(ByappsWebView.this)) {
                String cookieValue = callGetCookie(ByappsWebView.this);
                if (cookieValue != null && !cookieValue.equals("") && cookieValue.contains("login_id=")) {
                    String[] items = cookieValue.split("login_id=");
                    if (items.length == 2) {
                        String[] items2 = items[1].split("; ");
                        Pattern pattern = Pattern.compile("^[a-zA-Z0-9_@.]*$");
                        if (items2.length > 1) {
                            if (!items2[0].equals("") && pattern.matcher(items2[0]).matches()) {
                                certifyFromBridge(ByappsWebView.this, items2[0]);
                            }
                        }
                        setPopupClosing(ByappsWebView.this, false);
                    }
                }
            } else {
                if (url.equals("") && !isNavigating(ByappsWebView.this)) {
                    setPopupClosing(ByappsWebView.this, true);
                } else {
                    if (url.contains("byapps_retarget_service")) {
                        String cookieValue = callGetCookie(ByappsWebView.this);
                        if (cookieValue != null && !cookieValue.equals("") && !cookieValue.contains("bars_rcode=")) {
                            String domain = FunLib.getCookieDomain(url);
                            String no = FunLib.getQueryParam(url, "byapps_no");
                            String value = FunLib.cookieExpiresDate(3600 * 24 * 7);
                            CookieManager.getInstance().setCookie(domain, "bars_rcode=" + no + "; expires=" + value);
                            CookieManager.getInstance().flush();
                        }
                    } else if (FunLib.isAutoLogin(getContext())) {
                        String logoutValue = PreferenceStore.getString(getContext(), "shop_logout_url", "");
                        String logoutUrl = logoutValue.equals("") ? "" : logoutValue;
                        if (url.contains(logoutUrl)) {
                            callClearLoginData(ByappsWebView.this);
                        }
                    }
                }
            }
            if (!getOrderResultPath(ByappsWebView.this).equals("")) {
                if (url.contains(getOrderResultPath(ByappsWebView.this)) == true) {
                    String orderIdValue = FunLib.getQueryParam(url, getOrderIdKey(ByappsWebView.this));
                    if (!orderIdValue.equals("") && !getPendingPath(ByappsWebView.this).equals(orderIdValue)) {
                        final String json = "{\"op\":\"order_loss\",\"order_id\":\"" + orderIdValue + "\"}";
                        setOrderId(ByappsWebView.this, orderIdValue);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                            recordStatFromBridge(ByappsWebView.this, json);
                            }
                        }, 2500);
                    }

                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
