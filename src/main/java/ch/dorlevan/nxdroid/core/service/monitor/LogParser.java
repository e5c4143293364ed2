/*
 * Base for log-format parsers. Subclasses supply a paired test and extractor for each connection
 * detail, and the shared parseTimestamp turns a line's leading stamp into epoch milliseconds for
 * ConnectionTracker.
 */
package ch.dorlevan.nxdroid.core.service.monitor;

import ch.dorlevan.util.StringUtils;
import ch.dorlevan.nxdroid.core.event.PdpState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public abstract class LogParser {

	/**
	 * The pattern needs a year, which the log stamps lack, so parseTimestamp prefixes one.
	 * Locale.US keeps the digits and separators fixed.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	protected GregorianCalendar calendar = new GregorianCalendar();

	/**
	 * Each isXxxLine test gates its parseXxx partner: ConnectionTracker calls a parse method only
	 * after the matching test returned true for that line.
	 */
	public abstract boolean isStateLine(String logLine);
	public abstract PdpState parseState(String logLine);
	public abstract boolean isDns2Line(String logLine);
	public abstract String parseDns2(String logLine);
	public abstract boolean isDns1Line(String logLine);
	public abstract String parseDns1(String logLine);
	public abstract boolean isGatewayLine(String logLine);
	public abstract String parseGateway(String logLine);
	public abstract boolean isAddressLine(String logLine);
	public abstract String parseAddress(String logLine);
	public abstract boolean isProxyPortLine(String logLine);
	public abstract String parsePort(String logLine);
	public abstract boolean isProxyLine(String logLine);
	public abstract String parseProxy(String logLine);
	public abstract boolean isApnLine(String logLine);
	public abstract String parseApn(String logLine);
	public abstract boolean isDisconnectLine(String logLine);
	public abstract String parseReason(String logLine);

	/** Parses the leading timestamp of a log line (without year, the current year is assumed); 0 if it cannot be parsed. */
	protected final long parseTimestamp(String logLine) {
		Date date;
		try {
			// The stamp is taken to end two characters before the first slash. In "MM-dd
			// HH:mm:ss.SSS D/Tag" the slash is at index 20, which gives end 18 and the
			// 18-character stamp. No slash (index -1) or a slash at index 2 or less throws
			// IllegalStateException and yields 0.
			int indexEndDate = logLine.indexOf("/")-2;
			if(indexEndDate <= 0) throw new IllegalStateException("End of timestamp not found");
			String strDate = logLine.substring(0,indexEndDate);
			try {
				calendar.setTime(new Date());
				int year = calendar.get(Calendar.YEAR);
				strDate = StringUtils.format("%d-%s",year , strDate);
				date = dateFormat.parse(strDate);
				return date.getTime();
			} catch (ParseException e) {
				return 0;
			}
		} catch (StringIndexOutOfBoundsException e) {
			return 0;
		} catch (IllegalStateException e) {
			return 0;
		}
	}
}
