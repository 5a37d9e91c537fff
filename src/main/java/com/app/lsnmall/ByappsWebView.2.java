package com.app.lsnmall;

import a1.l_2;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AppConfig;
import app.util.CustomDialog;
import app.util.FunLib;
import app.util.NetworkManager;
import app.util.PreferenceStore;
import app.util.ResourceIds;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import z0.k_2;
import z0.p_2;
import z0.u_2;

/**
 * WebView 관리 클래스
 *
 * 기능:
 * - WebView 초기화
 * - 인증 처리
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class ByappsWebView extends WebView
{
    private String logTag = "*>ByappsWebView";
    private Activity activity;
    private Context appContext;
    public WebView contentView;
    private WebView webView = this;
    private final Handler handler = new Handler();
    private float touchStartX, touchStartY;
    private float screenHeight;
    public boolean heightLocked = false, pageLoaded = false;
    private RelativeLayout rootLayout, bannerContainer, errorLayout, loadingLayout;
    private com.android.volley.toolbox.a_2 requestQueue;
    private String cookie = "", homeUrl2;
    private ProgressBar progressBar;
    private CustomDialog firstDialog, dialog, exitListener;
    private PermissionRequest pendingPermissionRequest;
    public String currentUrl = "";
    private Uri pendingUri = null;
    private ValueCallback fileCallback;
    private ValueCallback fileChooserCallback;
    private File cacheFile = null, videoFile = null;
    private GeolocationPermissions.Callback geoCallback;
    private String lastUrl = "";

    // Property declarations
    private MainFragment hostFragment;

    private SwipeRefreshLayout swipeRefreshLayout;
    private int bottomOffset = 0, lastScreenHeight = 0;
    private float lastScrollY = 0;
    private int loadStage = 0;
    private boolean fullScreen = false;
    private boolean isPopupClosing = false;
    public boolean isPopupCreated = false;
    private String lastStatData = "", lastIgnoredUrl = "";
    private Timer pollTimer;
    private TimerTask pollTask;

    private void autoCertify(final String bEmail, final String bPass, final String bType)
    {
        final String bApp = PreferenceStore.getString(getContext(), "app_uid", "");
        final String byLang = FunLib.getLanguageCode(getContext());
        l_2 md = new l_2(1, AppConfig.serverUrl + "/API6.0/login_cert_self.php",
                new p_2.b_2()
                {
                    @Override
                    public void a(Object response)
                    {
                        handleResponse((String) response);
                    }
                    public void handleResponse(String response)
                    {
                        JSONObject resJson;
                        try
                        {
                            JSONArray jsons = new JSONObject(response).getJSONArray("result");
                            resJson = jsons.getJSONObject(0);

                            if( resJson.getString("code").equals("1") ) {
                                PreferenceStore.putString(getContext(), "byappsID", bEmail);
                                PreferenceStore.putInt(getContext(), "apppoint", Integer.parseInt(resJson.getString("app_point")));

                                String shop_key = "";
                                if( resJson.has("shop_login_key") ){
                                    shop_key = resJson.getString("shop_login_key");
                                }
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
                }, new p_2.a_2()
                {
                    @Override
                    public void a(u_2 error)
                    {
                    }
                }
        )
        {
            @Override
            protected p_2 J( k_2 response )
            {
                String cookies = (String) response.c.get( "Set-Cookie" );
                FunLib.saveCookie(getContext(), "cookie", cookies);
                return super.J(response);
            }

            @Override
            public Map r()
            {
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/x-www-form-urlencoded" );
                if( !FunLib.getPrefAndClearExpired(getContext(), "cookie").equals("") ) {
                    headers.put("Cookie", FunLib.getPrefAndClearExpired(getContext(), "cookie"));
                }
                return headers;
            }
            @Override
            protected Map t()
            {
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
        NetworkManager.getInstance(getContext()).getRequestQueue().a(md);
    }

    private void certify(final String client)
    {
        final String bApp = PreferenceStore.getString(getContext(), "app_uid", "");
        final String bType = PreferenceStore.getString(getContext(), "mem_type","1");
        final String byLang = FunLib.getLanguageCode(getContext());

        l_2 md = new l_2(1, AppConfig.serverUrl + "/API6.0/login_cert_self.php",
                new p_2.b_2()
                {
                    @Override
                    public void a(Object response)
                    {
                        handleResponse((String) response);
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
                }, new p_2.a_2()
                {
                    @Override
                    public void a(u_2 error)
                    {
                    }
                }
        )
        {
            @Override
            protected p_2 J( k_2 response )
            {
                String cookies = (String) response.c.get( "Set-Cookie" );
                FunLib.saveCookie(getContext(), "cookie", cookies);
                return super.J(response);
            }

            @Override
            public Map r()
            {
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/x-www-form-urlencoded" );
                if( !FunLib.getPrefAndClearExpired(getContext(), "cookie").equals("") ) {
                    headers.put("Cookie", FunLib.getPrefAndClearExpired(getContext(), "cookie"));
                }
                return headers;
            }
            @Override
            protected Map t()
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
        NetworkManager.getInstance(getContext()).getRequestQueue().a(md);
    }

    // 페이지에서 전달된 JSON 명령 중 op 가 jsi 인 경우 해당 api 로 요청
    private void barsQCommand(String val)
    {
        try
        {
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

    private void requestScriptApi(final String bData, final String bApi)
    {
        final String bApp = PreferenceStore.getString(getContext(), "app_uid", "");
        final String byLang = FunLib.getLanguageCode(getContext());
        if( PreferenceStore.getString(getContext(), "script_api", "N").equals("Y") || webView.getUrl().startsWith(AppConfig.serverUrl) )
        {
            l_2 md = new l_2(1, bApi,
                    new p_2.b_2()
                    {
                        @Override
                        public void a(Object response)
                        {
                            handleResponse((String) response);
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
                    }, new p_2.a_2()
                    {
                        @Override
                        public void a(u_2 error)
                        {
                        }
                    }
            )
            {
                @Override
                protected p_2 J( k_2 response )
                {
                    if( isServerApi(bApi) ) {
                        String cookies = (String) response.c.get( "Set-Cookie" );
                        FunLib.saveCookie(getContext(), "cookie", cookies);
                    }
                    return super.J(response);
                }

                @Override
                public Map r()
                {
                    HashMap headers = new HashMap();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    if( isServerApi(bApi) && !FunLib.getPrefAndClearExpired(getContext(), "cookie").equals("") ) {
                        headers.put("Cookie", FunLib.getPrefAndClearExpired(getContext(), "cookie"));
                    }
                    return headers;
                }
                @Override
                protected Map t()
                {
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
            NetworkManager.getInstance(getContext()).getRequestQueue().a(md);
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

    private void shopStat(final String bData)
    {
        if( bData.equals("") ) return;
        if( bData.equals(lastStatData) ) return;
        if( !lastIgnoredUrl.equals("") && lastStatData.contains(lastIgnoredUrl) ) return;

        try
        {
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

        lastStatData = bData;
        final String bApp = PreferenceStore.getString(getContext(), "app_uid", "");
        final String bEmail = PreferenceStore.getString(getContext(), "byappsID", "");
        final String bType = PreferenceStore.getString(getContext(), "mem_type","1");
        final String bTrack = ((ByappsApplication)activity.getApplication()).stateValue;
        final String byLang = FunLib.getLanguageCode(getContext());
        l_2 md = new l_2(1, AppConfig.serverUrl + "/API6.0/app_common_stat.php",
                new p_2.b_2()
                {
                    @Override
                    public void a(Object response)
                    {
                        handleResponse((String) response);
                    }
                    public void handleResponse(String response)
                    {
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
                }, new p_2.a_2()
                {
                    @Override
                    public void a(u_2 error)
                    {
                    }
                }
        )
        {
            @Override
            protected p_2 J( k_2 response )
            {
                String cookies = (String) response.c.get( "Set-Cookie" );
                FunLib.saveCookie(getContext(), "cookie", cookies);
                return super.J(response);
            }

            @Override
            public Map r()
            {
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/x-www-form-urlencoded" );
                if( !FunLib.getPrefAndClearExpired(getContext(), "cookie").equals("") ) {
                    headers.put("Cookie", FunLib.getPrefAndClearExpired(getContext(), "cookie"));
                }
                return headers;
            }
            @Override
            protected Map t()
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
        NetworkManager.getInstance(getContext()).getRequestQueue().a(md);
    }

    private void adjustSwipeHeight()
    {
        swipeRefreshLayout.getLayoutParams().height = (int) screenHeight - bottomOffset;
        swipeRefreshLayout.requestLayout();
    }

    // 페이지에 삽입할 barsQ 초기화 스크립트 생성
    private void buildScript()
    {
        StringBuilder builder = new StringBuilder();

        final String appUid = PreferenceStore.getString(getContext(), "app_uid", "");
        final String retarget_set = PreferenceStore.getString(getContext(), "retarget_set", "");
        final String retarget_time = PreferenceStore.getString(getContext(), "retarget_time", "0");
        final String inject_js_set = PreferenceStore.getString(getContext(), "inject_js_set", "");

        String rtsc;
        String alsc = "N";
        if( retarget_set.equals("Y") ){
            rtsc = "Y";
        } else {
            rtsc = "N";
        }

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
            String jurl = AppConfig.serverUrl + AppConfig.appScript + "?app_id=YOUR_APP_ID&app_uid="+appUid+"&app_os=android&app_lang="+byLang+"&app_ver="+byVer+"&byapps_ver=6.0&byapps_core_ver=6.0.22&app_dev="+AppConfig.buildType;
            Log.d(logTag, "JURL:" + jurl);
            sj.add(jurl);

            builder.append("(function(b,a,r,s){b[s]=b[s]||function(c,d){b[s][c]=d};})(window,document,'script','barsQ');\n");
            builder.append("barsQ('caid','YOUR_APP_ID');barsQ('cdid','app');barsQ('cuid','');barsQ('uuid','" + appUid + "');barsQ('rtsc','" + rtsc + "');barsQ('alsc','" + alsc + "');barsQ('os','android');\n");
            builder.append("var ij=['" + TextUtils.join("','", sj) + "'];\n");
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
        cookie = builder.toString();
    }

    private void initWebView() {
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
        loadStage = 0;

        contentView.setWebViewClient( new PageFinishedClient(this));
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.setAcceptThirdPartyCookies(contentView, true);
    }

    private void shareCurrentPage()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(ResourceIds.shareSubject));
        intent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
        getContext().startActivity(Intent.createChooser(intent, webView.getTitle() + " " + getContext().getString(ResourceIds.shareTitleSuffix)));
    }

    // 로그인 상태일 때만 적립금 내역 화면을 연다
    private void openRewardList()
    {
        if( PreferenceStore.getString(getContext(), "byappsID", "").equals("") )
        {
            showLoginRequired();
        }
        else
        {
            openPopupPage(AppConfig.serverUrl + "/API6.0/reward_list.php", getContext().getString(ResourceIds.rewardListTitle));
        }
    }

}
