package ch.dorlevan.nxdroid.core.util;

import ch.dorlevan.nxdroid.core.NxCore;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;

/**
 * Repräsentiert einen Cron Fahrplan
 */
public final class CronSchedule {

	/**
	 * Die Linien im Fahrplan
	 */
	private LinkedList entries = new LinkedList();

	/**
	 * Konstruktor
	 * 
	 * @param config
	 *            Cron Konfiguration, Zeilen durch ';' getrennt. Pro Zeile:
	 *            "[Ausdruck] Minuten Stunden Tage_im_Monat Monate Tage_der_Woche Offset"
	 *            Offset in Minuten (-1440..1440) oder "?" für keinen Offset.
	 */
	public CronSchedule(String config) {
		// A null or empty config gives an empty schedule. isInSchedule is then always false and
		// nextRun returns null.
		if (config != null && config.length() != 0) {
			String[] cronConfigLines = config.split(";");
			// A bad line stops parsing there. Earlier lines are kept, later ones are dropped, and
			// the error is only logged.
			try {
				/**
				 * Durchsuche alle Linien im Fahrplan
				 */
				for (String cronLine : cronConfigLines) {
					/**
					 * Fügt die Cron Linie der Liste der Fahrpläne hinzu
					 */
					entries.add(new CronEntry(this, cronLine));

				}
			} catch (Exception e) {
				try {
					NxCore.getInstance().config.logSink.log(e);
				} catch (Exception ex) {
				}
			}
		}

	}

	/**
	 * Prüft, ob {@code d} auf einen Eintrag des Fahrplans fällt (in den ersten 10 Sekunden der Minute).
	 * 
	 * @param d
	 *            der zu prüfende Zeitpunkt.
	 * @return Gibt true zurück, wenn ein Eintrag auf {@code d} passt.
	 */
	public final boolean isInSchedule(Date d) {
		/**
		 * Durchsuche den Cron Fahrplan
		 */
		for (Object obj : entries) {
			CronEntry cronEntry = (CronEntry) obj;

			/**
			 * Verschiebt den Zeitpunkt um den Offset in Minuten
			 */
			Date when = d;
			if (cronEntry.offsetMinutes != null) {
				// With offset -30, an entry at minute 0, hour 9 matches at 09:30.
				when = new Date(when.getTime() + (cronEntry.offsetMinutes * 60 * 1000));
			}

			/**
			 * Kalender für den zu prüfenden Zeitpunkt
			 */
			Calendar now = new GregorianCalendar();
			// Months in each entry are 0-based, matching Calendar.MONTH.
			now.setTime(when);

			/**
			 * Geht Minuten, Stunden, Tage im Monat und Monate durch und vergleicht es mit now
			 */
			boolean matches = cronEntry.minutes.contains(now.get(Calendar.MINUTE)) && cronEntry.hours.contains(now.get(Calendar.HOUR_OF_DAY))
					&& cronEntry.daysOfMonth.contains(now.get(Calendar.DAY_OF_MONTH)) && cronEntry.months.contains(now.get(Calendar.MONTH)) &&
					/**
					 * Wochentage: 1 für Montag bis 7 für Sonntag
					 */
					cronEntry.daysOfWeek.contains(now.get(Calendar.DAY_OF_WEEK) - 1 == 0 ? 7 : now.get(Calendar.DAY_OF_WEEK) - 1)
					&& now.get(Calendar.SECOND) < 10;
			if (matches)
				return true;
		}
		return false;
	}

	/**
	 * Berechnet den nächsten Zeitpunkt nach {@code startFrom}, zu dem ein Eintrag fällig ist.
	 * 
	 * @return Der früheste Zeitpunkt aller Einträge oder null.
	 */
	public final Date nextRun(Date startFrom) {
		Long minTime = null;
		/**
		 * Durchsucht die Liste der Fahrpläne
		 */
		for (Object obj : entries) {
			CronEntry cronEntry = (CronEntry) obj;

			/**
			 * Berechne die Zeit in Millisekunden
			 */
			Long candidate = cronEntry.nextTimeAfter(startFrom);
			if (candidate != null) {
				/**
				 * Erster Kandidat
				 */
				if (minTime == null) {
					minTime = candidate;
					/*
					 * Ansonsten wird das Minimum behalten.
					 */
				} else {
					minTime = Math.min(minTime, candidate);
				}
			}
		}
		// Null when no entry has a time within the current or the next year.
		return minTime != null ? new Date(minTime) : null;
	}
}
