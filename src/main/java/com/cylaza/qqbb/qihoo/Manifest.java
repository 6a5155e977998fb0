/*
 * Holds an Android permission name as a nested string constant.
 */
package com.cylaza.qqbb.qihoo;

public final class Manifest
{
	public static final class permission
	{
		public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
	}
}
