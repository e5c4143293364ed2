/*
 * STAND-IN for Google Analytics v4's GoogleAnalytics (obfuscated name "c"), a service that does not
 * run here: it hands out trackers that keep their hits in memory and sends nothing.
 * a(Context) = getInstance, a(String) = newTracker, e() = getLogger, a(Activity) = reportActivityStart,
 * c() = dispatchLocalHits.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class c {
	private static c instance;
	/** Every hit sent by any tracker, in order. */
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	/** The activities reported as started. */
	public final List<Activity> activities = new ArrayList<Activity>();
	private final g logger = new g();
	/** Hits handed to dispatch so far. */
	public int dispatched;

	private c() {
	}

	public static synchronized c a(Context context) {
		if (instance == null) {
			instance = new c();
		}
		return instance;
	}

	public l a(String trackingId) {
		return new l(this, trackingId);
	}

	public g e() {
		return logger;
	}

	public void a(Activity activity) {
		activities.add(activity);
	}

	public void c() {
		dispatched = hits.size();
	}
}
