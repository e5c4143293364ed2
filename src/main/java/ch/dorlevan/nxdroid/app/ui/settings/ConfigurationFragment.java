/*
 * Settings fragment that lets the user reload the server configuration and reflects refresh
 * progress through its ConfigurationListener. Its reload row gets a ReloadConfigClickListener.
 * Between onStart and onStop a ConfigurationServerListener is registered with the shared NxDroid
 * instance, so refresh start and end events reach the host. onResume brings the progress display
 * in line with the current refresh state.
 */
package ch.dorlevan.nxdroid.app.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.events.listener.ServerCommListener;

import it.wind.windnet.R;

public final class ConfigurationFragment extends Fragment {

	ConfigurationListener listener;
	View view;

	private ServerCommListener serverCommListener;

	/**
	 * The listener is assigned only here, and onPause, onResume and the posted tasks call it
	 * without a null check.
	 */
	public static ConfigurationFragment newInstance(ConfigurationListener configurationListener) {
		ConfigurationFragment f = new ConfigurationFragment();
		f.listener = configurationListener;
		return f;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(true);
		// Kept in a field because ConfigurationServerListener posts its tasks on this view.
		view = inflater.inflate(R.layout.configuration_fragment, container, false);

		ViewGroup reloadConfig = (ViewGroup)view.findViewById(R.id.ReloadConfig);
		reloadConfig.setOnClickListener(new ReloadConfigClickListener(ConfigurationFragment.this));

		return view;
	}

	@Override
	public final void onPause() {
		super.onPause();
		listener.hideProgress();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// A refresh may have started or ended while the fragment was paused, so progress is
		// resynced from the SDK's state.
		if (NxDroid.sharedInstance().isRefreshingConfig()) {
			listener.showProgress();
		} else {
			listener.hideProgress();
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		
		NxDroid sdk = NxDroid.sharedInstance();
		// A new listener is made on each start, and onStop removes this same reference, so the two
		// calls must stay paired.
		serverCommListener = new ConfigurationServerListener(this);
		sdk.addServerCommListener(serverCommListener);
	}

	@Override
	public final void onStop() {
		super.onStop();
		NxDroid.sharedInstance().removeServerCommListener(serverCommListener);
	}

}
