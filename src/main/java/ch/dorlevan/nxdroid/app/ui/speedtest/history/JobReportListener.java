/*
 * Library report listener registered by the history fragment. Only job reports are acted on, by
 * reloading the cycle summaries in a loading dialog; call, feedback and event reports are ignored.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.history;

import ch.dorlevan.nxdroid.app.ui.util.LoadingDialogFragment;
import ch.dorlevan.nxdroid.lib.events.listener.ReportListener;
import ch.dorlevan.nxdroid.lib.reports.EventReport;

public final class JobReportListener extends ReportListener {


	final ResultsFragment fragment;
	
	public JobReportListener(final ResultsFragment fragment) { this.fragment = fragment; }
	
	@Override
	public final void onLogAgentJobReport() {
		
		// No reload starts while the summary is in its loading state, which is the same state the
		// fragment uses to mark the call list as open.
		if (!fragment.summaryFragment.isLoading()) {
			LoadingDialogFragment.newInstance(new CycleReportTask(this.fragment), this.fragment.context).show(this.fragment.getChildFragmentManager(), "dialog");
		}

		
	}

	@Override
	public final void onLogAgentCallReport() {
	}

	@Override
	public final void onLogAgentFeedbackReport() {
	}

	@Override
	public final void onEventReport(EventReport report) {
	}

}
