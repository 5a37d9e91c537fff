/*
 * Handles Firebase Cloud Messaging for the app. A data message becomes a notification only when
 * the "pushEnable" preference is true. sendNotification then may post a receipt to the server, and
 * when the payload has an image URL it downloads the image with Volley before calling
 * FunLib.sendPushNotification. New registration tokens are passed straight to MainActivity through
 * its static appContext.
 */
package com.app.lsnmall;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import app.util.AppConfig;
import app.util.FunLib;
import app.util.NetworkManager;
import app.util.PreferenceStore;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

	String logTag = "*>MyFireBaseMessagingService";

	/**
	 * Called when message is received.
	 *
	 * @param remoteMessage Object representing the message received from FCM.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		// Messages with an empty data map are ignored.
		if (remoteMessage.getData().size() > 0)
		{
			// Push stays off unless the user has enabled it; the default is false.
			boolean pushEnable = PreferenceStore.getBoolean(MyFireBaseMessagingService.this, "pushEnable", false);
			if (pushEnable)
			{
				sendNotification(remoteMessage, MyFireBaseMessagingService.this);
			}
			else
			{
				String msg_type = remoteMessage.getData().get("msg_type");
			}
		}
	}

	@Override
	public void onNewToken(String token)
	{
		super.onNewToken(token);
		Log.d(logTag, "onNewToken:" + token);

		// Null or empty tokens are not registered.
		if ((token != null) && (!token.equals("")))
		{
			((MainActivity) MainActivity.appContext).registerDeviceToken(token);
		}
	}

	/**
	 * Posts a form-encoded receipt for one message with app_op "rvc"; the reply and any error are
	 * ignored. An empty apiUrl falls back to the default push checker.
	 */
	private void sendPushCheck(final Context context, final String msg_idx, final String msg_type, String apiUrl)
	{
		final String lang = FunLib.getLanguageCode(context);
		final String app_uid = PreferenceStore.getString(context, "app_uid", "");
		final String app_gaid = PreferenceStore.getString(context, "app_gaid", "");
		long nowUTC = System.currentTimeMillis() / 1000L;
		// "leaveTime" is in whole seconds; when it was never stored, the current time divided by
		// 1000 is sent instead.
		final long leaveTime = PreferenceStore.getLong(context, "leaveTime", nowUTC);
		if (apiUrl.equals("")) apiUrl = AppConfig.serverUrl + "/API6.0/push_checker.php";

		// 1 = POST
		StringRequest pushCheckRequest = new StringRequest(Request.Method.POST, apiUrl,
				new Response.Listener()
				{
					@Override
					public void onResponse(Object response)
					{
						handleResponse((String) response);
					}

					public void handleResponse(String response)
					{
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

			// Volley calls getParams when it builds the request body, so these values come from
			// the finals captured when sendPushCheck ran.
			@Override
			protected Map<String, String> getParams()
			{
				// Posting parameters to post url

				Map<String, String> params = new HashMap<String, String>();

				params.put("app_id", "YOUR_APP_ID");
				params.put("app_uid", app_uid);
				params.put("app_gaid", app_gaid);
				params.put("app_op", "rvc");
				params.put("app_os", "android");
				params.put("app_ver", FunLib.getAppVersion(context));
				params.put("app_lang", lang);
				params.put("msg_type", msg_type);
				params.put("msg_idx", msg_idx);
				params.put("leave_time", ("" + leaveTime));
				params.put("byapps_core_ver", "6.0.22");
				return params;
			}
		};

		NetworkManager.getInstance(context).getRequestQueue().add(pushCheckRequest);
	}

	private void sendNotification(final RemoteMessage message, final Context context)
	{
		Log.d(logTag, "sendNotification:" + message.toString());
		String msg_type = message.getData().get("msg_type");
		String msg_idx = message.getData().get("msg_idx");
		String image_url = message.getData().get("image_url");
		String push_back = message.getData().get("push_back");
		// Only "Y" triggers the receipt post.
		if ("Y".equals(push_back))
		{
			// A payload "api_url" key overrides the default. An empty value there still ends at
			// the default, because sendPushCheck replaces "".
			String defaultApiUrl = AppConfig.serverUrl + "/API6.0/push_checker.php";
			sendPushCheck(context, msg_idx, msg_type, (message.getData().containsKey("api_url") ? message.getData().get("api_url") : defaultApiUrl));
		}

		// With an image URL the notification waits for the download. On success the bitmap is
		// attached, and on any Volley error the notification is posted without it, so one
		// notification results either way.
		if ((image_url != null) && (!image_url.equals("")))
		{
			Response.Listener responseListener = new Response.Listener() {
				@Override
				public void onResponse(Object response)
				{
					onImageLoaded((Bitmap) response);
				}

				public void onImageLoaded(Bitmap response)
				{
					FunLib.sendPushNotification(context, message, null, response);
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error)
				{
					FunLib.sendPushNotification(context, message, null, null);
				}
			};
			// A maximum width and height of 0 let Volley decode the image at full size.
			ImageRequest imgRequest = new ImageRequest(image_url, responseListener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, errorListener);
			NetworkManager.getInstance(context).getRequestQueue().add(imgRequest);
		}
		else
		{
			// With no image, the notification is posted right away.
			FunLib.sendPushNotification(context, message, null, null);
		}
	}
}
