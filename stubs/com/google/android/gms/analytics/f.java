/* STAND-IN for Google Analytics v4's HitBuilders.EventBuilder (obfuscated name "f"): a(label) = setLabel, a() = build. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class f {
	private final Map<String, String> hit = new HashMap<String, String>();

	public f(String category, String action) {
		hit.put("&t", "event");
		hit.put("&ec", category);
		hit.put("&ea", action);
	}

	/** setLabel */
	public f a(String label) {
		hit.put("&el", label);
		return this;
	}

	public Map<String, String> a() {
		return new HashMap<String, String>(hit);
	}
}
