/*
 * Volley error callback for a retarget thumbnail download. It still posts the retarget
 * notification, without an image, through the receiver, context and intent held by the
 * RetargetResponseListener that issued the request.
 */
package com.app.lsnmall;

import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class RetargetImageErrorListener implements Response.ErrorListener {
	
	final RetargetResponseListener listener;
	final JSONObject data;
	final JSONObject response;
	
	RetargetImageErrorListener(RetargetResponseListener _listener, JSONObject _data, JSONObject _response) {
		listener = _listener;
		data = _data;
		response = _response;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		NotiReceiver.notifyRetarget(this.listener.receiver, listener.context, listener.intent, data, this.response, null);
	}
}
