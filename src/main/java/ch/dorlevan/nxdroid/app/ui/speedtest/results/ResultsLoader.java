/*
 * Builds cycle summaries from raw job reports and hands them to a ResultsFragment. fetchResult
 * does the conversion and keeps the list. handleResult must follow it to publish the list, refresh
 * the adapter and set the empty message.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.results;

import android.content.Context;
import android.util.Log;
import android.view.View;

import ch.dorlevan.nxdroid.app.ui.util.BooleanLoader;

import java.util.List;

public final class ResultsLoader implements BooleanLoader {
	private List jobs;
	private List loadedJobs;
	private Context context;
	final ResultsFragment fragment;

	public ResultsLoader(final ResultsFragment fragment, final List jobs, final Context context) {
		this.fragment = fragment;
		this.jobs = jobs;
		this.context = context;
	}

	@Override
	public final Boolean fetchResult() {
		try {
			loadedJobs = CycleSummary.buildCycleSummaries(jobs, context);
		} catch (final Exception ex) {
			Log.e("NxDroid", ex.toString()); //$NON-NLS-1$
		}
		// Always true; a failed build leaves loadedJobs null, which handleResult shows as an empty
		// list.
		return true;
	}

	@Override
	public final void handleResult(final Boolean result) {
		this.fragment.jobs = loadedJobs;
		this.fragment.adapter.notifyDataSetChanged();
		loadedJobs = null;
		if (!this.fragment.isLoading() && (this.fragment.jobs == null || this.fragment.jobs.size() == 0)) {
			this.fragment.emptyView.setVisibility(View.VISIBLE);
		} else {
			this.fragment.emptyView.setVisibility(View.GONE);
		}
	}
}
