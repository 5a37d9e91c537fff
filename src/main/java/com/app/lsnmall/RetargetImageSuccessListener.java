/*
 * Volley success callback for a retarget thumbnail. It passes the downloaded bitmap, with the
 * stored target and the server reply, to NotiReceiver.notifyRetarget, using the issuing
 * RetargetResponseListener's receiver, context and intent.
 */
package com.app.lsnmall;

import android.graphics.Bitmap;
import android.util.Log;

import org.json.JSONObject;

import com.android.volley.Response;

class RetargetImageSuccessListener implements Response.Listener {
	
	final RetargetResponseListener listener;
	final JSONObject data;
	final JSONObject response;
	
	RetargetImageSuccessListener(RetargetResponseListener _listener, JSONObject _data, JSONObject _response) {
		listener = _listener;
		data = _data;
		response = _response;
	}

	@Override
	public void onResponse(Object loaded)
	{
		onImageLoaded((Bitmap) loaded);
	}

	/**
	 * The parameter named response is the bitmap, while this.response is the server JSON.
	 */
	public void onImageLoaded(Bitmap response)
	{
		Log.d(NotiReceiver.getLogTag(this.listener.receiver), "a-1");
		
		NotiReceiver.notifyRetarget(this.listener.receiver, listener.context, listener.intent, data, this.response, response);
	}
}
