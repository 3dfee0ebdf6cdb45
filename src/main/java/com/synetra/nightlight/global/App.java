/*
 * Sets up app-wide services when the process starts: a global crash handler in non-debuggable
 * builds, MMSDK, Fabric kits, Flurry and a Google Analytics tracker. onCreate runs these steps in
 * order and ends with getTracker. getTracker builds the tracker lazily and caches it in a map
 * keyed by TrackerName, so later callers share one instance.
 */
package com.synetra.nightlight.global;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.synetra.nightlight.R;
import com.synetra.nightlight.utils.UDebug;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.millennialmedia.android.MMSDK;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetui.TweetUi;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

/**
 * Extending MultiDexApplication sets up multidex support before the code in onCreate runs.
 */
public class App extends MultiDexApplication {

	
	
	/****************************************************************************************************************************************************
	 * ENUMS
	 ****************************************************************************************************************************************************/
	public enum TrackerName {
	    GLOBAL_TRACKER, // Tracker used only in this app.
	}
	
	
	
	/****************************************************************************************************************************************************
	 * MEMBERS
	 ****************************************************************************************************************************************************/
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	
	
	/****************************************************************************************************************************************************
	 * OVERRIDES
	 ****************************************************************************************************************************************************/
	@Override
	public void onCreate() {
	    // The superclass setup must run first, before any SDK uses this context.
	    super.onCreate();
	    
	    // We set VERY custom exception handler in case we are not DEBUGGABLE
        if(!UDebug.isDebuggableNotChangeable())
        {
            //register global exception handler
            Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler(this.getApplicationContext()));
        }
        
		// A failure in MMSDK.initialize is swallowed so the remaining startup steps still run.
		try {
			MMSDK.initialize(this);
		} catch (Exception e) {
			// no harm
		}
		
	    // Crashlytics
	    TwitterAuthConfig authConfig = new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        // The Crashlytics kit is added only when the build is not debuggable, so crashes during
        // debugging are not reported through it. The Twitter kits load in both cases.
        if(UDebug.isDebuggableNotChangeable())
        {
            Fabric.with(this, new Twitter(authConfig), new TwitterCore(authConfig), new TweetUi());
        }
        else {
            Fabric.with(this, new Twitter(authConfig), new TwitterCore(authConfig), new TweetUi(), new Crashlytics());
        }
        // Flurry logging is turned off before init, and the API key is read from string resources.
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, this.getString(R.string.flurry_api_key));
        
	    // Builds the tracker at startup, so automatic activity tracking is active before any
	    // activity starts; the returned value is not needed here.
	    this.getTracker();

	}
	
	
	
	/****************************************************************************************************************************************************
	 * TOOLS
	 ****************************************************************************************************************************************************/
	synchronized public Tracker getTracker() {
	    // The synchronized method together with this check ensures only one tracker is built, even
	    // when several threads call at once.
	    if (!mTrackers.containsKey(TrackerName.GLOBAL_TRACKER)) {
	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      Tracker t = analytics.newTracker(R.xml.global_tracker);
	      // Turns on automatic activity tracking, exception reporting and advertising ID
	      // collection for the shared tracker.
	      t.enableAutoActivityTracking(true);
	      t.enableExceptionReporting(true);
	      t.enableAdvertisingIdCollection(true);
	      mTrackers.put(TrackerName.GLOBAL_TRACKER, t);
	    }
	    return mTrackers.get(TrackerName.GLOBAL_TRACKER);
	}
	
	
	
}
