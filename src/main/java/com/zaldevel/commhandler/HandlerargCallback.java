package com.zaldevel.commhandler;

/**
 * Like HandlerCallback, with the message's arg1 and arg2 passed along (HttpargHandler).
 */
public interface HandlerargCallback {
	/** The request succeeded; arg1 and arg2 are the message's arg1 and arg2. */
	void mHandlerSuccess(Object data, int handlerID, int arg1, int arg2);

	/** The request failed; iscanretry is true for a communication or server error. */
	void mHandlerFair(boolean iscanretry);
}
