/*
 * Receives the YouTube player's initialization outcome for YouTubeFragment. On failure it logs the
 * result and reports its text to NxDroid. On success it stores the player in the fragment, hides
 * the player's controls with the chromeless style and hands the player to NxDroid.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.display;

import android.util.Log;

import ch.dorlevan.nxdroid.lib.NxDroid;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStyle;
import com.google.android.youtube.player.YouTubePlayer.Provider;

final class YouTubeInitListener implements OnInitializedListener {
	final YouTubeFragment owner;

	YouTubeInitListener(YouTubeFragment owner) {
		this.owner = owner;
	}

	public final void onInitializationFailure(Provider provider, YouTubeInitializationResult result) {
		Log.d("NxDroid", "VideoStreamingPlayer failed to initialized. Reason: " + result.toString());
		NxDroid.sharedInstance().youTubePlayerNotReady(result.toString());
	}

	public final void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored) {
		owner.player = player;
		owner.player.setPlayerStyle(PlayerStyle.CHROMELESS);
		NxDroid.sharedInstance().setYouTubePlayer(owner.player);
		Log.d("NxDroid", "VideoStreamingPlayer succesfully initialized");
	}
}
