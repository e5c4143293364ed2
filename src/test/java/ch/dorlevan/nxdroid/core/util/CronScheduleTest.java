package ch.dorlevan.nxdroid.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The cron triggers of scheduled jobs: when a schedule is due and when it is due next. */
public class CronScheduleTest {

	private static Date at(int year, int month, int day, int hour, int minute, int second) {
		return new GregorianCalendar(year, month - 1, day, hour, minute, second).getTime();
	}

	@Test public void dueOnlyInTheFirstTenSecondsOfAMatchingMinute() {
		// 2027-03-01 is a Monday (1); weekdays run 1 = Monday .. 7 = Sunday, months 1 .. 12.
		CronSchedule s = new CronSchedule("0,30 9-10 1 3 1 ?");
		assertTrue(s.isInSchedule(at(2027, 3, 1, 9, 30, 9)));
		assertTrue(s.isInSchedule(at(2027, 3, 1, 10, 0, 0)));
		assertFalse(s.isInSchedule(at(2027, 3, 1, 9, 30, 10)));
		assertFalse(s.isInSchedule(at(2027, 3, 1, 9, 31, 0)));
		assertFalse(s.isInSchedule(at(2027, 3, 1, 11, 0, 0)));
		assertFalse(new CronSchedule("0 9 * * 2 ?").isInSchedule(at(2027, 3, 1, 9, 0, 0)));
		assertFalse(new CronSchedule("0 9 * 4 * ?").isInSchedule(at(2027, 3, 1, 9, 0, 0)));
		assertTrue("an offset of -30 minutes moves 09:00 to 09:30",
				new CronSchedule("0 9 * * * -30").isInSchedule(at(2027, 3, 1, 9, 30, 0)));
	}

	@Test public void nextRunIsTheEarliestMatchingMinuteStrictlyAfterTheStart() {
		CronSchedule s = new CronSchedule("0 9 * * * ?;30 8 * * * ?");
		assertEquals(at(2027, 3, 2, 8, 30, 0), s.nextRun(at(2027, 3, 1, 9, 0, 0)));
		assertEquals(at(2027, 3, 1, 9, 0, 0), s.nextRun(at(2027, 3, 1, 8, 30, 0)));
		assertEquals("a day the month lacks is skipped", at(2027, 3, 31, 9, 0, 0),
				new CronSchedule("0 9 31 * * ?").nextRun(at(2027, 2, 1, 0, 0, 0)));
		assertEquals(at(2028, 1, 1, 0, 0, 0), new CronSchedule("0 0 1 1 * ?").nextRun(at(2027, 6, 1, 0, 0, 0)));
		assertNull(new CronSchedule("").nextRun(new Date()));
		assertNull(new CronSchedule(null).nextRun(new Date()));
	}

	@Test public void badLinesAreRefusedAndEndTheSchedule() {
		for (String line : new String[] { "0 9 * *", "60 9 * * * ?", "0 24 * * * ?", "0 9 0 * * ?", "0 9 * 13 * ?",
				"0 9 * * 8 ?", "0 9 * * * 1441", "0 10-9 * * * ?", "x 9 * * * ?" }) {
			try {
				new CronEntry(null, line);
				fail(line);
			} catch (IllegalArgumentException expected) {
			}
		}
		CronSchedule s = new CronSchedule("0 9 * * * ?;bad;0 8 * * * ?");
		assertTrue(s.isInSchedule(at(2027, 3, 1, 9, 0, 0)));
		assertFalse("lines after a bad one are dropped", s.isInSchedule(at(2027, 3, 1, 8, 0, 0)));
	}
}
