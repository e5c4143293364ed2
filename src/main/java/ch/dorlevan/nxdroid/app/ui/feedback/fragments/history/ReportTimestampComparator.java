/*
 * Orders reports newest first by comparing the second argument's timestamp to the first's; if a is
 * older than b, compare(a, b) is positive, so b sorts before a.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.history;

import ch.dorlevan.nxdroid.lib.reports.UserFeedbackReport;

import java.util.Comparator;

final class ReportTimestampComparator implements Comparator {

	final FeedbackListFragment listFragment;

	ReportTimestampComparator(FeedbackListFragment listFragment) {
		this.listFragment = listFragment;
	}

	@Override
	public final int compare(Object object, Object object1) {
		return ((UserFeedbackReport) object1).getTimestamp().compareTo(((UserFeedbackReport) object).getTimestamp());
	}
}
