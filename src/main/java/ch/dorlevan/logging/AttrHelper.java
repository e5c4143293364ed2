package ch.dorlevan.logging;

import android.content.Context;
import android.util.Log;

/**
 * Reports the logging library's own problems (for instance a log file that cannot be created) to
 * logcat, tagged with the package name of the application it was set up for.
 */
public final class AttrHelper {

	private static final String DEFAULT_TAG = "AttrHelper";

	private static AttrHelper instance;

	private final String tag;

	private AttrHelper(String tag) {
		this.tag = tag;
	}

	/**
	 * Sets the helper up for the given application. A later call replaces the earlier one.
	 * @param context any context of the application
	 */
	public static synchronized void init(Context context) {
		instance = new AttrHelper(context.getPackageName());
	}

	/**
	 * @return the helper set up by {@link #init(Context)}, or one with a default tag if init was
	 *         not called yet
	 */
	public static synchronized AttrHelper getInstance() {
		if (instance == null) {
			instance = new AttrHelper(DEFAULT_TAG);
		}
		return instance;
	}

	/**
	 * Reports a problem of the logging itself.
	 * @param problem what went wrong
	 */
	public void report(String problem) {
		Log.w(tag, problem);
	}
}
