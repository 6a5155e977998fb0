/*
 * Forwards each activity lifecycle callback, new intent and activity result to SdkFacade, so the
 * channel client sees the same events as the activity. Create, resume, restart, new intent and
 * result calls go to SdkFacade after super; pause, stop and destroy go before it. Back press does
 * not finish the activity directly: it asks SdkFacade.exit, and the activity finishes only when
 * the listener is told the player confirmed.
 */
package com.cylaza.qqbb.qihoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.myapp.sdkproxy.OnExitListener;
import com.myapp.sdkproxy.facade.SdkFacade;

/**
 * Example of the game's activity: its lifecycle goes to SdkFacade, and back asks SdkFacade.exit.
 */
public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SdkFacade.onCreate(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SdkFacade.onResume(this);
	}

	@Override
	protected void onPause()
	{
		SdkFacade.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		SdkFacade.onStop();
		super.onStop();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		SdkFacade.onRestart();
	}

	@Override
	protected void onDestroy()
	{
		SdkFacade.destroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		SdkFacade.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		SdkFacade.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		SdkFacade.exit(this, new OnExitListener()
		{
			@Override
			public void onExitConfirm()
			{
				finish();
			}

			// Cancel keeps the game running, so there is nothing to do.
			@Override
			public void onExitCancel()
			{
			}
		});
	}
}
