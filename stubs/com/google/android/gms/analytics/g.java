/* STAND-IN for Google Analytics v4's Logger (obfuscated name "g"): a(int) = setLogLevel. */
package com.google.android.gms.analytics;

public final class g {
	public int level;

	public void a(int level) {
		this.level = level;
	}
}
