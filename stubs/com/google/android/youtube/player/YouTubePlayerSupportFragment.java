package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the YouTube Android Player API (not available here): a fragment that reports its
 * initialisation on the main thread and hands out a StandInPlayer.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

	public static YouTubePlayerSupportFragment newInstance() {
		return new YouTubePlayerSupportFragment();
	}

	@Override
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		final YouTubePlayer.Provider provider = this;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationSuccess(provider, new StandInPlayer(), false);
			}
		});
	}
}
