/*
 * Starts comScore analytics when the plugin initialises. The publisher id and secret are read from
 * build settings and registered as a client before Analytics.start. Later, pause and resume events
 * report leaving and entering the foreground.
 */
package com.evtetec.mobilenetwork.plugins;

import android.app.Application;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.evtetec.mobilenetwork.utils.BuildSettings;
import com.evtetec.mobilenetwork.utils.Plugin;

public class ComScorePlugin extends Plugin
{
	private final String BUILD_SETTING_APP_NAME = "mobilenetwork.comScore.appName";
	private final String BUILD_SETTING_CUSTOMER_C2 = "mobilenetwork.comScore.customerC2";
	private final String BUILD_SETTING_PUBLISHER_SECRET = "mobilenetwork.comScore.publisherSecret";
	
	@Override
	public void init(Application aApplication, BuildSettings aBuildSettings) 
	{
		super.init(aApplication, aBuildSettings);
		
		PublisherConfiguration publisherConfiguration = new PublisherConfiguration.Builder()
	    .publisherId(aBuildSettings.getString(BUILD_SETTING_CUSTOMER_C2))
	    .publisherSecret(aBuildSettings.getString(BUILD_SETTING_PUBLISHER_SECRET))
	    .build();
		
		Analytics.getConfiguration().addClient(publisherConfiguration);
        		
		Analytics.start(aApplication);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Paired with notifyEnterForeground in onResume, so the library sees each switch between
		// foreground and background.
		Analytics.notifyExitForeground();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Analytics.notifyEnterForeground();
	}
}
