package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API (not available here): the initialisation outcome.
 */
public enum YouTubeInitializationResult {
	SUCCESS
}
