/*
 * Info fragment that shows the installed app version and a row that opens the EULA through its
 * EulaListener. onCreateView inflates the layout and fills the version text from the package
 * manager. onActivityCreated reads the shared server configuration and looks up string resources
 * when the user id or client id is null.
 */
package ch.dorlevan.nxdroid.app.ui.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.ServerConfiguration;

import it.wind.windnet.R;

public final class InfoFragment extends Fragment {

	EulaListener listener;

	/**
	 * The only place the listener is set; EulaClickListener later calls it.
	 */
	public static InfoFragment newInstance(EulaListener listener) {
		InfoFragment f = new InfoFragment();
		f.listener = listener;
		return f;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getView();

		ServerConfiguration serverConfiguration = NxDroid.sharedInstance().getServerConfiguration();
		if (serverConfiguration.getUserId() == null) {
			getActivity().getString(R.string.empty_tag);
		}
		if (serverConfiguration.getClientId() == null) {
			getActivity().getString(R.string.not_registered);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.info_fragment, container, false);

		// The text is "v." followed by versionName, so 2.1 becomes v.2.1. A missing package only
		// prints the stack trace and leaves the text unset.
		try {
			((TextView)view.findViewById(R.id.version)).setText(String.format("v.%s", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		view.findViewById(R.id.Eula).setOnClickListener(new EulaClickListener(InfoFragment.this));

		return view;
	}

}
