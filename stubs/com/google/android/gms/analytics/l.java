/*
 * STAND-IN for Google Analytics v4's Tracker (obfuscated name "l"): a(String) = setScreenName,
 * a(Map) = send (the hit is kept by the GoogleAnalytics stand-in, with the screen name and tracking
 * id), a() = enableAutoActivityTracking.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class l {
	private final c owner;
	private final String trackingId;
	private String screenName;
	public boolean autoActivityTracking;

	l(c owner, String trackingId) {
		this.owner = owner;
		this.trackingId = trackingId;
	}

	public void a(String screenName) {
		this.screenName = screenName;
	}

	public void a(Map params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("&tid", trackingId);
		if (screenName != null) {
			hit.put("&cd", screenName);
		}
		owner.hits.add(hit);
	}

	public void a() {
		autoActivityTracking = true;
	}
}
