package ch.dorlevan.util;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Time zones from the server's offset, and times elapsed since a daily timestamp (milliseconds
 * since the epoch, kept as a decimal string).
 */
public final class TimeUtils {

	private TimeUtils() {
	}

	/**
	 * The zone at the given offset from GMT in seconds, e.g. 3600 gives "GMT+01:00". A null offset
	 * gives the device's default zone.
	 */
	public static TimeZone timeZoneFor(final Integer offsetSecs) {
		if (offsetSecs == null)
			return TimeZone.getDefault();
		final int minutes = Math.abs(offsetSecs.intValue()) / 60;
		final String id = StringUtils.format("GMT%s%02d:%02d", offsetSecs.intValue() < 0 ? "-" : "+", minutes / 60, minutes % 60);
		return new SimpleTimeZone(offsetSecs.intValue() * 1000, id);
	}

	/**
	 * Milliseconds from the daily timestamp to now.
	 */
	public static int elapsedMillis(final long now, final String dailyTimestamp) {
		return (int) (now - Long.parseLong(dailyTimestamp));
	}

	/**
	 * Whole seconds from the daily timestamp to now.
	 */
	public static long secondsBetween(final long now, final String dailyTimestamp) {
		return (now - Long.parseLong(dailyTimestamp)) / 1000;
	}
}
