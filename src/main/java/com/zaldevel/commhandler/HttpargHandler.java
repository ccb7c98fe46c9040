package com.zaldevel.commhandler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * HttpHandler that also passes msg.arg1 and msg.arg2 to the success callback. Codes: 1 success,
 * -1 no network, -3 communication error, -4 non-200 reply.
 */
public class HttpargHandler extends Handler {
	private final HandlerargCallback callback;

	public HttpargHandler(HandlerargCallback callback) {
		super(Looper.getMainLooper());
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			callback.mHandlerSuccess(msg.obj, msg.what, msg.arg1, msg.arg2);
		} else {
			// -3 and -4 (communication or server error) are worth trying again; -1 (no network) is not.
			callback.mHandlerFair(msg.what == -3 || msg.what == -4);
		}
	}
}
