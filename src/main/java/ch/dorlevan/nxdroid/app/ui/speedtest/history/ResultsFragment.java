/*
 * History tab that embeds a child summary fragment in the job list container, reloads that list
 * through a loading dialog whenever it is shown, and listens to library reports between
 * onActivityCreated and onDestroyView. The summary's loading state doubles as the switch between
 * the job list and the call list. showCallList sets that state, showJobList clears it through
 * showContent, and onResume and ToggleListener both read it to choose which list to show.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.history;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.dorlevan.nxdroid.app.ui.util.LoadingDialogFragment;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.events.listener.ReportListener;

import it.wind.windnet.R;

/**
 * History tab showing the last speed test results stored on this device.
 */
public final class ResultsFragment extends Fragment {

	/**
	 * Set by newInstance or, for a fragment re-created by the system, by onCreateView; it is used
	 * for the loading dialogs and the summary fragment.
	 */
	Context context;
	private ResultsListener listener;
	private ReportListener reportListener;
	private View rootView;
	private ViewGroup jobListContainer;
	private ViewGroup callListContainer;
	/**
	 * Child fragment added in onCreateView; JobReportListener, ToggleListener and onResume all
	 * read it, so onCreateView must have run before any of them.
	 */
	ch.dorlevan.nxdroid.app.ui.speedtest.results.ResultsFragment summaryFragment;
	private ImageView arrowIcon;
	

    public static ResultsFragment newInstance(ResultsListener listener, Context context) {
        ResultsFragment f = new ResultsFragment();
        f.context = context;
        f.listener = listener;
        return f;
    }

    public static String getScreenName() { return "Speed Test_Storia"; }
    
	/**
	 * Clears the summary's loading state, shows the job container and starts a CycleReportTask
	 * whose result refills the summary.
	 */
	final void showJobList() {
		this.summaryFragment.showContent();
		this.jobListContainer.setVisibility(View.VISIBLE);
		this.callListContainer.setVisibility(View.GONE);
		arrowIcon.setImageResource(R.drawable.arrow_right_white);
		
		LoadingDialogFragment.newInstance(new CycleReportTask(this), context).show(this.getChildFragmentManager(), "dialog");
	}

	/**
	 * Puts the summary into its loading state, which marks the call list as open, and starts a
	 * CallReportTask in a loading dialog.
	 */
	final void showCallList() {
		this.summaryFragment.showLoading();
		this.jobListContainer.setVisibility(View.GONE);
		this.callListContainer.setVisibility(View.VISIBLE);
		arrowIcon.setImageResource(R.drawable.arrow_down_white);
		
		LoadingDialogFragment.newInstance(new CallReportTask(this), context).show(this.getChildFragmentManager(), "dialog");
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Report Receiver
		this.reportListener = new JobReportListener(this);
        // Paired with removeReportListener in onDestroyView, so reports are only handled while the
        // view exists.
        NxDroid.sharedInstance().addReportListener(this.reportListener);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (context == null) context = getActivity(); // a fragment re-created by the system has no context from newInstance

		this.rootView = inflater.inflate(R.layout.results_resume_fragment, container, false);

		this.jobListContainer = (ViewGroup) this.rootView.findViewById(R.id.JobListContainer);
		this.callListContainer = (ViewGroup) this.rootView.findViewById(R.id.CallListContainer);
		this.arrowIcon = (ImageView) this.rootView.findViewById(R.id.ArrowOpen);

		// The summary is created once per fragment instance, and later view creations keep the
		// existing child.
		if (summaryFragment == null) {
			if (summaryFragment == null) {
				final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				summaryFragment = ch.dorlevan.nxdroid.app.ui.speedtest.results.ResultsFragment.newInstance(listener, context);
				ft.replace(R.id.JobListContainer, summaryFragment);
				ft.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			}
		}

		// The call title bar gets the toggle listener, but it starts hidden together with the call
		// list container.
		this.rootView.findViewById(R.id.CallTitleBar).setOnClickListener(new ToggleListener(this));
		this.callListContainer.setVisibility(View.GONE);
		this.rootView.findViewById(R.id.CallTitleBar).setVisibility(View.GONE);

		return this.rootView;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		NxDroid.sharedInstance().removeReportListener(this.reportListener);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// If the loading state is set, the call list was last open; otherwise the job list is
		// shown and reloaded.
		if (! summaryFragment.isLoading()) { showJobList(); }
		else { showCallList(); }
	}
}
