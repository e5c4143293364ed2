/*
 * Callback an activity implements to receive the report of a clicked history row.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.history;

import ch.dorlevan.nxdroid.lib.reports.UserFeedbackReport;

public interface ReportSelectionListener {
	void onReportSelected(UserFeedbackReport report);
}
