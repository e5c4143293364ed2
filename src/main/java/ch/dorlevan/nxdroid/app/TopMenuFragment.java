/*
 * Builds the main top menu. It inflates the layout, embeds one signal meter for the mobile network
 * and one for Wi-Fi as child fragments, and sets the activity title to the app name. It then wires
 * the three panels to listeners that navigate through the host activity. Each listener keeps this
 * fragment and reaches the host through getActivity() only when clicked.
 */
package ch.dorlevan.nxdroid.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorlevan.nxdroid.app.ui.SignalMeterFragment;
import ch.dorlevan.nxdroid.app.ui.SignalTechnology;

import it.wind.windnet.R;

/**
 * Displays the top menu with the signal meters and the links to the speed test,
 * the apps and the feedback. Corresponding fragment.
 */
public final class TopMenuFragment extends Fragment {
	private SignalMeterFragment networkMeter;
	private SignalMeterFragment wifiMeter;

	@Override
	public final View onCreateView( final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState ) {
		super.onCreateView( inflater, container, savedInstanceState );
		final View v = inflater.inflate(R.layout.top_menu_view, container, false);
		this.setHasOptionsMenu(true);

		// The host must be an ActionBarActivity; any other host makes this cast throw.
		final ActionBarActivity activity = ((ActionBarActivity) this.getActivity());

		// The meter fields outlive a recreated view on the same fragment instance, so each child
		// fragment is added only on the first onCreateView. commitAllowingStateLoss lets the
		// commit go through even after the host has saved its state.
		if (networkMeter == null) {
			networkMeter = SignalMeterFragment.newInstance(SignalTechnology.TECHNOLOGY_NETWORK);
			final FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
			ft.replace(R.id.signalMeterNetwork, networkMeter);
			ft.commitAllowingStateLoss();
		}
		if (wifiMeter == null) {
			wifiMeter = SignalMeterFragment.newInstance(SignalTechnology.TECHNOLOGY_WIFI);
			final FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
			ft.replace(R.id.signalMeterWifi, wifiMeter);
			ft.commitAllowingStateLoss();
		}

		final String signalTest = activity.getResources().getString( R.string.app_name );

		( ( ActionBarActivity ) this.getActivity() ).setTitle( signalTest );

		final ViewGroup speedTest = ( ViewGroup ) v.findViewById( R.id.SpeedTest );
		speedTest.setOnClickListener( new SpeedTestClickListener( this ) );

		final ViewGroup deviceAndApps = ( ViewGroup ) v.findViewById( R.id.DeviceAndApps );
		deviceAndApps.setOnClickListener( new AppsClickListener( this ) );
		
		final ViewGroup feedbackPanel = ( ViewGroup ) v.findViewById( R.id.FeedbackPanel );
		feedbackPanel.setOnClickListener( new FeedbackClickListener( this ) );
		
		return v;
	}
}
