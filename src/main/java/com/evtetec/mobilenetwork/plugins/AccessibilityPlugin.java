/*
 * Answers accessibility and display questions for its callers: font scaling, whether music is
 * playing, screen and status-bar sizes, and spoken text. init stores the instance in the static
 * mInstance so getInstance can return it, and every query uses mActivity from the Plugin base.
 * Speak sends an announcement event when a screen reader is active. Otherwise it uses a
 * TextToSpeech engine that the first call creates. onInit later marks the engine ready on a new
 * thread and replays the stored text and rate through Speak. Other calls made while the engine is
 * still starting are dropped.
 */
package com.evtetec.mobilenetwork.plugins;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.evtetec.mobilenetwork.utils.BuildSettings;
import com.evtetec.mobilenetwork.utils.Plugin;
import com.evtetec.nativeaccessibility.NativeAccessibility;

import java.util.Locale;

public class AccessibilityPlugin extends Plugin implements TextToSpeech.OnInitListener
{
	/**
	 * Holds null until init runs.
	 */
	public static AccessibilityPlugin mInstance = null;

	private TextToSpeech mSpeakApi = null;
	/**
	 * Volatile because the thread started in onInit writes it while Speak reads it on the caller's
	 * thread.
	 */
	private volatile boolean mApiReady = false;
	/**
	 * Holds the text and rate of the call that created the engine, so onInit can replay them.
	 */
	private String mPendingText = null;
	private float mPendingRate = 0.5f;
	

	public static AccessibilityPlugin getInstance()
	{
		return mInstance;
	}

	@Override
	public void init(Application aApplication, BuildSettings aBuildSettings) 
	{
		mInstance = this;
		
		super.init(aApplication, aBuildSettings);
	}

	public float GetAdjustedFontSize(float aUnadjustedFontSize)
	{
		// Scales by the user's font-size setting, so 16 with a fontScale of 1.3 returns 20.8.
		return aUnadjustedFontSize * mActivity.getResources().getConfiguration().fontScale;
	}
	
	public boolean IsOtherAudioPlaying()
	{
		AudioManager am = (AudioManager)mActivity.getSystemService(Context.AUDIO_SERVICE);
		// Reports any active music stream, including one from another app.
		return am.isMusicActive();
	}
	
	public  void Speak(String aText, float aRate)
	{
		AccessibilityManager accessibilityManager = (AccessibilityManager) mActivity.getSystemService(Context.ACCESSIBILITY_SERVICE);

		// a screen reader is active: announce through the accessibility service
		if(NativeAccessibility.GetAccessibilityLevel() > 0 && accessibilityManager.isEnabled())
		{
			AccessibilityEvent evt = AccessibilityEvent.obtain();
			evt.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
			evt.setClassName(getClass().getName());
			evt.setPackageName(mActivity.getPackageName());
			evt.getText().add(aText);
			accessibilityManager.sendAccessibilityEvent(evt);
		}
		else
		{
			// Only the first call, with nothing pending, builds the engine; passing this makes
			// onInit its callback.
			if (null == mSpeakApi && mPendingText == null)
			{
				// keep the request until the TTS engine has initialised
				mPendingText = aText;
				mPendingRate = aRate;
				mSpeakApi = new TextToSpeech(mActivity, this);
			}
				
			else if (mApiReady)
			{
				// The caller's rate is doubled, so 0.5 becomes 1.0, the engine's normal rate.
				// A pending request keeps the caller's rate until it is spoken here.
				aRate *= 2.0f;
				mSpeakApi.setSpeechRate(aRate);
				// QUEUE_FLUSH cuts off whatever the engine is still saying.
				mSpeakApi.speak(aText, TextToSpeech.QUEUE_FLUSH, null);
			}
		}
	}
	
	public int GetScreenWidth()
	{
		mLogger.logInfo("GetScreenWidth");
		
		// getSize may leave out system bars, while the GetFullScreen methods use getRealMetrics
		// for the whole panel.
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		return size.x;
	}

	public int GetFullScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		return metrics.widthPixels;
	}
	
	public int GetScreenHeight()
	{
		mLogger.logInfo("GetScreenHeight");
		
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		return size.y;
	}

	public int GetFullScreenHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		return metrics.heightPixels;
	}
	
	public int GetStatusBarHeight()
	{
		// getIdentifier returns 0 when the platform has no resource of that name, which leads to
		// the fallback of 0.
		int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
			return mActivity.getResources().getDimensionPixelSize(resourceId);
		return 0;
	}

	//TTS
	@Override
	public void onInit(final int aStatus) 
	{
        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
		Thread thread = new Thread(new Runnable(){
		    @Override
		    public void run(){
		    	// Any status other than ERROR counts as ready.
		    	if (aStatus != TextToSpeech.ERROR) 
			    {
	            	mApiReady = true;
	            	mSpeakApi.setLanguage(Locale.US);
	            	// With mApiReady now set, Speak reaches the speaking branch unless a screen
	            	// reader has been turned on since.
	            	Speak(mPendingText, mPendingRate);
			    }
		    }
		  });

		  thread.start();
    }
}
