package com.google.android.youtube.player;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the YouTube Android Player API (not available here): the player view, an empty
 * frame.
 */
public class YouTubePlayerView extends FrameLayout {
	public YouTubePlayerView(Context context) {
		super(context);
	}
}
