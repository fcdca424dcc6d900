// Stand-in for Unity's player (the engine is not rebuilt): it holds the activity that Unity runs
// in and logs each message sent to Unity's scripts under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String aObject, String aMethod, String aMessage)
	{
		Log.i("Unity", aObject + "." + aMethod + "(" + aMessage + ")");
	}
}
