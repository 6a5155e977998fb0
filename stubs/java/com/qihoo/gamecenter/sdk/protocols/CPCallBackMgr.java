// Stand-in for the 360 game SDK (not available from a registry): the holder of its app callback.
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr
{
	/** What the SDK calls with a function code when it needs the game to act. */
	public interface MatrixCallBack
	{
		void execute(Context context, int functionCode, String resultString);
	}
}
