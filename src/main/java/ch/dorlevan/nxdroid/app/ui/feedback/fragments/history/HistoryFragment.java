/*
 * Hosts the feedback history screen. On each resume it runs a ReportsLoader inside a loading
 * dialog, and the loader hands the found reports back through showReports. The first such call
 * places a FeedbackListFragment in FeedbackSummaryContainer, and later calls only pass the new
 * list to it. While the view exists, a FeedbackReportListener registered with the shared NxDroid
 * instance triggers the same reload whenever a feedback report is logged.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.history;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorlevan.nxdroid.app.ui.util.LoadingDialogFragment;
import ch.dorlevan.nxdroid.lib.NxDroid;

import it.wind.windnet.R;

import java.util.List;

public final class HistoryFragment extends Fragment {

	List reports;
	private View rootView;
	private FeedbackListFragment summaryFragment;
	private FeedbackReportListener listener;
	Context context;

	/**
	 * The context is set only here and is what the loading dialogs are given.
	 */
	public static HistoryFragment newInstance(Context context) {
		HistoryFragment f = new HistoryFragment();
		f.context = context;
		return f;
	}

	public static String getTitle() {
		return "Segnalazioni_Cronologia";
	}

	public final void showReports(List reports) {
		// A fragment with no activity cannot host a child fragment, so results arriving then are
		// dropped.
		if (getActivity() == null) {
			return;
		}
		// No child is added while the activity is finishing; commitAllowingStateLoss lets the
		// commit go through even after state has been saved.
		if (summaryFragment == null && !getActivity().isFinishing()) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			summaryFragment = FeedbackListFragment.newInstance(reports);
			transaction.replace(R.id.FeedbackSummaryContainer, summaryFragment);
			transaction.commitAllowingStateLoss();

		} else if (summaryFragment != null) {
			summaryFragment.updateReports(reports);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listener = new FeedbackReportListener(this);
		// This registration is paired with the removal in onDestroyView.
		NxDroid.sharedInstance().addReportListener(listener);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.feedback_summary_fragment, container, false);
		return rootView;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		NxDroid.sharedInstance().removeReportListener(listener);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// A load runs on every resume, so returning to the screen refreshes the list.
		ReportsLoader loader = new ReportsLoader(this);
		LoadingDialogFragment.newInstance(loader, context).show(getChildFragmentManager(), "dialog");
	}
}
