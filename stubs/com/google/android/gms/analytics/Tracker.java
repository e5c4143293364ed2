/*
 * STAND-IN for Google Analytics v4's Tracker: send keeps the hit in the GoogleAnalytics stand-in,
 * with the screen name and tracking id.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class Tracker {
	private final GoogleAnalytics owner;
	private final String trackingId;
	private String screenName;
	public boolean autoActivityTracking;

	Tracker(GoogleAnalytics owner, String trackingId) {
		this.owner = owner;
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("&tid", trackingId);
		if (screenName != null) {
			hit.put("&cd", screenName);
		}
		owner.hits.add(hit);
	}

	public void enableAutoActivityTracking(boolean enabled) {
		autoActivityTracking = enabled;
	}
}
