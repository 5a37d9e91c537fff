/*
 * Builds a settings screen as a ListView of HashMap rows, each tagged with a "type" key, and feeds
 * them to SettingsAdapter. onCreate assembles the rows from stored PreferenceStore values: menu
 * layout, link list, badges, push flag, language, version and debug IP list. The item click
 * listener dispatches on the row type to open web views, the dialer, login, language or debug
 * screens, or the version check. The static appContext is set to this activity in onCreate and is
 * the Context that every helper and listener uses. onResume re-reads badges, the push flag and
 * points from preferences and patches the existing rows in place; scheme URLs and logout are
 * handed to MainActivity through its static appContext before this screen closes.
 */
package com.app.lsnmall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppConfig;
import app.util.CustomDialog;
import app.util.FunLib;
import app.util.NetworkManager;
import app.util.PreferenceStore;
import app.util.SettingsAdapter;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewApi is suppressed because onCreate calls window APIs such as setStatusBarColor without a
 * version check.
 */
@SuppressLint("NewApi")
public class SettingsActivity extends AppCompatActivity {
	/**
	 * Tag for the Log.d calls in this class, except the one in openLogin.
	 */
	private String logTag = "*>SettingsActivity";

	/**
	 * Public static so other classes can reach the current settings screen; it holds the activity
	 * itself, not the application context.
	 */
	@SuppressLint("StaticFieldLeak")
	public static Context appContext;
	/**
	 * Chooses between the login and logout row and gates the point display when auto-login is in
	 * use; this class only reads it.
	 */
	public static boolean loggedIn;
	/**
	 * Kept in a field so the dialog's own button listeners can dismiss it.
	 */
	private CustomDialog updateDialog;
	/**
	 * Compared with latestVersion through FunLib.isLaterThan to pick the version row text and the
	 * tap behaviour.
	 */
	private String currentVersion;
	/**
	 * Read from the "updatever" preference, falling back to "1.0" when nothing is stored.
	 */
	private String latestVersion;
	private LinearLayout tabBar;
	/**
	 * Mirrors the "pushEnable" preference and becomes the push row's "on" value, "1" or "0".
	 */
	private boolean pushEnabled;

	/**
	 * Counts taps on the version row while no update exists; the eighth tap with push enabled
	 * moves it past 7 and registers the device as a tester, so that happens once per screen
	 * instance.
	 */
	private int tapCount = 0;
	/**
	 * Badge counts for the news, coupon and push-list rows; any value above zero sets the row's
	 * "new" flag to "1".
	 */
	private int newsBadge = 0;
	private int couponBadge = 0;
	private int pushBadge = 0;
	private SettingsAdapter adapter;
	private ListView listView;
	/**
	 * While true, Back hides overlayView instead of closing the screen.
	 */
	private boolean overlayShown = false;
	/**
	 * A scheme URL that onResume forwards to MainActivity whenever it is non-empty.
	 */
	public String pendingUrl = "";

	/**
	 * Holds the value returned by FunLib.activityRegistry.registerActivity.
	 */
	int screenType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration happens first, before any layout or preference work.
		screenType = FunLib.activityRegistry.registerActivity(this);


		// 현재 활성화된 언어
		String language = PreferenceStore.getString(getApplicationContext(), "set_lang", "");
		// set_lang is expected as language_country, for example "ko_KR" becoming
		// Locale("ko","KR"); it is applied before setContentView so the inflated layout uses it.
		if (!language.equals("")) {
			String[] lang = language.split("_");
			Locale locale = new Locale(lang[0], lang[1]);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.setLocale(locale);
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}

		// 상태바 색상
		String status_set = PreferenceStore.getString(getApplicationContext(), "status_set", "");
		// status_set is pipe-separated and only its first field, a colour, is used; black is the
		// fallback.
		if (status_set.equals("")) status_set = "#000000";
		String[] s_status_set = status_set.split(Pattern.quote("|"));

		if (!AppConfig.rotationEnabled) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// setting layout
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(Color.parseColor(s_status_set[0]));
		// When FunLib.isLightColor reports false for the status colour, dark status bar icons are
		// requested.
		if (!FunLib.isLightColor(s_status_set[0])) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		setContentView(R.layout.lsn_tpl_settings);
		// The custom title layout can only be installed after the content view is set.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.topbar_tpl);

		// Everything below, including the listeners, uses this static as its Context.
		appContext = this;

		// Bar Top
		RelativeLayout titleBar = findViewById(R.id.vmtmh);
		TextView titleText = findViewById(R.id.mtmht);
		titleText.setText(getString(R.string.mtxt01));

		listView = findViewById(R.id.listView);
		adapter = new SettingsAdapter(this);

		// var
		String cscall = PreferenceStore.getString(appContext, "cscall", "");
		latestVersion = PreferenceStore.getString(appContext, "updatever", "1.0");
		String settings_menu = PreferenceStore.getString(appContext, "settings_menu", "");
		String settings_links = PreferenceStore.getString(appContext, "settings_links", "");
		pushEnabled = PreferenceStore.getBoolean(appContext, "pushEnable", false);
		Boolean loginPoint = PreferenceStore.getBoolean(appContext, "loginPoint", false);
		int appPoint = PreferenceStore.getInt(appContext, "apppoint", 0);
		newsBadge = PreferenceStore.getInt(appContext, "badge_news", 0);
		couponBadge = PreferenceStore.getInt(appContext, "badge_coupon", 0);
		pushBadge = PreferenceStore.getInt(appContext, "badge_push", 0);
		String navi_set = PreferenceStore.getString(appContext, "navi_set", "");
		String tabstyle = PreferenceStore.getString(appContext, "tabstyle", "");

		// tabstyle holds "background|text key"; with nothing stored it becomes a light grey bar
		// with text_1.
		if (tabstyle.equals("")) tabstyle = "#f8f8f8|text_1";

		ImageButton backButton = findViewById(R.id.vamt01);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

		// If notifications for the "message" channel are off at the system level while the stored
		// flag is on, the stored flag is cleared; it is never set to true here, only in
		// onActivityResult.
		boolean pushActiveChanged = FunLib.areChannelNotificationsEnabled(appContext,"message");
		if (pushActiveChanged == false && pushEnabled) {
			pushEnabled = pushActiveChanged;
			PreferenceStore.putBoolean(appContext, "pushEnable", pushActiveChanged);
		}

		// Without a dedicated title bar colour, the tab bar's background colour is used.
		if (navi_set.equals("")) navi_set = tabstyle.split(Pattern.quote("|"))[0];

		if (!FunLib.isLightColor(navi_set)) {
			titleText.setTextColor(FunLib.getColorCompat(appContext, R.color.general_text3));
			backButton.setBackgroundResource(R.drawable.general_btn_back2);
		}
		// "default" is treated as white before the highlight colour is derived.
		if (navi_set.equals("default")) navi_set = "#ffffff"; 
		// Turns #RRGGBB into #1ARRGGBB, the same colour with alpha 0x1A, as the row highlight.
		adapter.setHighlightColor(navi_set.replace("#", "#1A"));

		// A white bar gets a drawable background instead of a flat colour.
		if (navi_set.equals("#ffffff")) {
			titleBar.setBackgroundResource(R.drawable.vi_view_line5);
		} else {
			titleBar.setBackgroundColor(Color.parseColor(navi_set));
		}


		currentVersion = FunLib.getAppVersion(appContext);
		tabBar = findViewById(R.id.mset01);

		// The point bar stays hidden unless "loginPoint" is set or a positive point balance is
		// stored.
		if (!loginPoint && appPoint <= 0) {
			tabBar.setVisibility(View.GONE);
		} else {
			String[] tabsets = tabstyle.split(Pattern.quote("|"));
			// A first field that is not a hex colour falls back to white.
			if (!FunLib.isHexColor(tabsets[0])) tabsets[0] = "#ffffff";

			String tabtext_color = "text_1";
			// With only one field, tabstyle is read again from preferences and its second field is
			// used if present.
			if (tabsets.length < 2) {
				tabstyle = PreferenceStore.getString(appContext, "tabstyle", "");
				if (tabstyle.equals("")) tabstyle = "#f8f8f8|text_1";
				String[] s_tabstyle = tabstyle.split(Pattern.quote("|"));
				if (s_tabstyle.length > 1) tabtext_color = s_tabstyle[1];
			} else tabtext_color = tabsets[1];

			Boolean itemSet = FunLib.isLightColor(tabsets[0]);
			if (tabsets[0].equals("#ffffff")) {
				tabBar.setBackgroundResource(R.drawable.vi_view_line13);
			} else {
				tabBar.setBackgroundColor(Color.parseColor(tabsets[0]));
			}

			// On a light bar (isLightColor false), the labels switch to general_text3 and the
			// alternate point icon.
			if (!itemSet) {
				TextView amt01 = findViewById(R.id.amt01);
				TextView amt02 = findViewById(R.id.amt02);
				TextView amt03 = findViewById(R.id.amt03);
				ImageView mi09 = findViewById(R.id.mi09);
				amt01.setTextColor(FunLib.getColorCompat(appContext, R.color.general_text3));
				amt02.setTextColor(FunLib.getColorCompat(appContext, R.color.general_text3));
				amt03.setTextColor(FunLib.getColorCompat(appContext, R.color.general_text3));
				mi09.setImageResource(R.drawable.topbar_btn_point2);
			}

			// Fills the point labels according to the current login state.
			updatePointText();

			// Tapping the bar opens the reward list when logged in, otherwise the login screen.
			tabBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openRewardOrLogin();
				}
			});
		}

		// Default titles for the fixed news, coupon and push-list rows; the branches below can
		// clear or replace them.
		String newsPlaceHold =  getString(R.string.settings_news);
		String couponTitle = getString(R.string.settings_coupon);
		String pushPlaceHold = getString(R.string.settings_push_list);
		HashMap<String, String> item;

		// Rows come from one of three sources: an explicit settings_menu, the older settings_links
		// layout, or neither.
		boolean menuEmpty = settings_menu.equals("");

		if (!menuEmpty) {
			String newsMenuChecker = "";
			String pushMenuChecker = "";
			String couponMenuChecker = "";

			// The literal "null" means an intentionally empty menu: no menu rows are added, but
			// the fixed defaults are still cleared below.
			if (!settings_menu.equals("null")) {
				item = new HashMap<>();
				item.put("type", "section");
				item.put("list", "");
				adapter.addItem(item);

				// Entries are separated by "{|}" and fields by "{}", as type{}text[{}label]; for
				// example "news{}Notice{|}coupon{}Coupons" yields a news row and a coupon row,
				// each flagged from its badge.
				String[] settings_menupart = settings_menu.split(Pattern.quote("{|}"));
				for (int i = 0; i < settings_menupart.length; i++) {
					if (!settings_menupart[i].equals("")) {
						String[] parts = settings_menupart[i].split(Pattern.quote("{}"));
						if (parts.length < 2) parts = new String[]{parts[0], ""}; // "news{}": split drops the empty text
						if (parts[0].equals("cscenter")) {
							item = new HashMap<>();
							item.put("type", "cscenter");
							String text;
							// A cscenter row uses its third field as its label, or the mtxt09
							// string when that field is missing or empty.
							if (parts.length <= 2 || parts[2].equals("")) {
								text = getString(R.string.mtxt09);
							} else {
								text = parts[2];
							}
							// When the value is neither a URL nor a byapps scheme, it is treated
							// as a number and appended to the label in bold markup.
							if (!parts[1].startsWith("http") &&!parts[1].startsWith("byapps")) {
								text += " &nbsp; &nbsp; &nbsp; <b>"+ parts[1] +"</b>"; 
							}
							item.put("list", text);
							item.put("call", parts[1]);
						} else if (!parts[0].equals("")) {
							// Only news, pms and coupon carry badges; other types get "0", and
							// their checker flags record that the type is present in the menu.
							int badgeCount = 0;
							if (parts[0].equals("news")) {
								badgeCount = newsBadge;
								newsMenuChecker = "Y";
							} else if (parts[0].equals("pms")) {
								badgeCount = pushBadge;
								pushMenuChecker = "Y";
							} else if (parts[0].equals("coupon")) {
								badgeCount = couponBadge;
								couponMenuChecker = "Y";
							}

							item = new HashMap<>();
							item.put("type", parts[0]);
							item.put("list", parts[1]);
							item.put("new", badgeCount > 0 ? "1" : "0");
						} else {
							// Entries with an empty type are skipped without adding a row.
							continue;
						}
						adapter.addItem(item);
					}
				}
			}

			// Badges for types missing from the menu are reset to 0 so stale counts do not linger
			// in preferences.
			if (newsMenuChecker.equals("")) PreferenceStore.putInt(appContext, "badge_news", 0);
			if (pushMenuChecker.equals("")) PreferenceStore.putInt(appContext, "badge_push", 0);
			if (couponMenuChecker.equals("")) PreferenceStore.putInt(appContext, "badge_coupon", 0);

			// With an explicit menu, these rows come only from the menu, so the fixed rows below
			// are suppressed to avoid duplicates.
			newsPlaceHold = "";
			couponTitle = "";
			cscall = "";
			pushPlaceHold = "";
		} else if (!settings_links.equals("")) {
			// Position matters here: index 0 sets the news title ("default" keeps the resource
			// string), index 1 sets the coupon title ("N" hides it, "Y" keeps the default, other
			// text replaces it), and index 2 onward are link rows added further down.
			String[] settings_menuspart = settings_links.split(Pattern.quote("{|}"));
			for (int i = 0; i < settings_menuspart.length; i++) {
				if (!settings_menuspart[i].equals("")) {
					String[] parts = settings_menuspart[i].split(Pattern.quote("{}"));
					if (i == 0) {
						if (!parts[0].equals("default")) newsPlaceHold = parts[0];
					} else if (i == 1) {
						if (parts[0].equals("N")) couponTitle = "";
						else if (!parts[0].equals("Y")) couponTitle = parts[0];
					} else if (!parts[0].equals("") && !parts[1].equals("")) {
						// The first non-empty link entry ends the loop, because links are handled
						// in a later pass.
						break;
					}
				}
			}
		} else {
			// With no menu and no links, the coupon row is dropped while news, push list and the
			// call row stay.
			couponTitle = "";
		}

		// Opens a section only when a news, coupon or call row may follow.
		if (!newsPlaceHold.equals("") || !couponTitle.equals("") || !cscall.equals("")) {
			item = new HashMap<>();
			item.put("type", "section");
			item.put("list", "");
			adapter.addItem(item);
		}

		if (!newsPlaceHold.equals("")) {
			item = new HashMap<>();
			item.put("type", "news");
			item.put("list", newsPlaceHold);
			item.put("new", newsBadge > 0 ? "1" : "0");
			adapter.addItem(item);
		}

		if (!pushPlaceHold.equals("")) {
			item = new HashMap<>();
			item.put("type", "pms");
			item.put("list", pushPlaceHold);
			item.put("new", pushBadge > 0 ? "1" : "0");
			adapter.addItem(item);
		}

		if (!couponTitle.equals("")) {
			item = new HashMap<>();
			item.put("type", "coupon");
			item.put("list", couponTitle);
			item.put("new", couponBadge > 0 ? "1" : "0");
			adapter.addItem(item);
		}

		if (!cscall.equals("")) {
			item = new HashMap<>();
			item.put("type", "cscenter");
			// The stored cscall number is shown in bold after the default label and kept
			// separately in "call" for dialing.
			item.put("list", getString(R.string.mtxt09) +" &nbsp; &nbsp; &nbsp; <b>"+ cscall +"</b>");
			item.put("call", cscall);
			adapter.addItem(item);
		}

		// Section separating the account and push controls from the rows above.
		item = new HashMap<>();
		item.put("type", "section");
		item.put("list", "");
		adapter.addItem(item);

		// The login or logout row exists only while auto-login is in use; updateMenuItems later
		// flips it in place.
		if (FunLib.isAutoLogin(getApplicationContext())) {
			item = new HashMap<>();
			item.put("type", loggedIn ? "logout" : "login");
			item.put("list", getString(loggedIn ? R.string.btxt08 : R.string.mlgin01));
			adapter.addItem(item);
		}

		item = new HashMap<>();
		item.put("type", "push");
		item.put("list", getString(R.string.msett01));
		item.put("on", (pushEnabled) ? "1" : "0");
		adapter.addItem(item);

		// More than two entries are needed because the first two configure the news and coupon
		// titles.
		if (!settings_links.equals("")) {
			String[] settings_linkspart = settings_links.split(Pattern.quote("{|}"));
			if (settings_linkspart.length > 2) {
				item = new HashMap<>();
				item.put("type", "section");
				item.put("list", "");
				adapter.addItem(item);

				// Known social, blog and order-list hosts get named icons without using a number;
				// every other link takes "link1" to "link4" in turn, since linkIndex goes
				// 1→2→3→4→5 and is then reset to 1.
				int linkIndex = 1;
				for (int i = 2; i < settings_linkspart.length; i++) {
					if (!settings_linkspart[i].equals("")) {
						String[] parts = settings_linkspart[i].split(Pattern.quote("{}"));
						if (!parts[0].equals("") && !parts[1].equals("")) {
							String img = "link" + linkIndex;
							if (parts[1].contains("facebook.com")) {
								img = "facebook";
							} else if (parts[1].contains("twitter.com")) {
								img = "twitter";
							} else if (parts[1].contains("kakao.com")) {
								img = "kakaostory";
							} else if (parts[1].contains("instagram.com")) {
								img = "instagram";
							} else if (parts[1].contains("blog") || parts[1].contains("tistory.com")) {
								img = "blog";
							} else if (parts[1].contains("myshop/order/list") || parts[1].contains("m/order_list") || parts[1].contains("myp/orderlist")) {
								img = "delivery";
							} else {
								linkIndex++;
							}
							if (linkIndex > 4) linkIndex = 1;

							item = new HashMap<>();
							item.put("type", "link");
							item.put("icon", img);
							item.put("list", parts[0]);
							item.put("link", parts[1]);
							adapter.addItem(item);
							
						}
					}
				}
			}
		}

		item = new HashMap<>();
		item.put("type", "section");
		item.put("list", "");
		adapter.addItem(item);

		// The language row appears only when "app_lang" is configured; its subtext is the display
		// name of the current code, or null for a code not in the map.
		if (!PreferenceStore.getString(appContext, "app_lang", "").equals("")) {
			HashMap<String, String> languageNames = new HashMap<>();
			languageNames.put("ko", "한국어");
			languageNames.put("en", "English");
			languageNames.put("ja", "日本語");
			languageNames.put("zh", "简体中文");
			languageNames.put("tw", "繁體中文");
			languageNames.put("vi", "Tiếng Việt");
			String currentLang = FunLib.getLanguageCode(appContext);

			item = new HashMap<>();
			item.put("type", "lang");
			item.put("list", getString(R.string.mtxt15));
			item.put("subtxt", languageNames.get(currentLang));
			adapter.addItem(item);

			item = new HashMap<>();
			item.put("type", "section");
			item.put("list", "");
			adapter.addItem(item);
		}

		// btxt21 is used when a newer stored version exists, otherwise btxt20.
		String updateText = getString(FunLib.isLaterThan(currentVersion, latestVersion) ? R.string.btxt21 : R.string.btxt20);
		item = new HashMap<>();
		item.put("type", "version");
		item.put("list", getString(R.string.mtxt04) +" <b>"+ currentVersion +"</b>");
		item.put("subtxt", updateText);
		adapter.addItem(item);

		item = new HashMap<>();
		item.put("type", "section");
		item.put("list", "");
		adapter.addItem(item);

		// The debug row is shown only when the stored public IP matches the built-in list or one
		// entry of the comma-separated "debug_ip" preference.
		String publicIp = PreferenceStore.getString(appContext, "public_ip", "");
		Log.d(logTag, "public_ip:"+ publicIp);
		if (publicIp != null) {
			ArrayList<String> public_ip_list = new ArrayList<String>();
			public_ip_list.add("203.0.113.10");
			public_ip_list.add("203.0.113.11");
			public_ip_list.add("203.0.113.12");
			public_ip_list.add("203.0.113.13");
			public_ip_list.add("203.0.113.14");
			
			String debugIps = PreferenceStore.getString(appContext, "debug_ip", "");
			Log.d(logTag, "debug_ip:"+ debugIps);
			if (debugIps != null) {
				String[] debugIpList = debugIps.split(Pattern.quote(","));
				for (int i=0; i<debugIpList.length; i++) {
					if (!debugIpList[i].equals("")) public_ip_list.add(debugIpList[i]);
				}
			}

			if (public_ip_list.indexOf(publicIp) >= 0) {
				// Reads the build mode from the application context, defaulting to "RELEASE", and
				// shows it as the row's subtext.
				String app_dev = PreferenceStore.getString(ByappsApplication.getAppContext(), "app_dev" ,"RELEASE");

				item = new HashMap<>();
				item.put("type", "debug");
				item.put("list", "디버깅");
				item.put("subtxt", app_dev);
				adapter.addItem(item);

			}
		}

		listView.setAdapter(adapter);
		// Each click highlights the row (refreshListDelayed or onResume clears it) and dispatches
		// on the row's type.
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView adapterView, View view, int position, long id ) {
				Log.d(logTag, "listView.setOnItemClickListener:"+ adapter.getItem(position).get("list"));
				adapter.setSelectedPosition(position);
				String type = adapter.getItem(position).get("type");
				Log.d(logTag, "listView.setOnItemClickListener type:"+ type);

				if (type.equals("news")) {
					// The news, push-list and coupon rows open server API pages in a web view with
					// a top bar, titled by the row label.
					openWebview(adapter.getItem(position).get("list"), AppConfig.serverUrl +"/API6.0/news_feed.php", true, true);
				} else if (type.equals("pms")) {
					openWebview(adapter.getItem(position).get("list"), AppConfig.serverUrl +"/API6.0/push_feed.php", true, true);
				} else if (type.equals("coupon")) {
					openWebview(adapter.getItem(position).get("list"), AppConfig.serverUrl +"/API6.0/app_coupon.php", true, true);
				} else if (type.equals("cscenter")) {
					String call = adapter.getItem(position).get("call");
					// A plain value opens the dialer through a tel: URI, since ACTION_DIAL only
					// pre-fills and does not call; a byapps scheme goes to MainActivity, and any
					// other URL opens in a web view.
					if (!call.startsWith("http") &&!call.startsWith("byapps")) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ call));
						startActivity(intent);
					} else {
						if (call.startsWith("byapps")) {
							openByappsUrl(call);
						} else {
							openWebview(adapter.getItem(position).get("list"), call, false, true);
						}
					}
				} else if (type.equals("login")) {
					openLogin();
				} else if (type.equals("logout")) {
					logout();
				} else if (type.equals("link")) {
					handleMenuUrl(adapter.getItem(position).get("link"));
				} else if (type.equals("lang")) {
					openLangSettings();
				} else if (type.equals("debug")) {
					openDebugSettings();
				} else if (type.equals("version")) {
					checkVersionUpdate();
				}
			}
		});
	}

	/**
	 * The fromSettings extra tells the login screen that it was opened from here.
	 */
	public void openLogin() {
		Log.d("gpgom>>", "ok");
		Intent intent = new Intent(appContext, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("fromSettings", true);
		startActivity(intent);
	}

	private void openRewardOrLogin() {
		if (isLoggedIn()) {
			openWebview(getString(R.string.btxt10), AppConfig.serverUrl +"/API6.0/reward_list.php", true, true);
		} else {
			openLogin();
		}
	}

	/**
	 * A stored byappsID is required; when auto-login is in use, the loggedIn flag must also be
	 * true. updatePointText applies the same test.
	 */
	private boolean isLoggedIn() {
		String key = PreferenceStore.getString(appContext, "byappsID", "");
		return !key.equals("") && (!FunLib.isAutoLogin(appContext) || loggedIn);
	}

	private void checkVersionUpdate() {
		// If an update exists, a confirm dialog offers the store; otherwise the tap feeds the
		// tester counter.
		if (FunLib.isLaterThan(currentVersion, latestVersion)) {
			updateDialog = new CustomDialog(appContext, getString(R.string.dialog_title), String.format(getString(R.string.mtxt07), latestVersion), Gravity.CENTER, getString(android.R.string.yes), getString(android.R.string.no), new OnClickListener() {
				@Override
				public void onClick(View v) {
					String packagename = PreferenceStore.getString(appContext, "packagename", "");
					if (packagename.equals("")) packagename = appContext.getPackageName();

					if (packagename.equals("byapps")) {
						Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/market/?id=YOUR_APP_ID"));
						startActivity(marketLaunch);
					} else {
						Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ packagename));
						startActivity(marketLaunch);
					}
					updateDialog.dismiss();
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateDialog.dismiss();
				}
			});
			updateDialog.show();
		} else {
			// At exactly 7 taps, registration needs push enabled; without it, a toast is shown and
			// the count stays at 7, so every later tap re-checks.
			if (tapCount == 7) {
				if (PreferenceStore.getBoolean(appContext, "pushEnable", false)) {
					tapCount++;
					registerTester();
				} else {
					Toast.makeText(appContext, getString(R.string.push_required), Toast.LENGTH_SHORT).show();
				}
			} else {
				tapCount++;
				Toast.makeText(appContext, getString(R.string.btxt20), Toast.LENGTH_SHORT).show();
			}
		}
		// Clears the row highlight 300 ms later, whichever branch ran.
		refreshListDelayed();
	}

	private void closeActivity() {
		finish();
		// Called after finish so the exit uses the side slide animation.
		overridePendingTransition(R.anim.a_side_in, R.anim.a_side_out);
	}

	/**
	 * Opens the debug settings screen with the main slide animation.
	 */
	private void openDebugSettings() {
		Intent lang = new Intent(appContext, SettingsDebugActivity.class);
		lang.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(lang);
		overridePendingTransition(R.anim.a_main_in, R.anim.a_main_out);
	}

	private void openLangSettings() {
		Intent lang = new Intent(appContext, LangSettingsActivity.class);
		lang.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(lang);
		overridePendingTransition(R.anim.a_main_in, R.anim.a_main_out);
	}

	/**
	 * Nothing happens unless a shop logout URL is stored; otherwise the session keys are removed
	 * and the logout URL is loaded through MainActivity.
	 */
	private void logout() {
		String shop_logout_url = PreferenceStore.getString(appContext, "shop_logout_url", "");
		if (shop_logout_url.equals("")) shop_logout_url = "";
		if (!shop_logout_url.equals("")) {

			PreferenceStore.remove(appContext, "byappsID");
			PreferenceStore.remove(appContext, "shop_key");
			PreferenceStore.remove(appContext, "shop_token");
			PreferenceStore.remove(appContext, "shop_phpsessid");
			PreferenceStore.remove(appContext, "shop_phpsessverify");
			PreferenceStore.remove(appContext, "shop_host");
			PreferenceStore.remove(appContext, "shop_client_id");
			PreferenceStore.remove(appContext, "shop_login_exe");
			PreferenceStore.remove(appContext, "shop_login_param");
			PreferenceStore.remove(appContext, "shop_login_key");

			try {
				// When the logout URL's host differs from the home URL's host, it is replaced by
				// the home host; a URL that cannot be parsed leaves the stored value as is.
				String src_host = new URL(FunLib.getHomeUrl(appContext)).getHost();

				if (!shop_logout_url.contains(src_host)) shop_logout_url = shop_logout_url.replace(new URL(shop_logout_url).getHost(), src_host);
			} catch (Exception e) {
				// keep the stored logout URL when a host cannot be parsed
			}

			// A returnUrl query parameter is passed on as MainActivity's back navigation target.
			if (shop_logout_url.contains("returnUrl")) {
				Uri callbackUri = Uri.parse(shop_logout_url);
				String url = callbackUri.getQueryParameter("returnUrl");
				openMainUrl(shop_logout_url, url);
			} else {
				openMainUrl(shop_logout_url, "");
			}
		}
	}

	private void openByappsUrl(String uri) {
		openMainUrl(uri, "");
	}

	/**
	 * Requires MainActivity.appContext to hold a MainActivity; this screen closes right after
	 * handing off the URI.
	 */
	private void openMainUrl(String uri, String backNavi) {
		((MainActivity)MainActivity.appContext).handleScheme(uri, backNavi);
		closeActivity();
	}

	/**
	 * Every web view opened from here is marked fromSettings and uses side animation.
	 */
	private void openWebview(String title, String url, boolean isApi, boolean isTopbar) {
		Intent intent = new Intent(appContext, WebviewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("isApi", isApi);
		intent.putExtra("isTopbar", isTopbar);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("fromSettings", true);
		intent.putExtra("ani", "side");
		startActivity(intent);
		overridePendingTransition(R.anim.a_main_in, R.anim.a_main_out);
	}

	private void handleMenuUrl(String url) {
		Log.d(logTag, "go_popmenu:"+ url);
		if (url.startsWith("byapps://")) {
			openByappsUrl(url);
		} else if (url.startsWith("safari://")) {
			String goto_url = url.replaceFirst("safari://","http://");
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(goto_url)));
		} else {
			Intent intent = new Intent(appContext, WebviewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("url", url);
			intent.putExtra("isApi", false);
			intent.putExtra("isTopbar", false);
			intent.putExtra("isBottom", true);
			intent.putExtra("url", url);
			intent.putExtra("fromSettings", true);
			intent.putExtra("ani", "side");
			startActivity(intent);
			overridePendingTransition(R.anim.a_main_in, R.anim.a_main_out);
		}
	}

	/**
	 * Sends a form POST; the reply is read as {"result":[{code,msg}]} and msg is toasted when both
	 * keys exist. Parse and network errors produce no message.
	 */
	private void registerTester() {
		String appUidStr = PreferenceStore.getString(appContext, "app_uid", "");
		String deviceid = PreferenceStore.getString(appContext, "device_id", "");
		String mem_id = PreferenceStore.getString(appContext, "byappsID", "");
		String app_lang = FunLib.getLanguageCode(appContext);

		StringRequest subscribeRequest = new StringRequest(Request.Method.POST, AppConfig.serverUrl +"/API6.0/register_tester.php", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject obj = jsonObject.getJSONArray("result").getJSONObject(0);
					if (obj.has("code") && obj.has("msg")) {
						Toast.makeText(appContext, obj.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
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
				// The Set-Cookie header of each reply is stored under "cookie", and getHeaders
				// sends it back on later requests.
				String rawCookies = response.headers.get("Set-Cookie");
				FunLib.saveCookie(appContext, "cookie", rawCookies);
				return super.parseNetworkResponse(response);
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				// FunLib.getPrefAndClearExpired is called once for the check and again for the
				// value.
				if (!FunLib.getPrefAndClearExpired(appContext, "cookie").equals("")) {
					params.put("Cookie", FunLib.getPrefAndClearExpired(appContext, "cookie"));
				}
				return params;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("app_id", "YOUR_APP_ID");
				params.put("app_uid", appUidStr);
				params.put("app_os", "android");
				params.put("app_lang", app_lang);
				params.put("app_ver", FunLib.getAppVersion(appContext));
				params.put("device_id", deviceid);
				params.put("mem_id", mem_id);
				params.put("device_name", Build.MODEL);
				params.put("byapps_core_ver", "6.0.22");
				return params;
			}
		};

		NetworkManager.getInstance(appContext).getRequestQueue().add(subscribeRequest);
	}

	/**
	 * Preferences are read first so that updatePointText and updateMenuItems both see the fresh
	 * values.
	 */
	private void refreshMenuState() {
		pushEnabled = PreferenceStore.getBoolean(appContext, "pushEnable", false);
		newsBadge = PreferenceStore.getInt(appContext, "badge_news", 0);
		couponBadge = PreferenceStore.getInt(appContext, "badge_coupon", 0);
		pushBadge = PreferenceStore.getInt(appContext, "badge_push", 0);
		updatePointText();
		updateMenuItems();
	}

	/**
	 * Mutates the existing row maps and hands each one back to the adapter by position; rows of
	 * other types are skipped.
	 */
	private void updateMenuItems() {
		HashMap<String, String> item;

		for (int i = 0; i < adapter.getCount(); i++) {
			item = adapter.getItem(i);
			if (adapter.getItem(i).get("type").equals("news")) {
				item.put("new", newsBadge > 0 ? "1" : "0");
			} else if (adapter.getItem(i).get("type").equals("pms")) {
				item.put("new", pushBadge > 0 ? "1" : "0");
			} else if (adapter.getItem(i).get("type").equals("coupon")) {
				item.put("new", couponBadge > 0 ? "1" : "0");
			} else if (adapter.getItem(i).get("type").equals("login") || adapter.getItem(i).get("type").equals("logout")) {
				// The login row switches between login and logout in place, changing both its type
				// and its label.
				item.put("type", loggedIn ? "logout" : "login");
				item.put("list", getString(loggedIn ? R.string.btxt08 : R.string.mlgin01));
			} else if (adapter.getItem(i).get("type").equals("push")) {
				item.put("on", pushEnabled ? "1" : "0");
			} else {
				continue;
			}
			adapter.updateItem(item, i);
		}
	}

	/**
	 * The Handler is created on the calling thread, the UI thread here, so the highlight is
	 * cleared there after 300 ms.
	 */
	private void refreshListDelayed() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				adapter.setSelectedPosition(-1);
			}
		}, 300);
	}

	public void openNotiSettings() {
		Intent intent = new Intent(appContext, NotiSettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.a_main_in, R.anim.a_main_out);
	}

	/**
	 * The dialog is kept in noticeDialog so onActivityResult can close it once notifications have
	 * been turned on.
	 */
	public void showNotice(Context context, String msg) {
        noticeDialog = new CustomDialog(context, 
            context.getString(R.string.dialog_title), 
            msg, 
            "", 
            Gravity.CENTER, 
            context.getString(android.R.string.yes), 
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    noticeDialog.dismiss();
                }
            });
        noticeDialog.show();
    }

    private CustomDialog noticeDialog;
    /**
     * Shows the balance with grouping, so 12345 becomes "12,345 PT"; when logged out only amt01
     * changes and amt02 keeps its previous text.
     */
    private void updatePointText() {
		String key = PreferenceStore.getString(appContext, "byappsID", "");
		int point = PreferenceStore.getInt(appContext, "apppoint", 0);

		TextView amt01 = findViewById(R.id.amt01);
		TextView amt02 = findViewById(R.id.amt02);

		if (!key.equals("") && (!FunLib.isAutoLogin(appContext) || loggedIn)) {
			amt01.setText(getString(R.string.btxt10) +"   - ");
			DecimalFormat decimalFormat = new DecimalFormat("#,###");
			String formattedPoint = decimalFormat.format(point);
			amt02.setText(formattedPoint +" PT");
		} else {
			amt01.setText(getString(R.string.point_login) +"   - ");
		}
	}

	@SuppressLint("MissingSuperCall")
	@Override
	public void onBackPressed() {
		// An open overlay takes priority over closing the screen.
		if (overlayShown) {
			overlayShown = false;
			RelativeLayout overlayView = findViewById(R.id.overlayView);
			overlayView.setVisibility(View.GONE);
		} else {
			closeActivity();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 2001 the system channel state is checked again; only an enabled channel
        // sets the stored flag, informs MainActivity and closes the notice.
        if ((requestCode == 2001)) {
            boolean pushActiveChanged = FunLib.areChannelNotificationsEnabled(SettingsActivity.this,"message");
            if (pushActiveChanged) {
                PreferenceStore.putBoolean(SettingsActivity.this,"pushEnable", true);
                ((MainActivity) MainActivity.appContext).sendPushStateToSettings("", "1", SettingsActivity.this);

                if (noticeDialog != null && noticeDialog.isShowing()) noticeDialog.dismiss();
            }
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rows exist only after onCreate; each resume clears the highlight and refreshes badges,
		// the push toggle and the login row, picking up changes made in screens opened from here.
		if (adapter != null) {
			adapter.setSelectedPosition(-1);
			refreshMenuState();
		}

		// A non-empty pendingUrl is forwarded to MainActivity, which also closes this screen.
		if (!pendingUrl.equals("")) {
			openByappsUrl(pendingUrl);
		}
	}
}
