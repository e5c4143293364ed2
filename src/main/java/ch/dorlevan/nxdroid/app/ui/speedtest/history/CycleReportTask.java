/*
 * Loader for the job history: fetchResult turns up to 50 stored cycle reports into summaries, and
 * handleResult passes them to the fragment's summary list. handleResult must therefore run after
 * fetchResult.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.history;

import android.util.Log;

import ch.dorlevan.nxdroid.app.ui.speedtest.results.CycleSummary;
import ch.dorlevan.nxdroid.app.ui.util.BooleanLoader;
import ch.dorlevan.nxdroid.lib.reports.CycleReport;

import java.util.List;

public final class CycleReportTask implements BooleanLoader {
	
	private List reports;
	final ResultsFragment fragment;
	
	public CycleReportTask(final ResultsFragment fragment) { this.fragment = fragment; }

	@Override
	public final Boolean fetchResult() {
		try {
			List items = CycleReport.findAll(50);
			// When there are no reports, the field keeps its previous value, which is null on the
			// first run.
			if (items != null && items.size() > 0) {
				this.reports = CycleSummary.buildCycleSummaries(items, fragment.getActivity());
			}
		} catch (Exception e) {
			Log.e("NxDroid", e.toString()); 
		}
		return true;
	}

	@Override
	public final void handleResult(Boolean result) {
		this.fragment.summaryFragment.setJobs(this.reports);
	}

}
