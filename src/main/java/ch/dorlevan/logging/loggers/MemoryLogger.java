package ch.dorlevan.logging.loggers;

import android.util.Log;

import java.util.ArrayDeque;

import ch.dorlevan.logging.LogSink;

/**
 * Keeps the newest entries in memory, at most {@link #CAPACITY} of them; the oldest entry is dropped
 * when a new one does not fit.
 */
public class MemoryLogger implements LogSink {

	public static final int CAPACITY = 500;

	private final ArrayDeque<String> entries = new ArrayDeque<String>(CAPACITY);

	@Override
	public synchronized void log(String line) {
		if (entries.size() == CAPACITY) {
			entries.removeFirst();
		}
		entries.addLast(String.valueOf(line));
	}

	@Override
	public void log(Throwable throwable) {
		log(Log.getStackTraceString(throwable));
	}
}
