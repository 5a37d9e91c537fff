/*
 * Hosts the main web view and bottom tab menu, and sends the app's tracking calls to the server
 * for banners, popups, pushes and retargeting. onCreateView inflates the layout and calls
 * initViews, which builds the tabs from stored settings, links keyboard show and hide to the tab
 * bar, sets up the web view and passes the home URL to applyUrl. The request methods read the same
 * stored identity values (app_uid, byappsID, mem_type) and post them through the shared
 * NetworkManager Volley queue. They send the stored cookie, save any Set-Cookie reply, and record
 * in the application's stateValue which event is being handled. Replies that carry points or
 * messages update the stored apppoint value and show a toast or dialog.
 */
package com.app.lsnmall;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.AppConfig;
import app.util.CustomDialog;
import app.util.FunLib;
import app.util.LayoutResources;
import app.util.PreferenceStore;
import app.util.NetworkManager;
import app.util.StringResources;
import app.util.ViewResources;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {
    /**
     * Log tag used by every Log.d call in this fragment.
     */
    private String TAG = "*>FragmentMain";

    public TabMenu tabMenu;
    public RelativeLayout rootLayout;
    public ByappsWebView webView;
    private Context mContext;
    /**
     * Empty until setPendingUrl stores a value; getPendingUrl returns it unchanged.
     */
    private String pendingUrl = "";
    private String state = "init";

    /**
     * Holds the last dialog built by showNotice so a later call can check whether it is still on
     * screen.
     */
    private CustomDialog alertDialog;

    /**
     * Writes one cookie for the home URL's cookie domain, with an expiry myDays days ahead. The
     * domain comes from the stored homeurl, or from FunLib.getHomeUrl when that setting is empty.
     */
    private void setDaysCookie(String newValue, int myDays) {
        String homeUrl = PreferenceStore.getString(getContext(), "homeurl", "");
        if (homeUrl.equals(""))
            homeUrl = FunLib.getHomeUrl(getContext());
        String domain = FunLib.getCookieDomain(homeUrl);

        // Days become seconds for the expiry date, e.g. 7 days gives 7 × 86400 = 604800 seconds.
        String expires = FunLib.cookieExpiresDate(myDays * 86400);

        final CookieManager cookieManager = CookieManager.getInstance();
        String urlStr = domain;
        String cookieStr = newValue;

        cookieStr += "; expires=" + expires;
        cookieManager.setCookie(urlStr, cookieStr);
        // Flushing writes the cookie store to disk now, so the cookie survives the process being
        // killed before the next automatic sync.
        CookieManager.getInstance().flush();

    }

    /**
     * Shows msg either as a short toast or as a one-button dialog.
     */
    private void showNotice(String msg, boolean flag) {
        // The condition reduces to: flag is false, or a dialog exists and is showing. In that case
        // a toast is used, so a second dialog is not stacked over a visible one. Otherwise a new
        // dialog replaces the field.
        if (!flag || (alertDialog != null && !(alertDialog != null && !alertDialog.isShowing()))) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
        else {
            alertDialog = new CustomDialog(getActivity(), getString(StringResources.dialogTitle), msg, "", Gravity.CENTER, getString(android.R.string.yes), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }

    }

    public String getPendingUrl() {
        return pendingUrl;
    }

    /**
     * Posts a form body through the web view, so the server's reply loads as the page. The member
     * id and rid are URL-encoded; the other values are joined as they are read.
     */
    public void postBannerPoint(String pushUrl) {
        String url = AppConfig.serverUrl + "/API6.0/check_banner_point.php";
        String params = "";
        String appId = "YOUR_APP_ID";
        String osType = "android";
        String appVer = FunLib.getAppVersion(getContext());
        String appLang = FunLib.getLanguageCode(getContext());
        String appUid = PreferenceStore.getString(getContext(), "app_uid", "");
        String memId = PreferenceStore.getString(getContext(), "byappsID", "");
        String memType = PreferenceStore.getString(getContext(), "mem_type", "");

        params = "app_id=" + appId;
        params += "&app_os=" + osType;
        params += "&app_ver=" + appVer;
        params += "&app_uid=" + appUid;
        params += "&app_lang=" + appLang;
        params += "&mem_id=" + FunLib.urlEncode(memId);
        params += "&mem_type=" + memType;
        params += "&rid=" + FunLib.urlEncode(pushUrl);

        // The body is the hand-built query string converted to bytes with getBytes(), which uses
        // the platform default charset. The server's reply loads as the web view's page.
        webView.postUrl(url, params.getBytes());
    }

    /**
     * Sends a bannerLink URL to postBannerPoint. Any other URL goes to FunLib.goMainWebWithUrl
     * together with a server action path.
     */
    public void handleBannerLink(String urlStr, boolean flag) {
        String url;
        // An empty urlStr skips the banner branch and reaches the else branch like any non-banner
        // URL.
        if (!urlStr.equals("") && urlStr.contains("byapps://bannerLink")) {
            // The split pattern is quoted because "?" is a regex metacharacter. Element 1 is
            // everything after the marker, which is sent as rid; a link without it posts nothing.
            String[] urlVals = urlStr.split(Pattern.quote("byapps://bannerLink?"));
            if (urlVals.length > 1)
                postBannerPoint(urlVals[1]);
        }
        else {
            // The action path is appended to the server URL. A URL containing byapps_mai_retarget
            // gives AppConfig.serverUrl + "/retarget-push", and any other URL gives
            // AppConfig.serverUrl + "/checkActionPoint()".
            String actionPointVal = "checkActionPoint()";
            if (urlStr.contains("byapps_mai_retarget"))
                actionPointVal = "retarget-push";
            url = AppConfig.serverUrl + "/" + actionPointVal;
            FunLib.goMainWebWithUrl(urlStr, url, flag);
        }
    }

    /**
     * Must run after the layout is inflated, because every view is looked up in v. It fills the
     * public tabMenu, rootLayout and webView fields that the other methods use.
     */
    public void initViews(View v) {
        String view_tab_menu_ani = PreferenceStore.getString(getContext(), "tab_menu_sets", "");
        String txtencode = PreferenceStore.getString(getContext(), "txtencode", "utf-8");
        String urlVal = PreferenceStore.getString(getContext(), "homeurl", "");

        boolean barsAni = PreferenceStore.getBoolean(getContext(), "bottom_menu_show", AppConfig.bottomMenuShowDefault);
        boolean btmMenuAni = PreferenceStore.getBoolean(getContext(), "bottom_menu_ani", AppConfig.bottomMenuAniDefault);

        // An empty stored homeurl falls back to FunLib.getHomeUrl.
        if (urlVal.equals(""))
            urlVal = FunLib.getHomeUrl(getContext());

        ProgressBar progressBar = v.findViewById(ViewResources.progressBar);
        rootLayout = v.findViewById(ViewResources.rootLayout);
        webView = v.findViewById(ViewResources.webView);

        tabMenu = v.findViewById(ViewResources.tabMenu);
        // Items are cleared before parsing, so calling this again rebuilds the tabs rather than
        // appending duplicates.
        tabMenu.clearItems();

        // Tabs are separated by "{|}" and their fields by "{}", in the order name, url, img. For
        // example "Home{}/index{}h.png{|}Cart{}/cart" gives two tabs, and the second has img "".
        // An empty setting splits to one empty group, which is skipped, so no tabs are added.
        String[] tabGroups = view_tab_menu_ani.split(Pattern.quote("{|}"));
        for (int i = 0; i<tabGroups.length; i++) {
            if (!tabGroups[i].equals("")) {
                HashMap<String, Object> hashMap = new HashMap<>();
                // Only the name is required. A missing url or img is stored as "", and the badge
                // count bcnt starts at 0.
                String[] tabItems = tabGroups[i].split(Pattern.quote("{}"));
                hashMap.put("name", tabItems[0]);
                hashMap.put("url", tabItems.length >= 2 ? tabItems[1] : "");
                hashMap.put("img", tabItems.length >= 3 ? tabItems[2] : "");
                hashMap.put("bcnt", 0);
                tabMenu.addItem(hashMap);
            }
        }
        // Called once after all items are added, so the tab views are built from the complete
        // list.
        tabMenu.rebuildTabs();

        // The detector is added to the activity's content on top of the existing views, filling
        // the screen, so it can report keyboard show and hide events.
        KeyboardDetector keyboardDetector = new KeyboardDetector(getActivity());
        getActivity().addContentView(keyboardDetector, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // While the keyboard is up, webView.pageLoaded is true, and the tab bar is hidden when
        // bottom_menu_show is enabled. The hidden listener reverses both steps.
        keyboardDetector.setOnShownKeyboard(new KeyboardDetector.OnShownKeyboardListener() {
            @Override
            public void onShown() {
                webView.pageLoaded = true;
                if (barsAni && tabMenu.getVisibility() == View.VISIBLE)
                    tabMenu.setVisibility(View.GONE);
            }
        });
        keyboardDetector.setOnHiddenKeyboard(new KeyboardDetector.OnHiddenKeyboardListener() {
            @Override
            public void onHidden() {
                webView.pageLoaded = false;
                if (barsAni && tabMenu.getVisibility() == View.GONE)
                    tabMenu.setVisibility(View.VISIBLE);
            }
        });

        // The web view gets a reference back to this fragment before initWebView runs.
        webView.setFragmentMain(this);
        // bottom_menu_show is passed to the web view along with the tab menu and progress bar; the
        // tab menu itself is toggled by the keyboard listeners above.
        webView.initWebView("fragmentmain", txtencode, progressBar, 0, true, tabMenu, barsAni, null, null);
        webView.homeUrl = (urlVal.equals("") ? FunLib.getHomeUrl(getContext()) : urlVal);

        // This is the last step, so the deep link is handed on only after the web view and tabs
        // exist.
        applyUrl(urlVal);
    }

    /**
     * Reports a popup click to urlStr as a fire-and-forget POST. Both listeners ignore the result,
     * and only the cookie is kept.
     */
    public void sendPopClick(String idx, String urlStr) {
        ByappsApplication ba = ((ByappsApplication) getActivity().getApplication());
        // Marks the application state as "pop_" + idx before the request is queued, e.g. idx "12"
        // gives "pop_12".
        ba.stateValue = "pop_" + idx;
        String appId = "YOUR_APP_ID";
        String osType = "android";
        String appLang = FunLib.getLanguageCode(getContext());
        String appUid = PreferenceStore.getString(getContext(), "app_uid", "");
        String memId = PreferenceStore.getString(getContext(), "byappsID", "");
        String memType = PreferenceStore.getString(getContext(), "mem_type", "");

        StringRequest req = new StringRequest(Request.Method.POST, urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("op", "click_pop");
                params.put("app_id", appId);
                params.put("app_uid", appUid);
                params.put("app_os", osType);
                params.put("app_lang", appLang);
                params.put("idx", idx);
                params.put("mem_id", memId);
                params.put("mem_type", memType);
                params.put("byapps_core_ver", "6.0.22");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // The stored cookie is sent only when non-empty. getPrefAndClearExpired is called
                // once for the check and again for the value.
                if (!FunLib.getPrefAndClearExpired(getContext(), "cookie").equals(""))
                    params.put("Cookie", FunLib.getPrefAndClearExpired(getContext(), "cookie"));
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Volley calls parseNetworkResponse on its network thread before delivering the
                // response. The Set-Cookie header is saved there as it arrives, and the next
                // request then sends it.
                String setCookie = response.headers.get("Set-Cookie");
                FunLib.saveCookie(getContext(), "cookie", setCookie);
                return super.parseNetworkResponse(response);
            }
        };
        // Requests go through the queue shared via NetworkManager, so they run asynchronously and
        // this method returns at once.
        NetworkManager.getInstance(getActivity()).getRequestQueue().add(req);

    }

    /**
     * Reports that push message pushKey was opened. A JSON reply may raise the stored point total
     * and show its message.
     */
    public void checkPush(String pushKey) {
        String appId = "YOUR_APP_ID";
        String osType = "android";
        String appLang = FunLib.getLanguageCode(getContext());
        String appUid = PreferenceStore.getString(getContext(), "app_uid", "");
        String memId = PreferenceStore.getString(getContext(), "byappsID", "");
        String memType = PreferenceStore.getString(getContext(), "mem_type", "");

        ByappsApplication ba = ((ByappsApplication) getActivity().getApplication());
        // Sets stateValue to "push_" + pushKey before the request is sent.
        ba.stateValue = "push_" + pushKey;

        String url = AppConfig.serverUrl + "/API6.0/push_checker.php";

        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "pushchecker response:" + response);
                // A reply of exactly "ok" is treated as having nothing to show. Any other text
                // must be JSON, or the JSONException is only printed.
                if (response != null && !response.equals("ok")) {
                        try {
                            JSONObject jn = new JSONObject(response);
                            JSONArray ja = jn.getJSONArray("result");
                            // Only the first element of the result array is read.
                            jn = ja.getJSONObject(0);

                            int ptsVal = PreferenceStore.getInt(getContext(), "apppoint", 0);

                            // Points are raised only, never lowered. With 120 stored, a point of
                            // 100 leaves 120 and a point of 150 stores 150. Entries whose code is
                            // not "1" change nothing.
                            if (jn.getString("code").equals("1")) {
                                if (ptsVal < Integer.parseInt(jn.getString("point")))
                                    PreferenceStore.putInt(getContext(), "apppoint", Integer.parseInt(jn.getString("point")));
                                // A non-empty msg is shown as a toast, whatever msg_pop says. The
                                // toast uses the context saved in onAttach.
                                if (!jn.getString("msg").equals("")) {
                                    if (jn.has("msg_pop")) {
                                        if (jn.getString("msg_pop").equals("1"))
                                            ;
                                    }
                                    Toast.makeText(mContext, jn.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "pushchecker error:" + error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("app_id", appId);
                    params.put("app_uid", appUid);
                    params.put("app_os", osType);
                    params.put("app_ver", FunLib.getAppVersion(getContext()));
                    params.put("app_lang", appLang);
                    params.put("msg_idx", pushKey);
                    params.put("mem_id", memId);
                    params.put("mem_type", memType);
                    params.put("byapps_core_ver", "6.0.22");
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    if (!FunLib.getPrefAndClearExpired(getContext(), "cookie").equals(""))
                        params.put("Cookie", FunLib.getPrefAndClearExpired(getContext(), "cookie"));
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String setCookie = response.headers.get("Set-Cookie");
                    FunLib.saveCookie(getContext(), "cookie", setCookie);
                    return super.parseNetworkResponse(response);
                }
            };
        NetworkManager.getInstance(getActivity()).getRequestQueue().add(req);
    }

    /**
     * Reports a retarget event op for url. Both the endpoint and the extra fields depend on op and
     * idx.
     */
    public void sendRetarget(String url, String op, String idx) {
        String retargetUrl = url;
        String appId = "YOUR_APP_ID";
        String osType = "android";
        String appLang = FunLib.getLanguageCode(getContext());
        String appUid = PreferenceStore.getString(getContext(), "app_uid", "");
        String memId = PreferenceStore.getString(getContext(), "byappsID", "");
        String memType = PreferenceStore.getString(getContext(), "mem_type", "");
        int noNumber = PreferenceStore.getInt(getContext(), "retarget_no", 0);

        // Only op "retarget_click" goes to push_checker.php; every other op goes to
        // app_retarget_check_new.php.
        String rurl = AppConfig.serverUrl + "/API6.0/app_retarget_check_new.php";
        if (op.equals("retarget_click"))
            rurl = AppConfig.serverUrl + "/API6.0/push_checker.php";
        // With no idx, the current epoch time in seconds is used as the visit code.
        String vcode = idx;
        if (idx.equals(""))
            vcode = "" + (System.currentTimeMillis() / 1000);
        ByappsApplication ba = ((ByappsApplication) getActivity().getApplication());
        ba.stateValue = "retarget_" + vcode;

        // Stores "bars_vcode=<vcode>" as a 7-day cookie on the home domain before the request is
        // sent, and stateValue is set to "retarget_" + vcode.
        setDaysCookie("bars_vcode="+vcode,  7);

        StringRequest req = new StringRequest(Request.Method.POST, rurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.equals("ok")) {
                    try {
                        JSONObject jn = new JSONObject(response);
                        // Unlike checkPush, a returned point overwrites apppoint even when it is
                        // lower.
                        if (jn.has("point"))
                            PreferenceStore.putInt(getContext(), "apppoint", Integer.parseInt(jn.getString("point")));
                        if (jn.has("msg")) {
                            if (!jn.getString("msg").equals("")) {
                                // A msg_pop of "1" asks showNotice for a dialog; anything else
                                // gives a toast.
                                boolean popFlag = false;
                                if (jn.has("msg_pop")) {
                                    if (jn.getString("msg_pop").equals("1"))
                                        popFlag = true;
                                }
                                MainFragment.this.showNotice(jn.getString("msg"), popFlag);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("app_op", op);
                params.put("app_id", appId);
                params.put("app_uid", appUid);
                params.put("app_os", osType);
                params.put("app_ver", FunLib.getAppVersion(getContext()));
                params.put("app_lang", appLang);
                params.put("retarget_url", retargetUrl);
                params.put("mem_id", memId);
                // The stored retarget_no read at call time is sent only when positive, and
                // retarget_idx only when idx is non-empty.
                if (noNumber > 0)
                    params.put("retarget_no", ""+noNumber);
                if (!idx.equals(""))
                    params.put("retarget_idx", ""+idx);
                params.put("mem_type", memType);
                params.put("byapps_core_ver", "6.0.22");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                if (!FunLib.getPrefAndClearExpired(getContext(), "cookie").equals(""))
                    params.put("Cookie", FunLib.getPrefAndClearExpired(getContext(), "cookie"));
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String setCookie = response.headers.get("Set-Cookie");
                FunLib.saveCookie(getContext(), "cookie", setCookie);
                return super.parseNetworkResponse(response);
            }
        };
        NetworkManager.getInstance(getActivity()).getRequestQueue().add(req);

    }

    public void setPendingUrl(String data) {
        pendingUrl = data;
    }

    /**
     * Works only when the host activity is a MainActivity; the cast fails for any other host.
     */
    public void setActivityFlag(boolean swipeflag) {
        ((MainActivity)getActivity()).setSwipeEnabled(swipeflag);
    }

    /**
     * Logs url and passes it with the activity's launch intent to FunLib.setDeeplink.
     */
    public void applyUrl(String url) {
        Log.d(TAG, "set_url>>"+url);
        FunLib.setDeeplink(getActivity().getIntent(), url);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
        // The context is kept for the push-check toast, which runs in a Volley callback.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        // attachToRoot is false, because the fragment manager adds the returned view to container
        // itself.
        View v = inflater.inflate(LayoutResources.fragmentMain, container, false);

        rootLayout = v.findViewById(ViewResources.rootLayout);

        // initViews runs before the activity is told about settings, so webView and tabMenu exist
        // when onSettingsLoaded runs.
        initViews(v);
        MainActivity main = (MainActivity) getActivity();
        // Settings the activity finished loading before this view existed are applied now. The
        // flag is cleared first, so they are applied only once.
        if (main.settingsPending) {
            main.settingsPending = false;
            main.onSettingsLoaded();
        }

        return v;
    }

}
