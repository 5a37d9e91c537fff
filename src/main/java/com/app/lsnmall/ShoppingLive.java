/*
 * An activity that shows one web page in a full-screen ByappsWebView and can open the live player,
 * ShoppingLive2. It takes the URL, cookie and header choices from intent extras. A page under
 * "byapps/channels" also triggers a POST to the app server. When the reply reports live status
 * "L", any running ShoppingLive2 is finished and a new one is started with the broadcast URL.
 * Picture-in-picture state is kept in the "pipstatus" preference, where both activities read it.
 * It is also passed to the page through its pipact script function. The static activeContext, set
 * in onCreate, is the Context used for preferences and the request queue, and ShoppingLive2
 * reaches this class through it.
 */
package com.app.lsnmall;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import android.annotation.SuppressLint;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Rational;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppConfig;
import app.util.AnimResources;
import app.util.FunLib;
import app.util.LayoutResources;
import app.util.NetworkManager;
import app.util.PipParamsFactory;
import app.util.PreferenceStore;
import app.util.ViewResources;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShoppingLive extends AppCompatActivity {
	private String logTag = "*>ShoppingLive";

	/**
	 * Holds the most recently created instance, assigned in onCreate before initFromIntent runs.
	 * ShoppingLive2 casts it back to this class to call fetchLiveInfo.
	 */
	public static Context activeContext;
	/**
	 * It is never set to true here, so a back press with no history left always closes the
	 * activity.
	 */
	private boolean finishOnBack = false;

	/**
	 * One builder is reused for every enterPip call, and each call overwrites the aspect ratio set
	 * by the one before.
	 */
	private PictureInPictureParams.Builder pipParamsBuilder = PipParamsFactory.createBuilder();

	/**
	 * Set to true by initFromIntent when the URL contains "/replays/".
	 */
	public boolean isReplay = false;

	private ByappsWebView webView;
	int themeId = 0;
	private String animType;

	private RelativeLayout pipLayout;
	private ImageButton closeButton;
	private ImageView pipButton;

	private ImageView closeImage;

	/**
	 * Reads the intent extras, wires the buttons, sets cookies and loads the page. It must run
	 * after setContentView and after activeContext is assigned, because it looks up views and
	 * reads preferences through activeContext. Cookies are written and flushed before loadUrl, so
	 * the first request already carries them.
	 */
	private void initFromIntent() {
		Intent intent = getIntent();
		String openURL, openTitle;
		String cookieData;
		Boolean isApi = intent.getBooleanExtra("isApi", false);
		Boolean isTopbar = intent.getBooleanExtra("isTopbar", true);
		Boolean isBottom = intent.getBooleanExtra("isBottom", false);
		Boolean fromSettings = intent.getBooleanExtra("fromSettings", false);
		if (isTopbar && intent.hasExtra("title"))
			openTitle = intent.getStringExtra("title");
		openURL = intent.getStringExtra("url");

		// The animation type defaults to "side" and is handed to the web view as its
		// animationType.
		if (intent.hasExtra("ani"))
			animType = intent.getStringExtra("ani");
		else
			animType = "side";

		String domain = FunLib.getCookieDomain(openURL);
		cookieData = "";
		// Stored cookies are applied only for API pages. For other pages cookieData stays empty
		// and the setCookie call below is skipped.
		if (isApi) {
			cookieData = FunLib.getPrefAndClearExpired(this.getApplicationContext(), "cookie");
		}

		if (openURL.contains("/replays/")) {
			Log.d(logTag,"pipActivity>>"+openURL);
			isReplay=true;
		}


		Log.d(logTag, "openURL>>" + openURL);


		pipLayout = findViewById(ViewResources.pipLayout);
		closeButton = findViewById(ViewResources.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWebView();
			}
		});

		closeImage = findViewById(ViewResources.closeImage);
		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWebView();
			}
		});

		pipButton = findViewById(ViewResources.pipButton);
		pipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterPip();
			}
		});

		if (!cookieData.equals(""))
			CookieManager.getInstance().setCookie(domain, cookieData);
		CookieManager.getInstance().flush();

		String charsetName = "utf-8";
		// API pages always use utf-8. Other pages use the stored "txtencode" preference, which
		// falls back to utf-8.
		if (!isApi)
			charsetName = PreferenceStore.getString(activeContext, "txtencode", "utf-8");

		webView = findViewById(ViewResources.webView);
		webView.initWebView("ShoppingLive", charsetName, null, 20, true, null, false, null, null);
		webView.fromSettings = fromSettings;
		webView.animationType = animType;

		webView.homeUrl = openURL;
		// API pages get an Authorization header built from two preferences. For example, byappsID
		// "abc" with the default mem_type "1" gives "aid=abc=1".
		if (isApi) {
			String byappsID = PreferenceStore.getString(activeContext, "byappsID", "");
			String memType = PreferenceStore.getString(activeContext, "mem_type", "1");
			Map<String, String> headers = new HashMap<>();
			headers.put("Authorization", "aid=" + byappsID + "=" + memType);
			webView.loadUrl(openURL, headers);
		} else
			webView.loadUrl(openURL);

		// The live check starts only after the page load has begun, and its outcome arrives later
		// through handleLiveResult.
		if (openURL.contains("byapps/channels")) {
			fetchLiveInfo();
		}
	}

	/**
	 * Acts only when the reply is non-empty JSON with code "200" and data.live_status "L". Any
	 * other status does nothing. A missing key or malformed JSON raises JSONException, which is
	 * printed and then ignored.
	 */
	private void handleLiveResult(String result){
		Log.d(logTag,"live_result:"+result);
		if (!result.equals("")) {
			JSONObject baseJson = null, dataJson;
			try {
				baseJson = new JSONObject(result);

				if (baseJson.getString("code").equals("200")) {
					// 성공
					dataJson = baseJson.getJSONObject("data");
					String isLive = dataJson.getString("live_status");
					if (isLive.equals("L")){
						// Finishing the running live activity first leaves only the newly started
						// one on screen.
						if (ShoppingLive2.activeContext!=null){
							((ShoppingLive2) ShoppingLive2.activeContext).finish();
						}
						Intent intent = new Intent(ShoppingLive.activeContext, ShoppingLive2.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("isApi", false);
						intent.putExtra("isTopbar", false);
						intent.putExtra("title", "네이버");
						intent.putExtra("url", dataJson.getString("broadcast_url"));
						intent.putExtra("fromSettings", false);
						intent.putExtra("ani", "side");
						// The shared flag is reset to "N" before the new live activity starts, so
						// it begins outside PiP mode.
						PreferenceStore.putString(activeContext, "pipstatus", "N");
						ShoppingLive.this.startActivity(intent);
						overridePendingTransition(AnimResources.openEnter, AnimResources.openExit);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hides the button overlay while in PiP and shows it otherwise, based on the stored flag. It
	 * then tells the page the state by evaluating pipact('Y') or pipact('N'). The script runs
	 * after a 1 ms post on a Handler bound to the calling thread's looper. Any exception from the
	 * script call is swallowed.
	 */
	private void syncPipState() {
		boolean isPipNow = PreferenceStore.getString(activeContext, "pipstatus", "N").equals("Y");
		pipLayout.setVisibility(isPipNow ? View.GONE : View.VISIBLE);
		final boolean pipFlag = isPipNow;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						// evaluateJavascript is given a callback that ignores the script's return
						// value.
						ValueCallback<String> noOpCallback = new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {
							}
						};
						try {
							webView.evaluateJavascript("pipact('" + (pipFlag ? "Y" : "N") + "');", noOpCallback);
						} catch (Exception ex) {
						}
					}
				});
			}
		}, 1);
	}

	/**
	 * Does nothing below API 26. Otherwise the ratio follows the web view's current size. Upright,
	 * a 1080-wide by 1920-tall view gives 1080:1920. Rotated, the ratio is height over width, so a
	 * 2000 by 1000 view gives 1000:2000. The platform throws when a ratio falls outside its
	 * allowed PiP range, and nothing here catches it.
	 */
	private void enterPip() {
		if (Build.VERSION.SDK_INT >= 26) {
			if (getWindowManager().getDefaultDisplay().getRotation() != Surface.ROTATION_0) {
				// 가로
				Log.d("popoo>>", "가로");
				Rational ratio = new Rational(webView.getHeight(), webView.getWidth());
				pipParamsBuilder.setAspectRatio(ratio);
				enterPictureInPictureMode(pipParamsBuilder.build());
			} else {
				// 세로
				Log.d("popoo>>", "세로");
				Rational ratio = new Rational(webView.getWidth(), webView.getHeight());
				pipParamsBuilder.setAspectRatio(ratio);
				enterPictureInPictureMode(pipParamsBuilder.build());
			}
		}
	}
	/**
	 * Shared by the close button, the close image and a back press at the start of history.
	 */
	public void closeWebView(){
		Log.d("closewebview>>","closewebview1");
		this.finish();
	}

	/**
	 * Public because ShoppingLive2 also calls it through activeContext. It POSTs the form fields
	 * app_id and byapps_core_ver to the app server, sending the system "http.agent" value as the
	 * User-Agent. Volley delivers the reply on the main thread, and an empty reply is dropped
	 * before handleLiveResult. Errors are only logged.
	 */
	public void fetchLiveInfo(){
		String userAgent = System.getProperty("http.agent");
		Log.d("naverres>>","ready");
		StringRequest liveInfoRequest = new StringRequest(Request.Method.POST,
				AppConfig.serverUrl + "/API6.0/app_live.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("naverres>>",response);
						if(!response.equals(""))  handleLiveResult(response);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(logTag, "error:" + error.toString());
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				params.put("User-Agent", userAgent);
				return params;
			}
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("app_id", "YOUR_APP_ID");
				params.put("byapps_core_ver", "6.0.22");
				return params;
			}
		};

		// The request goes on the shared queue from NetworkManager, obtained through the static
		// activeContext.
		NetworkManager.getInstance(activeContext).getRequestQueue().add(liveInfoRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Lets the web view handle results of activities it started.
		webView.handleActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {

		// Back presses are handled in this order. If a popup can go back, it goes back. If a popup
		// has no history, its page closes it with self.close(). Otherwise the main view goes back
		// in its history, and with no history left the activity finishes.
		if (webView.isPopupCreated && webView.popupWebView.canGoBack()) {
			webView.popupWebView.goBack();
		} else if (webView.isPopupCreated && !webView.popupWebView.canGoBack()) {
			runOnUiThread(new Runnable() {
				public void run() {
					webView.popupWebView.evaluateJavascript("self.close()", null);
				}
			});
		} else if (webView.canGoBack()) {

			webView.isBackEnabled = false;
			webView.goBack();
		} else {

			if (!finishOnBack) {

				closeWebView();
			}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(logTag, "onCreate");
		// Registers the activity with the shared registry, which returns the theme id stored here.
		themeId = FunLib.activityRegistry.registerActivity(this);
		// The stored language must have the form "language_COUNTRY". For example, "ko_KR" becomes
		// Locale("ko", "KR"). A value without "_" leaves langArr with one element, and reading
		// langArr[1] throws.
		String lang = PreferenceStore.getString(this, "set_lang", "");
		if (!lang.equals("")) {
			String[] langArr = lang.split("_");
			Locale locale = new Locale(langArr[0], langArr[1]);
			Locale.setDefault(locale);
			Configuration configuration = new Configuration();
			configuration.setLocale(locale);
			getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
		}
		// "status_set" holds "|"-separated fields, of which only the first, a colour string, is
		// used. An empty value falls back to "#000000". For example, "#FFFFFF|x" gives "#FFFFFF".
		String defStatuBar = PreferenceStore.getString(this, "status_set", "");
		if (defStatuBar.equals(""))
			defStatuBar = "#000000";
		String[] statusBar = defStatuBar.split(Pattern.quote("|"));
		if (!AppConfig.rotationEnabled)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(Color.parseColor(statusBar[0]));
		if (!FunLib.isLightColor(statusBar[0])) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The layout must be set before initFromIntent, which finds its views by id.
		setContentView(LayoutResources.shoppingLive);
		activeContext = this;

		// Cookies are accepted before initFromIntent writes stored cookies and loads the page.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().setAcceptCookie(true);

		initFromIntent();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Loading is stopped and both clients are detached before the reference is cleared. After
		// this, the null check in onResume skips resumeTimers.
		webView.stopLoading();
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);

		webView = null;
	}

	@Override
	protected void onPause() {
		Log.d(logTag, "onPause1");

		super.onPause();
	}

	@Override
	public void onPictureInPictureModeChanged(boolean inPip, Configuration newConfig) {
		Log.d(logTag, "onPictureInPictureModeChanged:" + inPip);
		// The flag is stored before syncPipState, which reads it back to choose the overlay
		// visibility and the pipact argument.
		PreferenceStore.putString(activeContext, "pipstatus", inPip ? "Y" : "N");
		syncPipState();
	}

	@Override
	public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
		webView.handlePermissionResult(code, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		Log.d(logTag, "onResume");
		super.onResume();
		if (webView != null) {
			webView.resumeTimers();
		} else
			return;

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("onstop>>>", "op1");
	}

	@Override
	public void onUserLeaveHint() {
		Log.d(logTag, "onUserLeaveHint1");

		// Only logs whether a live activity currently exists; the cast relies on activeContext
		// holding a ShoppingLive2 or null.
		ShoppingLive2 liveActivity = (ShoppingLive2) ShoppingLive2.activeContext;
		if (liveActivity != null) {
			Log.d(logTag, "userlive not null");
		} else {
			Log.d(logTag, "userlive null");
		}
	}
}
