/*
 * Sends info messages to Android's log under a tag fixed when it is built.
 */
package com.evtetec.mobilenetwork.utils;

import android.util.Log;

public class Logger
{
	private final String mTag;
	
	public Logger(String aTag)
	{
		mTag = aTag;
	}
	
	public void logInfo(String aMessage)
	{
		Log.i(mTag, aMessage);
	}
}
