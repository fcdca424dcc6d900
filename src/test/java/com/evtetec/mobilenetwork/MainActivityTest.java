/*
 * Robolectric tests that launching MainActivity starts all three plug-ins. They also check that
 * the comScore plug-in takes its publisher settings from the launch and follows the activity's
 * pause and resume.
 */
package com.evtetec.mobilenetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.evtetec.mobilenetwork.plugins.AccessibilityPlugin;
import com.evtetec.mobilenetwork.plugins.MemoryMonitorPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void launchStartsThePlugins()
	{
		// Cleared first, so the non-null checks below show that this launch created the
		// singletons, not an earlier test in the run.
		AccessibilityPlugin.mInstance = null;
		MemoryMonitorPlugin.mInstance = null;

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(activity, UnityPlayer.currentActivity);
		assertNotNull(AccessibilityPlugin.getInstance());
		assertNotNull(MemoryMonitorPlugin.getInstance());
		assertTrue(Analytics.isStarted());
	}

	@Test
	public void analyticsGetsTheManifestSettingsAndFollowsPauseAndResume()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

		List<PublisherConfiguration> clients = Analytics.getConfiguration().getClients();
		// Analytics keeps its clients in a static list that earlier launches in the run may have
		// added to, so the newest entry is the one checked.
		PublisherConfiguration client = clients.get(clients.size() - 1);
		assertEquals("1000001", client.getPublisherId());
		assertEquals("sample-publisher-secret", client.getPublisherSecret());

		// setup() has already driven onResume, so the foreground flag is set before the pause.
		assertTrue(Analytics.isInForeground());
		controller.pause();
		assertFalse(Analytics.isInForeground());
		controller.resume();
		assertTrue(Analytics.isInForeground());
	}
}
