/* STAND-IN for Google Analytics v4's Logger. */
package com.google.android.gms.analytics;

public final class Logger {
	public int level;

	public void setLogLevel(int level) {
		this.level = level;
	}
}
