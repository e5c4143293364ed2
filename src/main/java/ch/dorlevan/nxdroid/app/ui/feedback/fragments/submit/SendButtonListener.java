/*
 * Builds a UserFeedback from the form's fields, hands it to the shared NxDroid instance, logs an
 * analytics event that describes the choices, then asks the host to show the thank-you dialog.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import android.view.View;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.lib.Location;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.UserFeedback;

final class SendButtonListener implements View.OnClickListener {

	final FeedbackSendFormFragment fragment;

	SendButtonListener(FeedbackSendFormFragment mFeedbackSendFormFragment) {
		fragment = mFeedbackSendFormFragment;
	}

	@Override
	public void onClick(View v) {

		// A picked map point is sent with altitude 0; with no picked point the location is null.
		Location location = fragment.position == null ? null : new Location(
				fragment.position.latitude, fragment.position.longitude, 0D);

		final UserFeedback feedback = new UserFeedback(fragment.item.getType(),
				null, fragment.dateTime, location, fragment.indoor);

		final NxDroid nxdroid = NxDroid.sharedInstance();

		nxdroid.notifyUserEvent(feedback);

		// Tracking
		String label = fragment.nowOption.isSelected() ? "Adesso"
				: "Calendario";
		label += fragment.indoorOption.isSelected() ? " - Interno"
				: " - All'Aperto";
		label += fragment.hereOption.isSelected() ? " - Posizione Attuale"
				: " - Mappa";
		NxDroidApp.trackEvent(
				null,
				new com.google.android.gms.analytics.HitBuilders.EventBuilder("Segnalazioni Inviate", "Invia").setLabel(
						label).build());
		// Tracking ends here

		if (fragment.listener != null) {
			fragment.listener.showThankYouDialog();
		}
	}

}
