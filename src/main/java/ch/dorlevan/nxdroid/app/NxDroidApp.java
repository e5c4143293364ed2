package ch.dorlevan.nxdroid.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import ch.dorlevan.nxdroid.app.ui.speedtest.results2.SpeedTestResults;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Main application class.
 * Stores common information in order to be shared between activities.
 *
 */
public class NxDroidApp extends Application {
	
	// Google Analytics tracker
	private static com.google.android.gms.analytics.GoogleAnalytics analytics;
	/**
	 * Both stay null until onCreate. The tracker also stays null when the package name matches
	 * neither prefix, and the track calls then do nothing.
	 */
	private static com.google.android.gms.analytics.Tracker tracker;
	
	/** Analytics section, end current session */
	public static void endSession() {
		if (analytics != null)
			analytics.dispatchLocalHits();
	}
	
	/** Analytics section, track current screen */
	public static void trackScreen(final String name, Activity caller) {
		if (tracker != null && analytics != null) {
			tracker.setScreenName(name);
			tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
			analytics.reportActivityStart(caller);
		}
	}
	
	/** Analytics section, track current event */
	public static void trackEvent(final String category, final Map params) {
		if (tracker != null) {
			if (category != null)
				tracker.setScreenName(category);
			tracker.send(params);
		}
	}
	
	// Shared state bundle used across activities.
	public Bundle prefs = new Bundle();
	
	// Container of speed test results across the app lifetime.
	public SpeedTestResults speedTestStore = new SpeedTestResults();
	
	// Specific timer of backgrounded application.
	boolean backgrounded = false;
	private Timer idleTimer;
	private TimerTask idleTask;
	
	/**
	 * Shared across activities; MainActivity and SectionActivity read it to decide whether the SDK
	 * still needs initializing.
	 */
	public AtomicBoolean sdkInitialized = new AtomicBoolean(false);
	
	/**
	 * Simple routine which initializes the {@code TimerTask} which is handled by an {@code AppTimerTask} instance.
	 */
	public final void startIdleTimer() {
		// A cancelled Timer cannot be reused, so each start creates a new Timer and a new task.
		this.idleTimer = new Timer();
		this.idleTask = new AppTimerTask(this);
		
		// The task runs once, 2000 ms after scheduling. Activities start it in onPause and cancel
		// it in onResume, so moving between activities within two seconds never fires it.
		this.idleTimer.schedule(this.idleTask, 2000);
	}

	/**
	 * Cancels the {@code TimerTask} currently running (if it's running).
	 */
	public final void cancelIdleTimer() {
		if(idleTask != null)
			idleTask.cancel();
		if(idleTimer != null)
			idleTimer.cancel();
		// Cancelling also clears the backgrounded flag.
		this.backgrounded = false;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	 
		// Start Google Analytics
		analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
		String app_name = this.getApplicationContext().getPackageName();
		if (app_name.indexOf("ch.dorlevan") >= 0) {
			tracker = analytics.newTracker("UA-XXXXXXXX-1");
			analytics.getLogger().setLogLevel(0);
		} else if (app_name.indexOf("it.wind") >= 0) {
			tracker = analytics.newTracker("UA-XXXXXXXX-2");
		}

		if (tracker != null)
			tracker.enableAutoActivityTracking(true);
	}
	
}
