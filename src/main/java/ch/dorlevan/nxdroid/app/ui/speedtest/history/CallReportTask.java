/*
 * Loader that reads up to 50 stored call reports and keeps those matching a status filter.
 * fetchResult returns true even when reading throws, and handleResult only writes a debug log
 * line.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.history;

import android.util.Log;

import ch.dorlevan.nxdroid.app.ui.util.BooleanLoader;
import ch.dorlevan.nxdroid.lib.Types.CallAccessStatus;
import ch.dorlevan.nxdroid.lib.Types.RetainabilityStatus;
import ch.dorlevan.nxdroid.lib.reports.CallReport;

import java.util.LinkedList;
import java.util.List;

public final class CallReportTask implements BooleanLoader {

	private List reports;
	final ResultsFragment fragment;
	
	public CallReportTask(final ResultsFragment fragment) { this.fragment = fragment; }
	
	@Override
	public final Boolean fetchResult() {
		try {
			List items = CallReport.findAll(50);
			reports = new LinkedList();
			for (CallReport report : (List<CallReport>)items) {
				// With one status missing, a report is kept only if the present status is an
				// access Fail or a retainability Drop; with both missing, it is skipped.
				if (report.getAccessStatus() == null || report.getRetainabilityStatus() == null) {
					if (report.getAccessStatus() != null && report.getAccessStatus() == CallAccessStatus.Fail)
						reports.add(report);
					else if (report.getRetainabilityStatus() != null && report.getRetainabilityStatus() == RetainabilityStatus.Drop)
						reports.add(report);
					continue;
				}
				// With both statuses set, a report is kept when both are Ok, when access failed,
				// or when the call dropped; for example, access Ok with any retainability other
				// than Ok or Drop is skipped.
				if (report.getAccessStatus() == CallAccessStatus.Ok && report.getRetainabilityStatus() == RetainabilityStatus.Ok) {
					reports.add(report);
				} else if (report.getAccessStatus() == CallAccessStatus.Fail) {
					reports.add(report);
				} else if (report.getRetainabilityStatus() == RetainabilityStatus.Drop) {
					reports.add(report);					
				}
			}
		} catch (Exception e) {
			// On failure, reports keeps whatever was added before the exception.
			Log.e("NxDroid", e.toString());
		} 
		return true;
	}

	@Override
	public final void handleResult(Boolean result) {
		Log.d("NxDroid", "call onPost");

	}

}
