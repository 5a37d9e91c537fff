package com.app.lsnmall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import util.AnimIds;
import app.util.AppConfig;
import app.util.CustomDialog;
import util.DrawableIds;
import app.util.FunLib;
import app.util.PreferenceStore;
import util.StringIds;

import gesture.ScrollState;

import java.io.File;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class ByappsWebView extends WebView {
    private String logTag = "*>ByappsWebView";

    public boolean pageLoaded = false;
    private ImageView imageView;
    private AppCompatButton actionButton;
    private AppCompatButton agreeNoButton;
    private RelativeLayout errorLayout;
    private RelativeLayout loadingLayout;
    private CustomDialog dialog;
    private MainFragment hostFragment;

    private WebView webView = this;
    private SwipeRefreshLayout swipeRefreshLayout;

    private RelativeLayout webContainer;
    private RelativeLayout bannerContainer;
    private PermissionRequest pendingPermissionRequest;
    private GeolocationPermissions.Callback geoCallback;

    private boolean useWebViewNativePermissionService = false;

    private float lastTouchCurY = 0f;
    String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private Context appContext;
    private ValueCallback fileCallbackLegacy;
    private ValueCallback fileCallback;
    public WebView popupWebView;
    public boolean isPopupCreated = false;
    private CustomDialog exitListener;
    public boolean isBackEnabled = false;
    public void openSettings() {
        isBackEnabled = false;

        if(FunLib.isAutoLogin(getContext()))
            SettingsActivity.loggedIn = isLoggedIn();

		Intent intent = new Intent(getContext(), SettingsActivity.class);
		intent.addFlags(4456448);
		getContext().startActivity(intent);
		((Activity) getContext()).overridePendingTransition(AnimIds.enter_anim, AnimIds.exit_anim);
	}

    private String homeUrl2;
    private File videoFile = null;

    /**
     * 알림 수신 동의 안내 다이얼로그
     */
    public void showPushDialog() {
        if (PreferenceStore.getString(getContext(), "push_type", "").equals("custom")) {
            loadingLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.VISIBLE);

            Glide.with(getContext().getApplicationContext())
                .load(PreferenceStore.getString(getContext(), "push_agree_img", ""))
                .into(imageView);
            imageView.setBackgroundResource(DrawableIds.push_agree_background);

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

            if(dialog == null || (dialog != null && !dialog.isShowing())) {
                dialog = new CustomDialog(getContext(),
                (String) getContext().getString(StringIds.title),
                String.format((String) getContext().getString(StringIds.agree_message), getContext().getString(StringIds.title)),
                Gravity.CENTER,
                (String) getContext().getString(StringIds.agree),
                (String) getContext().getString(StringIds.disagree),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isMessageOn) {
                            PreferenceStore.putString(getContext(), "pushAgreeCheckDate", currDate);
                            PreferenceStore.putBoolean(getContext(), "pushEnable", true);
                            PreferenceStore.putBoolean(getContext(), "ps1", true);
                            PreferenceStore.putBoolean(getContext(), "ps2", true);
                            PreferenceStore.putBoolean(getContext(), "ps4", true);
                            ((MainActivity) MainActivity.appContext).sendPushState("", "1");
                            ByappsWebView.getFooterBar(ByappsWebView.this).dismiss();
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
                        PreferenceStore.putBoolean(getContext(), "pushEnable", false);
                        ((MainActivity) MainActivity.appContext).sendPushState("", "0");
                        ByappsWebView.getFooterBar(ByappsWebView.this).dismiss();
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
        boolean isRetargetOn = FunLib.areChannelNotificationsEnabled(getContext(), "retarget");

        if(dialog == null || (dialog != null && !dialog.isShowing())) {
            dialog = new CustomDialog(getContext(),
                    (String) getContext().getString(StringIds.title),
                    String.format((String) getContext().getString(StringIds.agree_message), getContext().getString(StringIds.title)),
                    Gravity.CENTER,
                    (String) getContext().getString(StringIds.agree),
                    (String) getContext().getString(android.R.string.cancel),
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
                            ByappsWebView.getFooterBar(ByappsWebView.this).dismiss();
                        }
                    },
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //푸시메시지 앱 내 설정 값 갱신
                            PreferenceStore.putBoolean(getContext(), "ps_retarget", false);
                            ((MainActivity) MainActivity.appContext).sendPushState("retarget", "0");
                            ByappsWebView.getFooterBar(ByappsWebView.this).dismiss();
                        }
                    }
            );
            dialog.show();
        }
    }

    public ByappsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        appContext = context;
    }

    /** Get cookies from current page URL's root domain. */
    private String getCookie() {
        // 현재 페이지의 URL 루트 얻어오기
        String targetUrl = FunLib.getCookieDomain(webView.getUrl());

        // 로컬에 저장된 쿠키 가져오기
        String cookie = CookieManager.getInstance().getCookie(targetUrl);

        return cookie;
    }

    private void setAppPoint(String event) {
        // 적립
        if(PreferenceStore.getString(getContext(), "byappsID", "").equals("")) {
            registerByapps();
        }
        else {
            checkAppPoint("custom", event);
        }
    }


    /**
     * 웹 페이지 내 상품구매 정보 전달
     * @param jsonData
     */
    private void setProductJsonData(String jsonData) {
        Log.d(logTag, "setProductJsonData:" + jsonData);
        if(!jsonData.equals("")) {
            FunLib.config.accept(jsonData);
        }
    }


    /**
     * 맨 위에서 아래로 두 번 당기면 새로고침 활성화
     * @param scrollState
     */
    private boolean isRefreshTimeout = false;
    private void setSwipeRefresh(ScrollState scrollState) {
        if (AppConfig.onFlagCopy3 && scrollState == ScrollState.down && webView.getScrollY() <= 0) {
            if (!isRefreshTimeout) {
                isRefreshTimeout = true;
            } else {
                swipeRefreshLayout.setEnabled(true);
                Toast.makeText(getContext(), getContext().getString(StringIds.refresh_enabled), Toast.LENGTH_SHORT).show();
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

        String currentUserAgent = webView.getSettings().getUserAgentString();
        String newUserAgent = currentUserAgent;

        if(!wv) {
            // WebView 명시 제거
            newUserAgent = newUserAgent.replace("; wv", "");
            newUserAgent = newUserAgent.replace("wv", "");
            newUserAgent = newUserAgent.replace("Version/", "");
        }

        // 현재 언어, 바이앱 버전 추가
        if(!newUserAgent.contains("Byapps")) {
            // 현재 언어 Tag
            newUserAgent += " AppLang/" + FunLib.getLanguage(getContext());

            // AppVersion Tag
            newUserAgent += " Byapps/6.0" +
                    " AppVer/" + FunLib.getAppVersion(getContext()) +
                    " ByappsCore/6.0.22";
        }

        // 빌드이름 추가
        String appType = AppConfig.buildType;
        if (!appType.equals("RELEASE")) {
            if(!newUserAgent.contains("AppDev"))
                newUserAgent += " AppDev/" + appType;
        }

        // 메인 액티비티 웹뷰라면 Byapps 명시
        if(getRootView().getClass().getSimpleName().equals("MainActivity")) {
            if(!newUserAgent.contains("ByappsWebView"))
                newUserAgent += " ByappsWebView";
        }

        // UUID 사용하기
        String uuid = "";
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

        final HitTestResult hitTestResult = getHitTestResult();
        MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                String DownloadImageURL = hitTestResult.getExtra();

                if (URLUtil.isValidUrl(DownloadImageURL)) {
                    Uri uri = Uri.parse(DownloadImageURL);
                    String fileName = uri.getLastPathSegment();

                    // 파일 다운로드 받는 메서드 호출
                    ByappsWebView.callDownloadFile(ByappsWebView.this, uri, fileName);
                } else {
                    Toast.makeText(getContext(),
                            getContext().getString(StringIds.invalid_url), Toast.LENGTH_LONG).show();
                }

                return false;
            }
        };

        if (hitTestResult.getType() == HitTestResult.IMAGE_TYPE ||
                hitTestResult.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu.setHeaderTitle(StringIds.title);
            menu.add(0, 765, 0, getContext().getString(StringIds.download)).setOnMenuItemClickListener(handler);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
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
        return true;
    }

    /**
     * Sets the hosting fragment reference
     */
    public void setFragmentMain(MainFragment fragment) {
        hostFragment = fragment;
    }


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


}
