/*
 * Robolectric tests of NativeAccessibility's static calls after a MainActivity launch. They check
 * how the accessibility level follows the enabled-services setting. They also check how rendered
 * elements become tagged views in the content frame that can be clicked, updated, focused, removed
 * and cleared.
 */
package com.evtetec.nativeaccessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.mobilenetwork.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeAccessibilityTest
{
	private Activity mActivity;
	private ViewGroup mContent;

	@Before
	public void launch()
	{
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		mContent = mActivity.findViewById(android.R.id.content);
	}

	/**
	 * Writes the colon-separated list of enabled accessibility services that the level is read
	 * from.
	 */
	private void enableServices(String aServices)
	{
		Settings.Secure.putString(mActivity.getContentResolver(), "enabled_accessibility_services", aServices);
	}

	@Test
	public void levelFollowsTheEnabledServicesInOrder()
	{
		// With no services enabled, the level is 0.
		assertEquals(0, NativeAccessibility.GetAccessibilityLevel());

		enableServices("com.google.android.marvin.talkback/.TalkBackService");
		assertEquals(10, NativeAccessibility.GetAccessibilityLevel());
		assertTrue(NativeAccessibility.IsVoiceOverEnabled());
		assertFalse(NativeAccessibility.IsSwitchControlEnabled());

		enableServices("com.example/.SwitchControlService:com.google.android.marvin.talkback/.TalkBackService");
		// Adding a switch service ahead of TalkBack lowers the level from 10 to 2, so the level is
		// not simply the highest value among the services found.
		assertEquals(2, NativeAccessibility.GetAccessibilityLevel());
		assertTrue(NativeAccessibility.IsSwitchControlEnabled());

		enableServices("com.google.android.marvin.talkback/.TalkBackService:com.google.android.accessibility.switchaccess/.SwitchAccessService");
		// A different switch service, listed after TalkBack, gives 1 rather than 2.
		assertEquals(1, NativeAccessibility.GetAccessibilityLevel());
	}

	@Test
	public void renderedButtonSendsItsIdToUnityWhenClicked()
	{
		// Position, width and height follow the id; the 100 here comes back as the layout width.
		NativeAccessibility.RenderButton(7, 10, 20, 100, 50, "Play");

		// Every element's view carries the tag "AccessibilityButton_" plus its id, text elements
		// included.
		View button = mContent.findViewWithTag("AccessibilityButton_7");
		assertEquals("Play", button.getContentDescription());
		assertEquals(100, button.getLayoutParams().width);
		button.performClick();

		// The click reaches Unity as a message that the UnityPlayer class used here logs under the
		// "Unity" tag.
		assertEquals("AccessibilityManager.ButtonClicked(7)", ShadowLog.getLogsForTag("Unity").get(0).msg);
	}

	@Test
	public void elementsAreUpdatedSelectedRemovedAndCleared()
	{
		NativeAccessibility.RenderText(1, 0, 0, 10, 10, "Score");
		NativeAccessibility.RenderButton(2, 0, 0, 10, 10, "Back");
		// With a width of zero, no view is made for this element.
		NativeAccessibility.RenderText(3, 0, 0, 0, 10, "Empty");
		assertNull(mContent.findViewWithTag("AccessibilityButton_3"));

		NativeAccessibility.UpdateView(1, 5, 6, 30, 40, "High score");
		View text = mContent.findViewWithTag("AccessibilityButton_1");
		// UpdateView moves the view as well as resizing and relabelling it.
		assertEquals(5f, text.getX(), 0f);
		assertEquals(40, text.getLayoutParams().height);
		assertEquals("High score", text.getContentDescription());

		NativeAccessibility.SelectElement(2);
		assertTrue(mContent.findViewWithTag("AccessibilityButton_2").isFocused());

		NativeAccessibility.RemoveView(1);
		assertNull(mContent.findViewWithTag("AccessibilityButton_1"));

		// ClearAllElements removes every remaining element, here the button with id 2.
		NativeAccessibility.ClearAllElements();
		assertNull(mContent.findViewWithTag("AccessibilityButton_2"));
	}
}
