/*
 * Reacts to local broadcasts by their "msg_type" extra. "retarget_check", with push and
 * retargeting both enabled, starts handleRetargetCheck, which posts the stored retarget step to
 * the server; RetargetResponseListener then decides whether to notify and schedule the next step.
 * Types containing "_reminder" or "popbanner" post a notification when push and reminders are
 * enabled. Any other type is handled as a retarget notification: the send count is reported, then
 * the notification is posted, after downloading an image when one is given. The static getLogTag
 * and notifyRetarget give the Retarget listener classes access to this receiver's private members.
 */
package com.app.lsnmall;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import app.util.AppConfig;
import app.util.FunLib;
import app.util.NetworkManager;
import app.util.PreferenceStore;
import app.util.StringResources;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class NotiReceiver extends BroadcastReceiver {

	private String logTag = "*>NotiReceiver";

	/**
	 * Accessor for the private tag, so the Retarget listener classes log under this receiver's
	 * tag.
	 */
	static String getLogTag(NotiReceiver receiver)
	{
		return receiver.logTag;
	}

	/**
	 * Used by RetargetResponseListener and both image listeners to reach the private
	 * showRetargetNotification.
	 */
	static void notifyRetarget(NotiReceiver receiver, Context mContext, Intent intent, JSONObject data, JSONObject json, Bitmap img)
	{
		receiver.showRetargetNotification(mContext, intent, data, json, img);
	}

	/**
	 * Fills the intent from the server reply (json) and the stored target (data), then posts it.
	 */
	private void showRetargetNotification(Context mContext, Intent intent, JSONObject data, JSONObject json, Bitmap img)
	{
		try
		{
			// The "retarget_msg" template gets #USER# replaced by the stored userName or the
			// fallback, and #PRODUCT# by the target's title. With userName "guest" and title
			// "Bag", "#USER#, #PRODUCT# is waiting" becomes "guest, Bag is waiting".
			String msg = json.getString("retarget_msg");
			String nick_name = PreferenceStore.getString(mContext, "userName", "회원");
			msg = msg.replace("#USER#", nick_name);
			msg = msg.replace("#PRODUCT#", data.getString("title"));

			Log.d(logTag, "msg:" + msg);

			intent.putExtra("title", mContext.getString(StringResources.appName));
			intent.putExtra("notice_title", "");
			intent.putExtra("msg", msg);
			intent.putExtra("msg_type", "retarget");
			intent.putExtra("popup", "");
			intent.putExtra("image_url", data.getString("thum"));
			intent.putExtra("short_cut", data.getString("link"));
			intent.putExtra("text_color", "");
			intent.putExtra("msg_idx", "");
			intent.putExtra("set_time_count", 0);
		}
		catch (JSONException e)
		{
			Log.d(logTag, "efefe:" + e.getMessage());
		}

		// Posted even after a JSON error, carrying whatever extras were put before the missing
		// key.
		FunLib.sendPushNotification(mContext, null, intent, img);
	}

	// 재타겟 푸시 발송 회차를 서버에 알립니다.
	private void reportRetargetSent(final Context mContext, final int set_time_count)
	{
		// Sends app_op "retarget_push" with the step number as send_no; the reply is only logged
		// and errors are dropped.
		final String app_uid = PreferenceStore.getString(mContext, "app_uid", "");
		final String lang = FunLib.getLanguageCode(mContext);
		// 1 = POST
		StringRequest retargetCheckRequest = new StringRequest(Request.Method.POST, AppConfig.serverUrl + "/API6.0/push_checker.php",
				new Response.Listener()
				{
					@Override
					public void onResponse(Object response)
					{
						handleResponse((String) response);
					}

					public void handleResponse(String response)
					{
						Log.d(logTag, response);
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
					}
				}) {

			@Override
			public Map<String, String> getHeaders()
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}

			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("app_op", "retarget_push");
				params.put("app_id", "YOUR_APP_ID");
				params.put("app_uid", app_uid);
				params.put("app_os", "android");
				params.put("app_ver", FunLib.getAppVersion(mContext));
				params.put("app_lang", lang);
				params.put("send_no", ("" + set_time_count));
				params.put("byapps_core_ver", "6.0.22");
				return params;
			}
		};

		NetworkManager.getInstance(mContext).getRequestQueue().add(retargetCheckRequest);
	}

	// 저장된 재타겟 데이터로 서버에 발송 여부를 확인합니다.
	private void handleRetargetCheck(Context context, final Intent intent)
	{
		// Identity fields read from preferences; mem_type defaults to "1".
		final String app_uid = PreferenceStore.getString(context, "app_uid", "");
		final String device_id = PreferenceStore.getString(context, "device_id", "");
		final String app_gaid = PreferenceStore.getString(context, "app_gaid", "");
		final String mem_id = PreferenceStore.getString(context, "byappsID", "");
		final String mem_type = PreferenceStore.getString(context, "mem_type", "1");
		final String app_lang = FunLib.getLanguageCode(context);
		final Context mContext = context;
		// Step number of the next retarget, 0 when none is stored. It selects the target that
		// getTargetData returns and is sent as send_no.
		final int retarget_no = PreferenceStore.getInt(context, "retarget_no", 0);

		RetargetPush retargetPush = new RetargetPush(context);
		JSONObject retargetData = retargetPush.getTargetData(retarget_no);

		Log.d(logTag, "retargetData:" + retargetData.toString());
		Log.d(logTag, "retarget_no:" + retarget_no);
		try
		{
			// Only a target whose "result" is true is checked with the server. A missing key or
			// malformed data lands in the empty catch, and nothing is sent.
			if (retargetData.getBoolean("result"))
			{
				final String send_code = retargetData.getJSONObject("data").getString("code");

				Map<String, String> fetchParams = new HashMap<String, String>();
				fetchParams.put("op", "fetch");
				fetchParams.put("app_id", "YOUR_APP_ID");
				fetchParams.put("app_uid", app_uid);
				fetchParams.put("app_gaid", app_gaid);
				fetchParams.put("device_id", device_id);
				fetchParams.put("app_os", "android");
				fetchParams.put("app_ver", FunLib.getAppVersion(mContext));
				fetchParams.put("app_lang", app_lang);
				fetchParams.put("mem_id", mem_id);
				fetchParams.put("mem_type", mem_type);
				fetchParams.put("send_no", ("" + retarget_no));
				fetchParams.put("send_code", ("" + send_code));

				// 1 = POST
				StringRequest retargetCheckRequest = new StringRequest(Request.Method.POST, AppConfig.serverUrl + "/API6.0/app_retarget_check_new.php",
						new RetargetResponseListener(this, retargetData, mContext, intent, retargetPush, retarget_no),
						new Response.ErrorListener()
						{
							// Errors are dropped, so a failed check neither notifies nor schedules
							// the next step.
							@Override
							public void onErrorResponse(VolleyError error)
							{

							}
						}) {

					@Override
					public Map<String, String> getHeaders()
					{
						Map<String, String> params = new HashMap<String, String>();
						params.put("Content-Type", "application/x-www-form-urlencoded");
						return params;
					}

					@Override
					protected Map<String, String> getParams()
					{
						// This is the body actually posted: op "fetch" plus the identity fields,
						// the step number and the target's send_code.
						Map<String, String> params = new HashMap<String, String>();
						params.put("op", "fetch");
						params.put("app_id", "YOUR_APP_ID");
						params.put("app_uid", app_uid);
						params.put("app_gaid", app_gaid);
						params.put("device_id", device_id);
						params.put("app_os", "android");
						params.put("app_ver", FunLib.getAppVersion(mContext));
						params.put("app_lang", app_lang);
						params.put("mem_id", mem_id);
						params.put("mem_type", mem_type);
						params.put("send_no", ("" + retarget_no));
						params.put("send_code", ("" + send_code));
						params.put("byapps_core_ver", "6.0.22");
						return params;
					}
				};

				NetworkManager.getInstance(mContext).getRequestQueue().add(retargetCheckRequest);
			}
		}
		catch (JSONException ignored)
		{
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{

		// The dispatch below keys on the "msg_type" extra of the broadcast.
		Bundle extra = intent.getExtras();
		String pushType = extra.getString("msg_type");
		Log.d(logTag, "onReceive:" + extra.getString("msg_type"));
		// Defaults are push off and retargeting on; reminders also default to on below.
		boolean pushEnable = PreferenceStore.getBoolean(context, "pushEnable", false);
		boolean isRetargetEnable = PreferenceStore.getBoolean(context, "ps_retarget", true);

		FunLib.sendDebugReport(null, false, "okik");

		// With push or retarget off, retarget_check matches neither later test and reaches the last
		// branch. That branch also needs both, so nothing happens.
		if ((pushType.equals("retarget_check")) && (pushEnable) && (isRetargetEnable))
		{
			handleRetargetCheck(context, intent);
		}
		else if ((pushType.contains("_reminder")) || (pushType.contains("popbanner")))
		{
			Boolean isReminderEnable = PreferenceStore.getBoolean(context, "ps_reminder", true);

			// Reminder and popbanner notifications need both push and the "ps_reminder" flag.
			if ((pushEnable) && (isReminderEnable))
			{
				String image = extra.getString("image_url");

				// The bitmap is attached on success, and the notification is posted without it on
				// a download error.
				if ((image != null) && (!image.equals("")))
				{
					Response.Listener responseListener = new Response.Listener() {
						@Override
						public void onResponse(Object response)
						{
							onImageLoaded((Bitmap) response);
						}

						public void onImageLoaded(Bitmap response)
						{
							Log.d(logTag, "1");
							FunLib.sendPushNotification(context, null, intent, response);
						}
					};
					Response.ErrorListener errorListener = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error)
						{
							Log.d(logTag, "2");
							FunLib.sendPushNotification(context, null, intent, null);
						}
					};
					ImageRequest imgRequest = new ImageRequest(image, responseListener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, errorListener);
					NetworkManager.getInstance(context).getRequestQueue().add(imgRequest);
				}
				else
				{
					Log.d(logTag, "3");
					FunLib.sendPushNotification(context, null, intent, null);
				}
			}
		}
		else
		{
			if ((pushEnable) && (isRetargetEnable))
			{
				// The send count comes from the intent, 0 if absent.
				final int set_time_count = intent.getIntExtra("set_time_count", 0);
				String image = extra.getString("image_url");

				// The report is queued before the image request, so it goes out whether or not the
				// image later loads.
				reportRetargetSent(context, set_time_count);

				if ((image != null) && (!image.equals("")))
				{
					Response.Listener responseListener = new Response.Listener() {
						@Override
						public void onResponse(Object response)
						{
							onImageLoaded((Bitmap) response);
						}

						public void onImageLoaded(Bitmap response)
						{
							Log.d(logTag, "4");
							FunLib.sendPushNotification(context, null, intent, response);
						}
					};
					Response.ErrorListener errorListener = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error)
						{
							Log.d(logTag, "5");
							FunLib.sendPushNotification(context, null, intent, null);
						}
					};
					ImageRequest imgRequest = new ImageRequest(image, responseListener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, errorListener);
					NetworkManager.getInstance(context).getRequestQueue().add(imgRequest);
				}
				else
				{
					Log.d(logTag, "6");
					FunLib.sendPushNotification(context, null, intent, null);
				}
			}
		}
	}
}
