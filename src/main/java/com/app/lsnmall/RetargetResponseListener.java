/*
 * Handles the server reply to a retarget check. A result of 1 posts the notification, through a
 * thumbnail download when "thum" is set, and schedules the next step; 2 only schedules; any other
 * value logs the server's message. Replies that fail to parse are logged and dropped, so nothing
 * is notified or scheduled for them.
 */
package com.app.lsnmall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import app.util.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.Response;

class RetargetResponseListener implements Response.Listener {
	
	final NotiReceiver receiver;
	final JSONObject targetData;
	final Context context;
	final Intent intent;
	final RetargetPush retargetPush;
	final int retargetNo;

	RetargetResponseListener(NotiReceiver _receiver, JSONObject _targetData, Context _context, Intent _intent, RetargetPush _retargetPush, int _retargetNo) {
		this.receiver = _receiver;
		this.targetData = _targetData;
		this.context = _context;
		this.intent = _intent;
		this.retargetPush = _retargetPush;
		this.retargetNo = _retargetNo;
	}

	@Override
	public void onResponse(Object response)
	{
		handleResponse((String) response);
	}
	
	public void handleResponse(String response)
	{
		Log.d(NotiReceiver.getLogTag(this.receiver), "response:" + response);
		try
		{
			JSONObject json = new JSONObject(response);
			Log.d(NotiReceiver.getLogTag(this.receiver), "result:" + json.getInt("result"));

			// A missing "result" field throws into the catch.
			if (json.getInt("result") == 1)
			{
				Log.d(NotiReceiver.getLogTag(this.receiver), this.targetData.toString());

				// A target without a "thum" key throws in the check below, before any scheduling,
				// so no next step is set.
				JSONObject data = this.targetData.getJSONObject("data");
				// 성공 이미지가 존재하지 않을경우 네트워크 처리를 하지 않고 바로 푸시를 발생시킵니다.
				if (!data.getString("thum").equals("")) {
					Response.Listener responseListener = new RetargetImageSuccessListener(this, data, json);
					Response.ErrorListener errorListener = new RetargetImageErrorListener(this, data, json);
					ImageRequest imgRequest = new ImageRequest(data.getString("thum"), responseListener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, errorListener);
					NetworkManager.getInstance(this.context).getRequestQueue().add(imgRequest);
				} else {
					NotiReceiver.notifyRetarget(this.receiver, context, intent, data, json, null);
				}

				// 재타겟 채크 요청 후 N시간 뒤 다음 재타겟 푸시를 예약합니다.
				if (json.getInt("next_retarget_time") > 0)
				{
					// The next step is retargetNo + 1, and the hour count times 3600 is passed as
					// the delay, so 24 gives 86400.
					this.retargetPush.setNextTarget(this.retargetNo + 1, json.getInt("next_retarget_time") * 3600);
				}
			}
			else if (json.getInt("result") == 2)
			{
				if (json.getInt("next_retarget_time") > 0)
				{
					// Result 2 schedules the next step after a delay of 10, in the same unit as
					// above, as long as the server still gives a positive next time.
					this.retargetPush.setNextTarget(this.retargetNo + 1, 10);
				}
			}
			else
			{
				Log.d(NotiReceiver.getLogTag(this.receiver), json.getString("message"));
			}
		}
		catch (JSONException e)
		{
			Log.d(NotiReceiver.getLogTag(this.receiver), "jsonexception:" + e.getMessage());
		}
	}
}
