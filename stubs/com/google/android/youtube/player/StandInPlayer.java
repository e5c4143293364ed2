package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Stand-in for the YouTube Android Player API (not available here): a player that plays nothing.
 * On loadVideo it reports, on the main thread, loading, loaded, buffering (started, then ended),
 * started and playing, and after DURATION_MS ended and stopped; the play position follows the
 * clock meanwhile.
 */
final class StandInPlayer implements YouTubePlayer {
	static final int DURATION_MS = 20000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlaybackEventListener playback;
	private PlayerStateChangeListener state;
	private long startedAt = -1;
	private boolean ended;

	@Override
	public void setPlayerStyle(PlayerStyle style) {
	}

	@Override
	public void setPlaybackEventListener(PlaybackEventListener listener) {
		playback = listener;
	}

	@Override
	public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
		state = listener;
	}

	@Override
	public void loadVideo(final String videoId) {
		handler.removeCallbacksAndMessages(null);
		startedAt = -1;
		ended = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (state != null) {
					state.onLoading();
					state.onLoaded(videoId);
				}
				if (playback != null) {
					playback.onBuffering(true);
					playback.onBuffering(false);
				}
				startedAt = SystemClock.uptimeMillis();
				if (state != null) {
					state.onVideoStarted();
				}
				if (playback != null) {
					playback.onPlaying();
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ended = true;
						if (state != null) {
							state.onVideoEnded();
						}
						if (playback != null) {
							playback.onStopped();
						}
					}
				}, DURATION_MS);
			}
		});
	}

	@Override
	public int getDurationMillis() {
		return startedAt < 0 ? 0 : DURATION_MS;
	}

	@Override
	public int getCurrentTimeMillis() {
		if (startedAt < 0) {
			return 0;
		}
		if (ended) {
			return DURATION_MS;
		}
		return (int) Math.min(DURATION_MS, SystemClock.uptimeMillis() - startedAt);
	}

	@Override
	public void release() {
		handler.removeCallbacksAndMessages(null);
		playback = null;
		state = null;
	}
}
