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
		switch (msg.what) {
			case 1:
				callback.mHandlerSuccess(msg.obj, msg.what);
				break;
			case -3:
			case -4:
				// Communication or server error: worth trying again.
				callback.mHandlerFair(true);
				break;
			default:
				// -1 (no network) and any unknown code.
				callback.mHandlerFair(false);
				break;
		}
	}
}
