/*
 * Reloads map data when NxDroid delivers new log-agent results, but only while the fragment is
 * attached. Call reports start a task with only the calls flag set, feedback reports reload
 * feedback markers, and job reports reload cycle items; event reports are ignored.
 */
package ch.dorlevan.nxdroid.app.ui.map;

import ch.dorlevan.nxdroid.lib.events.listener.ReportListener;
import ch.dorlevan.nxdroid.lib.reports.EventReport;

final class MapReportListener extends ReportListener {
	final MapFragment fragment;
	
	MapReportListener(MapFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onEventReport(EventReport eventReport) {}
	@Override
	public void onLogAgentCallReport() {
		if (fragment.getActivity() != null) {
			ReportLoadTask reportLoadTask = new ReportLoadTask(fragment, false, false, true);
			reportLoadTask.execute();
		}
	}
	@Override
	public void onLogAgentFeedbackReport() {
		if (fragment.getActivity() != null) {
			ReportLoadTask reportLoadTask = new ReportLoadTask(fragment, false, true, false);
			reportLoadTask.execute();
		}
	}
	@Override
	public void onLogAgentJobReport() {
		if (fragment.getActivity() != null) {
			ReportLoadTask reportLoadTask = new ReportLoadTask(fragment, true, false, false);
			reportLoadTask.execute();
		}
	}
}
