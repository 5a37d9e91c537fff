package com.app.lsnmall;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import app.util.AppConfig;
import util.AppUtils;
import app.util.AttrIds;
import util.PrefsStore;
import app.util.ResourceIds;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class ByappsWebView extends WebView {

	private String logTag = "*>ByappsWebView";
	public String currentUrl = "";
	public ValueCallback uploadCallback;
	private Context appContext;
	public boolean fromSettings = false;
	String[] locationPermissions = { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION };
	private WebView webView = this;
	private boolean tabMenuEnabled = false;
	private String bottomMenuState = "";
	public TabMenu tabMenu;
	private AppCompatButton actionButton;
	// autoLogin 重试次数
	private int loadStage = 0;
	private String popupFinishUrl = "";
	private String orderResultPath = "order/order_result.html";
	private String orderIdKey = "order_id";

	private void dispatchApiCall(String apiCall){
		String[] paramList={};
		String param="";

		// 解码 JS 调用 URL
		String urldata = Uri.decode(apiCall);
		if (ByappsApplication.debugEnabled) Log.i(logTag, "byapps_api_call = " + urldata);
		String command = urldata.replaceFirst("byapps:\\/\\/", "");
		if (!command.equals("")) {
			if (command.indexOf("?") > -1) {
				paramList = new String[]{command.substring(0, command.indexOf("?")), command.substring(command.indexOf("?") + 1)};
			} else {
				paramList = new String[]{command};
			}
		}
		// 页面加载完成
		if (paramList[0].equals("loaded")){
			onPageResumed();
		}

		// 独立网页 Facebook 登录
		else if (paramList[0].equals("independentFacebookLogin")){
			if (paramList.length > 1 && !paramList[1].equals("")) {
				Log.d("paramurlr>>",paramList[1]);
				final n.b_2 facebookLogin = new n.b_2.a_2().a();
				if(paramList[1].indexOf(AppUtils.getHomeUrl(appContext)) == -1){
					facebookLogin.a(appContext, Uri.parse(AppUtils.getHomeUrl(appContext)+paramList[1]));
					Log.d("paramurlr>>", "" + Uri.parse(AppUtils.getHomeUrl(appContext) + paramList[1]));
				}else{
					facebookLogin.a(appContext, Uri.parse(paramList[1]));
				}
			}
		}else if (paramList[0].equals("cafe24FacebookLogin")){
			if (paramList.length > 1 && !paramList[1].equals("")) {
				Log.d("paramurlr>>",paramList[1]);
				final n.b_2 facebookLogin = new n.b_2.a_2().a();
				facebookLogin.a(getContext(), Uri.parse(paramList[1]));
			}
		}

		else if (paramList[0].equals("windowClose")){
			if (paramList.length > 1 && paramList[1] != null) param = paramList[1];
			closePopup(param);
		}

		else if (paramList[0].equals("showSettings")){
			openSettings();
		}

		else if (paramList[0].equals("shareUrl")){
			shareUrl();
		}

		else if (paramList[0].equals("useragentBlock")){
			webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");
		}

		else if (paramList[0].equals("useragentSet")){
			String homeurl = PrefsStore.getString(getContext(),"homeurl","");
			if (homeurl.equals("")) homeurl = AppUtils.getHomeUrl(getContext());
			String domain = AppUtils.getCookieDomain(homeurl);
			String cookieExpiresDate = AppUtils.cookieExpiresDate(604800);	// 604800 秒 = 一周
			CookieManager.getInstance().setCookie(domain, "byapps_agent=" + webView.getSettings().getUserAgentString() + "; expires=" + cookieExpiresDate);
			CookieManager.getInstance().flush();
		}

		else if (paramList[0].equals("loginCert")){
			if (paramList.length > 1 && !paramList[1].equals("")) { loginFromJson(paramList[1]); }
		}

		else if (paramList[0].equals("autoLoginCert")){
			if (paramList.length > 1 && !paramList[1].equals("")) {
				loadStage = 0;
				handleAutoLoginCert(paramList[1]);
			}
		}

		else if (paramList[0].equals("autoLogin")){
			if (loadStage <= 5) {
				loadStage++;
				((MainActivity) MainActivity.appContext).loginShop();
			}
		}

		else if (paramList[0].equals("cafe24ECNUM")){
			if (paramList.length > 1 && !paramList[1].equals("")) {
				updateMemberType(paramList[1]);
			}
		}

		else if (paramList[0].equals("saveName")){
			if (paramList.length > 1 && !paramList[1].equals("")) {
				try {
					paramList[1] = URLDecoder.decode(paramList[1], "utf-8");
					PrefsStore.putString(getContext(),"userName",paramList[1]);
				} catch (UnsupportedEncodingException e) {}
			}
		}

		else if (paramList[0].equals("pushAgree")){
			showPushDialog();
		}

		else if (paramList[0].equals("pushAgreeNo")){
			String date = AppUtils.getDateString();
			PrefsStore.putString(getContext(),"pushAgreeCheckDate", date);
			PrefsStore.putBoolean(getContext(), "pushEnable", false);
			((MainActivity) MainActivity.appContext).sendPushState("", "0");
		}

		else if (paramList[0].equals("pushAgreeYes")){
			String date = AppUtils.getDateString();
			if (AppUtils.areChannelNotificationsEnabled(getContext(), "message")) {
				PrefsStore.putString(getContext(),"pushAgreeCheckDate", date);
				PrefsStore.putBoolean(getContext(), "pushEnable", true);
				PrefsStore.putBoolean(getContext(), "ps1", true);
				PrefsStore.putBoolean(getContext(), "ps2", true);
				PrefsStore.putBoolean(getContext(), "ps4", true);
				((MainActivity) MainActivity.appContext).sendPushState("", "1");
			}else{
				// 通知被关闭时打开系统通知设置
				Intent settingsIntent;
				if(Build.VERSION.SDK_INT < 26){
					settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					settingsIntent.setData(Uri.parse("package:" + getContext().getPackageName()));
				}else{
					settingsIntent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
					settingsIntent.putExtra("android.provider.extra.APP_PACKAGE", getContext().getPackageName());
				}
				getContext().startActivity(settingsIntent);
			}
		}

		else if (paramList[0].equals("retargetAgree")){
			showRetargetDialog();
		}

		else if (paramList[0].equals("checkAppPoint")){
			String attend = "";
			if (paramList.length > 1 && !paramList[1].equals("")) { attend = paramList[1]; }
			handleAttend(attend);
		}

		else if (paramList[0].equals("appPointList")){
			fetchRewardList();
		}

		else if (paramList[0].equals("goMain")){
			if (getContext().getClass().getSimpleName().equals("WebviewActivity")){
				if (fromSettings){
					((SettingsActivity) SettingsActivity.appContext).finish();
				}
				closeWebviewActivity();
			}
			if (paramList.length > 1 && !paramList[1].equals("")) { ((MainActivity) MainActivity.appContext).handleUrl(paramList[1]); }
		}

		else if (paramList[0].equals("appPopup")){
			if (paramList.length > 1 && !paramList[1].equals("")) { openWebviewUp(paramList[1]); }
		}

		else if (paramList[0].equals("appBanner")) {
			if(paramList.length > 1 && !paramList[1].equals("")) {
				String notday = PrefsStore.getString(getContext(), "notToday", "");
				String[] imgUrl = paramList[1].split(Pattern.quote("|"));
				if (imgUrl.length == 2 && !notday.equals(AppUtils.getDateString())) {
					Intent popBannerRollingActivity = new Intent(getContext(), PopBannerRollingActivity.class);
					popBannerRollingActivity.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					popBannerRollingActivity.putExtra("openidx", "");
					popBannerRollingActivity.putExtra("openurl", imgUrl[0]);
					popBannerRollingActivity.putExtra("imgurl", imgUrl[1]);
					popBannerRollingActivity.putExtra("apiurl", "");

					getContext().startActivity(popBannerRollingActivity);
				}
			}
		}

		else if (paramList[0].equals("soundstate")){
			if (ShoppingLive2.activeContext != null) {
				boolean soundstate = false;
				if (paramList.length > 1) {
					soundstate = paramList[1].equals("Y");
					((ShoppingLive2) ShoppingLive2.activeContext).updateSoundState(soundstate);
				}else{
					((ShoppingLive2) ShoppingLive2.activeContext).updateSoundState(false);
				}

			}
		}

		else if (urldata.contains("naverexception")){
			String openurl = urldata.replace("naverexception/", "");
			if (ShoppingLive2.activeContext != null) ((ShoppingLive2) ShoppingLive2.activeContext).finish();
			Intent intent = new Intent(getContext(), ShoppingLive2.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("isApi", false);
			intent.putExtra("isTopbar", false);
			intent.putExtra("title", "네이버");
			intent.putExtra("url", openurl);
			intent.putExtra("fromSettings", false);
			intent.putExtra("ani", "side");
			PrefsStore.putString(appContext, "pipstatus", "N");
			getContext().startActivity(intent);
			((Activity) getContext()).overridePendingTransition(AttrIds.enterAnim, AttrIds.exitAnim);
		}

		else if (paramList[0].equals("appointReset")){
			Pattern p = Pattern.compile("[0-9]+");
			if (paramList.length > 1 && !paramList[1].equals("") && p.matcher(paramList[1]).matches()) {
				PrefsStore.putInt(getContext(),"apppoint", Integer.parseInt(paramList[1]));
			}
		}

		else if (paramList[0].equals("getAppPoint")){
			int apppoint = PrefsStore.getInt(getContext(),"apppoint", 0);
			String script = paramList[1] + "(" + apppoint + ");";
			runScript(script);
		}

		else if (paramList[0].equals("setAppPoint")){
			Pattern p = Pattern.compile("[0-9]+");
			if (paramList.length > 1 && !paramList[1].equals("") && p.matcher(paramList[1]).matches()) {
				setAppPoint(paramList[1]);
			}
		}

		else if (paramList[0].equals("window")){
			if (paramList.length > 1 && !paramList[1].equals("")) { openNewWindow(paramList[1],"",false,"side",false,true,false); }
		}

		else if (paramList[0].equals("safari")){
			if (paramList.length > 1 && !paramList[1].equals("")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paramList[1]));
				getContext().startActivity(intent);
			}
		}

		else if (paramList[0].equals("shopCoupon")){
			openUrl(AppConfig.serverUrl + "/API6.0/app_coupon.php", getContext().getString(ResourceIds.couponTitle));
		}

		else if (paramList[0].equals("shopNews")){
			openUrl(AppConfig.serverUrl + "/API6.0/news_feed.php", "");
		}

		else if (paramList[0].equals("shopPush")){
			openUrl(AppConfig.serverUrl + "/API6.0/push_feed.php", "");
		}

		else if (paramList[0].equals("shopStat")){
			if (paramList.length > 1 && !paramList[1].equals("")) sendStat(paramList[1]);
		}

		else if (paramList[0].equals("prdNo")){
			if (paramList.length > 1 && !paramList[1].equals("")) popupFinishUrl = paramList[1];
		}

		else if (paramList[0].equals("orderSet")){
			if (paramList.length > 1 && !paramList[1].equals("")) {
				String[] orderArr = paramList[1].split(Pattern.quote("|"));
				if (orderArr.length == 2 && !orderArr[0].equals("") && !orderArr[1].equals("")) {
					orderResultPath = orderArr[0];
					orderIdKey = orderArr[1];
				}
			}
		}

		else if (paramList[0].equals("shopOrder")){
			if (!popupFinishUrl.equals("")) {
				String jsonData = "{\"op\":\"order\",\"prdno\":\"" + popupFinishUrl + "\"";
				if (paramList.length > 1 && !paramList[1].equals("null")) jsonData += "," + paramList[1];
				jsonData += "}";
				popupFinishUrl = "";
				sendStat(jsonData);
			}
		}

		else if (paramList[0].equals("viewImage")){	// 查看图片模式
			if (paramList.length > 1 && !paramList[1].equals("")) {
				Intent intent = new Intent(getContext(),TouchImageViewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("imgurl",paramList[1]);
				getContext().startActivity(intent);
			}
		}

		else if (paramList[0].equals("fileChooser")){

		}

		else if (paramList[0].equals("getUId")){
			if (paramList.length > 1 && !paramList[1].equals("")) { injectUserInfo(paramList[1]); }
		}

		else if (paramList[0].equals("getDeviceId")){  // 返回DeviceId给js
			if (paramList.length > 1 && !paramList[1].equals("")) {
				String uid = PrefsStore.getString(getContext(), "app_uid", "");
				String needScript = PrefsStore.getString(getContext(),"script_api","N");
				if(needScript.equals("Y") || webView.getUrl().startsWith(AppConfig.serverUrl)) {
					String script = paramList[1] + "('" + uid + "');";
					runScript(script);
				}
			}
		}

		else if (paramList[0].equals("getDeviceInfo")){  // 返回DeviceInfo给js
			if (paramList.length > 1 && !paramList[1].equals("")) {
				String uid = PrefsStore.getString(getContext(),"app_uid", "");
				String gaid = PrefsStore.getString(getContext(),"app_gaid", "");
				String needScript = PrefsStore.getString(getContext(),"script_api","N");
				String adidPrevent = PrefsStore.getString(getContext(),"adid_prevent","N");
				if(!adidPrevent.equals("Y")) gaid = gaid;
				else gaid = "";
				if(needScript.equals("Y") || webView.getUrl().startsWith(AppConfig.serverUrl)) {
					String script = paramList[1] + "('" + uid + "','" + gaid + "');";
					runScript(script);
				}
			}
		}

		else if (paramList[0].equals("getAirbridge")){  // 返回 Airbridge 用设备信息
			if (paramList.length > 1 && !paramList[1].equals("")) {
				String release = String.valueOf(Build.VERSION.RELEASE);
				String device = Build.MODEL;
				String os = "Android";

				String script = paramList[1] + "('" + os + "','" + release + "','" + device + "');";
				runScript(script);
			}
		}

		else if (paramList[0].equals("getPackageInfo")){  // 返回包名(패키지이름)
			if (paramList.length > 1 && !paramList[1].equals("")) {
				String needScript = PrefsStore.getString(getContext(),"script_api","N");
				String  packageName = getContext().getPackageName();
				if(needScript.equals("Y") || webView.getUrl().startsWith(AppConfig.serverUrl)) {
					String script = paramList[1] + "('" + packageName + "');";
					runScript(script);
				}
			}
		}

		else if (paramList[0].equals("isPushEnable")){  // 返回是否允许push(푸시알림 허용여부)
			if (paramList.length > 1 && !paramList[1].equals("")) {
				String needScript = PrefsStore.getString(getContext(),"script_api","N");
				if(needScript.equals("Y") || webView.getUrl().startsWith(AppConfig.serverUrl)) {
					boolean newsEnabled = PrefsStore.getBoolean(getContext(), "pushEnable", false);
					boolean retargetEnabled = PrefsStore.getBoolean(getContext(), "ps_retarget", false);
					// 还需系统通知渠道开启
					if(newsEnabled) newsEnabled =  AppUtils.areChannelNotificationsEnabled(getContext(), "message");
					if(retargetEnabled) retargetEnabled =  AppUtils.areChannelNotificationsEnabled(getContext(), "retarget");
					String script = paramList[1] + "(" + newsEnabled +"," + retargetEnabled + ");";
					runScript(script);
				}
			}
		}

		else if (paramList[0].equals("checkNewMessage")){  // 返回未读消息数
			if (paramList.length > 1 && !paramList[1].equals("")) {
				int badgeNews = PrefsStore.getInt(getContext(), "badge_news", 0);
				int badgePush = PrefsStore.getInt(getContext(), "badge_push", 0);
				String script = paramList[1] + "(" + badgeNews + "," + badgePush + ");";
				runScript(script);
			}
		}

		else if (paramList[0].equals("checkUpdate")){  // 返回当前版本和最新版本
			if (paramList.length > 1 && !paramList[1].equals("")) {
				String updatever = PrefsStore.getString(getContext(),"updatever","1.0");
				String appver = AppUtils.getAppVersion(getContext());
				String script = paramList[1] + "(" + appver + "," + updatever + ");";
				runScript(script);
			}
		}

		else if (paramList[0].equals("hideBottomMenu")){  // 隐藏底部菜单
			if (!tabMenuEnabled) tabMenu.setVisibility(View.GONE);
			else {
				if (!bottomMenuState.equals("down") || tabMenu.getVisibility() == View.VISIBLE) {
					bottomMenuState = "down";
					animateTabMenu();
				}
			}
		}

		else if (paramList[0].equals("showBottomMenu")){ // 显示底部菜单
			if (tabMenuEnabled) {
				if (!bottomMenuState.equals("up") || tabMenu.getVisibility() != View.VISIBLE) {
					bottomMenuState = "up";
					animateTabMenu();
				}
			}
		}

		else if (paramList[0].equals("isBottomMenuOn")){ // 返回底部菜单是否启用
			if (paramList.length > 1 && !paramList[1].equals("")) {
				String menuOn = "false";
				if (tabMenuEnabled) menuOn = "true";
				String script = paramList[1] + "(" + menuOn + ");";
				runScript(script);
			}
		}

		else if (paramList[0].equals("tabstyle")){
			if (paramList.length > 1 && !paramList[1].equals("")) {
				setTabMenuStyle(paramList[1]);
			}
		}

		else if (paramList[0].equals("popAction")){	// 弹出窗
			if (paramList.length > 1 && !paramList[1].equals("")) {
				try { Log.d(logTag,"ffffffffffffffffff:"+ URLDecoder.decode(paramList[1],"utf-8")); }
				catch (UnsupportedEncodingException e) { e.printStackTrace(); }

				showPopup(paramList[1]);
			}
		}

		else if (paramList[0].equals("popClose")){	// 关闭弹出窗
			if (paramList.length > 1 && !paramList[1].equals("")) {
				removeBanner(paramList[1]);
			}
		}

		else if (paramList[0].equals("badgeNews")){  // 更新徽章数
			if (paramList.length > 1 && !paramList[1].equals("")) { updateBadge(paramList[1],"news"); }
		}

		else if (paramList[0].equals("badgePush")){
			if (paramList.length > 1 && !paramList[1].equals("")) { updateBadge(paramList[1],"push"); }
		}

		else if (paramList[0].equals("badgeCart")){
			if (paramList.length > 1 && !paramList[1].equals("")) { updateBadge(paramList[1],"cart"); }
		}

		else if (paramList[0].equals("badgeCoupon")){
			if (paramList.length > 1 && !paramList[1].equals("")) { updateBadge(paramList[1],"coupon"); }
		}

		else if (paramList[0].equals("badgeViewed")){
			if (paramList.length > 1 && !paramList[1].equals("")) { updateBadge(paramList[1],"viewed"); }
		}

		else if (paramList[0].equals("shopLogin")){  //  shopLogin 页面触发登录
			String reload = "reload";
			if (paramList.length > 1 && !paramList[1].equals("")) { reload = paramList[1]; }
			redirectToLogin(reload);
		}

		else if (paramList[0].equals("shopLogout")){  //  shopLogout 页面触发注销
			clearLoginData();
		}

		else if (paramList[0].equals("setProductItem")){  // 设置商品详情页面的商品信息
			if (paramList.length > 1 && !paramList[1].equals("")) { setProductJsonData(paramList[1]); }
		}

		else if(paramList[0].equals("title")){  // 页面代码给安卓输出 title
			if (paramList.length > 1 && !paramList[1].equals("")) {
				if (getContext().getClass().getSimpleName().equals("WebviewActivity")){
					((WebviewActivity)WebviewActivity.appContext).setTitleText(paramList[1]);
				}
			}
		}

		else if(paramList[0].equals("showMsg")){
			if (paramList.length > 1 && !paramList[1].equals("")) {
				String message = paramList[1];
				try {
					message = URLDecoder.decode(message,"utf-8");
				} catch (UnsupportedEncodingException e) { }
				showMessage(message,false);
			}
		}

		else if(paramList[0].equals("openApi")){  //  页面代码指示安卓API调用要求
			if (paramList.length > 1 && !paramList[1].equals("")) { handleJsCall(paramList[1]); }
		}

		else if(paramList[0].equals("clearCache")){  // 清理缓存
			webView.clearCache(true);
			deleteRecursively(null);
			Toast.makeText(getContext(), getContext().getString(ResourceIds.cacheCleared), Toast.LENGTH_SHORT).show();
		}

		else if (paramList[0].equals("finish")){  //  页面代码指示关闭Activity
			closeWebviewActivity();
		}

		else if (paramList[0].equals("deBug")){  //  디버깅 모드를 설정한다.
			WebView.setWebContentsDebuggingEnabled(true);
			Toast.makeText(getContext(), "Debugging Enabled", Toast.LENGTH_SHORT).show();
		}

		else if (paramList[0].equals("deWebview")){
			setUserAgent(true);
			if (paramList.length > 1 && !paramList[1].equals("")) {
				String script = paramList[1] + "();";
				runScript(script);
			}
		}

		else if (paramList[0].equals("setLocale")){  //  语言调整api
			String lang ="";
			if (paramList.length > 1 && !paramList[1].equals("")) {
				lang = paramList[1];
				if ((lang.equals("ko")) || (lang.equals("en")) || (lang.equals("zh")) || (lang.equals("tw")) || (lang.equals("ja")) || (lang.equals("vi"))){
					AppUtils.changeLanguage(getContext(),lang);
				}
			}
		}

		else if (paramList[0].equals("closeAllActivity")){  //closeAll
			if (paramList.length > 1 && !paramList[1].equals("")) { closeAllWebviews(paramList[1]); }
			else closeAllWebviews("");
		}

		else if (paramList[0].equals("unsetAlarm")){
			AppUtils.config.cancelAlarms();
		}

		// 不支持的功能只提示
		else if (paramList[0].equals("setFavorite") || paramList[0].equals("customFavorite") || paramList[0].equals("setLockItem") || paramList[0].equals("unsetLockItem") || paramList[0].equals("appExpander") || paramList[0].equals("closeExpander") || paramList[0].equals("actionBanner") || paramList[0].equals("actionState") || paramList[0].equals("checkActionState") || paramList[0].equals("actionComplete")){
			Toast.makeText(getContext(), getContext().getString(ResourceIds.notSupported), Toast.LENGTH_SHORT).show();
		}

		else if (paramList[0].equals("setAlarm")){
			Toast.makeText(getContext(), getContext().getString(ResourceIds.notSupported) + "(5.8)", Toast.LENGTH_SHORT).show();
		}
	}

}
