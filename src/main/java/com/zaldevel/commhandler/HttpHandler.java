package com.zaldevel.commhandler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler for the request threads' result codes: 1 success (reply in msg.obj);
 * -1 no network; -3 communication error; -4 the server answered other than 200.
 */
public class HttpHandler extends Handler {
	private final HandlerCallback callback;

	public HttpHandler(HandlerCallback callback) {
		super(Looper.getMainLooper());
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			callback.mHandlerSuccess(msg.obj, msg.what);
		} else {
			// -3 and -4 (communication or server error) are worth trying again; -1 (no network) is not.
			callback.mHandlerFair(msg.what == -3 || msg.what == -4);
		}
	}
}
