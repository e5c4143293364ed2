/*
 * Map cluster item for one feedback report, placed at the report's coordinates and carrying its
 * timestamp, with the type label as title and the category label as snippet.
 */
package ch.dorlevan.nxdroid.app.ui.map.cluster;

import ch.dorlevan.nxdroid.lib.reports.UserFeedbackReport;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public final class UserFeedbackMarker extends TimedClusterItem {

    public UserFeedbackReport report;
    public String title;
    public String snippet;

    public UserFeedbackMarker(String userFeedbackTypeString, String userFeedbackCategoryString, UserFeedbackReport report ) {
        // ReportDataSource builds these only for reports with both coordinates set.
        super(
                report.getLocation().getLatitude(),
                report.getLocation().getLongitude(),
                report.getTimestamp()
        );
        this.report = report;

        title = userFeedbackTypeString;
        snippet = userFeedbackCategoryString;
    }

    public final String getDateTime() {
        final DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        final DateFormat timeInstance = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        // Formats the inherited timestamp as a short date and a short time in the default locale,
        // joined by a space.
        final String label = dateInstance.format(new Date(this.timestamp)) + " " + timeInstance.format(new Date(this.timestamp));
        return (label);
    }
}
