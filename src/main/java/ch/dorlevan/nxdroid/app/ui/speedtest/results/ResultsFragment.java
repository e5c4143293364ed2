/*
 * List fragment that shows cycle summaries and switches between a loading state, the list with its
 * header, and an empty message. Data arrives two ways. setJobs posts a ResultsUpdater that assigns
 * an already-built list. savedJobs restored from instance state are rebuilt into summaries by a
 * ResultsLoader handed to a LoadingDialogFragment. Both paths assign the package-visible jobs
 * field and notify the adapter, which reads that field directly.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.results;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.dorlevan.nxdroid.app.ui.speedtest.history.ResultsListener;
import ch.dorlevan.nxdroid.app.ui.util.LoadingDialogFragment;

import it.wind.windnet.R;

import java.util.ArrayList;
import java.util.List;

public final class ResultsFragment extends ListFragment {
	
	private Context context;
	private boolean loading;
	/**
	 * Raw reports restored from the bundle and written back on save; newInstance sets it to null.
	 */
	private List savedJobs;
	private final String bundleKey = "job_key";
	private ViewGroup headerView;
	private ViewGroup listContainer;
	TextView emptyView;
	private View rootView;
	
	private ResultsListener host;
	
	/**
	 * Built summaries read by ResultsAdapter; null until a list is delivered.
	 */
	List jobs = null;
	BaseAdapter adapter;
	LayoutInflater layoutInflater;
	
	public ResultsFragment() {
		this.adapter = new ResultsAdapter(this);
	}

	/**
	 * host and context are assigned only through this factory; onActivityCreated fills host from
	 * the activity if it is still null.
	 */
	public static ResultsFragment newInstance(final ResultsListener host, final Context context) {
		final ResultsFragment f = new ResultsFragment();
		f.savedJobs = null;
		f.loading = false;
		f.host = host;
		f.context = context;
		return f;
	}
	
	public final void setJobs(final List jobs) {
		// Handler() binds to the calling thread's Looper, so the caller must be on a Looper
		// thread; the update runs on a later pass of that loop, not immediately.
		new Handler().post(new ResultsUpdater(this, jobs));
	}

	public final boolean isLoading() {
		return loading;
	}

	/**
	 * Requires onCreateView to have run, since these views are null before it.
	 */
	public final void showLoading() {
		listContainer.setVisibility(View.GONE);
		headerView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		loading = true;
	}

	public final void showContent() {
		listContainer.setVisibility(View.VISIBLE);
		headerView.setVisibility(View.VISIBLE);
		loading = false;
		// The empty message is only shown here, never hidden; ResultsLoader and ResultsUpdater
		// hide it when data arrives.
		if (jobs == null || jobs.size() == 0)
			emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (this.host == null && this.getActivity() instanceof ResultsListener)
			this.host = (ResultsListener)this.getActivity();
	}

	@Override
	public final View onCreateView(
		final LayoutInflater inflater,
		final ViewGroup container,
		final Bundle s
	) {
		super.onCreateView(inflater, container, s);
		if (s != null)
			this.savedJobs = s.getParcelableArrayList(this.bundleKey);
		this.rootView = inflater.inflate(R.layout.results_job_list_fragment, container, false);
		emptyView = (TextView)rootView.findViewById(R.id.Empty);
		headerView = (ViewGroup)rootView.findViewById(R.id.Header);
		listContainer = (ViewGroup)rootView.findViewById(R.id.ListContainer);
		layoutInflater = inflater;
		this.setListAdapter(this.adapter);
		// Only a non-empty saved list triggers a rebuild, with the ResultsLoader handed to a
		// LoadingDialogFragment shown on the child fragment manager.
		if (savedJobs != null && savedJobs.size() > 0) {
			LoadingDialogFragment.newInstance(
				new ResultsLoader(ResultsFragment.this, savedJobs, getActivity()), context
			).show(this.getChildFragmentManager(), "dialog");
		}
		// The loading flag outlives the view, so a view rebuilt during a load comes back in the
		// loading state.
		if (loading)
			this.showLoading();
		else
			this.showContent();
		return this.rootView;
	}
	
	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast requires savedJobs to be an ArrayList or null.
		outState.putParcelableArrayList(this.bundleKey, (ArrayList)savedJobs);
	}
}
