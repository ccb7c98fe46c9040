package com.zaldevel.commhandler;

/**
 * Result of a background request, delivered by HttpHandler on the main thread.
 */
public interface HandlerCallback {
	/** The request succeeded; data is the reply body, handlerID the message code (1). */
	void mHandlerSuccess(Object data, int handlerID);

	/** The request failed; iscanretry is true for a communication or server error. */
	void mHandlerFair(boolean iscanretry);
}
