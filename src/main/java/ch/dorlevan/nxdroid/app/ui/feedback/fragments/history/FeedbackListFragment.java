/*
 * Shows feedback reports as a list sorted newest first, leaving rendering to a FeedbackListAdapter
 * that reads this fragment's package-private fields. Reports arrive through newInstance or
 * updateReports and are kept across recreation in the saved-state bundle under saveKey.
 * onCreateView sets the inflater and empty view the adapter needs before attaching it. onResume
 * refreshes the empty view and checks Google Play services, and that result enables or disables
 * row clicks.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.history;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.wind.windnet.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FeedbackListFragment extends ListFragment {

	List reports;
	LayoutInflater inflater;
	private View rootView;
	TextView emptyView;
	boolean playServicesAvailable = true;
	private final String saveKey = "feedback_key";
	/**
	 * The adapter is built with the fragment itself, so it always reads the current reports field.
	 */
	private BaseAdapter adapter = new FeedbackListAdapter(this);

	public FeedbackListFragment() {}

	public static FeedbackListFragment newInstance(List reports) {
		FeedbackListFragment f = new FeedbackListFragment();
		f.reports = reports;
		return f;
	}

	/**
	 * Sorts in place, so the caller's list is reordered too; a null list is left alone.
	 */
	private void sortByTimestamp(List items) {
		if (items != null) {
			Collections.sort(items, new ReportTimestampComparator(this));
		}
	}

	public final void updateReports(List reports) {
		this.reports = reports;
		sortByTimestamp(this.reports);
		adapter.notifyDataSetChanged();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Restored reports replace whatever newInstance set and are sorted again below.
		if (savedInstanceState != null) {
			reports = savedInstanceState.getParcelableArrayList(saveKey);
		}
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.feedback_summary_list_fragment, container, false);
		emptyView = (TextView) rootView.findViewById(R.id.Empty);
		sortByTimestamp(reports);
		setListAdapter(adapter);
		return rootView;
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (adapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		int ok = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		// Only a zero result keeps rows clickable; the adapter reads the flag on each bind, so
		// rows already on screen keep their listener until they are redrawn.
		if (ok == 0) {
			playServicesAvailable = true;
		} else {
			playServicesAvailable = false;
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast requires reports to be an ArrayList or null, since the Bundle call takes only
		// an ArrayList.
		outState.putParcelableArrayList(saveKey, (ArrayList) reports);
	}
}
