package com.evtetec.mobilenetwork.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's build settings: the <meta-data> entries of the manifest's application.
 */
public class BuildSettings
{
	private Bundle mMetaData = null;
	
	public BuildSettings(Context aContext)
	{
		try
		{
			mMetaData = aContext.getPackageManager().getApplicationInfo(aContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
		}
		catch (PackageManager.NameNotFoundException ex)
		{
		}
	}
	
	/**
	 * The value as text (a numeric value is stored as a number), or null when the key is not set.
	 */
	public String getString(String aKey)
	{
		Object value = (mMetaData != null) ? mMetaData.get(aKey) : null;
		return (value != null) ? value.toString() : null;
	}
}
