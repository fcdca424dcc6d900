/*
 * Keeps a Unity activity's window in immersive mode, hiding the status and navigation bars on
 * devices without a permanent menu key. Start and HideSystemUi are the entry points for Unity, and
 * both post their work to the UI thread. Only Start reads the navigation bar height and registers
 * the visibility listener. When the bars reappear, that listener sends the height to the Unity
 * object NativeAndroidSystemBars and starts a shared timer that hides the bars again. When the
 * bars hide, it reports that and cancels the timer.
 */
package com.evtetec.systembars;

import android.content.res.Resources;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class SystemBars {

	/**
	 * Delay before the bars are hidden again after they appear; also the timer's full length,
	 * counted in 1000 ms ticks.
	 */
	private static final int HIDE_NAV_BAR_IN_MILLI_SECS = 3000;
	/**
	 * Read once in init and sent to Unity as text on each shown event; stays 0 if the platform
	 * dimension is not found.
	 */
	private static int navBarHeight = 0;
	/**
	 * Created on the first shown event and reused afterwards, so later events restart the same
	 * countdown.
	 */
	private static CountDownTimer hideNavBarTimer;
	
    public static void Start()
    {
    	// Window and view changes must run on the UI thread, so the check and the setup are posted
    	// there.
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
    		public void run() {
    			if(!hasHardwareNavBar())
    				init();
    		}
    	});
    }
    
    public static void HideSystemUi()
    {
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
    		public void run() {
    			if(!hasHardwareNavBar())
    				hideSystemUi();
    		}
    	});
    }
	
    private static void init()
    {
        Log.i("SystemBars", "init");
        navBarHeight = GetNavBarHeight();
        hideSystemUi(); // init with system bars hidden
        registerSystemUiVisibilityChangeListener();
    }
    
    private static void hideSystemUi()
    {
        Log.i("SystemBars", "hideSystemUi");
    	
        Window window = UnityPlayer.currentActivity.getWindow();
        // With the immersive flag, an edge swipe shows the bars and clears these hide flags, which
        // the listener receives as a visibility change.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE); // hides navigation bar
        
        // FLAG_TRANSLUCENT_NAVIGATION exists only from API 19, so older devices get only the
        // visibility flags.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
		{
			window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
    }

    private static void registerSystemUiVisibilityChangeListener()
    {
    	UnityPlayer.currentActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                Log.i("SystemBars", "onSystemUiVisibilityChange");
                
                // navigation bar visible
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                {
                	// inform Unity that the navigation bar was shown
                	String sData = "" + navBarHeight;
                	UnityPlayer.UnitySendMessage("NativeAndroidSystemBars","NavigationBarShown",sData);
                	
        			// hide system UI after waiting for HIDE_NAV_BAR_IN_MILLI_SECS
        			if(hideNavBarTimer == null)
        			{
            			hideNavBarTimer = new CountDownTimer(HIDE_NAV_BAR_IN_MILLI_SECS, 1000) {
            			    public void onTick(long millisUntilFinished) {
            			    	
            			    }

            			    public void onFinish() {
            			    	// hide the system ui (which includes the nav bar)
            			        Log.i("SystemBars", "Finished timer... hideSystemUI");
            			        hideSystemUi();
            			    }
            			};
        			}
        			
        			// Each shown event restarts the 3000 ms countdown, so repeated swipes push
        			// back the hide.
        			hideNavBarTimer.start(); // restart for another HIDE_NAV_BAR_IN_MILLI_SECS
                }
                else
                {
                	// inform Unity that the navigation bar was hidden
                	UnityPlayer.UnitySendMessage("NativeAndroidSystemBars","NavigationBarHidden","");
                	
                	// navigation bar was hidden. cancel timer
                	if(hideNavBarTimer != null)
                		hideNavBarTimer.cancel();
                }
            }
        });
    }
    
    private static int GetNavBarHeight()
    {
		Resources resources = UnityPlayer.currentActivity.getResources();
		// getIdentifier returns 0 when no such dimension exists, so the height then falls back to
		// 0.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
		    return resources.getDimensionPixelSize(resourceId);
		}

		return 0;
    }
    
    /**
     * A device is treated as having hardware navigation buttons when it reports
     * a permanent menu key.
     */
    private static boolean hasHardwareNavBar()
    {
    	return ViewConfiguration.get(UnityPlayer.currentActivity).hasPermanentMenuKey();
    }
}
