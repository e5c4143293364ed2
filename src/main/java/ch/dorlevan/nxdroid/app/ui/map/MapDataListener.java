package ch.dorlevan.nxdroid.app.ui.map;

import java.util.List;

/* 
 * Interface to communicate with activities, views, etc.
 */
public interface MapDataListener {
	/**
	 * Receives the UserFeedbackReports of the clicked item or cluster. The list may be empty.
	 */
	public void onFeedbackSelected(List reports);
	/**
	 * Called on the UI thread before each load. onLoadFinished follows it, also on failure.
	 */
	public void onLoadStarted();
	public void onLoadFinished();
}
