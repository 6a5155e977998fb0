package com.cylaza.sdk.utils;

/**
 * The answer to QihooUserInfoTask.doRequest, given once for each request.
 */
public interface QihooUserInfoListener
{
	/** Called on the main thread; userInfo is null when the app server gave none. */
	void onGotUserInfo(QihooUserInfo userInfo);
}
