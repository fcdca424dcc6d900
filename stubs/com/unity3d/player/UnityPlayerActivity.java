// Stand-in for Unity's player activity (the engine is not rebuilt): it makes itself the activity
// that Unity runs in.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle aSavedInstanceState)
	{
		super.onCreate(aSavedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
