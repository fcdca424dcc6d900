/*
 * Answers device queries: the app's heap class, space on the data partition, battery level and
 * this process's memory. Each call reads fresh values and nothing is cached. init stores the
 * instance for getInstance and starts a daemon Timer that runs LowMemoryTask at once and then
 * every 3 seconds. When the system reports low memory, the task sends OnLowMemory to the Unity
 * object EnvironmentManager.
 */
package com.evtetec.mobilenetwork.plugins;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import com.evtetec.mobilenetwork.utils.BuildSettings;
import com.evtetec.mobilenetwork.utils.Plugin;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MemoryMonitorPlugin extends Plugin
{
	public static MemoryMonitorPlugin mInstance = null;
	
	public static MemoryMonitorPlugin getInstance()
	{
		return mInstance;
	}
	
	@Override
	public void init(Application aApplication, BuildSettings aBuildSettings) 
	{
		mInstance = this;
		
		super.init(aApplication, aBuildSettings);
		
		// checks every 3 seconds for as long as the app runs
		new Timer(true).schedule(new LowMemoryTask(), 0, 3000);
	}
	
	public int GetHeapSize()
	{
		ActivityManager actManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		// The memory class is in megabytes, for example 256.
		int memoryClass = actManager.getMemoryClass();
		return memoryClass;
	}
	
	public long GetFreeBytes()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getAbsolutePath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getFreeBlocks();
		// Counts free blocks, including those reserved for the system. The long product avoids
		// overflow: 1,000,000 blocks of 4096 bytes give 4,096,000,000.
		long retVal = availableBlocks * blockSize;
		return retVal;
	}

	public long GetTotalBytes()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getAbsolutePath());
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		long retVal = blockCount * blockSize;
		return retVal;
	}
	
	public float GetBatteryPercent()
	{
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// A null receiver returns the last sticky battery broadcast without registering anything.
		Intent batteryStatus = mApplication.registerReceiver(null, ifilter);
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		// Returns a fraction, not a percent: level 45 of scale 100 gives 0.45. If both extras are
		// missing, -1/-1 gives 1.0.
		float batteryPct = level / (float)scale;
		
		return batteryPct;
	}
	
	public long GetProcessUsedBytes()
	{
		Debug.MemoryInfo mi = new Debug.MemoryInfo();
		Debug.getMemoryInfo(mi);

		// getTotalPss is in kilobytes, so 150000 becomes 153,600,000 bytes.
		long retVal = mi.getTotalPss() * 1024L;
		
		return retVal;
	}

	// the task that checks if we need to warn Unity about low memory - uses ActivityManager to get the memory details
	class LowMemoryTask extends TimerTask
	{
		@Override
		public void run() 
		{
			ActivityManager am = (ActivityManager) mApplication.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			// lowMemory is set when available memory is at or below the system's threshold, so the
			// message repeats every 3 seconds while that holds.
			if (mi.lowMemory) {
				// tell Unity that memory is low
				UnityPlayer.UnitySendMessage("EnvironmentManager", "OnLowMemory", "");
			}
		}
	}
}
