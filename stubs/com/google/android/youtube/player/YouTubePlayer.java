package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API (not available here): the player interface with the
 * members the app calls. StandInPlayer is the player handed out.
 */
public interface YouTubePlayer {

	void setPlayerStyle(PlayerStyle style);

	void setPlaybackEventListener(PlaybackEventListener listener);

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	void loadVideo(String videoId);

	int getDurationMillis();

	int getCurrentTimeMillis();

	void release();

	enum PlayerStyle {
		DEFAULT,
		CHROMELESS
	}

	enum ErrorReason {
		UNAUTHORIZED_OVERLAY,
		UNEXPECTED_SERVICE_DISCONNECTION
	}

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface PlaybackEventListener {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int newPositionMillis);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}
}
