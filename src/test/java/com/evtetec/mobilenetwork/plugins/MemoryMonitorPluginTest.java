/*
 * Robolectric tests of MemoryMonitorPlugin. They compare its heap, battery and storage figures
 * against shadowed system values. They also check that its low-memory task sends Unity a message
 * once the system reports low memory.
 */
package com.evtetec.mobilenetwork.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;

import com.evtetec.mobilenetwork.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MemoryMonitorPluginTest
{
	@Test
	public void memoryStorageAndBatteryFigures()
	{
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The memory class is in megabytes; GetHeapSize returns it unchanged.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);
		// A level of 45 on a scale of 100; the plug-in reports the fraction 0.45, not a
		// percentage.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
		// 1,000,000 blocks of 4096 bytes: more than an int holds
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 600000, 500000);
		MemoryMonitorPlugin plugin = MemoryMonitorPlugin.getInstance();

		assertEquals(256, plugin.GetHeapSize());
		assertEquals(0.45f, plugin.GetBatteryPercent(), 0.0001f);
		// 600,000 free blocks of 4096 bytes is 2,457,600,000 bytes, above Integer.MAX_VALUE, so
		// the result only matches if it is worked out in long.
		assertEquals(600000L * ShadowStatFs.BLOCK_SIZE, plugin.GetFreeBytes());
		// 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes.
		assertEquals(1000000L * ShadowStatFs.BLOCK_SIZE, plugin.GetTotalBytes());
	}

	@Test
	public void lowMemoryIsReportedToUnityByTheScheduledTask() throws InterruptedException
	{
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivityManager activityManager = shadowOf((ActivityManager) activity.getApplication().getSystemService(Context.ACTIVITY_SERVICE));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();

		// LowMemoryTask is an inner class, so it is built on the singleton. It is run once by hand
		// with the default memory info, which is not low, so nothing reaches Unity.
		MemoryMonitorPlugin.getInstance().new LowMemoryTask().run();
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());

		memory.lowMemory = true;
		activityManager.setMemoryInfo(memory);
		try
		{
			// From here the plug-in's own scheduled task, started at launch, should see low
			// memory; the loop waits up to about five seconds for its message.
			for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Unity").isEmpty(); i++)
				Thread.sleep(50);
			// get(0) is the first message, from whichever run of the task saw low memory first.
			assertEquals("EnvironmentManager.OnLowMemory()", ShadowLog.getLogsForTag("Unity").get(0).msg);
		}
		finally
		{
			// the task goes on after this test
			activityManager.setMemoryInfo(new ActivityManager.MemoryInfo());
		}
	}
}
