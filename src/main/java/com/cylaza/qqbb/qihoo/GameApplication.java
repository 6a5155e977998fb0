package com.cylaza.qqbb.qihoo;

import android.app.Application;
import android.content.Context;

import com.cylaza.sdk.SdkClient;
import com.myapp.sdkproxy.facade.SdkFacade;

/**
 * Example of how the game joins the SDK: the 360 client is created with the application and handed
 * to SdkFacade.
 */
public class GameApplication extends Application
{
	private final SdkClient client = new SdkClient();

	/**
	 * The client receives the base context only after super has attached it, and SdkFacade gets
	 * the client only after client.onCreate has run.
	 */
	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		client.attachBaseContext(this, base);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		client.onCreate(this);
		SdkFacade.setSdkClient(client);
	}
}
