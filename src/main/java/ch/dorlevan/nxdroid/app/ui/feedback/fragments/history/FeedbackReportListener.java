/*
 * Listens for report events and reacts only to a newly logged feedback report, reloading the
 * history through a ReportsLoader shown in a loading dialog; the other callbacks do nothing.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.history;

import ch.dorlevan.nxdroid.app.ui.util.LoadingDialogFragment;
import ch.dorlevan.nxdroid.lib.events.listener.ReportListener;
import ch.dorlevan.nxdroid.lib.reports.EventReport;

final class FeedbackReportListener extends ReportListener {

	final HistoryFragment historyFragment;

	FeedbackReportListener(HistoryFragment historyFragment) {
		this.historyFragment = historyFragment;
	}

	@Override
	public final void onEventReport(EventReport report) {}

	@Override
	public final void onLogAgentCallReport() {}

	@Override
	public final void onLogAgentFeedbackReport() {
		ReportsLoader loader = new ReportsLoader(this.historyFragment);
		// The dialog uses the context stored on HistoryFragment and is shown on its child fragment
		// manager under the tag "dialog".
		LoadingDialogFragment.newInstance(loader, this.historyFragment.context).show(this.historyFragment.getChildFragmentManager(), "dialog");
	}

	@Override
	public final void onLogAgentJobReport() {}

}
