// Stand-in for the comScore analytics service (no registry serves it): it keeps the clients it was
// given, whether it started and whether the app is in the foreground, and logs each call.
package com.comscore;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Analytics
{
	private static final String TAG = "comScore";
	private static final Configuration configuration = new Configuration();
	private static boolean started = false;
	private static boolean inForeground = false;

	public static class Configuration
	{
		private final List<PublisherConfiguration> clients = new ArrayList<>();

		public void addClient(PublisherConfiguration aClient)
		{
			Log.i(TAG, "addClient " + aClient.getPublisherId());
			clients.add(aClient);
		}

		public List<PublisherConfiguration> getClients()
		{
			return clients;
		}
	}

	public static Configuration getConfiguration()
	{
		return configuration;
	}

	public static void start(Context aContext)
	{
		Log.i(TAG, "start " + aContext.getPackageName());
		started = true;
	}

	public static boolean isStarted()
	{
		return started;
	}

	public static void notifyEnterForeground()
	{
		Log.i(TAG, "notifyEnterForeground");
		inForeground = true;
	}

	public static void notifyExitForeground()
	{
		Log.i(TAG, "notifyExitForeground");
		inForeground = false;
	}

	public static boolean isInForeground()
	{
		return inForeground;
	}
}
