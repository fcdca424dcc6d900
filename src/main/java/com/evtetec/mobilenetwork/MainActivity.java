/*
 * Starts the app's plug-ins when Unity's activity is created. One BuildSettings is read from the
 * manifest and passed with the application to each plug-in's init. Each later pause and resume is
 * forwarded to every plug-in, always after the activity's own handler has run.
 */
package com.evtetec.mobilenetwork;

import android.os.Bundle;

import com.evtetec.mobilenetwork.plugins.AccessibilityPlugin;
import com.evtetec.mobilenetwork.plugins.ComScorePlugin;
import com.evtetec.mobilenetwork.plugins.MemoryMonitorPlugin;
import com.evtetec.mobilenetwork.utils.BuildSettings;
import com.evtetec.mobilenetwork.utils.Plugin;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher: starts the plug-ins and forwards pause and resume to them.
 */
public class MainActivity extends UnityPlayerActivity
{
	/**
	 * Array order is the order of every init, pause and resume call.
	 */
	private final Plugin[] mPlugins = { new AccessibilityPlugin(), new MemoryMonitorPlugin(), new ComScorePlugin() };
	
	@Override
	protected void onCreate(Bundle aSavedInstanceState)
	{
		super.onCreate(aSavedInstanceState);
		
		BuildSettings buildSettings = new BuildSettings(this);
		for (Plugin plugin : mPlugins)
			plugin.init(getApplication(), buildSettings);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		for (Plugin plugin : mPlugins)
			plugin.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		for (Plugin plugin : mPlugins)
			plugin.onResume();
	}
}
