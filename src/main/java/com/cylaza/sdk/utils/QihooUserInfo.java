package com.cylaza.sdk.utils;

import org.json.JSONObject;

/**
 * The 360 user that the game's app server gives for an access token.
 */
public class QihooUserInfo
{
	private String id;

	public static QihooUserInfo parseJson(String json)
	{
		QihooUserInfo info = new QihooUserInfo();
		try
		{
			// Bad JSON, null text or a missing "id" leaves id null, so parseJson never throws and
			// never returns null.
			info.id = new JSONObject(json).optString("id", null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return info;
	}

	public String getId()
	{
		return id;
	}

	public boolean isValid()
	{
		return id != null && id.length() > 0;
	}

	@Override
	public String toString()
	{
		return "QihooUserInfo{id=" + id + "}";
	}
}
