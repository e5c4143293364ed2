package ch.dorlevan.logging.loggers;

import android.util.Log;

import ch.dorlevan.logging.LogSink;

/**
 * Writes each entry to logcat at debug level, under the tag "DebugLogger".
 */
public class DebugLogger implements LogSink {

	private static final String TAG = "DebugLogger";

	@Override
	public void log(String line) {
		Log.d(TAG, String.valueOf(line));
	}

	@Override
	public void log(Throwable throwable) {
		Log.d(TAG, Log.getStackTraceString(throwable));
	}
}
