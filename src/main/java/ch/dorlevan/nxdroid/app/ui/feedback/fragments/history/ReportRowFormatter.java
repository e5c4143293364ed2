/*
 * Turns one UserFeedbackReport into the display strings of a list row: its date and time in the
 * default locale's short styles, and a localized text for its feedback type. The adapter builds
 * one formatter per bound row, and RowClickListener keeps it to reach the report on click.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.history;

import android.content.Context;
import android.content.res.Resources;

import ch.dorlevan.nxdroid.lib.reports.UserFeedbackReport;

import it.wind.windnet.R;

import java.text.DateFormat;
import java.util.Locale;

public final class ReportRowFormatter {

	public UserFeedbackReport report;
	public Context context;

	/**
	 * Both formats are built per instance with the locale current at construction, so a locale
	 * change shows on rows bound afterwards.
	 */
	DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
	DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

	public ReportRowFormatter(UserFeedbackReport report, Context context) {
		this.report = report;
		this.context = context;
	}

	/**
	 * Each of the eight handled feedback types maps to one string resource; a type outside the
	 * switch returns null.
	 */
	public final String getFeedbackText() {
		String FeedbackText = null;
		Resources resources = context.getResources();
		switch (report.getUserFeedbackType()) {
		case DropCall:
			FeedbackText = resources.getString(R.string.drop_call);
			break;
		case ImpossibleToHear:
			FeedbackText = resources.getString(R.string.impossible_to_hear_call);
			break;
		case EchoInCall:
			FeedbackText = resources.getString(R.string.echo_in_call);
			break;
		case ImpossibleToCall:
			FeedbackText = resources.getString(R.string.impossible_to_call);
			break;
		case SlowConnection:
			FeedbackText = resources.getString(R.string.slow_connection);
			break;
		case ImpossibleToConnect:
			FeedbackText = resources.getString(R.string.impossible_to_connect);
			break;
		case DataConnectionDropped:
			FeedbackText = resources.getString(R.string.data_connection_dropped);
			break;
		case BadVideoQuality:
			FeedbackText = resources.getString(R.string.bad_video_quality);
			break;
		}
		return FeedbackText;
	}
}
