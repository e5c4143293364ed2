/*
 * Runnable posted by ResultsFragment.setJobs that assigns the job list, refreshes the adapter and
 * shows the empty message for a null or empty list.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.results;

import android.view.View;

import java.util.List;

final class ResultsUpdater implements Runnable {
	final ResultsFragment owner;
	final List jobs;

	ResultsUpdater(final ResultsFragment owner, final List jobs) {
		this.owner = owner;
		this.jobs = jobs;
	}
	
	@Override
	public final void run() {
		this.owner.jobs = this.jobs;
		this.owner.adapter.notifyDataSetChanged();
		if (this.owner.jobs == null || this.owner.jobs.size() == 0)
			this.owner.emptyView.setVisibility(View.VISIBLE);
		else
			this.owner.emptyView.setVisibility(View.GONE);
	}
}
