/*
 * Lets the map fragment hand selected pins, and the start and end of each load, to its host
 * activity.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.map;

import java.util.List;

public interface FeedbackMapCallbacks {
	public void onPinsSelected(List reportPins);
	public void onLoadingStarted();
	public void onLoadingFinished();
}
