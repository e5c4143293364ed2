package ch.dorlevan.logging.loggers;

import android.util.Log;

import ch.dorlevan.logging.LogSink;

/**
 * Writes each entry to logcat under a fixed tag, at info level.
 */
public class NamedLogger implements LogSink {

	private final String tag;

	/**
	 * @param tag the logcat tag of every entry
	 */
	public NamedLogger(String tag) {
		this.tag = tag;
	}

	@Override
	public void log(String line) {
		Log.i(tag, String.valueOf(line));
	}

	@Override
	public void log(Throwable throwable) {
		Log.i(tag, Log.getStackTraceString(throwable));
	}
}
