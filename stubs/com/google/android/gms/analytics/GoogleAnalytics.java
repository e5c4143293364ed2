/*
 * STAND-IN for Google Analytics v4's GoogleAnalytics, a service that does not run here: it hands out
 * trackers that keep their hits in memory and sends nothing.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;

	/** Every hit sent by any tracker, in order. */
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	/** The activities reported as started. */
	public final List<Activity> activities = new ArrayList<Activity>();
	private final Logger logger = new Logger();
	/** Hits handed to dispatch so far. */
	public int dispatched;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}

	public Logger getLogger() {
		return logger;
	}

	public void reportActivityStart(Activity activity) {
		activities.add(activity);
	}

	public void dispatchLocalHits() {
		dispatched = hits.size();
	}
}
