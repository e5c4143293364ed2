package ch.dorlevan.logging;

/**
 * A target that takes log lines: a file, logcat or memory. Each call is one entry.
 */
public interface LogSink {

	/**
	 * Writes one line.
	 * @param line the text of the entry
	 */
	void log(String line);

	/**
	 * Writes a throwable with its stack trace as one entry.
	 * @param throwable the throwable to write
	 */
	void log(Throwable throwable);
}
