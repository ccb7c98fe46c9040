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
		switch (msg.what) {
			case 1:
				callback.mHandlerSuccess(msg.obj, msg.what, msg.arg1, msg.arg2);
				break;
			case -3:
			case -4:
				callback.mHandlerFair(true);
				break;
			default:
				callback.mHandlerFair(false);
				break;
		}
	}
}
