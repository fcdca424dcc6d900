/*
 * Robolectric tests of SystemBars. On a device without a menu key, Start hides the bars, tells
 * Unity when they come back and when they go away, and hides them again three seconds after they
 * were shown. On a device with a menu key, the bars are left alone.
 */
package com.evtetec.systembars;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import com.evtetec.mobilenetwork.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewConfiguration;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SystemBarsTest
{
	@Test
	public void barsHideReportToUnityAndHideAgainAfterThreeSeconds()
	{
		// Without this call the shadow reports a permanent menu key, the case the second test
		// relies on.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View decor = activity.getWindow().getDecorView();

		SystemBars.Start();
		assertEquals(3846, decor.getSystemUiVisibility());

		// Clears the flags and reports the change, as when the user swipes the bars in.
		decor.setSystemUiVisibility(0);
		decor.dispatchSystemUiVisibilityChanged(0);
		Resources resources = activity.getResources();
		int navBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
		// The message carries the navigation bar height in pixels, read from the platform
		// dimension.
		assertEquals("NativeAndroidSystemBars.NavigationBarShown(" + navBarHeight + ")", ShadowLog.getLogsForTag("Unity").get(0).msg);

		// Two seconds on, the bars are still shown; the third second brings the re-hide.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(0, decor.getSystemUiVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(3846, decor.getSystemUiVisibility());

		// Reporting the hidden flags back produces the second message to Unity.
		decor.dispatchSystemUiVisibilityChanged(3846);
		assertEquals("NativeAndroidSystemBars.NavigationBarHidden()", ShadowLog.getLogsForTag("Unity").get(1).msg);
	}

	@Test
	public void deviceWithMenuKeyKeepsItsBars()
	{
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		SystemBars.Start();

		// With the shadow's default menu key present, Start sets no flags.
		assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility());
	}
}
