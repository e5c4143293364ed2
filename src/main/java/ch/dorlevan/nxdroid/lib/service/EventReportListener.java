package ch.dorlevan.nxdroid.lib.service;

import android.content.Context;
import android.content.Intent;

import ch.dorlevan.nxdroid.core.persistence.entities.ReportEvent;
import ch.dorlevan.nxdroid.core.subscribers.ReportSubscriber;
import ch.dorlevan.nxdroid.lib.reports.EventReport;
import ch.dorlevan.nxdroid.lib.reports.ReportFactory;

/**
 * Forwards each new event report as a broadcast. Job, call and feedback list notifications are not
 * forwarded.
 */
final class EventReportListener implements ReportSubscriber.Listener {
	final NxDroidService service;

	// -- constructors -----------------------------------------------

	EventReportListener(NxDroidService service) {
		this.service = service;
	}

	// -- methods ------------------------------------------------

    @Override
    public final void onNewJobList() {
    }

    @Override
	public final void onNewEventReport(ReportEvent reportEvent) {
		final Context applicationContext = service.getApplicationContext();

		// Create intent
		final EventReport eventReport = ReportFactory.createEventReport(reportEvent);
		final Intent intent = new Intent();
		intent.setAction("NxService.NXDROID_NEW_EVENT");
		// Limited to this app's package, so other apps do not receive the report.
		intent.setPackage(applicationContext.getPackageName());
		// The report travels as a Parcelable extra.
		intent.putExtra("EVENT_REPORT", eventReport);

		applicationContext.sendBroadcast(intent);
	}

    @Override
    public final void onNewCallList() {

    }

    @Override
    public final void onNewFeedbackList() {

    }
}
