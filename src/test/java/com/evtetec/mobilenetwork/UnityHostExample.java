/*
 * Runs the whole app under Robolectric as a demonstration rather than a check. It fakes the device
 * readings the plug-ins query and launches MainActivity. It then calls each plug-in entry point
 * the way Unity's scripts would, printing every result to standard output. At the end it prints
 * the messages logged under the "Unity" tag, which are the callbacks the plug-ins sent back.
 * Nothing is asserted, so the run fails only if a call throws.
 */
package com.evtetec.mobilenetwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.evtetec.mobilenetwork.plugins.AccessibilityPlugin;
import com.evtetec.mobilenetwork.plugins.AndroidKeyStore;
import com.evtetec.mobilenetwork.plugins.BouncyCastleKeyStore;
import com.evtetec.mobilenetwork.plugins.MemoryMonitorPlugin;
import com.evtetec.nativeaccessibility.NativeAccessibility;
import com.evtetec.systembars.SystemBars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowViewConfiguration;

import java.security.Security;

import platform.keystore.AndroidKeyStoreProvider;

/**
 * Does Unity's part: starts the launcher activity, then calls each plug-in once as Unity's scripts
 * would and prints what comes back and what was sent to Unity. Run: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run() throws InterruptedException
	{
		// what a device would give: no menu key, a battery reading, storage stats, its keystore
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		// Registered before launch so the key store calls below find an "AndroidKeyStore"
		// provider, as on a device.
		Security.addProvider(new AndroidKeyStoreProvider());
		// setup() drives create, start and resume, so every plug-in has run init before the next
		// line.
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Sticky, so the battery state stays available to any later query: a level of 80 on a
		// scale of 100.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		// Data directory figures in blocks of ShadowStatFs's block size: 2,000,000 in total,
		// 900,000 free and 800,000 available.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 900000, 800000);

		PublisherConfiguration client = Analytics.getConfiguration().getClients().get(0);
		print("comScore started", Analytics.isStarted() + ", publisher " + client.getPublisherId() + ", in foreground " + Analytics.isInForeground());

		print("GetAccessibilityLevel", NativeAccessibility.GetAccessibilityLevel());
		print("IsSwitchControlEnabled", NativeAccessibility.IsSwitchControlEnabled());
		print("IsVoiceOverEnabled", NativeAccessibility.IsVoiceOverEnabled());
		NativeAccessibility.RenderText(1, 10, 10, 200, 40, "Score 120");
		NativeAccessibility.RenderButton(2, 10, 60, 200, 80, "Play");
		NativeAccessibility.UpdateView(2, 10, 70, 200, 80, "Play now");
		NativeAccessibility.SelectElement(2);
		// Rendered elements are views in the activity's content frame, found by the tag
		// "AccessibilityButton_" plus their id.
		ViewGroup content = activity.findViewById(android.R.id.content);
		View button = content.findViewWithTag("AccessibilityButton_2");
		// After UpdateView the description should read "Play now", and SelectElement(2) should
		// have given the button focus.
		print("RenderButton", button.getContentDescription() + ", focused " + button.isFocused());
		// The click sends ButtonClicked(2) to Unity, which appears in the log dump at the end.
		button.performClick();
		NativeAccessibility.RemoveView(1);
		NativeAccessibility.ClearAllElements();
		// Prints 0 once ClearAllElements has removed the button.
		print("elements left", content.findViewWithTag("AccessibilityButton_2") == null ? 0 : 1);

		SystemBars.Start();
		SystemBars.HideSystemUi();
		// The flags that HideSystemUi left on the window's decor view, printed as a raw int.
		print("system UI visibility", activity.getWindow().getDecorView().getSystemUiVisibility());
		// the user swipes the bars in
		activity.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);

		AccessibilityPlugin accessibility = AccessibilityPlugin.getInstance();
		// Scales 20 by the system font scale; AccessibilityPluginTest gets 26 for a scale of 1.3.
		print("GetAdjustedFontSize(20)", accessibility.GetAdjustedFontSize(20));
		print("IsOtherAudioPlaying", accessibility.IsOtherAudioPlaying());
		print("GetScreenWidth x GetScreenHeight", accessibility.GetScreenWidth() + " x " + accessibility.GetScreenHeight());
		print("GetFullScreenWidth x GetFullScreenHeight", accessibility.GetFullScreenWidth() + " x " + accessibility.GetFullScreenHeight());
		print("GetStatusBarHeight", accessibility.GetStatusBarHeight());
		// Text-to-speech is not ready yet, so the text waits until the engine's init listener is
		// called below.
		accessibility.Speak("Welcome", 0.5f);
		// the text-to-speech engine reports ready; the pending text is spoken on a thread of its own
		TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Calling the stored listener with SUCCESS plays the part of the engine reporting ready.
		shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Polls at most 100 times, 50 ms apart (about five seconds), because the text is spoken on
		// another thread; if nothing is spoken in time, the print shows null.
		for (int i = 0; i < 100 && shadowOf(speech).getLastSpokenText() == null; i++)
			Thread.sleep(50);
		print("Speak", shadowOf(speech).getLastSpokenText());

		MemoryMonitorPlugin memory = MemoryMonitorPlugin.getInstance();
		print("GetHeapSize", memory.GetHeapSize());
		print("GetFreeBytes", memory.GetFreeBytes());
		print("GetTotalBytes", memory.GetTotalBytes());
		print("GetBatteryPercent", memory.GetBatteryPercent());
		print("GetProcessUsedBytes", memory.GetProcessUsedBytes());

		// Generate comes first because Encrypt and Decrypt use the key it creates or loads.
		print("AndroidKeyStore.Generate", AndroidKeyStore.Generate(activity));
		String secret = AndroidKeyStore.Encrypt("coins=120");
		// trim() keeps any surrounding whitespace of the cipher text out of the printout; Decrypt
		// still gets the untrimmed text.
		print("AndroidKeyStore.Encrypt", secret.trim());
		print("AndroidKeyStore.Decrypt", AndroidKeyStore.Decrypt(secret));
		print("AndroidKeyStore.Exists", AndroidKeyStore.Exists(activity));
		print("BouncyCastleKeyStore.Generate", BouncyCastleKeyStore.Generate(activity));
		secret = BouncyCastleKeyStore.Encrypt("coins=120");
		print("BouncyCastleKeyStore.Encrypt", secret);
		print("BouncyCastleKeyStore.Decrypt", BouncyCastleKeyStore.Decrypt(secret));
		print("BouncyCastleKeyStore.Exists", BouncyCastleKeyStore.Exists(activity));

		// The UnityPlayer class used here logs every UnitySendMessage under this tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			print("sent to Unity", item.msg);
	}

	private static void print(String aWhat, Object aResult)
	{
		System.out.println(aWhat + ": " + aResult);
	}
}
