// Stand-in for the 360 game SDK (not available from a registry): the callback of its screens.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback
{
	void onFinished(String data);
}
