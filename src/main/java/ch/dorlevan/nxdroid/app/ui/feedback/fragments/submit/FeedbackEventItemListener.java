/*
 * Implemented by a host activity to receive the row item the user picked.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

public interface FeedbackEventItemListener {
	public abstract void onEventItemSelected(FeedbackEventItem selectedItem);
}
