/*
 * Host activity callback, run after feedback is sent.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

public interface FeedbackSendFormListener {
	void showThankYouDialog();
}
