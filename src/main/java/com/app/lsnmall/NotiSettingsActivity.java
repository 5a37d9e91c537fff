/*
 * Builds a notification settings list after applying the saved language and status-bar and
 * title-bar colours. It starts the list with a section header and the push toggle row, then adds
 * server-defined rows and four local "ps" rows. Server state comes from the JSON string cached in
 * the application's stateTag. When that is empty, it comes from a POST to push_state.php, and a
 * non-empty response goes to applySettings. applySettings caches the JSON, adds one row per
 * top-level key, copies each row's flag into "ps_"+key, then calls buildPsItems. updateSetting
 * rewrites one key's "on" value in the cached JSON and forwards the change through
 * MainActivity.sendPushState.
 */
package com.app.lsnmall;

import com.android.volley.toolbox.StringRequest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AnimResources;
import app.util.AppConfig;
import app.util.ColorResources;
import app.util.CustomDialog;
import app.util.DrawableResources;
import app.util.FunLib;
import app.util.LayoutResources;
import app.util.NotiSettingsAdapter;
import app.util.PreferenceStore;
import app.util.StringResources;
import app.util.ViewResources;
import app.util.NetworkManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

@SuppressLint("NewApi")
public class NotiSettingsActivity extends AppCompatActivity {

    /**
     * Set in onCreate and used by every later preference read and network call, so those methods
     * depend on onCreate having run first.
     */
    public static Context appContext;

    private ListView notiList;
    private NotiSettingsAdapter adapter;
    private CustomDialog dialog;
    /**
     * Read once from the "pushEnable" preference; it only decides the starting state of the push
     * row.
     */
    private boolean pushEnabled;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored value must be language and country joined by an underscore. For example,
        // "ko_KR" gives Locale("ko","KR"). A value without an underscore fails on langParts[1].
        String lang_set = PreferenceStore.getString(this, "set_lang", "");
        if (!lang_set.equals("")) {
            String[] langParts = lang_set.split("_");
            Locale locale = new Locale(langParts[0], langParts[1]);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        // Stored as colour parts separated by "|", and only the first part is used. An empty value
        // falls back to black.
        String status_set = PreferenceStore.getString(this, "status_set", "");
        if(status_set.equals("")) status_set = "#000000";

        String [] status_style = status_set.split(Pattern.quote("|"));

        if (!AppConfig.rotationEnabled)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The custom-title feature must be requested before setContentView, and its layout is set
        // with setFeatureInt only after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor( Color.parseColor(status_style[0]) );
        // When FunLib.isLightColor returns false for the status colour, the window switches to the
        // light-status-bar style.
        if(!FunLib.isLightColor(status_style[0])) {
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
        }

        setContentView( LayoutResources.activity_noti_settings );
        getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, LayoutResources.custom_title);

        appContext = this;

        RelativeLayout topLayout = findViewById(ViewResources.title_bar);
        TextView tvTitle = findViewById(ViewResources.title_text);
        tvTitle.setText(getString(StringResources.noti_settings_title));

        notiList = findViewById(ViewResources.noti_list);
        adapter = new NotiSettingsAdapter(this);

        pushEnabled = PreferenceStore.getBoolean(appContext, "pushEnable", false);

        // A non-empty "navi_set" wins. Otherwise the first part of "tabstyle" is used, so the
        // default "#f8f8f8|text_1" gives "#f8f8f8".
        String naviColor = PreferenceStore.getString(appContext, "navi_set", "");
        if(naviColor.equals("")) {
            String tabStyle = PreferenceStore.getString(appContext, "tabstyle", "#f8f8f8|text_1");
            String [] tabStyleParts = tabStyle.split(Pattern.quote("|"));
            naviColor = tabStyleParts[0];
        }

        ImageButton btnClose = findViewById(ViewResources.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeActivity();
            }
        });

        // This check runs before "default" is mapped below, so the raw string is what isLightColor
        // receives.
        if(!FunLib.isLightColor(naviColor)) {
            tvTitle.setTextColor( FunLib.getColorCompat(appContext, R.color.general_text3) );
            btnClose.setBackgroundResource( DrawableResources.navi_close_button );
        }

        // Both "default" and "#ffffff" end up with the line drawable as background. Any other
        // value must be a colour Color.parseColor accepts.
        if(naviColor.equals("default")) naviColor = "#ffffff";

        if(naviColor.equals("#ffffff")){
            topLayout.setBackgroundResource(R.drawable.vi_view_line5);
        }
        else {
            topLayout.setBackgroundColor(Color.parseColor(naviColor));
        }

        // Every group of rows starts with a "section" item whose list text is empty. The push row
        // stores its state as "1" or "0".
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "section");
        map.put("list", "");
        adapter.addItem(map);

        map = new HashMap<>();
        map.put("type", "push");

        map.put("list", getString(StringResources.push_title) );
        map.put("desc", getString(StringResources.push_desc) );
        if(pushEnabled) map.put("on", "1");
        else map.put("on", "0");
        adapter.addItem(map);

        notiList.setAdapter(adapter);

        // A non-empty stateTag means the server state was already fetched in this process, so it
        // is rebuilt from the cache with no request.
        if(!((ByappsApplication) getApplication()).stateTag.equals(""))
            applySettings(((ByappsApplication) getApplication()).stateTag);
        else
            requestPushState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows from whatever the adapter holds now, including rows added by applySettings
        // after the adapter was attached.
        adapter.notifyDataSetChanged();
    }

    /**
     * The request is form-encoded, and a non-empty body is passed to applySettings. Network errors
     * are dropped, so the list then keeps only the header and push row.
     */
    private void requestPushState() {

        final String app_uid = PreferenceStore.getString(appContext, "app_uid", "");
        final String device_id = PreferenceStore.getString(appContext, "device_id", "");
        final String mem_id = PreferenceStore.getString(appContext, "byappsID", "");
        final boolean agree = PreferenceStore.getBoolean(appContext, "pushEnable", false);
        final String applang = FunLib.getLanguageCode(appContext);

        String req_url = AppConfig.serverUrl + "/API6.0/push_state.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, req_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                if(!response.equals("")){
                    applySettings(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // errors are ignored
            }
        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Runs on Volley's worker thread before the response is delivered, so the cookie
                // is stored before applySettings runs.
                String _cookie = response.headers.get("Set-Cookie");
                FunLib.saveCookie(appContext, "cookie", _cookie);

                return super.parseNetworkResponse(response);
            }

            // The Cookie header is sent only when getPrefAndClearExpired returns a non-empty value
            // for "cookie".
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                if(!FunLib.getPrefAndClearExpired(appContext, "cookie").equals(""))
                    headers.put("Cookie", FunLib.getPrefAndClearExpired(appContext, "cookie"));

                return headers;
            }

            // push_agree is "1" or "0" from the "pushEnable" value captured when the request was
            // built, not when it is sent.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("op", "state");
                params.put("app_id", "YOUR_APP_ID");
                params.put("app_uid", app_uid);
                params.put("device_id", device_id);
                params.put("push_agree", (agree?"1":"0"));
                params.put("mem_id", mem_id);
                params.put("app_os", "android");
                params.put("app_lang", applang);
                params.put("byapps_core_ver", "6.0.22");
                return params;
            }
        };

        NetworkManager.getInstance(appContext).getRequestQueue().add(stringRequest);
    }

    /**
     * dataSTR must be a JSON object whose values are objects with "title", "desc" and an optional
     * "on". For example, {"event":{"title":"T","desc":"D","on":"1"}} adds a row of type "event"
     * with on "1" and stores "ps_event" = true. A missing title or a non-object value raises
     * JSONException, which stops the loop. Rows added so far stay, and buildPsItems still runs.
     */
    private void applySettings(String dataSTR){

        ( (ByappsApplication) getApplication() ).stateTag = dataSTR;

        HashMap<String, String> mapTmp;

        mapTmp = new HashMap<>();
        mapTmp.put("type", "section");
        mapTmp.put("list", "");
        adapter.addItem(mapTmp);

        try{
            JSONObject jsonMain = new JSONObject(dataSTR);
            Iterator<String> iterator = jsonMain.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject pushJson = jsonMain.getJSONObject(key);
                boolean check_flag = false;

                // A missing "on" or any value other than "1" leaves the row off.
                if(pushJson.has("on"))
                    if(pushJson.getString("on").equals("1")) check_flag = true;

                // For these two keys the server's "on" is ignored. The stored "ps_"+key (default
                // true) is used, and it is forced off when FunLib reports the channel's
                // notifications disabled.
                if( key.equals("retarget") || key.equals("reminder") ){
                    check_flag = PreferenceStore.getBoolean(appContext, "ps_" + key, true);
                    boolean channel_flag = FunLib.areChannelNotificationsEnabled(appContext, key);
                    if(!channel_flag) check_flag = false;
                }

                mapTmp = new HashMap<>();
                mapTmp.put("type", key);
                mapTmp.put("list", pushJson.getString("title"));
                mapTmp.put("desc", pushJson.getString("desc"));

                if(check_flag) mapTmp.put("on", "1");
                else mapTmp.put("on", "0");

                adapter.addItem(mapTmp);

                // Written back each pass, so the next visit reads this result for retarget and
                // reminder.
                PreferenceStore.putBoolean(appContext, "ps_" + key, check_flag);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        buildPsItems();
    }

    /**
     * Adds a section header and four fixed rows from the "ps1" to "ps4" flags, each defaulting to
     * off, with an empty description.
     */
    private void buildPsItems(){
        boolean ps1 = PreferenceStore.getBoolean(appContext, "ps1", false);
        boolean ps2 = PreferenceStore.getBoolean(appContext, "ps2", false);
        boolean ps3 = PreferenceStore.getBoolean(appContext, "ps3", false);
        boolean ps4 = PreferenceStore.getBoolean(appContext, "ps4", false);

        HashMap<String, String> mapTmp;
        mapTmp = new HashMap<>();
        mapTmp.put("type", "section");
        mapTmp.put("list", "");
        adapter.addItem(mapTmp);

        mapTmp = new HashMap<>();
        mapTmp.put("type", "ps1");
        mapTmp.put("list", getString(StringResources.ps1_title));
        mapTmp.put("desc", "");

        if(ps1) mapTmp.put("on", "1");
        else mapTmp.put("on", "0");

        adapter.addItem(mapTmp);

        mapTmp = new HashMap<>();
        mapTmp.put("type", "ps2");
        mapTmp.put("list", getString(StringResources.ps2_title));
        mapTmp.put("desc", "");

        if(ps2) mapTmp.put("on", "1");
        else mapTmp.put("on", "0");

        adapter.addItem(mapTmp);

        mapTmp = new HashMap<>();
        mapTmp.put("type", "ps3");
        mapTmp.put("list", getString(StringResources.ps3_title));
        mapTmp.put("desc", "");

        if(ps3) mapTmp.put("on", "1");
        else mapTmp.put("on", "0");

        adapter.addItem(mapTmp);

        mapTmp = new HashMap<>();
        mapTmp.put("type", "ps4");
        mapTmp.put("list", getString(StringResources.ps4_title));
        mapTmp.put("desc", "");

        if(ps4) mapTmp.put("on", "1");
        else mapTmp.put("on", "0");

        adapter.addItem(mapTmp);
    }

    /**
     * The close animation must be set right after finish so it replaces the default exit
     * transition. Back press uses this same path.
     */
    public void closeActivity(){
        finish();
        overridePendingTransition(AnimResources.noti_close_enter, AnimResources.noti_close_exit);
    }

    /**
     * The button listener reads the dialog field, so it dismisses whichever dialog was created
     * last.
     */
    public void showDialog(Context context, String text){

        dialog = new CustomDialog(context,
                context.getString(StringResources.appName),
                text,
                "",
                Gravity.CENTER,
                context.getString(android.R.string.yes),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { dialog.dismiss(); }
                });
        dialog.show();
    }

    /**
     * mode is a top-level key of the cached JSON. Only the first matching key gets its "on"
     * replaced, and the rewritten JSON replaces stateTag. If no key matches, the JSON stays the
     * same but sendPushState is still called. An empty or invalid stateTag raises JSONException,
     * so nothing is sent.
     */
    public void updateSetting(String mode, String on){
        String dataSTR = ( (ByappsApplication) getApplication() ).stateTag;
        try{

            JSONObject jsonMain = new JSONObject(dataSTR);
            Iterator<String> iterator = jsonMain.keys();

            while ( iterator.hasNext() ) {
                String key = iterator.next();
                JSONObject pushJson = jsonMain.getJSONObject(key);

                if(key.equals(mode)){
                    pushJson.put("on", on);
                    jsonMain.put(key, pushJson);
                    break;
                }
            }

            ( (ByappsApplication) getApplication() ).stateTag = jsonMain.toString();
            ((MainActivity) MainActivity.appContext).sendPushState(mode, on);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routed through closeActivity so the back key gets the same close animation.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

}
