package ch.dorlevan.nxdroid.core.util;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

/**
 * One parsed cron line. Every list is sorted ascending, months are 0-based, and days of week run 1
 * = Monday to 7 = Sunday.
 */
public final class CronEntry {
	public String expression;
	public List minutes;
	public List hours;
	public List daysOfMonth;
	public List months;
	public List daysOfWeek;
	final CronSchedule schedule;// Gesamtzeitplan

	public Integer offsetMinutes;

	/**
	 * Konstruktor
	 * 
	 * @param configLine
	 *            config Zeile.
	 */

	public CronEntry(CronSchedule schedule, String configLine) {
		super();

		this.schedule = schedule;
		/**
		 * Felder sind durch Leerzeichen getrennt
		 */
		String[] elements = configLine.split(" ");

		/**
		 * Nur 7 oder 6 Felder pro Zeile
		 */
		if (elements.length == 7) {
			expression = elements[0];
			minutes = parseMinutes(elements[1]);
			hours = parseHours(elements[2]);
			daysOfMonth = parseDaysOfMonth(elements[3]);
			months = parseMonths(elements[4]);
			daysOfWeek = parseDaysOfWeek(elements[5]);
			offsetMinutes = parseOffset(elements[6]);
		} else if (elements.length == 6) {
			minutes = parseMinutes(elements[0]);
			hours = parseHours(elements[1]);
			daysOfMonth = parseDaysOfMonth(elements[2]);
			months = parseMonths(elements[3]);
			daysOfWeek = parseDaysOfWeek(elements[4]);
			offsetMinutes = parseOffset(elements[5]);
		} else
			throw new IllegalArgumentException("Cron line format incorrect");
	}

	/**
	 * Erstellt eine Liste von {@code start} bis {@code end}
	 * 
	 * @param start
	 *            ist der erste Index
	 * @param end
	 *            ist der letzte Index
	 * @return Gibt eine Schedule Liste zurück.
	 */
	private static List range(int start, int end) {

		List result = new LinkedList();
		// Both ends are inclusive. Start > end gives an empty list.
		for (int i = start; i <= end; i++)
			result.add(i);
		return result;
	}

	/**
	 * Durchsucht Minuten (0..59) in der Config Zeile
	 */
	private static List parseMinutes(String rawMinutes) {
		return parseField(rawMinutes, 0, 59);
	}

	/**
	 * Durchsucht ein Feld im Bereich min..max in der Config Zeile
	 */
	private static List parseField(String field, int min, int max) {
		List result = new LinkedList();

		/**
		 * Dieser String-Ausdruck wird in Tokens gespalten
		 */
		for (String token : field.split(",")) {
			/**
			 * Ein Asterisk * fügt den ganzen Bereich (min..max) hinzu
			 */
			if (token.equals("*")) {
				result.addAll(range(min, max));
			}
			/**
			 * Suche in der Zeile ein '-'
			 */
			else if (token.indexOf("-") != -1) {
				String rangeParts[] = token.split("-");
				if (rangeParts.length == 2) {
					/**
					 * Suche nach dem ersten Bereich
					 */
					int start = Integer.parseInt(rangeParts[0]);
					/**
					 * Suche nach dem zweiten Bereich
					 */
					int end = Integer.parseInt(rangeParts[1]);
					if (end < start || end > max || start < min)
						throw new IllegalArgumentException("Cron line format incorrect");
					result.addAll(range(start, end));
				} else
					throw new IllegalArgumentException("Cron line format incorrect");
			} else
				result.add(parseValue(token, min, max));
		}
		// Sorting makes the last element the maximum, which nextTimeAfter uses to skip whole
		// months and hours.
		Collections.sort(result);
		return result;
	}

	private static Integer parseValue(String rawValue, int min, int max) {
		Integer value = Integer.parseInt(rawValue);
		if (value < min || value > max)
			throw new IllegalArgumentException("Cron line format incorrect");
		return value;
	}

	private static List parseHours(String rawHours) {
		return parseField(rawHours, 0, 23);
	}

	private static List parseDaysOfMonth(String rawDaysOfMonth) {
		return parseField(rawDaysOfMonth, 1, 31);
	}

	private static List parseMonths(String rawMonths) {
		List result = parseField(rawMonths, 1, 12);

		for (int i = 0; i < result.size(); i++) {
			int value = (Integer) result.get(i);
			// "1" (January) becomes 0 to match Calendar.MONTH.
			result.set(i, value - 1);
		}
		return result;
	}

	private static List parseDaysOfWeek(String rawDays) {
		return parseField(rawDays, 1, 7);
	}

	private static Integer parseOffset(String rawOffset) {
		if (rawOffset.equals("?"))
			return null;
		else {
			// The '+' is optional: "+30" and "30" give 30. "-30" has no '+', so substring(0) keeps
			// the sign.
			String offsetString = rawOffset.substring(rawOffset.indexOf("+") + 1);
			return parseValue(offsetString, -1440, 1440);
		}
	}

	/**
	 * Earliest matching minute strictly after startFrom, searched through the rest of this year
	 * and all of next. Returns null if none.
	 */
	public final Long nextTimeAfter(Date startFrom) {
		/**
		 * Zeitzonenversatz in Millisekunden
		 */
		int timeZone = 0;

		/**
		 * Wenn ein Offset gesetzt ist,
		 */
		if (offsetMinutes != null) {
			Calendar sysCal = new GregorianCalendar();
			// Both offsets are taken for the current moment, not for startFrom.
			int dstOffset = sysCal.get(Calendar.DST_OFFSET);
			int zoneOffset = sysCal.get(Calendar.ZONE_OFFSET);

			/**
			 * Summe der dstOffset und zoneOffset
			 */
			timeZone = dstOffset + zoneOffset;

			/**
			 * Startzeit = Startzeit - Zeitzonenversatz + Offset in Ms
			 */
			startFrom = new Date(startFrom.getTime() - timeZone + 60000 * offsetMinutes);
		}
		/**
		 * Kalender für den Startzeitpunkt
		 */
		Calendar startCal = new GregorianCalendar();
		startCal.setTime(startFrom);

		/**
		 * Kalender für die Kandidaten
		 */
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.MILLISECOND, 0);
		int year = startCal.get(Calendar.YEAR);

		/**
		 * Durchsucht Liste up to next year
		 */
		for (Object obj : range(year, year + 1)) {
			int y = (Integer) obj;
			for (Object mobj : months) {
				int month = (Integer) mobj;

				/**
				 * Setzt den letzten Tag der Liste im Monat
				 */
				cal.set(y, month, (Integer) daysOfMonth.get(daysOfMonth.size() - 1));
				if (cal.compareTo(startCal) >= 0) {
					for (Object dobj : daysOfMonth) {
						int day = (Integer) dobj;

						/**
						 * Setzt Daten
						 */
						cal.set(y, month, day);
						if (cal.compareTo(startCal) >= 0 && cal.get(Calendar.MONTH) == month) {
							/**
							 * Wochentag: 1 für Montag bis 7 für Sonntag
							 */
							int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
							if (dayOfWeek == 0)
								dayOfWeek = 7;
							if (daysOfWeek.contains(dayOfWeek)) {
								for (Object hobj : hours) {
									int hour = (Integer) hobj;

									/**
									 * Setzt die Stunde mit der letzten Minute
									 */
									cal.set(y, month, day, hour, (Integer) minutes.get(minutes.size() - 1), 0);
									if (cal.compareTo(startCal) >= 0) {
										/***
										 * Durchsucht alle Minuten
										 */
										for (Object miobj : minutes) {
											int minute = (Integer) miobj;

											/**
											 * Setzt Stunde und Minute
											 */
											cal.set(y, month, day, hour, minute, 0);
											// Strictly greater, so startFrom itself is never
											// returned.
											if (cal.compareTo(startCal) > 0) {
												Long result = cal.getTimeInMillis();
												if (offsetMinutes != null)
													result += timeZone - (60000 * offsetMinutes);
												return result;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return null;
	}
}
