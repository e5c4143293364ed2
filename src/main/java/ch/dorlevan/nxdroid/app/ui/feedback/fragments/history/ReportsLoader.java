/*
 * Loads every stored feedback report in fetchResult, then in handleResult stores the reports on
 * the HistoryFragment and passes them to showReports. fetchResult always returns true and
 * handleResult ignores its argument, so list is set only if fetchResult runs first.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.history;

import ch.dorlevan.nxdroid.app.ui.util.BooleanLoader;
import ch.dorlevan.nxdroid.lib.reports.UserFeedbackReport;

import java.util.List;

public final class ReportsLoader implements BooleanLoader {

	final HistoryFragment historyFragment;
	private List list;

	public ReportsLoader(HistoryFragment historyFragment) {
		this.historyFragment = historyFragment;
	}

	@Override
	public final Boolean fetchResult() {
		list = UserFeedbackReport.findAll();
		return true;
	}

	@Override
	public final void handleResult(Boolean result) {
		historyFragment.reports = list;
		historyFragment.showReports(historyFragment.reports);
	}
}
