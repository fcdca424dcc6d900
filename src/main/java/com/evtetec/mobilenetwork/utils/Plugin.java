package com.evtetec.mobilenetwork.utils;

import android.app.Activity;
import android.app.Application;

import com.unity3d.player.UnityPlayer;

/**
 * Base of the plug-ins that Unity calls; the launcher activity calls init once and forwards its
 * pause and resume.
 */
public class Plugin
{
	protected Application mApplication = null;
	
	/**
	 * The activity that Unity runs in.
	 */
	protected Activity mActivity = null;
	
	protected Logger mLogger = null;
	
	public void init(Application aApplication, BuildSettings aBuildSettings)
	{
		mApplication = aApplication;
		mActivity = UnityPlayer.currentActivity;
		mLogger = new Logger(getClass().getSimpleName());
	}
	
	public void onPause()
	{
	}
	
	public void onResume()
	{
	}
}
