package ch.dorlevan.nxdroid.lib.events.listener;

import ch.dorlevan.nxdroid.lib.events.Listener;
import ch.dorlevan.nxdroid.lib.reports.EventReport;

/**
 * A subclass must implement all four handlers. The log-agent handlers take no arguments.
 */
public abstract class ReportListener implements Listener {

	/**
	 * Called with a new event report.
	 * 
	 * @param report
	 *            the report of the event (see {@link EventReport})
	 */
	public abstract void onEventReport(EventReport report);

	public abstract void onLogAgentJobReport();

	public abstract void onLogAgentCallReport();

	public abstract void onLogAgentFeedbackReport();

}
