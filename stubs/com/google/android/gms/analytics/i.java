/* STAND-IN for Google Analytics v4's HitBuilders.ScreenViewBuilder (obfuscated name "i"): a() = build. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class i {
	public Map<String, String> a() {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "screenview");
		return hit;
	}
}
