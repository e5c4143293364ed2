/*
 * Reloads the owning map fragment's reports when a feedback report event arrives; event, call and
 * job reports are ignored.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.map;

import ch.dorlevan.nxdroid.lib.events.listener.ReportListener;
import ch.dorlevan.nxdroid.lib.reports.EventReport;

final class FeedbackReportListener extends ReportListener {

	final FeedbackMapFragment owner;

	FeedbackReportListener(FeedbackMapFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onEventReport(EventReport eventReport) {
		// Ignore
	}

	@Override
	public final void onLogAgentFeedbackReport() {
		// refreshMap does nothing until the owner has a map presenter.
		owner.refreshMap();
	}

	@Override
	public final void onLogAgentCallReport() {
		// Ignore
	}

	@Override
	public final void onLogAgentJobReport() {
		// Ignore
	}

}
