package ch.dorlevan.nxdroid.app.ui.apps.datausage;

import static org.junit.Assert.*;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.pager.StripFragment;
import ch.dorlevan.nxdroid.pager.StripListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import it.wind.windnet.R;
import testsupport.Statics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** Period stepping of the data usage tab: calendar-aligned periods, the strip's labels and arrows. */
@RunWith(RobolectricTestRunner.class)
public class UsagePeriodTest {
	private final DataUsageFragment fragment = DataUsageFragment.newInstance(RuntimeEnvironment.getApplication());

	@Before
	public void noStoredTraffic() {
		Statics.clear(NxCore.class, "instance");
	}

	private static Date at(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute, second);
		return c.getTime();
	}

	private UsagePeriod period(Date start, Date end, Granularity g) {
		return new UsagePeriod(fragment, start, end, g, new ArrayList(), 0, 0, 0, false);
	}

	@Test
	public void loadAlignsTheCurrentPeriodAndItsPredecessorToTheCalendar() {
		fragment.lastRefresh = at(2025, Calendar.MARCH, 31, 14, 30, 0);
		UsagePeriod[] periods = new UsagePeriod[3];
		new UsageLoadTask(fragment, Granularity.MONTH, periods).fetchResult();
		assertEquals(at(2025, Calendar.MARCH, 1, 0, 0, 0), periods[1].start);
		assertEquals(at(2025, Calendar.MARCH, 31, 23, 59, 59), periods[1].end);
		assertEquals(at(2025, Calendar.FEBRUARY, 1, 0, 0, 0), periods[0].start);
		assertEquals(at(2025, Calendar.FEBRUARY, 28, 23, 59, 59), periods[0].end);

		periods = new UsagePeriod[3];
		fragment.lastRefresh = at(2025, Calendar.JANUARY, 1, 9, 0, 0);
		new UsageLoadTask(fragment, Granularity.DAY, periods).fetchResult();
		assertEquals(at(2024, Calendar.DECEMBER, 31, 0, 0, 0), periods[0].start);
		assertEquals(at(2024, Calendar.DECEMBER, 31, 23, 59, 59), periods[0].end);
	}

	@Test
	public void stepBackLoadsOnlyTheNewPredecessorOfTheWeekShown() {
		Calendar week = Calendar.getInstance();
		week.setTime(at(2025, Calendar.FEBRUARY, 12, 0, 0, 0));
		week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
		Date start = week.getTime();
		week.add(Calendar.DAY_OF_YEAR, 7);
		week.add(Calendar.SECOND, -1);
		UsagePeriod shown = period(start, week.getTime(), Granularity.WEEK);
		UsagePeriod next = period(week.getTime(), week.getTime(), Granularity.WEEK);
		UsagePeriod[] periods = { null, shown, next };
		new UsageLoadTask(fragment, Granularity.WEEK, periods).fetchResult();
		assertSame(shown, periods[1]);
		assertSame(next, periods[2]);
		assertEquals(start.getTime() - 7 * 86400000L, periods[0].start.getTime());
		assertEquals(start.getTime() - 1000L, periods[0].end.getTime());
	}

	@Test
	public void labelsNameDayWeekAndMonth() {
		assertEquals("3 Feb", period(at(2025, Calendar.FEBRUARY, 3, 0, 0, 0), at(2025, Calendar.FEBRUARY, 3, 23, 59, 59), Granularity.DAY).label());
		assertEquals("3 - 9 Feb", period(at(2025, Calendar.FEBRUARY, 3, 0, 0, 0), at(2025, Calendar.FEBRUARY, 9, 23, 59, 59), Granularity.WEEK).label());
		assertEquals("27 Jan - 2 Feb", period(at(2025, Calendar.JANUARY, 27, 0, 0, 0), at(2025, Calendar.FEBRUARY, 2, 23, 59, 59), Granularity.WEEK).label());
		assertEquals("Feb 2025", period(at(2025, Calendar.FEBRUARY, 1, 0, 0, 0), at(2025, Calendar.FEBRUARY, 28, 23, 59, 59), Granularity.MONTH).label());
	}

	@Test
	public void stripHidesAnArrowWithoutNeighbourAndReportsTaps() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		StripFragment strip = new StripFragment();
		final int[] steps = new int[2];
		strip.addListener(new StripListener() {
			public void onBackClicked() { steps[0]++; }
			public void onForwardClicked() { steps[1]++; }
		});
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, strip).commitNow();
		strip.setBackText("3 Feb");
		strip.setCurrentText("4 Feb");
		strip.setForwardText(null);
		View root = strip.getView();
		assertEquals(View.VISIBLE, root.findViewById(R.id.Back).getVisibility());
		assertEquals("3 Feb", ((TextView) root.findViewById(R.id.BackText)).getText().toString());
		assertEquals(View.INVISIBLE, root.findViewById(R.id.Forward).getVisibility());
		root.findViewById(R.id.Back).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, steps[0]);
		assertEquals(0, steps[1]);
	}
}
