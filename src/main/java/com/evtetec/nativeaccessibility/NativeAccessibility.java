package com.evtetec.nativeaccessibility;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

/**
 * The NativeAccessibility class presents a set of methods to be called from Unity.
 * It allows to relay on your custom native accessibility elements to Unity.
 */
public class NativeAccessibility
{
	/**
	 * Get the native accessibility state
	 * 0 :	Nothing
	 * 1 :	Switch Acess
	 * 2 :	Switch Control
	 * 10 :	TalkBack
	 */
	public static int GetAccessibilityLevel()
	{
		// Checks run in this order and the first match wins, so a device with both Switch Access
		// and TalkBack enabled reports 1, not 10.
		if (IsEnabled("enabled_accessibility_services", "SwitchAccessService"))
			return 1;
		if (IsEnabled("enabled_accessibility_services", "SwitchControlService"))
			return 2;
		if (IsEnabled("enabled_accessibility_services", "TalkBackService"))
			return 10;
		return 0;
	}

	public static boolean IsSwitchControlEnabled()
	{
		boolean lRet = IsEnabled("enabled_accessibility_services", "SwitchAccessService");
		if (!lRet)
			lRet = IsEnabled("enabled_accessibility_services", "SwitchControlService");

		return lRet;
	}

	public static boolean IsVoiceOverEnabled()
	{
		return IsEnabled("enabled_accessibility_services", "TalkBackService");
	}

	/**
	 * Removes "important for accessibility" from the content view, its parent
	 * and the children not tagged as accessibility elements.
	 */
	private static void FixParents() {
		ViewGroup mainView = (ViewGroup) UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
		// Avoid main parent to be interactive
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mainView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
		mainView.setFocusable(false);
		// A non-breaking space gives the container a description that is not empty yet has nothing
		// to read out.
		mainView.setContentDescription("\u00A0");
		// Try to stop Unity's view being too accessible
		View testRoot = (View) mainView.getParent();
		if (testRoot != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				testRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
			testRoot.setFocusable(false);
			testRoot.setContentDescription("\u00A0");
		}
		// Disable sub views that are not already accessible (reforced)
		for (int c = 0; c < mainView.getChildCount(); c++) {
			View childView = mainView.getChildAt(c);
			// Views tagged with the "Accessibility" prefix are exempt, so elements rendered
			// earlier stay reachable.
			if ((childView.getTag() == null) || (!childView.getTag().toString().startsWith("Accessibility"))) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					childView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
				childView.setFocusable(false);
				childView.setContentDescription("\u00A0");
			}
			if (childView instanceof ViewGroup) {
				ViewGroup childViewGroup = (ViewGroup) childView;
				for (int c2 = 0; c2 < childViewGroup.getChildCount(); c2++) {
					View childView2 = childViewGroup.getChildAt(c2);
					if ((childView2.getTag() == null) || (!childView2.getTag().toString().startsWith("Accessibility"))) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							childView2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
						}
						childView2.setFocusable(false);
						childView2.setContentDescription("\u00A0");
					}
				}
			}
		}
	}

	/**
	 * Render a custom accessibility text from within the 3D menu.
	 *
	 * @param aId  > Elements ID (you must keep track of){@link Integer}.
	 * @param aX  > position inside the target view{@link Integer}.
	 * @param aY  > position inside the target view{@link Integer}.
	 * @param aWidth  > Width that should have the element{@link Integer}.
	 * @param aHeight  > Height{@link Integer}.
	 * @param aLabel  > Label{@link String}.
	 */
	public static void RenderText(final int aId, final int aX, final int aY, final int aWidth, final int aHeight, final String aLabel)
	{
		// A non-positive size makes this a no-op. Any existing element with the same id is kept.
		if ((aWidth > 0) && (aHeight > 0)) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					FixParents();
					ViewGroup mainView = (ViewGroup) UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
					// Called on the UI thread, so the old view with this id is removed at once,
					// before the new one is added. This keeps each tag unique for findViewWithTag.
					RemoveView(aId);
					TextView lNewText = new TextView(UnityPlayer.currentActivity);
					lNewText.setContentDescription(aLabel);
					lNewText.setX(aX);
					lNewText.setY(aY);
					// A fully transparent colour hides the text while the content description
					// stays readable.
					lNewText.setTextColor(Color.parseColor("#00000000"));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						lNewText.setAccessibilityDelegate(new View.AccessibilityDelegate() {
							public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
								super.onInitializeAccessibilityNodeInfo(host, info);
								info.setEnabled(host.isEnabled());
								// With a blank class name, accessibility services get no widget
								// type to announce alongside the label.
								info.setClassName(" ");
							}
						});
					}
					// Text and buttons share the "AccessibilityButton_" tag prefix, so RemoveView,
					// UpdateView and SelectElement handle both kinds.
					lNewText.setTag("AccessibilityButton_" + aId);
					lNewText.setLayoutParams(new ViewGroup.LayoutParams(aWidth, aHeight));
					mainView.addView(lNewText);
				}
			});
		}
	}

	/**
	 * Render a custom accessibility button from within the 3D menu.
	 *
	 * @param aId  > Elements ID (you must keep track of){@link Integer}.
	 * @param aX  > position inside the target view{@link Integer}.
	 * @param aY  > position inside the target view{@link Integer}.
	 * @param aWidth  > Width that should have the element{@link Integer}.
	 * @param aHeight  > Height{@link Integer}.
	 * @param aLabel  > Label{@link String}.
	 */
    public static void RenderButton(final int aId, final int aX, final int aY, final int aWidth, final int aHeight, final String aLabel)
    {
		if ((aWidth > 0) && (aHeight > 0)) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					FixParents();
					ViewGroup mainView = (ViewGroup) UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);

					RemoveView(aId);

					Button lNewButton = new Button(UnityPlayer.currentActivity);
					// Alpha 0 makes the button invisible over the Unity view, while it stays
					// clickable and accessible.
					lNewButton.setBackgroundColor(Color.argb(0, 255, 0, 0));
					lNewButton.setTextColor(Color.TRANSPARENT);
					lNewButton.setContentDescription(aLabel);
					lNewButton.setX(aX);
					lNewButton.setY(aY);
					lNewButton.setTag("AccessibilityButton_" + aId);
					// Forward clicks to the Unity AccessibilityManager
					lNewButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View aView) {
							// The id arrives in Unity as a decimal string, for example 7 becomes
							// "7".
							UnityPlayer.UnitySendMessage("AccessibilityManager", "ButtonClicked", "" + aId);
						}
					});
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						lNewButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
						    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
							super.onInitializeAccessibilityNodeInfo(host, info);
							info.setEnabled(host.isEnabled());
							info.setClassName(" ");
						    }
						});
					}

					ViewGroup.LayoutParams lMainParams = new ViewGroup.LayoutParams(aWidth, aHeight);
					lNewButton.setLayoutParams(lMainParams);
					mainView.addView(lNewButton);
				}
			});
		}
    }

	/**
	 * Remove a rendered accessibility element from the view.
	 *
	 * @param aId  > Elements ID (where to find the element to remove).{@link Integer}.
	 */
	public static void RemoveView(final int aId) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				ViewGroup mainView = (ViewGroup) UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
				// findViewWithTag searches the whole subtree, whereas ClearAllElements and
				// SelectElement only look at direct children.
				View mainButton = mainView.findViewWithTag("AccessibilityButton_" + aId);
				if (mainButton != null) {
					mainView.removeView(mainButton);
				}
			}
		});
	}

	/**
	 * Remove all child views whose tag contains "Accessibility".
	 */
	public static void ClearAllElements() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				ViewGroup mainView = (ViewGroup) UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
				ArrayList<View> removedList = new ArrayList<View>();
				for (int c = 0; c < mainView.getChildCount(); c++) {
					View lView = mainView.getChildAt(c);
					// This cast requires every child tag to be a String. Any other tag type throws
					// here.
					String lTag = (String) lView.getTag();
					if (lTag != null) {
						if (lTag.contains("Accessibility")) {
							removedList.add(lView);
						}
					}
				}
				// Matches are collected first and removed afterwards. Removing inside the index
				// loop would shift the children and skip the one after each removal.
				for (int r = 0; r < removedList.size(); r++) mainView.removeView(removedList.get(r));
			}
		});
	}

	public static void SelectElement(final int aId) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				ViewGroup mainView = (ViewGroup) UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
				// Force focus on the accessibility element with the given id
				for (int c = 0; c < mainView.getChildCount(); c++) {
					View lView = mainView.getChildAt(c);
					String lTag = (String) lView.getTag();
					if (lTag != null) {
						if (lTag.contains("Accessibility")) {
							// Every direct child whose tag contains "Accessibility" must end in
							// "_" plus an integer, for example "AccessibilityButton_7" gives 7.
							// Otherwise Integer.valueOf throws and the loop stops.
							String lValue = lTag.substring(lTag.lastIndexOf("_") + 1);
							int lItemId = Integer.valueOf(lValue);
							if (lItemId == aId) {

								lView.setFocusableInTouchMode(true);
								lView.setFocusable(true);
								lView.requestFocus();
								lView.requestFocusFromTouch();

								final AccessibilityManager lManager = (AccessibilityManager) mainView.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
								// The hand-built event is only sent while an accessibility service
								// is active. The typed events below are sent either way.
								if ((lManager != null) && (lManager.isEnabled())) {
									AccessibilityEvent event = AccessibilityEvent.obtain();
									lView.onInitializeAccessibilityEvent(event);
									mainView.requestSendAccessibilityEvent(lView, event);
								}

								lView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									// Clearing the parent's accessibility focus first lets the
									// screen reader move to this element. Both event types need
									// API 16.
									mainView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
									lView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
								}

								// Only the first child with a matching id receives focus.
								break;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Update a rendered accessibility element.
	 *
	 * @param aId  > Elements ID (where to find the element to update).{@link Integer}.
	 * @param aX  > position inside the target view{@link Integer}.
	 * @param aY  > position inside the target view{@link Integer}.
	 * @param aWidth  > Width that should have the element{@link Integer}.
	 * @param aHeight  > Height{@link Integer}.
	 * @param aLabel  > Label{@link String}.
	 */
	public static void UpdateView(final int aId, final int aX, final int aY, final int aWidth, final int aHeight, final String aLabel) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				ViewGroup mainView = (ViewGroup) UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);

				View view = mainView.findViewWithTag("AccessibilityButton_" + aId);
				if (view != null) {
					view.setX(aX);
					view.setY(aY);
					// Unlike the render methods, this applies width and height without checking
					// that they are positive.
					ViewGroup.LayoutParams lParams = view.getLayoutParams();
					lParams.width = aWidth;
					lParams.height = aHeight;
					view.setLayoutParams(lParams);
					view.setContentDescription(aLabel);
				}
			}
		});
	}

	private static boolean IsEnabled(String aSetting, String aMatch)
	{
		try {
			Settings.Secure.getInt(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
		} catch (Settings.SettingNotFoundException exception)
		{
		}
		// The global setting value is not used; the service list is always checked
		int accessibilityEnabled = 1;

		boolean lFound = false;
		final TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');

		if (accessibilityEnabled == 1) {
			String settingValue = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), aSetting);
			// If the setting is absent, the result is false.
			if (settingValue != null) {
				splitter.setString(settingValue);
				while (splitter.hasNext()) {
					String accessabilityService = splitter.next();
					Log.i("service_list", accessabilityService);
					// This is a substring match on each colon-separated service name, so any
					// enabled service whose component name contains aMatch counts.
					if (accessabilityService.contains(aMatch)) {
						lFound = true;
					}
				}
			}
		}

		return lFound;
	}
}
