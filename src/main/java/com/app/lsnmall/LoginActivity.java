/*
 * Shows a dimmed, popup-style login screen that signs a member in to a shop site in stages, then
 * reports the result to whichever screen opened it. The login button, the Enter key or an
 * auto-login from stored credentials runs attemptLogin, and requestLoginCert then asks the app
 * server for the shop's login settings. For one host, requestCafe24Auth first gets an encrypted
 * token from a remote auth service; every other host gets a form built from login_param, and both
 * paths post to the shop through postLoginForm. On success, confirmLogin stores the credentials
 * and settings, hands a login form to MainActivity, and calls requestSelfLoginCert, which records
 * app points, shows any server message and closes the screen. The static pendingUrl, the origin
 * flags and the one loading dialog link these asynchronous Volley stages, each later stage
 * starting from the previous one's listener.
 */
package com.app.lsnmall;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.util.AppConfig;
import app.util.AnimResources;
import app.util.CustomDialog;
import app.util.FunLib;
import app.util.ColorResources;
import app.util.LayoutResources;
import app.util.NetworkManager;
import app.util.PreferenceStore;
import app.util.StringResources;
import app.util.ThemeIds;
import app.util.ViewResources;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * One loading dialog, built in onCreate and reused through the whole login chain: attemptLogin
     * and confirmLogin show it, the login-cert replies, closeLoginScreen and onPause dismiss it.
     */
    private Dialog dialog;
    private EditText passwordField;
    private EditText idField;
    /**
     * Read from the "fromSettings" and "fromPopview" intent extras; they decide where extra-button
     * links are routed and which caller is told about a successful login.
     */
    private boolean fromSettings = false;
    private boolean fromPopview = false;
    private String logTag = "*>LoginActivity";
    /**
     * Static so it can be read and written without an instance: onCreate reads optional button
     * parameters from it and cuts them off, requestSelfLoginCert forwards what remains to
     * WebviewActivity, and closeLoginScreen resets it to empty so a later opening starts clean.
     */
    public static String pendingUrl = "";
    /**
     * Assigned to this instance in onCreate and used as the Context for toasts, preferences, the
     * request queue and the popup dialog.
     */
    public static Context appContext;

    /**
     * Stops at the first empty field, ID before password, and toasts its message; only an exactly
     * empty string fails, so a value of spaces passes.
     */
    private boolean validateInputs() {
        if (idField.getText().toString().equals("")) {
            Toast.makeText(appContext, getString(StringResources.idRequired), Toast.LENGTH_LONG).show();
            return false;
        }
        if (passwordField.getText().toString().equals("")) {
            Toast.makeText(appContext, getString(StringResources.passwordRequired), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Common exit for back, the close button, the extra buttons and a finished login. The dialog
     * is dismissed first so it does not outlive the finishing activity; anything that needs
     * pendingUrl must read it before this runs, because it is cleared here.
     */
    private void closeLoginScreen() {
        Log.d(logTag, "close_pop-s");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        pendingUrl = "";
        // Sets the close animation pair for the transition that finish() starts.
        overridePendingTransition(AnimResources.closeEnterAnim, AnimResources.closeExitAnim);
        finish();
        Log.d(logTag, "close_pop-2");
    }

    // Checking login from CAFE24
    private void requestCafe24Auth(String loginHost, String clientId, String loginExe, String logoutUrl, String loginParam, String loginCookie) {
        // First stage of the encrypted-auth path: posts the typed ID and password as a JSON
        // auth_string to a remote SSL auth service whose reply body is a token. A non-empty token
        // is stored and passed to postLoginForm; an empty one clears the stored credentials and
        // reports a failed login.
        final String host = loginHost;
        final String userId = idField.getText().toString();
        final String userPw = passwordField.getText().toString();
        final String userAgent = System.getProperty("http.agent");
        // JSONObject.quote wraps each value in quotes and escapes quotes and backslashes, so an ID
        // such as a"b still yields valid JSON; the save-id flag is always sent empty.
        final String authString = "{\"adminLoginForm::member_id\":" + JSONObject.quote(userId) + ",\"adminLoginForm::member_passwd\":" + JSONObject.quote(userPw) + ",\"adminLoginForm::check_save_id\":\"\"}";
        Log.d("login_check_cafe24>>", "login_check_cafe24");
        // If either field is empty no request is made and no message appears.
        if(!userId.equals("") && !userPw.equals("")){
            String serverUrl = "https://login2.cafe24ssl.com/crypt/AuthSSLManagerV2.php";
            final String clientIdJs = clientId;
            final String loginExeJs = loginExe;
            final String logoutUrlJs = logoutUrl;
            final String loginParamCafe = loginParam; // login_param
            final String loginCookieCafe = loginCookie; // login_cookie

            StringRequest request = new StringRequest(Request.Method.POST, serverUrl,
                    new Response.Listener<String>() {
                        // Postback
                        @Override
                        public void onResponse(String response_code) {
                            handleResponse(response_code);
                        }
                        public void handleResponse(String response_code) {
                            if (!response_code.equals("")) {
                                // mem_type defaults to "1" when never stored and is sent as
                                // shop_no; confirmLogin reads the same preference for its own
                                // form.
                                String memType = PreferenceStore.getString(appContext, "mem_type", "1");

                                // CAFE24 ADMIN check process
                                PreferenceStore.putString(appContext, "shop_token", response_code);
                                // The token saved just above is read back by confirmLogin to
                                // rebuild encrypted_str, so it must be stored before postLoginForm
                                // can reach confirmLogin. These four fields make up the shop login
                                // body.
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("shop_no", memType);
                                params.put("encrypted_str", response_code);
                                params.put("client_id", clientIdJs);
                                // The device agent with a fixed suffix; confirmLogin builds the
                                // same value for its form.
                                params.put("app_user_agent", userAgent+"from@APP_BYAPPS_ANDROID");
                                postLoginForm(host, clientIdJs, loginExeJs, logoutUrlJs, loginParamCafe,loginCookieCafe, params);
                            }
                            else{
                                // With ID, stored password and login key cleared, onCreate's
                                // auto-login finds no saved credentials and does not try again.
                                PreferenceStore.putString(appContext, "byappsID", "");
                                PreferenceStore.putString(appContext, "shop_key", "");
                                PreferenceStore.putString(appContext, "shop_login_key", "");
                                Toast.makeText(appContext, getString(StringResources.loginFailed), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Postback error
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or HTTP error only shows a toast; the chain stops here.
                            Toast.makeText(appContext, getString(StringResources.requestError), Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("auth_string", authString);
                    params.put("auth_mode", "encrypt");
                    params.put("byapps_core_ver", "6.0.22");
                    return params;
                }
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    // The http.agent system property is sent as User-Agent, the same agent string
                    // the later form carries.
                    headers.put("User-Agent", userAgent);
                    return headers;
                }
            };
            // Queued on the shared request queue; Volley delivers the listeners above later on the
            // main thread.
            NetworkManager.getInstance(appContext).getRequestQueue().add(request);
        }
    }

    // Check login status
    private void confirmLogin(String loginHost, String clientId, String loginExe, String logoutUrl, String loginParam, String loginCookie) {
        // Final success step, reached from postLoginForm's listener once the shop accepts the
        // login. It saves the ID, the password encrypted with shop_login_key and all login
        // settings to PreferenceStore, hands a login form to MainActivity, and then starts
        // requestSelfLoginCert.
        Log.d("login_confirm>>",loginHost);
        Log.d("login_confirm>>", clientId);
        Log.d("login_confirm>>", loginExe);
        Log.d("login_confirm>>", loginParam);

        // Dismissing before show() means the dialog is up exactly once from here until
        // requestSelfLoginCert's listener dismisses it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        try {
            dialog.show();

            // Remove spaces from user ID
            String idVal = idField.getText().toString().replaceAll(" ", "");
            // Every space is removed from the ID above, so "ab c" becomes "abc", while tabs stay;
            // the password is taken as typed.
            String pwdVal = passwordField.getText().toString();
            // Encrypt the password with the shop login key
            String key = PreferenceStore.getString(appContext, "shop_login_key", "");
            // The key is login_key from the login-cert reply. If encryption throws, an empty
            // shop_key is stored, and onCreate's auto-login then skips because it requires a
            // non-empty shop_key.
            try{
                pwdVal = FunLib.encrypt(pwdVal, key);
            }catch (Exception e){
                e.printStackTrace();
                pwdVal = "";
            }

            // Save login info
            PreferenceStore.putString(appContext, "byappsID", idVal);
            // byappsID, shop_key and shop_login_key feed onCreate's auto-login; the other values
            // persist the login settings received from the server.
            PreferenceStore.putString(appContext, "shop_key", pwdVal);
            PreferenceStore.putString(appContext, "shop_host", loginHost);
            PreferenceStore.putString(appContext, "shop_client_id", clientId);
            PreferenceStore.putString(appContext, "shop_login_exe", loginExe);
            PreferenceStore.putString(appContext, "shop_logout_url", logoutUrl);
            PreferenceStore.putString(appContext, "shop_login_param", loginParam);
            PreferenceStore.putString(appContext, "shop_login_cookie", loginCookie);
            loginExe.equals("");

            String postData;
            // The special host gets the token form again: shop_token is read back and URL-encoded,
            // while client_id and the user agent are appended as they are.
            if (loginHost.equals("cafe24")) {
                postData = "";
                String memType = PreferenceStore.getString(appContext, "mem_type", "1");
                String token = PreferenceStore.getString(appContext, "shop_token", "");
                String userAgent = System.getProperty("http.agent");
                postData = postData + "shop_no=" + memType;
                postData = postData + "&encrypted_str=" + FunLib.urlEncode(token);
                postData = postData + "&client_id=" + clientId;
                postData = postData + "&app_user_agent=" + userAgent + "from@APP_BYAPPS_ANDROID";
            } else{
                // Other hosts: login_param is split on "|" into the ID field name, the password
                // field name and raw extra pairs, so it needs at least two entries. Example:
                // "uid|pw|keep=1" with ID "kim" and password "a&b" gives
                // "uid=kim&pw=a%26b&keep=1". This form uses the typed password, not the encrypted
                // pwdVal.
                String[] loginParams = loginParam.split(Pattern.quote("|"));
                postData = loginParams[0] + "=" + URLEncoder.encode(idVal, "UTF-8") + "&" + loginParams[1] + "=" + URLEncoder.encode(passwordField.getText().toString(), "UTF-8");
                if(loginParams.length > 2){
                    for(int i = 2; i < loginParams.length; i++){
                        postData = postData + "&" + loginParams[i];
                    }
                }
            }
            ((MainActivity) MainActivity.appContext).postAndNavigate(loginExe, postData, FunLib.getHomeUrl(getApplicationContext()), 1000);
            // Load appPoint
            requestSelfLoginCert(idVal);
        } catch (Exception e) { }
    }

    // Check login at shop
    private void postLoginForm(String loginHost, String clientId, String loginExe, String logoutUrl, String loginParam, String loginCookie, Map<String, String> params) {
        // Second stage for both paths: posts params to loginExe and judges the reply. For the
        // special host the reply is JSON, and success means meta code "200" and a result rtn_code
        // from 1100 to 1120. For other hosts success means the reply text contains a known page
        // name. On success confirmLogin is called with all six settings; otherwise a message is
        // toasted.
        final String mHost = loginHost;
        final String clientIdJs = clientId;
        final String loginExeJs = loginExe;
        final String logoutUrlJs = logoutUrl;
        final String loginParamJs = loginParam;
        final String loginCookieJs = loginCookie;
        loginExe.equals("");
        // The target is login_exe from the server; the settings are captured in finals so the
        // listener can pass them on to confirmLogin.
        StringRequest request = new StringRequest(Request.Method.POST, loginExeJs,
                new Response.Listener<String>() {
                    // Postback
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }
                    public void handleResponse(String response) {
                        if (mHost.equals("cafe24")) {
                            String result = "";
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                // meta, response and result are read as strings and parsed again,
                                // so each must be present; a missing key throws JSONException and
                                // ends in the request-error toast.
                                JSONObject metaArray = new JSONObject(responseObject.getString("meta"));
                                String metaCode = metaArray.getString("code");
                                if (metaCode.equals("200")) {
                                    JSONObject itemObjs = new JSONObject(responseObject.getString("response"));
                                    JSONObject rsltObjs = new JSONObject(itemObjs.getString("result"));
                                    int intMessage = Integer.parseInt(rsltObjs.getString("rtn_code"));
                                    // The range is inclusive: rtn_code 1100 or 1120 succeeds,
                                    // while 1099 or 1121 fails.
                                    if (intMessage >= 1100 && intMessage <= 1120) {
                                        confirmLogin(mHost, clientIdJs, loginExeJs, logoutUrlJs, loginParamJs, loginCookieJs);
                                    } else {
                                        // The failure text is the server's rtn_msg when present,
                                        // otherwise the generic login-failed string.
                                        if(rsltObjs.has("rtn_msg")) result = rsltObjs.getString("rtn_msg");
                                        else result = getString(StringResources.loginFailed);
                                        Toast.makeText(appContext, result, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    // A non-200 meta is shown as code and detail joined by a
                                    // colon, so code 403 with detail X shows "403:X"; without
                                    // errorType nothing is shown.
                                    if (metaArray.has("errorType")) {
                                        result = metaArray.getString("code") + ":" + metaArray.getString("errorDetail");
                                        Toast.makeText(appContext, result, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e) {
                                Toast.makeText(appContext, getString(StringResources.requestError), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // For other hosts the reply is not parsed: success is only the reply
                            // body containing that page name, and any other body counts as a
                            // failed login.
                            if (response.contains("return_byapps_api.html")) {
                                confirmLogin(mHost, clientIdJs, loginExeJs, logoutUrlJs, loginParamJs, loginCookieJs);
                                return;
                            }
                            Toast.makeText(appContext, getString(StringResources.loginFailed), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Postback error
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport or HTTP errors end the chain with a toast, before any
                        // credentials are stored.
                        Toast.makeText(appContext, getString(StringResources.requestError), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // The caller's map is returned with the core version added, so that map object
                // itself is modified.
                params.put("byapps_core_ver", "6.0.22");
                return params;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        NetworkManager.getInstance(appContext).getRequestQueue().add(request);
    }

    // Requesting login confirmation to get appPoint information
    private void requestSelfLoginCert(final String memberId){
        // Last stage, run by confirmLogin: reports the login to the app server with the stripped
        // member ID. Result code "1" stores app_point as the int preference "apppoint", and a
        // non-empty msg is shown. The opener is then notified and the screen closes; cookies from
        // the reply are saved and sent back on the request.
        String serverUrl = AppConfig.serverUrl +"/API6.0/login_cert_self.php";
        final String appUid = PreferenceStore.getString(appContext, "app_uid", "");
        final String memType = PreferenceStore.getString(appContext, "mem_type", "1");
        final String appLang = FunLib.getLanguageCode(appContext);

        StringRequest request = new StringRequest(Request.Method.POST, serverUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    // Postback
                    public void handleResponse(String response) {
                        try {
                            // The dialog is dismissed first so the spinner goes away even if the
                            // JSON below fails to parse; in that case the error is only printed
                            // and the screen stays open.
                            if (dialog.isShowing()) dialog.dismiss();
                            String message = "";
                            JSONObject responseObject = new JSONObject(response);
                            JSONArray responseArray = responseObject.getJSONArray("result");
                            // Only the first element of the result array is read.
                            JSONObject itemObjs = responseArray.getJSONObject(0);
                            if (itemObjs.getString("code").equals("1")) {
                                PreferenceStore.putInt(appContext, "apppoint", Integer.parseInt(itemObjs.getString("app_point")));
                            }
                            if (!itemObjs.getString("msg").equals("")) {
                                boolean isPopupMode = false;
                                if (itemObjs.has("msg_pop")) {
                                    if (itemObjs.getString("msg_pop").equals("1")) isPopupMode = true;
                                }
                                message = itemObjs.getString("msg");
                                // "<!>" splits a message into several short toasts, so "A<!>B"
                                // shows "A" and then "B"; empty pieces, such as the leading one in
                                // "<!>A", are skipped. A single message goes to showMessageDialog
                                // and becomes a popup only when msg_pop is "1".
                                if (message.contains("<!>")) {
                                    String[] listOfAll = message.split("<!>");
                                    for (String item : listOfAll) {
                                        if (!TextUtils.isEmpty(item))
                                            Toast.makeText(LoginActivity.this, item, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    message = itemObjs.getString("msg");
                                    showMessageDialog(message, isPopupMode);
                                }
                            }

                            // Must run before closeLoginScreen, which clears pendingUrl: an empty
                            // pendingUrl is passed on as "reload", otherwise the URL left after
                            // onCreate removed the button parameters.
                            if (fromPopview) {
                                WebviewActivity.pendingUrl = pendingUrl.equals("") ? "reload" : pendingUrl;
                            }
                            // Tell SettingsActivity that login was successful
                            if (fromSettings) {
                                SettingsActivity.loggedIn = true;
                            }
                            closeLoginScreen();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // ∇ End Postback Define process
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only the dialog is dismissed; the screen stays open
                        // and no message appears.
                        if (dialog.isShowing()) dialog.dismiss();
                    }
                }
        ) {
            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
                String rawCookies = response.headers.get("Set-Cookie");
                FunLib.saveCookie(appContext, "cookie", rawCookies);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // The Cookie header is added only when FunLib.getPrefAndClearExpired returns a
                // non-empty value.
                if(!FunLib.getPrefAndClearExpired(appContext, "cookie").equals(""))headers.put("Cookie", FunLib.getPrefAndClearExpired(appContext, "cookie"));
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                // app_op "login" and mem_id mark this as a login report; mem_type defaults to "1"
                // as in the other requests.
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_op", "login");
                params.put("app_id", "YOUR_APP_ID");
                params.put("app_uid", appUid);
                params.put("app_os", "android");
                params.put("app_lang", appLang);
                params.put("app_ver", FunLib.getAppVersion(appContext));
                params.put("mem_id", memberId);
                params.put("mem_type", memType);
                params.put("byapps_core_ver", "6.0.22");
                return params;
            }
        };
        NetworkManager.getInstance(appContext).getRequestQueue().add(request);
    }

    /**
     * First network stage, started by attemptLogin: fetches the shop's login settings from the app
     * server. Code "1" stores login_key as shop_login_key, then routes by login_host to
     * requestCafe24Auth or to a form built from login_param. Any other code shows the server's msg
     * instead.
     */
    private void requestLoginCert() {
        // Linking with server
        String serverUrl = AppConfig.serverUrl + "/API6.0/login_cert.php";
        final String appUid = PreferenceStore.getString(appContext, "app_uid", "");
        final String appLang = FunLib.getLanguageCode(appContext);

        StringRequest request = new StringRequest(Request.Method.POST, serverUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    // Postback
                    public void handleResponse(String response) {

                        // Dismissed as soon as any reply arrives, before either branch starts its
                        // request; confirmLogin shows the dialog again later.
                        if (dialog.isShowing()) dialog.dismiss();
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            JSONArray responseArray = responseObject.getJSONArray("result");
                            JSONObject itemObjs = responseArray.getJSONObject(0);
                            // Login process
                            if (itemObjs.getString("code").equals("1")) {

                                String loginHost = itemObjs.getString("login_host");
                                // Stored at once because confirmLogin encrypts the password with
                                // this key and onCreate's auto-login decrypts with it.
                                PreferenceStore.putString(appContext, "shop_login_key", itemObjs.getString("login_key"));
                                String clientId = itemObjs.getString("client_id");
                                String loginExe = itemObjs.getString("login_exe");
                                String logoutUrl = itemObjs.getString("logout_url");
                                String loginParam = itemObjs.getString("login_param");
                                String loginCookie = itemObjs.getString("login_cookie");

                                // Only an exact match selects the encrypted-auth path; every other
                                // host uses the form built below.
                                if(loginHost.equals("cafe24")){
                                    // Treatment when using CAFE24 ADMIN
                                    requestCafe24Auth(loginHost, clientId, loginExe, logoutUrl, loginParam, loginCookie);
                                }
                                else {
                                    // Build the login form from login_param
                                    final String mHost = loginHost;
                                    final String clientIdJs = clientId;
                                    final String loginExeJs = loginExe;
                                    final String logoutUrlJs = logoutUrl;
                                    final String loginParamJs = loginParam;
                                    final String loginCookieJs = loginCookie;
                                    // Example: login_param "uid|pw|keep=1" maps uid to the typed
                                    // ID, pw to the typed password and keep to "1". Entries after
                                    // the second must be name=value; for "a=b=c" only a mapped to
                                    // b is kept.
                                    final String[] field = loginParam.split(Pattern.quote("|"));

                                    Map<String, String> params = new HashMap<String, String>();
                                    // Here the ID is sent as typed, spaces included, while
                                    // confirmLogin stores and sends the space-stripped ID.
                                    params.put(field[0], idField.getText().toString());
                                    params.put(field[1], passwordField.getText().toString());
                                    if (field.length > 2) {
                                        for (int i = 2; i < field.length; i++) {
                                            String[] fieldset = field[i].split(Pattern.quote("="));
                                            params.put(fieldset[0], fieldset[1]);
                                        }
                                    }
                                    postLoginForm(mHost, clientIdJs, loginExeJs, logoutUrlJs, loginParamJs, loginCookieJs, params);
                                }

                            }
                            else{
                                // if any other message received
                                String message = "";
                                // get("msg") throws JSONException when msg is missing, which ends
                                // in the request-error toast.
                                if (!itemObjs.get("msg").toString().equals("")) {
                                    boolean isPopupMode = false;
                                    if (itemObjs.has("msg_pop")) {
                                        if (itemObjs.getString("msg_pop").equals("1")) isPopupMode = true;
                                    }
                                    message = itemObjs.getString("msg");
                                    // Same handling as in requestSelfLoginCert: "<!>" gives one
                                    // short toast per non-empty piece; otherwise a popup appears
                                    // only when msg_pop is "1".
                                    if (message.contains("<!>")) {
                                        String[] listOfAll = message.split("<!>");
                                        for (String item : listOfAll) {
                                            if (!TextUtils.isEmpty(item))
                                                Toast.makeText(LoginActivity.this, item, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        message = itemObjs.getString("msg");
                                        showMessageDialog(message, isPopupMode);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On malformed JSON the error is logged and a request-error toast is
                            // shown; the dialog is already dismissed above.
                            Toast.makeText(appContext, getString(StringResources.requestError), Toast.LENGTH_LONG).show();
                        }
                    }
                    // ∇ End Postback Define process
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dialog.isShowing()) dialog.dismiss();
                        Toast.makeText(appContext, getString(StringResources.requestError), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
                String rawCookies = response.headers.get("Set-Cookie");
                FunLib.saveCookie(appContext, "cookie", rawCookies);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                if (!FunLib.getPrefAndClearExpired(appContext, "cookie").equals(""))
                    headers.put("Cookie", FunLib.getPrefAndClearExpired(appContext, "cookie"));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only app and device fields are sent; the member's ID and password are not part
                // of this request.
                params.put("app_id", "YOUR_APP_ID");
                params.put("app_uid", appUid);
                params.put("app_os", "android");
                params.put("app_lang", appLang);
                params.put("app_ver", FunLib.getAppVersion(appContext));
                params.put("byapps_core_ver", "6.0.22");
                return params;
            }
        };
        NetworkManager.getInstance(appContext).getRequestQueue().add(request);

    }

    // Login button action
    private void attemptLogin() {
        // Entry point for the login button, the Enter key and auto-login. Validation runs before
        // anything else, so nothing is sent for an empty field; the keyboard is hidden for both
        // fields and the dialog shown before requestLoginCert starts the chain.
        if (!validateInputs()) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(idField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        dialog.show();
        // Start login process
        requestLoginCert();
    }

    /**
     * Kept so a second popup is not stacked on one that is already showing.
     */
    private CustomDialog alertDialog;
    /**
     * A popup is built only when isPopupEnabled is true and no alertDialog is showing. In every
     * other case, including a popup request while one is open, the message falls back to a short
     * toast. The popup's single button only dismisses it.
     */
    private void showMessageDialog(String message, boolean isPopupEnabled) {
        if (isPopupEnabled) {
            if (alertDialog == null || (alertDialog != null && !alertDialog.isShowing())) {
                alertDialog = new CustomDialog(appContext, getString(StringResources.dialogTitle), message, "", Gravity.CENTER, getString(android.R.string.yes),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                alertDialog.show();
                return;
            }
        }
        // Fall back to a toast when no new popup is shown
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        closeLoginScreen();
    }

    /**
     * Builds the dimmed window, the loading dialog and the fields, reads the origin flags and
     * optional extra buttons, tints the login button from the stored bar color, and may start an
     * auto-login at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced unless AppConfig allows rotation.
        if(!AppConfig.rotationEnabled)setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Set language. This should be at the top of the setContentView and at Oncreate.
        String appLang = PreferenceStore.getString(this, "set_lang", "");
        // set_lang must have the form language_country, e.g. "ko_KR" gives Locale("ko","KR"); a
        // value without "_" makes languageCode[1] throw. The resources are updated before
        // setContentView so the layout is inflated with that locale's strings.
        if (!appLang.equals("")) {
            String[] languageCode = appLang.split("_");
            Locale locale = new Locale(languageCode[0], languageCode[1]);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        // Size the window to the visible display frame
        Rect displayRectangle = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // The height is the visible frame's bottom edge, not its height, so it also covers the
        // area above the frame's top; the width is the frame's width.
        int viewHeight = displayRectangle.bottom;
        int viewWidth = displayRectangle.width();
        this.getWindow().setLayout(viewWidth, viewHeight);

        // The window type argument is Integer.MIN_VALUE; flags are replaced on the next line, so
        // only FLAG_DIM_BEHIND stays set, dimming what is behind to half.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(Integer.MIN_VALUE, WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        getWindow().setAttributes(layoutParams);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The keyboard starts hidden, and the window resizes when it opens so the fields stay in
        // view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        );
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);

        // Specify the layout file
        setContentView(LayoutResources.activityLogin);
        // Assigned after setContentView; the code below and all later callbacks use it as their
        // Context.
        appContext = this;

        // Set up the loading dialog
        dialog = new Dialog(this, ThemeIds.themeStyleId);
        // The dialog uses the theme ThemeIds.themeStyleId with the loading layout; attemptLogin
        // shows it.
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(LayoutResources.loadingDialog, null);
        dialog.setContentView(popupView);

        // Read which screen opened the login screen
        Intent intent = getIntent();
        fromSettings = intent.getBooleanExtra("fromSettings", false);
        fromPopview = intent.getBooleanExtra("fromPopview", false);

        // navi_set is used when stored; otherwise the color is the part of tabstyle before "|", so
        // the default "#f8f8f8|text_1" gives "#f8f8f8".
        String naviBarColor = PreferenceStore.getString(appContext, "navi_set", "");
        if(naviBarColor.equals("")){
            String defaultTab = PreferenceStore.getString(appContext, "tabstyle", "#f8f8f8|text_1");
            String[] tabSets = defaultTab.split(Pattern.quote("|"));
            naviBarColor = tabSets[0];
        }

        // 아이디와 패스워드 필드 준비
        idField = findViewById(ViewResources.loginIdInput);
        passwordField = findViewById(ViewResources.passwordInput);

        String lc_title1 = "";
        String lc_url1 = "";
        String lc_title2 = "";
        String lc_url2 = "";

        // Optional buttons come from pendingUrl: the first title and link are read, the second
        // pair only when present, then everything from the first button parameter on is cut off.
        // For ".../order?id=5&" plus the parameters, ".../order?id=5" remains; when the parameters
        // follow "?" directly, the "?" is cut too.
        if(pendingUrl.contains("byappsBtn")){
            lc_title1 = FunLib.getQueryParam(pendingUrl, "byappsBtn");
            lc_url1 = FunLib.getQueryParam(pendingUrl, "byappsLink");
            if(pendingUrl.contains("byappsBtn2")){
                lc_title2 = FunLib.getQueryParam(pendingUrl, "byappsBtn2");
                lc_url2 = FunLib.getQueryParam(pendingUrl, "byappsLink2");
            }
            String seperator = "&byappsBtn";
            if (pendingUrl.contains("?byappsBtn")) seperator = "?byappsBtn";
            pendingUrl = pendingUrl.substring(0, pendingUrl.indexOf(seperator));
            // The link value "self" stands for the stripped pendingUrl itself.
            if(lc_url1.equals("self")) lc_url1 = pendingUrl;
        }

        // The stored lc_title1 and lc_url1 are used only when the URL gave neither; the second
        // pair is taken from storage only when the URL also gave no second pair.
        if(lc_title1.equals("") && lc_url1.equals("")) {
            lc_title1 = PreferenceStore.getString(appContext, "lc_title1", "");
            lc_url1 = PreferenceStore.getString(appContext, "lc_url1", "");
            if (lc_title2.equals("") && lc_url2.equals("")) {
                lc_title2 = PreferenceStore.getString(appContext, "lc_title2", "");
                lc_url2 = PreferenceStore.getString(appContext, "lc_url2", "");
            }
        }

        // Set close button event
        ImageButton backButton = findViewById(ViewResources.closeButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLoginScreen();
            }
        });

        Button loginButton = findViewById(ViewResources.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        // Extra buttons appear only when a first title exists, and the second one needs the first.
        // A click sends a non-empty link to the opener: WebviewActivity loads it, SettingsActivity
        // receives it as pendingUrl, otherwise MainActivity handles it. The screen closes in every
        // case.
        if(!lc_title1.equals("")){
            Button singleButton = findViewById(ViewResources.positiveButton);
            singleButton.setVisibility(View.VISIBLE);
            singleButton.setText(lc_title1);
            // Copied into a final so the anonymous listener can capture it.
            final String firstButtonUrl = lc_url1;
            singleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!firstButtonUrl.equals("")) {
                        if (fromPopview) {
                            ((WebviewActivity) WebviewActivity.appContext).loadUrlOrAction(firstButtonUrl);
                        } else if (fromSettings) {
                            ((SettingsActivity) SettingsActivity.appContext).pendingUrl = firstButtonUrl;
                        } else {
                            ((MainActivity) MainActivity.appContext).handleUrl(firstButtonUrl);
                        }
                    }
                    closeLoginScreen();
                }
            });
            if(!lc_title2.equals("")){
                View negButtonContainer = findViewById(ViewResources.negativeButtonContainer);
                negButtonContainer.setVisibility(View.VISIBLE);
                Button negButton = findViewById(ViewResources.negativeButton);
                negButton.setVisibility(View.VISIBLE);
                negButton.setText(lc_title2);
                final String secondButtonUrl = lc_url2;
                negButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!secondButtonUrl.equals("")) {
                            if (fromPopview) {
                                ((WebviewActivity) WebviewActivity.appContext).loadUrlOrAction(secondButtonUrl);
                            } else if (fromSettings) {
                                ((SettingsActivity) SettingsActivity.appContext).pendingUrl = secondButtonUrl;
                            } else {
                                ((MainActivity) MainActivity.appContext).handleUrl(secondButtonUrl);
                            }
                        }
                        closeLoginScreen();
                    }
                });

            }
        }

        ImageView loginForm = findViewById(ViewResources.loginForm);
        // RoundRectShape with a 30-pixel inset on every side and inner radii of 5 draws a
        // 30-pixel-thick rounded frame around a hollow center, not a filled card.
        float[] radii = { 5, 5, 5, 5, 5, 5, 5, 5 };
        RectF inset = new RectF(30, 30, 30, 30);
        ShapeDrawable formBackground = new ShapeDrawable(new RoundRectShape(radii, inset, new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }));
        formBackground.getPaint().setColor(getResources().getColor(ColorResources.loginFormBackground));
        formBackground.getPaint().setAntiAlias(true);
        loginForm.setBackground(formBackground);
        // "default" is treated as white.
        if (naviBarColor.equals("default")) {
            naviBarColor = "#ffffff";
        }
        // Dark bar colors switch the button text to the on-dark color.
        Boolean lightNaviColor = FunLib.isLightColor(naviBarColor);
        if (!lightNaviColor) {
            loginButton.setTextColor(FunLib.getColorCompat(appContext, ColorResources.buttonTextOnDark));
        }
        // For a non-white color the button background is tinted with the parsed color (SRC_IN
        // keeps the shape and replaces its color); a string that Color.parseColor rejects leaves
        // the background untinted. For white, the on-white text and tint colors are used instead.
        if (!naviBarColor.equals("#ffffff")) {
            try {
                loginButton.getBackground().setColorFilter(Color.parseColor(naviBarColor), PorterDuff.Mode.SRC_IN);
            } catch (Exception e) { }
        } else if (naviBarColor.equals("#ffffff")) {
            loginButton.setTextColor(FunLib.getColorCompat(appContext, ColorResources.buttonTextOnWhite));
            try {
                int color = FunLib.getColorCompat(appContext, ColorResources.buttonTintOnWhite);
                loginButton.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } catch (Exception e) { }
        }

        // 엔터키를 누르면 로그인 버튼 트리거
        passwordField.setOnKeyListener(new View.OnKeyListener() {
            // Only the key-up of Enter triggers a login, so one press starts one attempt;
            // returning true consumes it, and other keys pass through.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-up event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_UP) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        ((MainActivity) MainActivity.appContext).updateShopNumber();
        // Auto login (if previous login info exists)
        if (FunLib.isAutoLogin(appContext)) {
            // Auto-login runs only when FunLib.isAutoLogin is true. The stored password is
            // decrypted with the stored login key, and only when both ID and password are
            // non-empty are the fields filled and attemptLogin called, which runs the whole chain
            // again.
            String byappsID = PreferenceStore.getString(appContext, "byappsID", "");
            String shopKey = PreferenceStore.getString(appContext, "shop_key", "");
            String shopLoginKey = PreferenceStore.getString(appContext, "shop_login_key", "");
            if (!shopKey.equals("")){
                try {
                    shopKey = FunLib.decrypt(shopKey, shopLoginKey);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (!byappsID.equals("") && !shopKey.equals("")) {
                idField.setText(byappsID);
                passwordField.setText(shopKey);
                attemptLogin();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the loading dialog from staying attached while the activity is not
        // in the foreground; a later reply's isShowing check then finds it closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
