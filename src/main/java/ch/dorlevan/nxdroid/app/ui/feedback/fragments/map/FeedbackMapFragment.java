/*
 * Hosts the feedback map tab. When Google Play services is available, it places a MapFragment as a
 * child and registers itself with it as data listener; otherwise it places a
 * PlayServicesErrorFragment. Pin selections and load progress are forwarded to the host activity
 * through FeedbackMapCallbacks. Reports are reloaded on every resume and whenever the NxDroid
 * shared instance signals a feedback report, through a FeedbackReportListener registered while the
 * view exists.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.map;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.app.ui.map.MapDataListener;
import ch.dorlevan.nxdroid.app.ui.map.MapFragment;
import ch.dorlevan.nxdroid.app.ui.map.MapUpdateListener;
import ch.dorlevan.nxdroid.app.ui.util.PlayServicesErrorFragment;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.events.listener.ReportListener;

import it.wind.windnet.R;

import java.util.List;

public final class FeedbackMapFragment extends Fragment implements MapDataListener, MapUpdateListener {

	private View warningView;

	private PlayServicesErrorFragment playServicesErrorFragment;
	/**
	 * Kept across view recreations, so only the first view created with Play services available
	 * builds it; refreshMap does nothing while it is null.
	 */
	private MapFragment mapPresenter;
	private ReportListener reportListener;
	private View rootView;
	private Context hostContext;

	public static FeedbackMapFragment newInstance(Context context) {
		FeedbackMapFragment fragment = new FeedbackMapFragment();
		fragment.hostContext = context;
		return fragment;
	}

	public final static String getAnalyticsName() {
		return "Segnalazioni_Mappa";
	}

	final void refreshMap() {
		if (mapPresenter != null) {
			mapPresenter.loadReports();
		}
	}

	@Override
	public final void onFeedbackSelected(List reportPins) {
		FragmentActivity activity = getActivity();
		// getActivity is null while the fragment is detached; events that arrive then, or when the
		// host lacks the callbacks, are dropped.
		if (activity != null && activity instanceof FeedbackMapCallbacks) {
			((FeedbackMapCallbacks) activity).onPinsSelected(reportPins);
			NxDroidApp.trackScreen("Segnalazioni_Mappa_Dettagli", getActivity());
		}
	}

	@Override
	public final void onLoadStarted() {
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof FeedbackMapCallbacks) {
			((FeedbackMapCallbacks) activity).onLoadingStarted();
		}
	}

	@Override
	public final void onLoadFinished() {
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof FeedbackMapCallbacks) {
			((FeedbackMapCallbacks) activity).onLoadingFinished();
		}
	}


	@Override
	public final void onMissingLocations() {
		// warningView is assigned in onCreateView, so these calls rely on the view having been
		// created.
		this.warningView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onLocationsLoaded() {
		this.warningView.setVisibility(View.GONE);
	}


	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registered here and removed in onDestroyView, so the report listener refreshes the map
		// only while a view exists.
		reportListener = new FeedbackReportListener(this);
		NxDroid.sharedInstance().addReportListener(reportListener);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the layout for this fragment
		this.rootView = inflater.inflate(R.layout.feedback_map_fragment, container, false);

		warningView = this.rootView.findViewById(R.id.WarningMsg);

		// Check if Google Play services is available
		int status = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

		// 0 is ConnectionResult.SUCCESS; any other status is an error code handed to the error
		// fragment.
		if (status == 0) {
			// Google Play services is available

			if (mapPresenter == null) {
				mapPresenter = MapFragment.newInstance(this);
			}

			// Subscribed for each new view, since onDestroyView unsubscribes. Added only when not
			// yet attached: it stays added in the child fragment manager while the view is
			// recreated, so a recreated view does not add it twice.
			mapPresenter.addDataListener(this);

			if (!mapPresenter.isAdded()) {
				FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
				ft.replace(R.id.MapViewContainer, mapPresenter);
				ft.commit();
			}
		} else {
			// Google Play services unavailable

			if (playServicesErrorFragment == null) {
				playServicesErrorFragment = PlayServicesErrorFragment.newInstance(status);
			}

			// Skips the transaction when the error fragment is already in the child fragment
			// manager, as happens after a view recreation.
			if (!playServicesErrorFragment.isAdded()) {
				FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
				ft.replace(R.id.MapViewContainer, playServicesErrorFragment);
				ft.commit();
			}
		}

		this.setHasOptionsMenu(true);
		return this.rootView;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();

		if (this.mapPresenter != null) {
			this.mapPresenter.removeDataListener(this);
		}

		NxDroid.sharedInstance().removeReportListener(reportListener);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Reloads reports every time the fragment resumes, such as when returning from a pin
		// detail screen.
		refreshMap();
	}

}
