package ch.dorlevan.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date format that several threads may share: each call works on the one SimpleDateFormat under
 * its lock.
 */
public final class TimestampFormat {

	private final SimpleDateFormat format;

	public TimestampFormat(final String pattern, final Locale locale) {
		format = new SimpleDateFormat(pattern, locale);
	}

	public synchronized void setTimeZone(final TimeZone zone) {
		format.setTimeZone(zone);
	}

	public synchronized String format(final Date date) {
		return format.format(date);
	}
}
