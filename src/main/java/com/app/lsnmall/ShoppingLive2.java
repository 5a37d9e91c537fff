/*
 * A live-broadcast activity that hosts a ByappsWebView set up from intent extras, as ShoppingLive
 * does, and adds a sound button that calls page scripts. Its PiP entry shortens the long side of a
 * very narrow view before setting the ratio, and exceptions there are caught. Every script call
 * goes through runScript, which runs on the UI thread and skips when the web view is gone. PiP
 * state is shared through the "pipstatus" preference. When the activity stops, or the user leaves
 * it, while that flag is "Y", the activity finishes itself.
 */
package com.app.lsnmall;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppConfig;
import app.util.DrawableResources;
import app.util.FunLib;
import app.util.LayoutResources;
import app.util.PipParamsFactory;
import app.util.PreferenceStore;
import app.util.ViewResources;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class ShoppingLive2 extends AppCompatActivity {
	private String logTag = "*>ShoppingLive2";

	/**
	 * Assigned in onCreate. ShoppingLive finishes the instance held here before it starts a new
	 * one.
	 */
	public static Context activeContext;
	private boolean finishOnBack = false;

	private PictureInPictureParams.Builder pipParamsBuilder = PipParamsFactory.createBuilder();

	public boolean isReplay = false;

	private ByappsWebView webView;
	int themeId = 0;
	private String animType;

	private RelativeLayout pipLayout;
	private ImageButton closeButton;
	private ImageView pipButton;

	private ImageView closeImage;
	private ImageView soundImage;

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

		if (intent.hasExtra("ani"))
			animType = intent.getStringExtra("ani");
		else
			animType = "side";

		String domain = FunLib.getCookieDomain(openURL);
		cookieData = "";
		if (isApi) {
			cookieData = FunLib.getPrefAndClearExpired(this.getApplicationContext(), "cookie");
		}

		// The flag is set for replay URLs.
		if (openURL.contains("/replays/")) {
			isReplay=true;
		}
		pipLayout = findViewById(ViewResources.pipLayout);
		closeButton = findViewById(ViewResources.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLive();
			}
		});

		closeImage = findViewById(ViewResources.closeImage);
		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeButtonClick();
			}
		});

		pipButton = findViewById(ViewResources.pipButton);
		pipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterPip();
			}
		});

		soundImage = findViewById(ViewResources.soundButton);
		soundImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sound button calls the page functions soundact and then soundstate.
				runScript("soundact();soundstate();");
			}
		});

		if (!cookieData.equals(""))
			CookieManager.getInstance().setCookie(domain, cookieData);
		CookieManager.getInstance().flush();

		String charsetName = "utf-8";
		if (!isApi)
			charsetName = PreferenceStore.getString(activeContext, "txtencode", "utf-8");

		webView = findViewById(ViewResources.webView);
		webView.initWebView("ShoppingLive", charsetName, null, 20, true, null, false, null, null);
		webView.fromSettings = fromSettings;
		webView.animationType = animType;

		webView.homeUrl = openURL;
		if (isApi) {
			String byappsID = PreferenceStore.getString(activeContext, "byappsID", "");
			String memType = PreferenceStore.getString(activeContext, "mem_type", "1");
			Map<String, String> headers = new HashMap<>();
			headers.put("Authorization", "aid=" + byappsID + "=" + memType);
			webView.loadUrl(openURL, headers);
		} else
			webView.loadUrl(openURL);

		// The live check is delegated to the ShoppingLive instance held in its static field. Its
		// result handler finishes this activity and starts a fresh one when the stream is live.
		if (openURL.contains("byapps/channels")) {
			((ShoppingLive) ShoppingLive.activeContext).fetchLiveInfo();
		}
	}

	/**
	 * Hides the overlay while the stored flag is "Y". It then posts pipact('Y') or pipact('N')
	 * with a 1 ms delay, and runScript moves that call onto the UI thread.
	 */
	private void syncPipState() {
		boolean isPipNow = PreferenceStore.getString(activeContext, "pipstatus", "N").equals("Y");
		pipLayout.setVisibility(isPipNow ? View.GONE : View.VISIBLE);
		final boolean pipFlag = isPipNow;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				runScript("pipact('" + (pipFlag ? "Y" : "N") + "');");
			}
		}, 1);
	}


	/**
	 * Does nothing below API 26, and any exception while building or entering PiP is printed and
	 * then ignored.
	 */
	private void enterPip() {
		if (Build.VERSION.SDK_INT >= 26) {
			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			int webHeight = webView.getHeight();
			int webWidth = webView.getWidth();

			// A very narrow view has its long side shortened before the ratio is set
			double minHeightRatio = 0.42;
			// The threshold 0.42 sits just above the platform's narrowest allowed PiP ratio of
			// 1:2.39. For an upright 600 by 1600 view, webRatio is 0.375, which is below 0.42. The
			// height then becomes 1600 × 0.625 = 1000, giving 600:1000.
			double webRatio=0.42;
			try{
				if (rotation != Surface.ROTATION_0) {
					// Rotated, the ratio is height over width. For example, a 500 by 1400 view
					// gives 0.357, so the width shrinks to (int)(1400 × 0.643) = 900 and the ratio
					// is 500:900.
					webRatio = (double) webHeight / (double) webWidth;
					if (webRatio<minHeightRatio){
						webWidth = (int) ((double) webWidth*(1-webRatio));
					}
					Rational ratio = new Rational(webHeight, webWidth);
					pipParamsBuilder.setAspectRatio(ratio);
					enterPictureInPictureMode(pipParamsBuilder.build());
				} else {
					webRatio = (double) webWidth / (double) webHeight;
					if (webRatio<minHeightRatio){
						webHeight = (int) ((double) webHeight*(1-webRatio));
					}
					Rational ratio = new Rational(webWidth, webHeight);
					pipParamsBuilder.setAspectRatio(ratio);
					enterPictureInPictureMode(pipParamsBuilder.build());
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}

		}
	}

	public void closeLive(){
		this.finish();
	}
	public void closeButtonClick() {
		this.finish();
	}

	/**
	 * Always posts to the UI thread, as evaluateJavascript requires. It does nothing once
	 * onDestroy has cleared webView, and the script's result is discarded.
	 */
	public void runScript(final String script) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (webView != null)
					webView.evaluateJavascript(script, null);
			}
		});
	}
	/**
	 * Switches the sound icon between its on and off drawables. It changes a view, so callers must
	 * be on the UI thread.
	 */
	public void updateSoundState(boolean soundOn){
		Log.d(logTag,"soundState:"+soundOn);
		soundImage.setImageResource(soundOn?DrawableResources.soundOnIcon:DrawableResources.soundOffIcon);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		webView.handleActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {

		// Back presses are handled in the same order as in ShoppingLive, except that the popup is
		// closed through runScript.
		if (webView.isPopupCreated && webView.popupWebView.canGoBack()) {
			webView.popupWebView.goBack();
		} else if (webView.isPopupCreated && !webView.popupWebView.canGoBack()) {
			runScript("self.close()");
		} else if (webView.canGoBack()) {

			webView.isBackEnabled = false;
			webView.goBack();
		} else {

			if (!finishOnBack) {

				closeLive();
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
		themeId = FunLib.activityRegistry.registerActivity(this);
		String lang = PreferenceStore.getString(this, "set_lang", "");
		if (!lang.equals("")) {
			String[] langArr = lang.split("_");
			Locale locale = new Locale(langArr[0], langArr[1]);
			Locale.setDefault(locale);
			Configuration configuration = new Configuration();
			configuration.setLocale(locale);
			getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
		}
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
		setContentView(LayoutResources.shoppingLive);
		activeContext = this;

		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().setAcceptCookie(true);

		initFromIntent();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(logTag, "onDestroy");
		webView.stopLoading();
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		// The web view is destroyed and then dropped, and later runScript and onResume calls check
		// for that null.
		webView.destroy();
		webView = null;
	}

	@Override
	protected void onPause() {
		Log.d(logTag, "onPause2");

		super.onPause();
	}

	@Override
	public void onPictureInPictureModeChanged(boolean inPip, Configuration newConfig) {
		Log.d(logTag, "onPictureInPictureModeChanged:" + inPip);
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
		// Finishes the activity when it stops while the stored flag says PiP, so the player does
		// not stay in the background.
		boolean pipPlaying = PreferenceStore.getString(activeContext, "pipstatus", "N").equals("Y");
		Log.d("actonStop>>", "start");
		if (pipPlaying){
			Log.d("actonStop>>", "isclose");
			closeLive();
		}
	}

	@Override
	public void onUserLeaveHint() {
		Log.d(logTag, "onUserLeaveHint2");
		// The check reads the stored flag, not the current PiP mode, so the activity finishes only
		// if a PiP entry was already recorded as "Y".
		if (PreferenceStore.getString(getBaseContext(), "pipstatus", "N").equals("Y")) {
			Log.d(logTag, "onUserLeaveHint YYYY");
			closeLive();
		}
	}
}
