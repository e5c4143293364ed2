/*
 * Embeds a YouTube player fragment in the layout's Container through the child fragment manager.
 * The API key is read from the application's manifest meta-data and passed, with a
 * YouTubeInitListener, to the player fragment's initialize call. That listener fills in the player
 * field and hands the player to NxDroid once it is ready.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.display;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import it.wind.windnet.R;

public final class YouTubeFragment extends Fragment {

	private View view;

	private String apiKey = null;
	private YouTubePlayerSupportFragment playerFragment = null;
	/**
	 * Set by YouTubeInitListener on successful initialization.
	 */
	YouTubePlayer player = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		try {
			Context context = getActivity().getApplicationContext();
			String pkg = context.getPackageName();
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkg,
					PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			// The key is read from the manifest entry named com.google.android.maps.v2.API_KEY. If
			// the package lookup fails, apiKey stays null and only the stack trace is printed.
			apiKey = appInfo.metaData.getString("com.google.android.maps.v2.API_KEY");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		this.view = inflater.inflate(R.layout.job_youtube_fragment, container, false);

		playerFragment = YouTubePlayerSupportFragment.newInstance();

		// Initialization finishes asynchronously, and its outcome goes to YouTubeInitListener.
		playerFragment.initialize(apiKey, new YouTubeInitListener(this));

		FragmentManager childFm = getChildFragmentManager();
		FragmentTransaction ft = childFm.beginTransaction();
		ft.replace(R.id.Container, playerFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// commitAllowingStateLoss does not throw if the activity has already saved its state.
		ft.commitAllowingStateLoss();

		return this.view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// References to the view and player fragment are dropped; player itself is left as it is.
		view = null;
		playerFragment = null;
	}
}
