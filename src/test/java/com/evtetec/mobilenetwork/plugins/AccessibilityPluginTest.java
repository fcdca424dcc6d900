/*
 * Robolectric tests of AccessibilityPlugin after a full MainActivity launch. They check font
 * scaling, audio state and screen sizes on a fixed 360 by 640 dp screen. They also check the two
 * ways Speak delivers text: as an accessibility announcement when a screen reader is on, or
 * through text-to-speech once the engine is ready.
 */
package com.evtetec.mobilenetwork.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.evtetec.mobilenetwork.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityPluginTest
{
	/**
	 * mdpi means one pixel per dp, so the 360 by 640 dp screen is 360 by 640 pixels in the checks
	 * below.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public void fontScaleAudioAndSizes()
	{
		// Set before launch so the activity's configuration carries the 1.3 font scale.
		RuntimeEnvironment.setFontScale(1.3f);
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AccessibilityPlugin plugin = AccessibilityPlugin.getInstance();

		// 20 times the font scale of 1.3 is 26.
		assertEquals(26f, plugin.GetAdjustedFontSize(20f), 0.001f);
		shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		assertTrue(plugin.IsOtherAudioPlaying());
		assertEquals(360, plugin.GetScreenWidth());
		assertEquals(360, plugin.GetFullScreenWidth());
		assertEquals(640, plugin.GetFullScreenHeight());
		// Both heights are 640, so the 24-pixel status bar checked next is not subtracted from
		// GetScreenHeight in this setup.
		assertEquals(640, plugin.GetScreenHeight());
		assertEquals(24, plugin.GetStatusBarHeight());
	}

	@Test
	public void speakAnnouncesWhenAScreenReaderRuns()
	{
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A TalkBack entry in the enabled-services setting, plus an enabled AccessibilityManager,
		// counts as a running screen reader.
		Settings.Secure.putString(activity.getContentResolver(), "enabled_accessibility_services", "com.google.android.marvin.talkback/.TalkBackService");
		AccessibilityManager manager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
		shadowOf(manager).setEnabled(true);

		// With a screen reader running, the announcement event can be checked at once, with no
		// text-to-speech step.
		AccessibilityPlugin.getInstance().Speak("Level two", 0.5f);

		// get(0) relies on this being the first event the manager sent in the test.
		AccessibilityEvent event = shadowOf(manager).getSentAccessibilityEvents().get(0);
		assertEquals(AccessibilityEvent.TYPE_ANNOUNCEMENT, event.getEventType());
		assertEquals("Level two", event.getText().get(0).toString());
	}

	@Test
	public void speakUsesTextToSpeechOnceItIsReady() throws InterruptedException
	{
		Robolectric.buildActivity(MainActivity.class).setup();

		// No screen reader is enabled here, so the text waits for the text-to-speech engine.
		AccessibilityPlugin.getInstance().Speak("Hello", 0.5f);
		TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Plays the engine reporting ready; the listener then hands the pending text to speech.
		shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		// onInit speaks the pending text on a thread of its own
		for (int i = 0; i < 100 && shadowOf(speech).getLastSpokenText() == null; i++)
			Thread.sleep(50);
		assertEquals("Hello", shadowOf(speech).getLastSpokenText());
		// the caller's 0.5 is the engine's normal rate, 100 in its parameters
		assertEquals(100, ((Bundle) ReflectionHelpers.getField(speech, "mParams")).getInt("rate"));
	}
}
