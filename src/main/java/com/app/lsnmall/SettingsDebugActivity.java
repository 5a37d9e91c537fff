/*
 * Lets the user switch the environment code stored under the "app_dev" preference among four
 * values and restarts the app to apply it. onCreate colors the status and title bars from stored
 * values. It then fills a PlainListAdapter with a section row, one row per environment code marked
 * on or off, and a closing section row. Tapping an inactive row highlights it and asks for
 * confirmation: confirming saves the code and restarts, while cancelling clears the highlight
 * after a short delay. Tapping the message view opens a web page keyed by the device's ANDROID_ID.
 */
package com.app.lsnmall;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppConfig;
import app.util.CustomDialog;
import app.util.DrawableResources;
import app.util.FunLib;
import app.util.ColorResources;
import app.util.LayoutResources;
import app.util.PlainListAdapter;
import app.util.PreferenceStore;
import app.util.StringResources;
import app.util.AnimResources;
import app.util.ViewResources;

import java.util.HashMap;
import java.util.regex.Pattern;

public class SettingsDebugActivity extends AppCompatActivity {

    private String logTag = "*>SettingsDebugActivity";
    /**
     * Static handle to the current instance, used by the adapter and preference calls below and
     * cleared in onDestroy.
     */
    public static Context appContext;
    private ListView listView;
    private PlainListAdapter settingsAdapter;
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private app.util.CustomDialog confirmDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String status_color = PreferenceStore.getString(this, "status_set", "");
        if (status_color.equals("")) status_color = "#000000";
        // The stored value is pipe-separated and only its first part, a color string, is used; an
        // unset value falls back to black.
        String[] statusOptions = status_color.split(Pattern.quote("|"));
        if (!AppConfig.rotationEnabled) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.parseColor(statusOptions[0]));
        // When isLightColor returns false for the status color, the light-status-bar flag is set,
        // which draws dark status icons.
        if (!FunLib.isLightColor(statusOptions[0])) { getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); }
        setContentView(LayoutResources.settingsScreen);
        // The custom title was requested before setContentView and can only be given its layout
        // after it.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, LayoutResources.customTitle);
        // The static field holds this activity instance until it is replaced or destroyed.
        appContext = this;

        RelativeLayout mainLayout = (RelativeLayout)findViewById(ViewResources.titleBarLayout);

        TextView textTitle = (TextView)findViewById(ViewResources.titleText);
        textTitle.setText("DEBUG");

        listView = (ListView)findViewById(ViewResources.settingsList);
        settingsAdapter = new PlainListAdapter(appContext);

        TextView app_ver = (TextView)findViewById(ViewResources.dialogMessageView);
        app_ver.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view){
                // The page opens only when ANDROID_ID is available; the id is appended as the
                // app_udid query value.
                String Android_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                if (!TextUtils.isEmpty("YOUR_APP_ID") && !TextUtils.isEmpty(Android_ID)) {
                    String url = "https://admin.appmaker.example/myapps/apps/detail.php?app_id=YOUR_APP_ID&app_udid=" + Android_ID;
                    Intent i = new Intent(SettingsDebugActivity.this, WebviewActivity.class);
                    i.putExtra("isApi", false);
                    i.putExtra("isTopbar", true);
                    i.putExtra("url", url);
                    startActivity(i);
                    overridePendingTransition(AnimResources.forwardEnter, AnimResources.forwardExit);
                }
            }
        });

        // Title bar color comes from "navi_set". If that is unset, the first pipe part of
        // "tabstyle" is used, defaulting to "#f8f8f8".
        String bg_color = PreferenceStore.getString(SettingsDebugActivity.appContext, "navi_set", "");
        if (bg_color.equals("")) {
            bg_color = PreferenceStore.getString(SettingsDebugActivity.appContext, "tabstyle", "#f8f8f8|text_1");
            bg_color = bg_color.split(Pattern.quote("|"))[0];
        }

        ImageButton closeBtn = findViewById(ViewResources.titleCloseButton);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeScreen();
            }
        });

        // A light bar color (isLightColor false) switches the title and close button to these resources.
        if (!FunLib.isLightColor(bg_color)) {
            textTitle.setTextColor(FunLib.getColorCompat(appContext, R.color.general_text3));
            closeBtn.setBackgroundResource(DrawableResources.closeButtonOnDark);
        }

        // A "default" value stands for white.
        if (bg_color.equals("default")) {
            bg_color = "#ffffff";
        }

        // Inserting "1A" after the "#" gives an alpha-prefixed color at about 10 percent opacity,
        // for example "#f8f8f8" becomes "#1Af8f8f8"; that tint marks the selected row.
        String _bg_color = bg_color.replace("#", "#1A");
        settingsAdapter.setHighlightColor(_bg_color);
        // A white bar gets a drawable background instead of a flat color.
        if (bg_color.equals("#ffffff")) {
            mainLayout.setBackgroundResource(R.drawable.vi_view_line5);
        } else {
            mainLayout.setBackgroundColor(Color.parseColor(bg_color));
        }

        // Section rows carry an empty label and frame the option rows.
        HashMap<String,String> topSection = new HashMap<String,String>();
        topSection.put("type", "section");
        topSection.put("list", "");
        settingsAdapter.addItem(topSection);

        // The current environment decides which row is marked on; it is RELEASE when never set.
        String set_status = PreferenceStore.getString(appContext, "app_dev", "RELEASE");

        HashMap<String, String> devOptions = new HashMap<>();
        devOptions.put("RELEASE", "RELEASE");
        devOptions.put("ALPHA", "ALPHA");
        devOptions.put("DEV2", "DEV2");
        devOptions.put("DEV", "DEV");
        
        // Rows follow HashMap iteration order, which need not match the order of the put calls.
        for (String key: devOptions.keySet()) {
            HashMap<String,String> row = new HashMap<String,String>();
            row.put("type", "list");
            row.put("list", devOptions.get(key));
            row.put("code", key);
            row.put("on", (set_status.equals(key))? "1":"0");
            settingsAdapter.addItem(row);
        }

        HashMap<String,String> bottomSection = new HashMap<String,String>();
        bottomSection.put("type", "section");
        bottomSection.put("list", "");
        settingsAdapter.addItem(bottomSection);

        listView.setAdapter(settingsAdapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // Section rows and the row already on are ignored, so only a different environment
                // can lead to a restart.
                if (!settingsAdapter.getItem(position).get("type").equals("list")) return;
                if (!settingsAdapter.getItem(position).get("on").equals("1")) {
                    String code = (String) settingsAdapter.getItem(position).get("code");
                    settingsAdapter.setSelectedPosition(position);
                    showConfirmDialog(code);
                }
            }
        });

        resetSelectionDelayed();

    }

    private void showConfirmDialog(String code) {
        confirmDialog = new app.util.CustomDialog(appContext, getString(StringResources.alertTitle), getString(StringResources.restartConfirmMessage), Gravity.CENTER, getString(android.R.string.yes), getString(android.R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ByappsApplication)getApplication()).stateTag = "";
                // The application's stateTag is cleared and the code saved before
                // FunLib.restartApp runs.
                PreferenceStore.putString(ByappsApplication.getAppContext(), "app_dev", code);
                confirmDialog.dismiss();
                FunLib.restartApp();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves the stored environment unchanged and only clears the highlight
                // after the delay.
                resetSelectionDelayed();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    private void resetSelectionDelayed() {
        // new Handler() binds to the calling thread's looper, here the main thread, so the 300 ms
        // reset runs on the UI thread. onCreate calls this too, so no row stays highlighted at
        // start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                settingsAdapter.setSelectedPosition(-1);
            }
        }, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static handle only if it still points here, so a newer instance that already
        // replaced it keeps its reference.
        if (appContext == this) appContext = null;
    }

    public void closeScreen() {
        finish();
        // The back transition pair is used both for the close button and, through onBackPressed,
        // for the back key.
        overridePendingTransition(AnimResources.backEnter, AnimResources.backExit);
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows whenever the screen returns to the foreground.
        settingsAdapter.notifyDataSetChanged();
    }

}
