package ch.dorlevan.nxdroid.app.ui.apps.datausage;

import static org.junit.Assert.*;

import android.os.Parcel;

import ch.dorlevan.nxdroid.app.ui.feedback.fragments.history.FeedbackListFragment;
import ch.dorlevan.nxdroid.lib.reports.UserFeedbackReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The orders the report screens show: apps by traffic, largest first; feedback reports newest first. */
@RunWith(RobolectricTestRunner.class)
public class ReportSortingTest {

	private static AppUsage usage(String name, long foreground, long background) {
		AppUsage u = new AppUsage(null);
		u.name = name;
		u.foregroundTraffic = foreground;
		u.backgroundTraffic = background;
		return u;
	}

	private static UserFeedbackReport report(long timestamp) {
		Parcel p = Parcel.obtain();
		p.writeValue(0);
		p.writeValue(0);
		p.writeValue(null);
		p.writeValue(null);
		p.writeValue(null);
		p.writeValue(timestamp);
		p.setDataPosition(0);
		return UserFeedbackReport.CREATOR.createFromParcel(p);
	}

	@Test
	public void appsWithMostForegroundPlusBackgroundTrafficComeFirst() {
		List apps = new ArrayList(Arrays.asList(usage("a", 5, 0), usage("b", 1, 9), usage("c", 0, 7)));
		Collections.sort(apps, new UsageComparator(null));
		assertEquals("b", ((AppUsage) apps.get(0)).name);
		assertEquals("c", ((AppUsage) apps.get(1)).name);
		assertEquals("a", ((AppUsage) apps.get(2)).name);
	}

	@Test
	public void feedbackHistoryListsNewestReportFirst() {
		List reports = new ArrayList(Arrays.asList(report(2000L), report(3000L), report(1000L)));
		FeedbackListFragment.newInstance(null).updateReports(reports);
		assertEquals(Long.valueOf(3000L), ((UserFeedbackReport) reports.get(0)).getTimestamp());
		assertEquals(Long.valueOf(2000L), ((UserFeedbackReport) reports.get(1)).getTimestamp());
		assertEquals(Long.valueOf(1000L), ((UserFeedbackReport) reports.get(2)).getTimestamp());
	}
}
