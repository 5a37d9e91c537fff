package com.app.lsnmall;

import org.json.JSONObject;

import z0.p_2;
import z0.u_2;

/**
 * A failed image load still posts the retarget notification, without a picture.
 */
class RetargetImageErrorListener implements p_2.a_2 {
	
	final RetargetResponseListener listener;
	final JSONObject data;
	final JSONObject response;
	
	RetargetImageErrorListener(RetargetResponseListener _listener, JSONObject _data, JSONObject _response) {
		listener = _listener;
		data = _data;
		response = _response;
	}

	@Override
	public void a(u_2 error)
	{
		NotiReceiver.notifyRetarget(this.listener.receiver, listener.context, listener.intent, data, this.response, null);
	}
}
